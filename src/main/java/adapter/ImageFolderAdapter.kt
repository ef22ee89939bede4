/*
 * Lists media folders as cards, each showing a thumbnail of the folder's first file, a count
 * labelled Photos or Videos, and the folder name, and passes card taps to a FolderClickListener.
 * The isTvMode flag is fixed at construction. It picks the TV or regular row layout in
 * onCreateViewHolder and, in onBindViewHolder, adds a focus listener that enlarges the focused
 * card and records a position in AppConfig.selectedCount. The viewType string only chooses the
 * count label.
 */
package adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.AllImageModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import listeners.FolderClickListener
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Vector

class ImageFolderAdapter : RecyclerView.Adapter<ImageFolderAdapter.ImageFolderViewHolder> {

    private var images: Vector<AllImageModel>
    private var context: Context
    /**
     * Compared with "image" ignoring case in onBindViewHolder; any other value, including the
     * empty default, labels counts as Videos.
     */
    private var viewType = ""
    private var galleryClicks: FolderClickListener
    private var isTvMode: Boolean = false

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
     * Grows the view to 107% on both axes, and the two animators start together because
     * play().with() links them in one AnimatorSet; scaleDown runs the same pair from 1.07 back to
     * 1.0.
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

    override fun onBindViewHolder(holder: ImageFolderViewHolder, position: Int) {
        val allImageModel = images[holder.adapterPosition]
        allImageModel?.apply {
            // A folder with no files gets no Glide request, so the thumbnail keeps the layout's
            // image or whatever the recycled row last showed.
            if (lstImages.isNotEmpty()) {
                // Thumbnails load at low priority, center-cropped, with a placeholder until ready;
                // RESOURCE caches only the decoded, transformed result on disk, while memory
                // caching stays on.
                val requestOptions = RequestOptions()
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.ic_all_image_place_holder)
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop()

                Glide.with(context)
                    .load((lstImages[0]).path)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderThumb))

            }
            if (viewType.equals(
                    "image", ignoreCase = true
                )
            ) {
                // For example, a folder of 12 files shows "12 Photos" when viewType is "image" or
                // "IMAGE", and "12 Videos" for any other value.
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvItemCount).text =
                    "${lstImages.size} Photos"
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvItemCount).text =
                    "${lstImages.size} Videos"
            }
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFolderName).text = folderName

            holder.itemView.findViewById<RelativeLayout>(R.id.rlFolderItem).setOnClickListener {
                // Reads the holder's adapter position at tap time, so the reported index follows
                // later moves of the row.
                galleryClicks.onFolderClick(holder.adapterPosition)
            }

            if (isTvMode) {
                // Fires on every focus gain and loss, and on both it sets selectedCount to the
                // position captured at bind time, so the count ends at the last row whose focus
                // changed.
                holder.itemView.setOnFocusChangeListener { view, focus ->
                    AppConfig.selectedCount = position

                    if (focus) {
                        scaleUp(view)
                    } else {
                        scaleDown(view)
                    }

                    // Asks the parent, if there is one, to lay out again and to redraw on a later
                    // frame.
                    val parent: ViewGroup? = view.parent as ViewGroup?
                    parent?.requestLayout()
                    parent?.postInvalidate()
                }
            }
        }

    }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageFolderViewHolder {
        var view: View

        // The layout is chosen by isTvMode, not by the viewType argument, which here is
        // RecyclerView's int view type and is not used.
        if (isTvMode) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_folder_item_view_tv,
                    parent,
                    false)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_folder_item_view, parent, false)
        }
        return ImageFolderViewHolder(view)
    }

    inner class ImageFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
