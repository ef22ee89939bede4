/*
 * Shows a list of media files of one kind and lets the user select items to send to another device
 * or delete, or open one in a viewer, player, installer or document handler that fits its type.
 * onCreate runs init, which reads the type and folder name from the launching intent and takes the
 * media list from saved state or from the shared AppConfig.mediaList hand-off. Only after that
 * does it build the adapter, which needs the type set. The adapter gets the same mediaList and
 * selectedItems instances, so changes made here show after a notify call. On a television, the
 * toolbar buttons get click listeners and a focus listener that scales them up and down.
 */
package com.sm.tvfiletansfer.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import adapter.MediaAdapter
import app.ads.AppConfig
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import app.ads.MediaUtils
import interfaces.ActivityCallback
import listener.ItemSelectionListener
import java.io.File

class FileListTVActivity : AdsBaseActivity(), ItemSelectionListener, View.OnClickListener {
    /**
     * Maps a view id to its found view, filled lazily by findView; only non-null results are
     * stored, so an id missing from the layout is looked up again on each call.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Order matters: loadIntentData sets type and the list before setupRecyclerView, which
     * dereferences type with !! and hands mediaList to the adapter.
     */
    private fun init(savedInstanceState: Bundle?) {
        setUpToolbar()
        loadIntentData(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        // The click and focus listeners are attached only when running on a television; on other
        // devices this code gives these buttons no listener.
        if (AppUtils.isTelevision(this)) {
            R.id.ivBack.findView<AppCompatImageView>()!!.onFocusChangeListener = focusListener
            R.id.llSend.findView<LinearLayout>()!!.onFocusChangeListener = focusListener
            R.id.ivDelete.findView<AppCompatImageView>()!!.onFocusChangeListener = focusListener


            R.id.ivBack.findView<AppCompatImageView>()!!.setOnClickListener(this)
            R.id.ivDelete.findView<AppCompatImageView>()!!.setOnClickListener(this)
            R.id.llSend.findView<LinearLayout>()!!.setOnClickListener(this)
        }

        setupRecyclerView()
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * listener already exists when init assigns it.
     */
    private val focusListener =
        View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
            onFocusChanged(
                this@FileListTVActivity,
                view,
                hasFocus
            )
        }

    /**
     * Grows the view to 1.07 times its size on both axes at once, always starting from scale 1.
     */
    private fun animateScaleUp(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.07f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.07f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.start()
    }

    private fun animateScaleDown(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.07f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.07f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.start()
    }

    /**
     * Gaining focus scales the view up and losing it scales it back down; the parent is then asked
     * to lay out and redraw.
     */
    private fun onFocusChanged(
        activity: FileListTVActivity,
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            activity.animateScaleUp(view)
        } else {
            activity.animateScaleDown(view)
        }

        // Force layout to get updated
        (view.parent as ViewGroup?)?.apply {
            requestLayout()
            postInvalidate()
        }
    }


    private fun loadIntentData(savedInstanceState: Bundle?) {
        intent.apply {
            // The qualified name is needed because inside intent.apply a bare type would refer to
            // the Intent's own type.
            this@FileListTVActivity.type = getStringExtra("type")
            folderName = getStringExtra("folderName")
        }
        // AppConfig.mediaList is a one-shot hand-off: it is copied here and then cleared, so it
        // leaves nothing behind for the next screen. A recreated screen takes the list it saved.
        mediaList.addAll(savedInstanceState?.getSerializable("mediaList") as ArrayList<MediaModel>? ?: AppConfig.mediaList)
        AppConfig.mediaList.clear()

        setTitleText()
    }

    /**
     * Must be set from the "type" extra; it picks the open action and is passed to the adapter and
     * the delete broadcast.
     */
    private var type: String? = null
    private var folderName: String? = null
    private val mediaList = ArrayList<MediaModel>()
    private var adapter: MediaAdapter? = null
    private val selectedItems = ArrayList<MediaModel>()
    /**
     * Collects every deleted item for the life of the screen and is never cleared, so each delete
     * broadcast also carries earlier deletions.
     */
    private val removedItems = ArrayList<MediaModel>()
    /**
     * Changes in step with selectedItems on every toggle and reset, so it equals the selection
     * size.
     */
    private var selectedCount = 0

    /**
     * Does nothing when nothing is selected; files are removed only from the dialog's confirm
     * callback.
     */
    private fun confirmDelete() {
        if (selectedItems.isNotEmpty())
            AppDialogs.showClearHistoryDialog(this, { view ->
                deleteSelected(this@FileListTVActivity, view)
            }, true)
    }

    /**
     * For each selected item, records it, deletes its file if present and drops it from mediaList;
     * items whose file is already gone are still removed and recorded. An exception stops the loop
     * partway and skips the reset and the broadcast.
     */
    private fun deleteSelected(activity: FileListTVActivity, view: View) {
        try {
            activity.run { R.id.ivDelete.findView<AppCompatImageView>() }!!
                .visibility = View.INVISIBLE

            for (item in activity.selectedItems) {
                val file = File(item.path)
                activity.removedItems.add(item) // Store removed item

                if (file.exists()) {
                    file.delete()
                    // Rescanning the deleted path lets the system media index update its entry for
                    // that file.
                    MediaScannerConnection.scanFile(
                        activity, arrayOf(file.toString()), null, null
                    )
                }
                activity.mediaList.remove(item)
            }

            activity.selectedItems.clear()
            activity.selectedCount = 0

            // The whole list is refreshed because several positions may have been removed.
            activity.adapter!!.setInSelectionMode(false)
            activity.adapter!!.notifyDataSetChanged()

            activity.sendDeleteBroadcast()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Needs at least one selected item and a Wi-Fi connection; the MediaModel list itself goes
     * under the "paths" extra.
     */
    private fun sendSelected() {
        if (selectedItems.isNotEmpty()) {
            if (AppUtils.isWifiConnected(this)) {
                val intent = Intent(
                    this,
                    ActiveDeviceListActivity::class.java
                )
                intent.putExtra("paths", selectedItems)
                startActivity(intent)
            } else {
                AppDialogs.showNoWifiDialog(this)
            }
        } else {
            showLongToast(getString(R.string.please_select_first), true)
        }
    }

    /**
     * Resets selection the same way a delete does but leaves files and the list untouched; the
     * send button keeps its visibility.
     */
    private fun clearSelection() {
        R.id.ivDelete.findView<AppCompatImageView>()!!.visibility = View.INVISIBLE
        selectedItems.clear()
        selectedCount = 0
        adapter!!.setInSelectionMode(false)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Tells receivers which items were removed, with the screen type under "className"; any
     * failure is ignored.
     */
    private fun sendDeleteBroadcast() {
        try {
            val intent = Intent("com.sm.tvfiletansfer.DELETE")
            intent.putExtra("remove_list", removedItems)
            intent.putExtra("className", type)
            sendBroadcast(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The empty view llEmptyViewMain is registered, and when the list starts empty it shows the
     * no-data text.
     */
    private fun setupRecyclerView() {
        adapter = MediaAdapter(
            mediaList, selectedItems, this, this@FileListTVActivity, type!!,
            AppUtils.isTelevision(this@FileListTVActivity)
        )
        R.id.rvMainList.findView<CustomRecyclerView>()!!
            .setAdapter(adapter)

        R.id.rvMainList.findView<CustomRecyclerView>()!!
            .setEmptyView(findViewById(R.id.llEmptyViewMain))

        R.id.rvMainList.findView<CustomRecyclerView>()!!
            .requestFocus()

        if (mediaList.isEmpty())
            R.id.rvMainList.findView<CustomRecyclerView>()!!.
            setEmptyData(getString(R.string.no_data_found), false)
    }

    /**
     * Toggles the item. For example, selecting A then B gives count 2 with send and delete shown;
     * deselecting both brings count to 0, hides delete and ends selection mode.
     */
    override fun onItemSelect(
        position: Int,
        mediaModel: MediaModel
    ) {
        if (selectedItems.contains(mediaModel)) {
            selectedItems.remove(mediaModel)
            selectedCount--
        } else {
            selectedCount++
            selectedItems.add(mediaModel)
        }

        if (selectedItems.isEmpty()) {
            R.id.ivDelete.findView<AppCompatImageView>()!!.visibility =
                View.INVISIBLE
        } else {
            R.id.llSend.findView<LinearLayout>()!!.visibility =
                View.VISIBLE
            R.id.ivDelete.findView<AppCompatImageView>()!!.visibility =
                View.VISIBLE
        }

        // This code only turns selection mode off, when the last item is deselected; it never
        // turns it on.
        if (selectedCount == 0) {
            adapter!!
                .setInSelectionMode(false)
        }

        adapter!!.notifyItemChanged(position)
    }

    override fun onItemOpen(
        position: Int,
        mediaModel: MediaModel
    ) {
        // Type strings are compared exactly: "image" and "video" are handled here, every other
        // type goes to openFile.
        if (type == "image") {
            // The hand-off list was emptied on load; appending the current list here gives the
            // image viewer the whole set.
            AppConfig.mediaList.addAll(mediaList)
            val intent = Intent(
                this,
                ImageViewerActivity::class.java
            )
            intent.putExtra("path", mediaModel.path)
            intent.putExtra("position", position)
            intent.putExtra("From", "List")
            startActivity(intent)
        } else if (type == "video") {
            // One MediaItem is built per file in list order, titled with its file name, so the
            // passed position indexes the same item in the player's list.
            val intent = Intent(this, ExoPlayerActivity::class.java)
            val mediaItems = ArrayList<MediaItem>()
            val count = mediaList.size
            for (index in 0..<count) {
                val mediaItemBuilder = MediaItem.Builder()
                val file = File(mediaList[index].path)
                val uri = Uri.fromFile(file)

                mediaItemBuilder.setUri(uri)
                val metadata: MediaMetadata = MediaMetadata.Builder()
                    .setTitle(file.name).build()
                mediaItemBuilder.setMediaMetadata(metadata)

                val mediaItem = mediaItemBuilder.build()
                mediaItems.add(mediaItem)
            }

            intent.putExtra("position", position)

            MediaUtils.putMediaItems(mediaItems, intent)
            startActivity(intent)
        } else {
            openFile(mediaModel, position)
        }
    }

    /**
     * Note the ".apk" key keeps its leading dot; any type not matched here does nothing. fromWhere
     * is the start position in the audio list.
     */
    private fun openFile(mediaInfo: MediaModel, fromWhere: Int) {
        when (type) {
            ".apk" -> {
                val fileUtils = MediaFileUtils()
                fileUtils.installApk(this, mediaInfo.path)
            }

            "document" -> {
                val fileUtils = MediaFileUtils()
                fileUtils.openDocument(this, mediaInfo.path)
            }

            "audio" -> {
                val intent = Intent(this, ExoPlayerActivity::class.java)
                val mediaItems = ArrayList<MediaItem>()
                val count = mediaList.size
                for (index in 0..<count) {
                    val mediaItemBuilder = MediaItem.Builder()
                    val file = File(mediaList[index].path)
                    val uri = Uri.fromFile(file)

                    mediaItemBuilder.setUri(uri)
                    val metadata: MediaMetadata = MediaMetadata.Builder()
                        .setTitle(file.name).build()
                    mediaItemBuilder.setMediaMetadata(metadata)

                    val mediaItem = mediaItemBuilder.build()
                    mediaItems.add(mediaItem)
                }

                intent.putExtra("position", fromWhere)

                MediaUtils.putMediaItems(mediaItems, intent)
                startActivity(intent)
            }
        }
    }

    private fun setTitleText() {
        R.id.tvTitle.findView<AppCompatTextView>()!!.text = folderName
    }

    private fun setUpToolbar() {
        R.id.ivBack.findView<AppCompatImageView>()!!
            .visibility = View.VISIBLE
        R.id.ivBack.findView<AppCompatImageView>()!!.setImageResource(R.drawable.ic_back)
    }

    /**
     * With a selection active, the first back press only clears it; a second press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (selectedItems.size == 0) {
            super.onBackPressed()
        } else {
            clearSelection()
        }
    }

    /**
     * Dispatches on the clicked view's id; a null view or an unknown id does nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.ivBack -> onBackPressed()
            R.id.llSend -> sendSelected()
            R.id.ivDelete -> confirmDelete()
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_file_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init(savedInstanceState)
    }

    /**
     * Saves the list as it is after any deletions, so a recreated screen shows the current files;
     * the selection is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("mediaList", mediaList)
    }

    override fun getAdListener(): ActivityCallback? {
        return null
    }

    /**
     * Extension on a resource id that finds the view once and caches it; it returns null when the
     * view is absent or not of type T, and callers' !! then throws.
     */
    fun <T : View> Int.findView(): T? {
        var view = viewCache[this]
        if (view == null) {
            view = findViewById(this)
            if (view != null) {
                viewCache[this] = view
            }
        }

        @Suppress("UNCHECKED_CAST")
        return view as? T
    }

}
