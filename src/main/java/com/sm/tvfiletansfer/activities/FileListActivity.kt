/*
 * Shows a list of media files received through the shared AppConfig.mediaList and lets the user
 * toggle items into a selection, which can then be deleted from storage or passed on to
 * ActiveDeviceListActivity for sending. onCreate calls init, which sets up the banner, toolbar,
 * extras and list, wires the click handlers and, for the "video" type only, registers a
 * CastManager listener before building the MediaAdapter. The adapter shares the same fileList and
 * selectedList instances as this activity. Opening an item depends on fileType, and every deletion
 * is announced by a broadcast carrying the accumulated deletedList.
 */
package com.sm.tvfiletansfer.activities

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.common.module.view.CustomRecyclerView
import com.google.android.gms.cast.framework.CastSession
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.cast.CastManager
import com.sm.tvfiletansfer.datalayers.model.MediaModel

import adapter.MediaAdapter

import casting.AppNavigator
import casting.CastMediaFactory
import casting.MediaItemFactory

import interfaces.ActivityCallback
import listener.ItemSelectionListener

import app.ads.AdManager
import app.ads.AppConfig
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import app.ads.MediaUtils

import analytics.Analytics

import java.io.File
import java.util.ArrayList

class FileListActivity : AdsBaseActivity(), ItemSelectionListener, View.OnClickListener {
     /**
      * Collects every model deleted during this activity's lifetime and is never cleared, so each
      * delete broadcast also repeats earlier deletions.
      */
     private val deletedList:ArrayList<MediaModel> = java.util.ArrayList()
     /**
      * Kept in step with selectedList.size by onItemSelect; when it reaches zero the adapter
      * leaves selection mode.
      */
     private var selectedCount = 0
     private var castManager: CastManager? = null
     private lateinit var adapter: MediaAdapter
     /**
      * This instance and selectedList are handed to MediaAdapter by reference, so removals made
      * here show up once the adapter is notified.
      */
     private var fileList: ArrayList<MediaModel> = ArrayList()
     private var selectedList: ArrayList<MediaModel> = ArrayList()
     /**
      * Chooses how items open and whether casting is set up; setupRecyclerView asserts it with !!,
      * so the "type" extra must be present.
      */
     private var fileType: String? = null
     private var folderName: String? = null

     private var castSession: CastSession? = null
     override fun getLayoutResId(): Int? {
         return R.layout.activity_file_list
     }

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         init(savedInstanceState)
     }

     override fun onSaveInstanceState(outState: Bundle) {
         super.onSaveInstanceState(outState)
         // The saved list already has deleted items removed; the selection is not saved, so a
         // recreated screen starts with nothing selected.
         outState.putSerializable("fileList", fileList)
     }

     /**
      * loadIntentExtras must run before the fileType check and setupRecyclerView, because both
      * read fileType and fileList.
      */
     private fun init(savedInstanceState: Bundle?) {
         AdManager.loadBannerAd(this@FileListActivity, findViewById<RelativeLayout>(R.id.flBannerAdPlaceholder))
         setUpToolbar()
         loadIntentExtras(savedInstanceState)
         window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
         findViewById<AppCompatImageView>(R.id.ivEnd).setOnClickListener(this)
         findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener(
             this
         )
         findViewById<LinearLayout>(R.id.llSend).setOnClickListener(this)
         // For other types castManager stays null, so the isConnected() == true checks in
         // onItemOpen and onCreateOptionsMenu are false.
         if (fileType == "video") {
             castManager = CastManager.getInstance(this)
             castManager?.let {
                 it.addListener(object : CastManager.Listener {
                     override fun onConnected() {
                         castSession = castManager?.getCastSession()
                         AppNavigator.instance().onCastConnected(this@FileListActivity)
                     }

                     override fun onDisconnected() {
                         AppNavigator.instance().onCastDisconnected()
                     }
                 })
             }
         }
         setupRecyclerView()
     }

    private fun loadIntentExtras(savedInstanceState: Bundle?) {
        intent.apply {
            fileType = getStringExtra("type")
            folderName = getStringExtra("folderName")
        }
        // The list arrives through the shared AppConfig.mediaList rather than the intent. Clearing
        // it after copying keeps the next screen that fills it from also getting these items, so a
        // recreated screen takes the list it saved.
        fileList.addAll(savedInstanceState?.getSerializable("fileList") as ArrayList<MediaModel>? ?: AppConfig.mediaList)
        AppConfig.mediaList.clear()
        setFolderTitle()
    }

    override fun onResume() {
        // Rebuilds the options menu on every return, so the cast button and mini controller follow
        // the current connection state.
        invalidateOptionsMenu()
        super.onResume()
    }

    override fun onBackPressed() {
        // While anything is selected, back (including the ivEnd toolbar button) clears the
        // selection instead of leaving the screen.
        if (selectedList.size == 0) {
            super.onBackPressed()
        } else {
            clearSelection()
        }
    }

    override fun getAdListener(): ActivityCallback? {
        return null
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.ivEnd -> onBackPressed()
            R.id.ivDelete -> deleteSelected()
            R.id.llSend -> sendSelected()
        }
    }

    override fun onItemSelect(position: Int, mediaModel: MediaModel) {
        // Toggling relies on MediaModel equality: tapping the same item twice adds it and then
        // removes it, moving the count 0→1→0 and ending selection mode.
        if (selectedList.contains(mediaModel)) {
            selectedList.remove(mediaModel)
            selectedCount -= 1
        }
        else  {
            selectedCount += 1
            selectedList.add(mediaModel)
        }

        // The send button's background and the delete icon's visibility depend on whether any item
        // is selected.
        if (selectedList.isEmpty()) {
            findViewById<LinearLayout>(R.id.llSend).background =
                ContextCompat.getDrawable(this, R.drawable.img_unselected)
            findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(R.id.llSend).background =
                ContextCompat.getDrawable(this, R.drawable.img_selected)
            findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
        }
        if (selectedCount == 0) {
            adapter.setInSelectionMode(false)
        }
        adapter.notifyItemChanged(position)
    }

    override fun onItemOpen(position: Int, mediaModel: MediaModel) {
        if (fileType == "image") {
            // Fills the same shared list this screen reads in loadIntentExtras, so the viewer gets
            // every file plus the tapped position.
            AppConfig.mediaList.addAll(fileList)
            Intent(this, ImageViewerActivity::class.java).apply {
                putExtra("path", mediaModel.path)
                putExtra("position", position)
                putExtra("From", "List")
                startActivity(this)
            }
        } else if (fileType == "video") {
            // Resolves the file's MediaStore content Uri and builds MediaInfo relative to the
            // external storage root; if buildMediaInfo returns null, nothing is cast or tracked.
            if (castManager?.isConnected() == true) {
                val file = File(mediaModel.path!!)
                val mediaItem = MediaItemFactory.createMediaItem(
                    contentResolver,
                    getMediaUri(file)
                )
                val mediaInfo = CastMediaFactory.buildMediaInfo(
                    mediaItem,
                    Environment.getExternalStorageDirectory().path
                )
                mediaInfo?.let {
                    CastMediaFactory.castMedia(castManager, it)
                    Analytics.trackEvent()
                }
            } else {
                // Queues every file so the player can start at the tapped one: tapping the third
                // of five files puts five items and position 2. Any exception, such as a null path
                // failing !!, falls back to a queue holding only the tapped file and no position
                // extra.
                try {
                    Intent(this, ExoPlayerActivity::class.java).apply {
                        val mediaItems = ArrayList<MediaItem>()
                        for (i in fileList.indices) {
                            val file = File(fileList[i].path!!)
                            val mediaItem = MediaItem.Builder()
                                .setUri(Uri.fromFile(file))
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle(file.name)
                                        .build()
                                ).build()
                            mediaItems.add(mediaItem)
                        }
                        putExtra("position", position)
                        MediaUtils.putMediaItems(mediaItems, this)
                        startActivity(this)
                    }
                } catch (e: Exception) {
                    Intent(this, ExoPlayerActivity::class.java).apply {
                        val mediaItems = ArrayList<MediaItem>()
                        val file = File(mediaModel.path!!)
                        val mediaItem =
                            MediaItem.Builder()
                                .setUri(Uri.fromFile(file))
                                .setMediaMetadata(
                                    MediaMetadata.Builder()
                                        .setTitle(file.name)
                                        .build()
                                )
                                .build()
                        mediaItems.add(mediaItem)
                        MediaUtils.putMediaItems(mediaItems, this)
                        startActivity(this)
                    }
                }
            }
        } else {
            // Other types open through openFile only when the path is non-null.
            mediaModel.path?.let { openFile(it) }
        }
    }

    private fun openFile(path: String) {
        // The types are matched literally, so ".apk" needs the dot; any other value does nothing.
        when (fileType) {
            ".apk" -> MediaFileUtils().installApk(this, path)
            "document" -> MediaFileUtils().openDocument(this, path)
            "audio" -> MediaFileUtils().openAudio(this, path)
            else -> {}
        }
    }

    private fun getMediaUri(file: File): Uri? {
        val path = file.absolutePath
        val cursor: Cursor? = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(path), null)
        return when {
            cursor != null && cursor.moveToFirst() -> {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                cursor.close()
                Uri.withAppendedPath(baseUri, "" + id)
            }
            file.exists() -> {
                cursor?.close()
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            }
            else -> {
                cursor?.close()
                null
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (fileType == "video") {
            // The mini controller is added only when it is not already in the layout, so repeated
            // menu rebuilds from onResume don't add a second one. Errors from setUpMenu are
            // ignored, so the menu is still created.
            if (castManager?.isConnected() == true && findViewById<View>(R.id.casty_mini_controller) == null) {
                castManager?.showMiniController()
            }
            try {
                castManager?.setUpMenu(menu)
            } catch (e: Exception) {
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun deleteSelected() {
        if (selectedList.isNotEmpty()) {
            // Runs only from the dialog's confirm callback. Each selected model is recorded in
            // deletedList and removed from fileList even if its file no longer exists. scanFile
            // asks the media scanner to update its index for the deleted path.
            AppDialogs.showClearHistoryDialog(this@FileListActivity,{
                try {
                    findViewById<LinearLayout>(R.id.llSend).background =
                        ContextCompat.getDrawable(this, R.drawable.img_unselected)
                    findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.INVISIBLE
                    for (mediaModel in selectedList) {
                        val file = File(mediaModel.path!!)
                        deletedList.add(mediaModel)
                        if (file.exists()) {
                            file.delete()
                            MediaScannerConnection.scanFile(
                                this,
                                arrayOf(file.toString()),
                                null,
                                null
                            )
                        }
                        fileList.remove(mediaModel)
                    }
                    // Resets selection the same way clearSelection does; the send button is then
                    // hidden if no files remain.
                    selectedList.clear()
                    selectedCount = 0
                    adapter.setInSelectionMode(false)
                    adapter.notifyDataSetChanged()
                    if (fileList.isEmpty()) {
                        findViewById<LinearLayout>(R.id.llSend).visibility = View.INVISIBLE
                    }
                    // Sent after the lists are updated, so remove_list includes this batch.
                    sendDeleteBroadcast()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },true)
        }
    }

    private fun sendSelected() {
        if (selectedList.isNotEmpty()) {
            // Sending needs Wi‑Fi. The selected models go under "paths", and the selection is kept
            // after the next screen starts.
            if (AppUtils.isWifiConnected(this)) {
                Intent(this, ActiveDeviceListActivity::class.java).apply {
                    putExtra("paths", selectedList)
                    startActivity(this)
                }
            } else {
                AppDialogs.showNoWifiDialog(this@FileListActivity)
            }
        } else showLongToast(getString(R.string.please_select_first),true)
    }

    private fun clearSelection() {
        findViewById<LinearLayout>(R.id.llSend).background =
            ContextCompat.getDrawable(this, R.drawable.img_unselected)
        findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.INVISIBLE
        selectedList.clear()
        selectedCount = 0
        adapter.setInSelectionMode(false)
        adapter.notifyDataSetChanged()
    }

    private fun sendDeleteBroadcast() {
        try {
            // remove_list carries every deletion so far and className carries fileType; any
            // failure to send is silently ignored.
            Intent("com.sm.tvfiletansfer.DELETE").apply {
                putExtra("remove_list", deletedList)
                putExtra("className", fileType)
                sendBroadcast(this)
            }
        } catch (e: Exception) {
        }
    }

    private fun setupRecyclerView() {
        // The adapter gets the live lists, the non-null fileType and whether the device is a
        // television.
        adapter = MediaAdapter(fileList, selectedList, this, this@FileListActivity, fileType!!,AppUtils.isTelevision(this@FileListActivity))

        findViewById<CustomRecyclerView>(R.id.rvMainList).apply {
            setAdapter(this@FileListActivity.adapter)
            setEmptyView(this@FileListActivity.findViewById(R.id.llEmptyViewMain))
            setEmptyData(
                getString(R.string.no_data_found), false,
            )
            requestFocus()
        }
        // An empty list removes the send button from layout with GONE, while deleteSelected only
        // makes it INVISIBLE.
        if (fileList.isEmpty()) {
            findViewById<LinearLayout>(R.id.llSend).visibility = View.GONE
        }
    }

    private fun setFolderTitle() {
        findViewById<AppCompatTextView>(R.id.tvTitle).text = folderName
    }

    private fun setUpToolbar() {
        // The built-in title is turned off because the folder name is shown in tvTitle, and ivEnd
        // becomes the back button.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        findViewById<AppCompatImageView>(R.id.ivEnd).run {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_back)
        }
    }
}
