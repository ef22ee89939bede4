/*
 * Lists file folders, each showing its name and a file count whose label depends on viewType, such
 * as APKs, documents or audio, and passes taps to a FolderClickListener. No thumbnail is loaded.
 * isTvMode picks the TV or regular layout and, in TV mode, adds a focus listener that scales the
 * focused card and stores a position in AppConfig.selectedCount.
 */
package adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConfig
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.AllImageModel
import listeners.FolderClickListener
import java.util.Vector

open class OtherFolderAdapter : RecyclerView.Adapter<OtherFolderAdapter.OtherFolderViewHolder> {

    private var images: Vector<AllImageModel>
    private var context: Context
    /**
     * Matched exactly and case-sensitively against ".apk", "document" and "audio"; the leading dot
     * in ".apk" is part of the key.
     */
    private var viewType = ""
    private var galleryClicks: FolderClickListener
    private var isTvMode: Boolean

    constructor(
        lstAllImageVideo: Vector<AllImageModel>,
        context: Context,
        viewType: String,
        galleryClicks: FolderClickListener,
        isTvMode: Boolean,
    ) {
        images = lstAllImageVideo
        this.context = context
        this.viewType = viewType
        this.galleryClicks = galleryClicks
        this.isTvMode = isTvMode
    }

    /**
     * Enlarges the view to 107% on both axes at once, and scaleDown runs the same pair in reverse.
     */
    private fun scaleUp(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 1.07f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 1.07f)
        val scale = AnimatorSet()
        scale.play(scaleX).with(scaleY)
        scale.start()
    }

    private fun scaleDown(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.07f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.07f, 1.0f)
        val scale = AnimatorSet()
        scale.play(scaleX).with(scaleY)
        scale.start()
    }

    override fun onBindViewHolder(holder: OtherFolderViewHolder, position: Int) {
        val allVideoModel = images[holder.adapterPosition]
        allVideoModel?.apply {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFolderName).text = folderName
            // For 5 files, ".apk" gives "5 Apk", "document" gives "5 Docs" and "audio" gives "5
            // Audios"; any other viewType sets no count text, so the row keeps whatever
            // tvItemCount last held.
            when (viewType) {
                ".apk" -> {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvItemCount).text =
                        "${lstImages.size} Apk"
                }
                "document" -> {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvItemCount).text =
                        "${lstImages.size} Docs"
                }
                "audio" -> {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvItemCount).text =
                        "${lstImages.size} Audios"
                }

            }


            holder.itemView.findViewById<RelativeLayout>(R.id.rlFolderItem).setOnClickListener {
                // Reads the adapter position when the row is tapped, not when it is bound.
                galleryClicks.onFolderClick(holder.adapterPosition)
            }

            if (isTvMode) {
                // Only TV rows get a focus listener; selectedCount takes the bind-time position on
                // both focus gain and loss, so it ends at the last row whose focus changed.
                holder.itemView.setOnFocusChangeListener { view, focus ->
                    AppConfig.selectedCount = position

                    if (focus) {
                        scaleUp(view)
                    } else {
                        scaleDown(view)
                    }

                    val parent: ViewGroup? = view.parent as ViewGroup?
                    parent?.requestLayout()
                    parent?.postInvalidate()
                }
            }

        }


    }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherFolderViewHolder {
        var view: View

        // The int viewType parameter shadows the String field here and is not used; only isTvMode
        // picks the layout.
        if (isTvMode) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_other_folder_item_view_tv,
                    parent,
                    false)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_other_folder_item_view, parent, false)
        }

        return OtherFolderViewHolder(view)
    }

    inner class OtherFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
