/*
 * Binds MediaModel items to RecyclerView rows, choosing by the type string between a Glide
 * thumbnail for images and videos and a name-plus-icon row for audio, APK and document files. Taps
 * and long presses go to ItemSelectionListener: a long press switches the adapter into selection
 * mode, after which taps report a selection instead of an open. The highlight overlay comes from
 * selectedList, which the adapter only reads. In TV mode a separate row layout is used and focused
 * rows grow slightly.
 */
package adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.MediaModel

import listener.ItemSelectionListener
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import java.io.File

/**
 * type must be one of "image", "video", "audio", ".apk" or "document" to get a thumbnail or icon;
 * any other value gives a file-name row.
 */
class MediaAdapter(
    private var mediaList: ArrayList<MediaModel>,
    private var selectedList:ArrayList<MediaModel>,
    private val context: Context,
    private val itemSelection: ItemSelectionListener,
    private val type: String,
    private val tvMode: Boolean) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

    /**
     * Off until the first long press; only setInSelectionMode turns it off again.
     */
    private var inSelectionMode: Boolean = false
    /**
     * One listener shared by every TV-mode row; after scaling it asks the parent to re-lay out and
     * redraw.
     */
    private val focusListner =
        View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                scaleUp(v)
            else
                scaleDown(v)

            val parent = v.parent as ViewGroup?
            parent?.requestLayout()
            parent?.postInvalidate()

        }
    /**
     * Runs scaleX and scaleY together from 1.0 to 1.07, so a 200 px wide row grows to 214 px while
     * focused; scaleDown plays the same pair in reverse.
     */
    private fun scaleUp(v: View){
        val scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.07f)
        val scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.07f)
        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        scaleDown.start()
    }
    private fun scaleDown(v: View){
        val scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1.07f, 1.0f)
        val scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1.07f, 1.0f)
        val scaleDown = AnimatorSet()
        scaleDown.play(scaleDownX).with(scaleDownY)

        scaleDown.start()
    }


    /**
     * The flag is read at tap time, so the same row opens its item before any long press and
     * reports a selection after one.
     */
    private fun onItemClick(adapterPosition: Int, media: MediaModel, view: View) {
        if (inSelectionMode) {
            itemSelection.onItemSelect(adapterPosition, media)
        } else {
          itemSelection.onItemOpen(adapterPosition, media)
        }

    }

    /**
     * Returning true consumes the long press, so no click fires after it.
     */
    private fun onItemLongClick(adapterPosition: Int, media: MediaModel, view: View): Boolean {
        inSelectionMode = true
        itemSelection.onItemSelect(adapterPosition, media)

        return true
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // The click listeners close over this position and media, so they report what was bound
        // here.
        val adapterPosition = holder.adapterPosition
        val media = mediaList[holder.adapterPosition]
        // Images and videos differ only in placeholder; both reset all three views because a
        // recycled row may have shown a file-name row.
        if (type == "image") {
            val requestOptions = RequestOptions()
                .skipMemoryCache(false)
                .placeholder(R.drawable.ic_all_image_place_holder)
                .priority(com.bumptech.glide.Priority.HIGH)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .centerCrop()
            // Glide loads the file at media.path, keeps the transformed result in its disk cache
            // and cross-fades it in over the placeholder.
            Glide.with(context)
                .load(media.path)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))

            holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).visibility = View.GONE
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileName).visibility = View.GONE
        } else if (type == "video") {
            val requestOptions = RequestOptions()
                .skipMemoryCache(false)
                .placeholder(R.drawable.ic_all_video_place_holder)
                .priority(com.bumptech.glide.Priority.HIGH)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .centerCrop()
            Glide.with(context)
                .load(media.path)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail))

            holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).visibility = View.GONE
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileName).visibility = View.GONE

        } else {

            // Shows the last path segment, e.g. /sdcard/Download/report.pdf shows report.pdf.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileName).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvFileName)
                .text = File(media.path).name

            holder.itemView.findViewById<AppCompatImageView>(R.id.ivThumbnail).visibility = View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).visibility = View.VISIBLE
            // For any type not listed, the icon view keeps whatever drawable it already had.
            when (type) {
                "audio" -> {
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).setImageResource(R.drawable.ic_music)
                }
                ".apk" -> {
                    try {
                        // A null path throws here and lands in the catch, like an unreadable
                        // archive.
                        val apkPath = media.path!!
                        val pm: PackageManager = context.packageManager
                        // Reads an APK that need not be installed; a null result leaves the icon
                        // null through the safe calls.
                        val packageInfo: PackageInfo? = pm.getPackageArchiveInfo(apkPath, 0)
                        val appInfo = packageInfo?.applicationInfo
                        // An archive's ApplicationInfo has no source dirs, so both point at the
                        // file to let loadIcon read its resources.
                        appInfo?.sourceDir = apkPath
                        appInfo?.publicSourceDir = apkPath
                        val icon = appInfo?.loadIcon(pm)
                        holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).setImageDrawable(icon)

                    } catch (e: Exception) {
                        // A recycled row must not keep another file's icon when the archive can't
                        // be read
                        holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).setImageDrawable(null)
                    }
                }
                "document" ->{
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivFileIcon).setImageResource(R.drawable.ic_doc)
                }

            }
        }


        // Membership uses MediaModel's equals; the overlay is set on every bind either way.
        if (selectedList.contains(media)) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlSelected).visibility =
                View.VISIBLE
        } else
            holder.itemView.findViewById<RelativeLayout>(R.id.rlSelected).visibility =
                View.GONE

        holder.itemView.findViewById<RelativeLayout>(R.id.rlMediaItem).setOnClickListener {
            onItemClick(adapterPosition, media, it)
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.rlMediaItem).setOnLongClickListener {
            onItemLongClick(adapterPosition, media, it)
        }
        if(tvMode)
            holder.itemView.findViewById<RelativeLayout>(R.id.rlMediaItem)
                .onFocusChangeListener = focusListner

    }

    override fun getItemCount() = mediaList.size

    /**
     * This type parameter is the view type and shadows the field; the layout depends only on
     * tvMode.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): MediaViewHolder {
        var view :View
        if(tvMode)
            view = LayoutInflater.from(context).inflate(
                R.layout.item_media_view_tv,
                parent, false
            )
else
            view = LayoutInflater.from(context).inflate(
                R.layout.item_media_view,
                parent, false
            )
        return MediaViewHolder(
            view
        )
    }

    inner class MediaViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Only changes how later taps are routed; it neither clears selectedList nor redraws rows.
     */
    fun setInSelectionMode(inSelectionMode: Boolean) {
        this.inSelectionMode = inSelectionMode
    }
}
