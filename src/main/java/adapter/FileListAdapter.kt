/*
 * Lists files and folders from FileManagerModel entries, showing each with a name, a date, an item
 * count and a type-specific icon, and tracks a multi-selection of File objects. A row tap either
 * reports the file through FileClickListener.onFileClick or, while selectionMode is on, toggles
 * the file in selectedFiles and then reports it through onFileSelected. Checkboxes appear on every
 * row once anything is selected. Because the adapter calls no notify after a selection change,
 * rows show a new selection only after they are rebound. When focusable is set, rows scale
 * slightly as they gain or lose focus.
 */
package adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.hasApkSuffix
import app.ads.hasAudioSuffix
import app.ads.hasDocumentSuffix
import app.ads.hasImageSuffix
import app.ads.hasVideoSuffix
import app.ads.DateFormatter
import app.ads.MediaFileUtils
import app.transfer.enums.FileType
import com.bumptech.glide.Glide
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.FileManagerModel
import java.io.File

class FileListAdapter(
    lstFiles: ArrayList<FileManagerModel>,
    private val context: Context,
    private val listener: FileClickListener,
    private val focusable: Boolean
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {
    /**
     * Replaced whole by updateFiles; selectedFiles survives the swap, so files that are still
     * listed stay marked.
     */
    private var files: ArrayList<FileManagerModel>

    private var fileHelper: MediaFileUtils? = null
    /**
     * Stores File objects rather than positions, so the checks during binding use File equality,
     * which compares pathnames.
     */
    private val selectedFiles: ArrayList<File> = ArrayList<File>()
    /**
     * Private, so only selectAll turns it on. clearSelection, or deselecting the last selected
     * file with a row tap, turns it off.
     */
    private var selectionMode = false

    init {
        this.files = lstFiles
        // The ids come from getItemId, which returns the position, so an id names a slot rather
        // than a file.
        setHasStableIds(true)
    }

    /**
     * Grows the row to 101% on both axes; animateScaleDown reverses this, and the shared
     * focusListener runs both.
     */
    private fun animateScaleUp(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.01f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.01f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.start()
    }

    private fun animateScaleDown(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.01f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.01f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.start()
    }

    /**
     * onFileClick handles plain taps. onFileSelected fires after each toggle in selection mode,
     * once the file has already been added to or removed from selectedFiles.
     */
    interface FileClickListener {
        fun onFileClick(file: File)
        fun onFileSelected(file: File)
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    private fun isFolder(file: File?): Boolean {
        return file!!.isDirectory
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * Returns the live list rather than a copy, so any change the caller makes alters what binding
     * treats as selected.
     */
    fun getSelectedFiles(): ArrayList<File> {
        return selectedFiles
    }


    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val model = files.get(position)
        if (model.getFileType() == FileType.FILE) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.sub_count_folder)
                .setVisibility(View.GONE)
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.sub_count_folder)
                .setVisibility(View.VISIBLE)
        }
        // Depends on whether anything at all is selected, not on this row, so every row shows or
        // hides its checkbox together.
        if (!selectedFiles.isEmpty()) {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_files)
                .setVisibility(View.VISIBLE)
        } else {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_files)
                .setVisibility(View.GONE)
        }
        if (selectedFiles.contains(model.getFile())) {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_files).setChecked(true)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemLayoutFiles)
                .setBackgroundResource(R.color.whiteOpacity_50)
        } else {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_files).setChecked(false)
            holder.itemView.findViewById<RelativeLayout>(R.id.itemLayoutFiles)
                .setBackgroundResource(com.module.R.color.transparent)
        }
        // Forwards the tap to the row so one handler owns the selection logic. The box's own
        // toggle is overwritten by the checked state at the next bind.
        holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_files).setOnClickListener {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemLayoutFiles).performClick()
        }
        val file = model.getFile()
        // A model without a file leaves the name, date, count and icon views as the holder's
        // previous bind left them.
        if (file != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_file_name).setText(model.getFile()?.name)
            holder.itemView.findViewById<TextView>(R.id.tv_file_date)
                .setText(DateFormatter.formatDate(model.getFile()?.lastModified()))
            holder.itemView.findViewById<AppCompatTextView>(R.id.sub_count_folder)
                .setText(model.getSubFileCount().toString() + " " + context.getString(R.string.items))
            // Padding, background and scale type are set in every branch, so a rebound holder
            // keeps none of its earlier values.
            if (isFolder(file)) {
                val paddingSize =
                    context.resources.getDimensionPixelSize(com.module.R.dimen.mediumPadding)
                holder.itemView.findViewById<View>(R.id.ivFolderImage).setPadding(
                    paddingSize,
                    paddingSize,
                    paddingSize,
                    paddingSize
                )
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setBackgroundResource(R.drawable.drawable_folder_bg)
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setScaleType(ImageView.ScaleType.FIT_CENTER)
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setImageResource(R.drawable.ic_file_mnger)
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setBackgroundResource(com.module.R.color.transparent)
                // Image and video files are loaded by Glide, shown edge to edge with
                // CENTER_CROP and no padding. Other files get padded FIT_CENTER icons.
                if (!file.name.hasImageSuffix() &&
                    !file.name.hasVideoSuffix()
                ) {
                    val paddingSize =
                        context.resources.getDimensionPixelSize(com.module.R.dimen.mediumPadding)
                    holder.itemView.findViewById<View>(R.id.ivFolderImage).setPadding(
                        paddingSize,
                        paddingSize,
                        paddingSize,
                        paddingSize
                    )
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                        .setScaleType(ImageView.ScaleType.FIT_CENTER)
                } else {
                    holder.itemView.findViewById<View>(R.id.ivFolderImage).setPadding(0, 0, 0, 0)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                        .setScaleType(ImageView.ScaleType.CENTER_CROP)
                }
                // Runs after padding and scale type are set, so Glide fills the view for images
                // and videos, while the fixed icons sit inside the padding.
                loadFileIcon(file, holder)
            }
        }
        // Consumes long presses without doing anything, so a long press neither opens a file nor
        // starts selection.
        holder.itemView.findViewById<View>(R.id.itemLayoutFiles).setOnLongClickListener(
            View.OnLongClickListener { true })
        holder.itemView.findViewById<View>(R.id.itemLayoutFiles)
            .setOnClickListener(View.OnClickListener {
                // Deselecting the last file leaves selection mode, so the next tap opens a file
                // instead of selecting it. The !! calls throw if the model has no file.
                if (selectionMode) {
                    if (selectedFiles.contains(model.getFile())) {
                        selectedFiles.remove(model.getFile())
                        if (selectedFiles.isEmpty()) {
                            selectionMode = false
                        }
                    } else {
                        selectedFiles.add(model.getFile()!!)
                    }
                    listener.onFileSelected(model.getFile()!!)
                } else {
                    listener.onFileClick(model.getFile()!!)
                }
            })
        // A single listener serves all rows, since it acts only on the view it is handed.
        if (focusable) {
            holder.itemView.findViewById<RelativeLayout>(R.id.itemLayoutFiles)
                .setOnFocusChangeListener(focusListener)
        }
    }

    private val focusListener =
        View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                animateScaleUp(view)
            } else {
                animateScaleDown(view)
            }
            val parent = view.getParent() as ViewGroup?
            parent?.requestLayout()
            parent?.postInvalidate()
        }

    private fun loadFileIcon(file: File, holder: FileViewHolder) {
        // Kinds are checked in this order and the first match wins, so a name matching several
        // kinds gets the earlier icon.
        if (file.name.hasImageSuffix()) {
            Glide.with(context).load(file)
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage))
        } else if (file.name.hasVideoSuffix()) {
            Glide.with(context).load(file)
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage))
        } else if (file.name.hasAudioSuffix()) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                .setImageResource(R.drawable.ic_audio_selected)
        } else if (file.name.hasDocumentSuffix()) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                .setImageResource(R.drawable.ic_doc)
        } else if (file.name.hasApkSuffix()) {
            // getPackageArchiveInfo reads an uninstalled archive. sourceDir and publicSourceDir
            // are pointed at the file so that loadIcon can read the icon from its resources. A
            // null info sets a null drawable, and any exception falls back to the generic file
            // icon.
            try {
                val apkPath = file.getPath()
                val pm = context.packageManager
                val info = pm.getPackageArchiveInfo(apkPath, 0)
                info?.applicationInfo?.sourceDir = apkPath
                info?.applicationInfo?.publicSourceDir = apkPath
                val icon = info?.applicationInfo?.loadIcon(pm)
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setImageDrawable(icon)
            } catch (_: Exception) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                    .setImageResource(R.drawable.ic_large_file_main)
            }
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFolderImage)
                .setImageResource(R.drawable.ic_large_file_main)
        }
    }


    /**
     * viewType is ignored; every row uses the item_file_picker layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view: View?
        view = LayoutInflater.from(context).inflate(R.layout.item_file_picker, parent, false)
        fileHelper = MediaFileUtils()
        return FileViewHolder(view)
    }

    /**
     * Empties the selection and leaves selection mode without redrawing any rows.
     */
    fun clearSelection() {
        selectionMode = false
        selectedFiles.clear()
    }

    /**
     * Replaces any earlier selection with every file in the current list; the !! throws on a model
     * that has no file.
     */
    fun selectAll() {
        selectedFiles.clear()
        for (file in files) {
            selectedFiles.add(file.getFile()!!)
        }
        selectionMode = true
    }

    /**
     * Redraws all rows because the new list may differ in length and order.
     */
    fun updateFiles(lstFiles: ArrayList<FileManagerModel>) {
        this.files = lstFiles
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position becomes its own view type, so RecyclerView never hands a holder made for one
     * position to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
