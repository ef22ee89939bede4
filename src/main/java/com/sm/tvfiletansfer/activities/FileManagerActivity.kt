/*
 * Activity that browses device storage one directory at a time, lists the entries, and lets the
 * user open a file, send it to another device, or select all entries. onCreate calls init, which
 * builds the adapter over the shared files list, wires the header buttons and loads the current
 * directory. onDirectoryChanged turns a directory's entries into FileManagerModel items in the
 * list it is given, and refreshList sorts the shared files list and pushes it to the adapter. Back
 * presses first leave selection mode, then climb to parent directories, and leave the screen only
 * at currentPath.
 */
package com.sm.tvfiletansfer.activities

import adapter.FileListAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import interfaces.ActivityCallback
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.FileManagerModel
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import filelisting.FileListingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads.AdManager
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import java.io.File
import java.util.Collections

class FileManagerActivity : FileListingActivity(), FileListAdapter.FileClickListener, ActivityCallback,
    View.OnClickListener {

    /**
     * Stays null until setUpRecyclerView runs in init; later methods dereference it with !!, so
     * they must not run before init.
     */
    private var adapter: FileListAdapter? = null

    override fun init() {
        super.init()
        updateHeaderText()
        findViewById<RelativeLayout>(R.id.hiddenAdContainer).visibility = View.GONE
        // Banner and interstitial ads are loaded only on non-television devices.
        if (!AppUtils.isTelevision(this)) {
            AdManager.loadBannerAd(this, findViewById(R.id.bannerContainer))
            AdManager.loadInterstitialAd(this)
        }
        // The adapter and listeners are set up before the first load, because refreshList only
        // pushes data when the adapter already exists.
        setUpRecyclerView()
        setUpClickListeners()
        loadStorageData(getCurrentDir())
    }

    private fun setUpRecyclerView() {
        // The adapter is built over the same files list that refreshList sorts and passes back
        // through updateFiles.
        adapter = FileListAdapter(files, this, this, AppUtils.isTelevision(this))
        findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyView(findViewById(R.id.llEmptyViewMain))
        // The empty view starts blank; refreshList sets the "directory is empty" text only once a
        // load returns no entries.
        findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData("", "", false)
        findViewById<CustomRecyclerView>(R.id.rvFiles).setAdapter(adapter)
    }

    private fun setUpClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.cbCheckAll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSelectAll).setOnClickListener(this)
    }

    /**
     * Directories whose names start with "." are skipped, but files with such names are kept. A
     * directory's count is its children minus countHiddenFiles, so 10 children with 3 counted as
     * hidden gives 7. A directory whose listFiles returns null is added with 0. Zero-length files
     * are dropped, and an exception while building any model drops only that entry. If the
     * directory itself cannot be listed, nothing is added.
     */
    override fun onDirectoryChanged(directory: File, found: ArrayList<FileManagerModel>) {
        directory.listFiles()?.forEach { file ->
            if (file != null) {
                if (file.isDirectory) {
                    val children = file.listFiles()
                    val hiddenFolderFile = countHiddenFiles(file.listFiles())
                    if (children != null) {
                        if (file.name.startsWith(".")) return@forEach
                        try {
                            found.add(
                                FileManagerModel(
                                    file, "directory",
                                    children.size.minus(hiddenFolderFile)
                                )
                            )
                        } catch (_: Exception) {
                        }
                    } else {
                        if (file.name.startsWith(".")) return@forEach
                        try {
                            found.add(FileManagerModel(file, "directory", 0))
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    if (file.length() > 0) {
                        try {
                            found.add(FileManagerModel(file, "file"))
                        } catch (_: Exception) {
                        }
                    }
                }
            }
        }
    }

    private fun navigateBack() {
        // The case-insensitive match with currentPath marks the top level; above it, back climbs
        // to the parent and reloads.
        if (!getCurrentDir().absolutePath.equals(currentPath, true)) {
            val currentFile = File(getCurrentDir().absolutePath)
            // If the current directory no longer exists or has no parent, the back press does
            // nothing.
            if (currentFile.exists()) {
                val parent = currentFile.parentFile
                if (parent != null) {
                    setCurrentDir(parent)
                    loadStorageData(getCurrentDir())
                }
            }
        } else {
            // On non-television devices, an interstitial is shown after leaving the screen.
            if (!AppUtils.isTelevision(this)) {
                super.onBackPressed()
                AdManager.showInterstitialAd(this)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Tapping a directory navigates into it. Tapping a file offers a dialog whose two callbacks
     * open or send that file.
     */
    override fun onFileClick(file: File) {
        if (file.isDirectory) {
            setCurrentDir(file)
            loadStorageData(getCurrentDir())
        } else {
            AppDialogs.showChooseFileOptionDialog(this, true,
                {
                    openFile(file)
                }, {
                    sendFile(file)
                }
            )
        }
    }

    private fun onCheckAllClicked() {
        findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.VISIBLE
        // By the time this click handler runs, the box already shows its new state, so checked
        // means select all.
        if (findViewById<AppCompatCheckBox>(R.id.cbCheckAll).isChecked) {
            // Selection changes run on the main thread, where the rows are bound from them
            lifecycleScope.launch {
                adapter?.selectAll()
                withContext(Dispatchers.Main) {
                    // The box stays checked only when the selected count equals the files count.
                    // For example, 4 selected out of 5 leaves it unchecked.
                    findViewById<AppCompatCheckBox>(R.id.cbCheckAll).isChecked =
                        adapter!!.getSelectedFiles().size == files.size
                    adapter!!.notifyDataSetChanged()
                    findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                }
            }
        } else {
            lifecycleScope.launch {
                adapter?.clearSelection()
                withContext(Dispatchers.Main) {
                    findViewById<AppCompatCheckBox>(R.id.cbCheckAll).isChecked = false
                    adapter!!.notifyDataSetChanged()
                    findViewById<RelativeLayout>(R.id.rlLoading).visibility = View.GONE
                }
            }
        }
    }

    private fun sendFile(file: File) {
        // Even a single file is wrapped in a list, because the receiving activity reads the
        // "paths" extra as a list of MediaModel.
        val list = arrayListOf<MediaModel>()
        list.add(MediaModel(file.absolutePath, file.lastModified()))

        // Sending requires Wi-Fi; without it, only the no-Wi-Fi dialog is shown.
        if (AppUtils.isWifiConnected(this)) {
            val intent = Intent(this, ActiveDeviceListActivity::class.java)
            intent.putExtra("paths", list)
            startActivity(intent)
        } else {
            AppDialogs.showNoWifiDialog(this)
        }
    }

    private fun openFile(it: File) {
        // The first matching check wins, so this order decides which handler gets a file that
        // matches more than one type. Any unmatched file shows a toast.
        when {
            MediaFileUtils().isImage(it) -> {
                MediaFileUtils().openImage(this, it)
            }

            MediaFileUtils().isAudio(it) -> {
                MediaFileUtils().openAudio(this, it.absolutePath)
            }

            MediaFileUtils().isVideo(it) -> {
                MediaFileUtils().playVideo(this, it.absolutePath)
            }

            MediaFileUtils().isDocument(it) -> {
                MediaFileUtils().openDocument(this, it.absolutePath)
            }

            MediaFileUtils().isApk(it) -> {
                MediaFileUtils().installApk(this, it.absolutePath)
            }

            MediaFileUtils().isZip(it) -> {
                MediaFileUtils().openZip(this, it.absolutePath)
            }

            else -> {
                showCenteredToast(getString(R.string.could_not_open_file))
            }
        }
    }

    override fun refreshList() {
        if (files.isNotEmpty()) {
            try {
                // Collections.sort is stable. Sorting by modified date first and then by file type
                // groups entries by type while keeping date order within each group. A comparator
                // exception leaves whatever order was reached.
                Collections.sort(files, AppUtils.modifiedDateComparator)
                Collections.sort(files, AppUtils.fileTypeComparator)
            } catch (_: Exception) {
            }
        } else {
            findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData(
                getString(R.string.directory_is_empty),
                "", R.drawable.ic_file_note_found, false
            )
        }

        updateHeaderText()
        if (adapter != null) {
            // Clearing the view pool forces every row to be rebuilt rather than rebound from
            // cached holders.
            findViewById<CustomRecyclerView>(R.id.rvFiles).recycledViewPool.clear()
            adapter!!.updateFiles(files)
        }
    }

    override fun onFileSelected(file: File) {
        // The select-all background shows whether anything is selected. The check box is forced
        // off when nothing is selected but is never forced on here.
        if (adapter!!.getSelectedFiles().isEmpty()) {
            findViewById<AppCompatCheckBox>(R.id.cbCheckAll).isChecked = false
            findViewById<LinearLayout>(R.id.llSelectAll).background =
                ContextCompat.getDrawable(this, R.drawable.img_unselected)
        } else {
            findViewById<LinearLayout>(R.id.llSelectAll).background =
                ContextCompat.getDrawable(this, R.drawable.img_selected)
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun onComplete() {
        if (!AppUtils.isTelevision(this)) {
            AdManager.loadBannerAd(this, findViewById(R.id.bannerContainer))
            AdManager.loadInterstitialAd(this)
        }
    }

    override fun getAdListener(): ActivityCallback {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The ads refresh flag is cleared on every result, not only for request 800.
        AdsBaseActivity.adsRefreshPending = false
        // For request 800, the result may carry a "filePath" to jump to. The current directory is
        // reloaded whether or not the result has data.
        if (requestCode == 800) {
            if (data != null) {
                if (data.hasExtra("filePath")) {
                    setCurrentDir(File(data.getStringExtra("filePath")))
                }
            }
            loadStorageData(getCurrentDir())
        }
    }

    override fun onBackPressed() {
        // While rows are selected, back only leaves selection mode and stays in the same
        // directory.
        if (adapter!!.isSelectionMode()) {
            exitSelectionMode()
        } else {
            navigateBack()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.cbCheckAll -> {
                onCheckAllClicked()
            }

            // A tap beside the box toggles it as a tap on the box would
            R.id.llSelectAll -> {
                findViewById<AppCompatCheckBox>(R.id.cbCheckAll).performClick()
            }
        }
    }

    private fun exitSelectionMode() {
        adapter!!.clearSelection()
        findViewById<AppCompatCheckBox>(R.id.cbCheckAll).isChecked = false
        // Resets the empty view to blank text, as at setup.
        findViewById<CustomRecyclerView>(R.id.rvFiles).setEmptyData("", "", 0, false)
        adapter?.notifyDataSetChanged()
    }
}
