/*
 * Shows one row per file in a transfer and keeps those rows up to date from this app's own
 * broadcasts, in either send or receive mode. In send mode, the intent's "paths" list becomes rows
 * through a background task. In receive mode, a row is added for each "file_name" broadcast.
 * currentIndex links later "progress", "index" and "exception" broadcasts to one row, and
 * progressList is shared by the receiver, the task and the adapter. Tapping a row opens its file
 * according to its extension, and leaving the screen can delete unfinished received files before
 * returning to the main screen.
 */
package com.sm.tvfiletansfer.activities

import adapter.ProgressAdapter
import analytics.Analytics
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import com.sm.tvfiletansfer.datalayers.model.ProgressData
import interfaces.ActivityCallback
import app.ads.AdManager
import app.ads.AppConfig
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.MediaFileUtils
import app.ads.MediaUtils
import java.io.File

class FileReceiveScreenActivity : AdsBaseActivity() {

    /**
     * Set from the "isFileSend" extra. It decides each row's isSend flag, the toolbar title, which
     * analytics event is logged, and whether unfinished files are deleted on leaving.
     */
    var sendMode = false
        private set
    private var deviceModel: String? = null
    private var ipAddress: String? = null
    private lateinit var appPref: AppPref
    private var fileOpener: MediaFileUtils? = null
    /**
     * In send mode this is the list from the "paths" extra. In receive mode it starts empty and
     * grows by one for each "file_name" broadcast that carries a non-null path.
     */
    var mediaModels = arrayListOf<MediaModel>()
        private set
    /**
     * Backing list of progressAdapter. It is changed only in onPostExecute and onReceive, and both
     * run on the main thread.
     */
    private val progressList = arrayListOf<ProgressData>()
    /**
     * The row that progress and exception broadcasts apply to. It stays -1 until the first
     * "file_name" or "index" broadcast, and the currentIndex >= 0 checks skip updates until then.
     */
    var currentIndex = -1
    var progressAdapter: ProgressAdapter? = null
        private set

    override fun getAdListener(): ActivityCallback? {
        return null
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_file_receive
    }

    /**
     * Builds one progress row per entry of mediaModels off the main thread, then adds them to the
     * list and refreshes it once on the main thread, where the adapter and the receiver use it.
     */
    inner class LoadFilesTask : AsyncTask<Void, Void, ArrayList<ProgressData>>() {
        private var progressDialog: Dialog? = null
        override fun onPreExecute() {
            progressDialog = AppDialogs.showProgressDialog(this@FileReceiveScreenActivity)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): ArrayList<ProgressData> {
            return populateInBackground()
        }

        /**
         * Rows are appended, so any rows the receiver added while the task ran stay ahead of them.
         */
        override fun onPostExecute(rows: ArrayList<ProgressData>) {
            AppDialogs.dismissDialogSafely(progressDialog)
            // If the activity is already finishing, the built rows are dropped and the adapter is
            // not touched.
            if (!isFinishing) {
                progressList.addAll(rows)
                progressAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs on the main thread. Since registration happens inside init, no broadcast is handled
     * before init returns and progressAdapter has been assigned.
     */
    private val fileTransferReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                when (action) {
                    "com.sm.tvfiletansfer.Broadcast.file_name" -> {
                        val name = intent.getStringExtra("name")
                        val path = intent.getStringExtra("path")
                        val size = intent.getLongExtra("size", 0)
                        val data = ProgressData().apply {
                            this.isSend = false
                            this.size = size
                            this.name = name
                            this.path = path
                        }
                        progressList.add(data)
                        path?.let {
                            val media = MediaModel(it, 0)
                            mediaModels.add(media)
                        }
                        // The new row becomes the current one. For example, the third "file_name"
                        // broadcast on an empty list sets currentIndex to 2 and shows that row's
                        // progress bar.
                        currentIndex = progressList.indexOf(data)
                        progressList[currentIndex].isProgressDisplay = true
                        progressAdapter!!.notifyDataSetChanged()
                    }

                    "com.sm.tvfiletansfer.Broadcast.index" -> {
                        // The position defaults to 0. If it is out of range, for example 3 with
                        // three rows, no row is changed, but currentIndex still becomes 3.
                        currentIndex = intent.getIntExtra("position", 0)
                        if (progressList.isNotEmpty() && progressList.size - 1 >= currentIndex) {
                            progressList[currentIndex].isProgressDisplay = true
                            progressAdapter!!.notifyDataSetChanged()
                        }
                    }

                    "com.sm.tvfiletansfer.Broadcast.exception" -> {
                        if (progressList.isNotEmpty() && currentIndex >= 0) {
                            progressList[currentIndex].isException = true
                            progressAdapter!!.notifyDataSetChanged()
                        }
                    }

                    else -> {
                        val progress = intent.getIntExtra("progress", 0)
                        val progressSize = intent.getLongExtra("progressSize", 0)
                        if (progressList.isNotEmpty() && currentIndex >= 0) {
                            progressList[currentIndex].progress = progress
                            // The bound progress bar is set directly as well as the model, so the
                            // visible row moves at once.
                            progressList[currentIndex].progressBar?.setProgress(progress)
                            progressList[currentIndex].progressSize = progressSize
                            progressAdapter!!.notifyDataSetChanged()
                            // At 100 the row switches from showing progress to showing completion.
                            // deleteIncompleteFiles relies on this isProcessComplete flag.
                            if (progress == 100) {
                                progressList[currentIndex].isProgressDisplay = false
                                progressList[currentIndex].isProcessComplete = true
                                progressAdapter!!.notifyDataSetChanged()
                                // Logged only when receiving. It uses the file type of the
                                // mediaModels entry at the same index and the total number of
                                // files so far.
                                if (!sendMode) {
                                    val deviceType =
                                        if (AppUtils.isTelevision(this@FileReceiveScreenActivity)) "TV" else "Mobile"
                                    Analytics.logFileReceived(
                                        deviceType,
                                        determineFileType(mediaModels[currentIndex].path!!),
                                        mediaModels.size.toString()
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (_: Exception) {

            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on for as long as this screen is shown, so a transfer isn't
        // interrupted by the screen sleeping.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        init()
    }

    private fun init() {
        // Must run before setUpToolbar, which reads sendMode and, in send mode, mediaModels[0].
        readIntentExtras()
        setUpToolbar()

        appPref = AppPref.getInstance(this)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)

        // The info card with device name and IP is shown only when the screen was opened with the
        // "isFromMain" extra.
        if (intent.hasExtra("isFromMain")) {
            findViewById<CardView>(R.id.cvInfo).visibility =
                View.VISIBLE
        } else {
            findViewById<CardView>(R.id.cvInfo).visibility =
                View.GONE
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.sm.tvfiletansfer.Broadcast.file_name")
        intentFilter.addAction("com.sm.tvfiletansfer.Broadcast.progress")
        intentFilter.addAction("com.sm.tvfiletansfer.Broadcast.index")
        intentFilter.addAction("com.sm.tvfiletansfer.Broadcast.exception")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(
            this,
            fileTransferReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // A saved "model" preference overrides Build.MODEL as the displayed device name.
        deviceModel = appPref.getValue("model", Build.MODEL)
        ipAddress = AppUtils.getIpAddress(this)
        findViewById<AppCompatTextView>(R.id.tvDeviceName).text = deviceModel
        findViewById<AppCompatTextView>(R.id.tvIpAddress).text = ipAddress

        // The adapter must exist before LoadFilesTask runs, because onPostExecute calls
        // notifyDataSetChanged on it.
        setUpRecyclerView()
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the serial executor.
        LoadFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        fileOpener = MediaFileUtils()

        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Runs off the main thread. Each row takes its name and size from the file on disk, and a
     * missing file gives a size of 0 because File.length returns 0.
     */
    private fun populateInBackground(): ArrayList<ProgressData> {
        val rows = arrayListOf<ProgressData>()
        for (mediaModel in mediaModels) {
            val file = File(mediaModel.path)
            val data = ProgressData()
            data.name = file.name
            data.path = mediaModel.path
            data.size = file.length()
            data.isSend = sendMode
            rows.add(data)
        }
        return rows
    }

    /**
     * Without the "isFileSend" extra, sendMode stays false and mediaModels stays empty, which is
     * receive mode.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("isFileSend")) {
            sendMode = intent.getBooleanExtra("isFileSend", false)
            mediaModels = intent.getSerializableExtra("paths") as ArrayList<MediaModel>
        }
    }

    private fun setUpToolbar() {
        // The send branch reads mediaModels[0], so send mode needs at least one path in the extra.
        if (sendMode) {
            findViewById<AppCompatTextView>(R.id.tvToolbarTitle).setText(R.string.send_file)
            val deviceType = if (AppUtils.isTelevision(this@FileReceiveScreenActivity)) "TV" else "Mobile"
            Analytics.logSendScreen(
                deviceType,
                determineFileType(mediaModels[0].path!!),
                FileReceiveScreenActivity::class.java.simpleName
            )
        } else {
            findViewById<AppCompatTextView>(R.id.tvToolbarTitle).setText(R.string.receive_file)
            val deviceType = if (AppUtils.isTelevision(this@FileReceiveScreenActivity)) "TV" else "Mobile"
            Analytics.logReceiveScreen(deviceType, FileReceiveScreenActivity::class.java.simpleName)
        }
    }

    private fun setUpRecyclerView() {
        // A tap opens the file at the tapped row's path, whether sent or received.
        progressAdapter = object : ProgressAdapter(progressList,this) {
            override fun onProgressItemClick(pos: Int) {
                val path = progressList[pos].path
                openFile(path)
            }
        }
        findViewById<CustomRecyclerView>(R.id.rvTransfers).setAdapter(progressAdapter)
        findViewById<CustomRecyclerView>(R.id.rvTransfers).setEmptyView(findViewById(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView>(R.id.rvTransfers).setEmptyData(
            "No transfer in progress",
            false
        )
    }

    private fun openFile(path: String) {
        // The branch labels must match the strings returned by determineFileType, including
        // ".apk". Any unmatched extension falls through to the document opener.
        when (determineFileType(path)) {
            "image" -> {
                openImageViewer(path)
            }

            "video" -> {
                playVideo(path)
            }

            "audio" -> {
                // On a TV, audio is played in ExoPlayerActivity just like video.
                if (AppUtils.isTelevision(this@FileReceiveScreenActivity)) {
                    playVideo(path)
                } else {
                    fileOpener!!.openAudio(this, path)
                }
            }

            "document" -> {
                fileOpener!!.openDocument(this, path)
            }

            ".apk" -> {
                fileOpener!!.installApk(this, path)
            }
        }
    }

    /**
     * Matches suffixes of the lowercased path and returns the first matching group, checked in
     * this order: image, video, audio, apk, and otherwise document. For example, "/d/Clip.MP4"
     * becomes "/d/clip.mp4", which ends with ".mp4" and gives "video".
     */
    private fun determineFileType(filePath: String): String {
        val lowerPath = filePath.lowercase()
        val imageExtensions = listOf(".jpeg", "jpg", ".png", ".webp", ".svg")
        val videoExtensions = listOf(".mp4", ".avi", ".mkv", ".flv", ".mov", ".wmv", ".m4v", ".3gp")
        val audioExtensions = listOf(".mp3", ".m4a", ".wav")

        // Check for image extensions
        if (imageExtensions.any { lowerPath.endsWith(it) }) {
            return "image"
        }

        // Check for video extensions
        if (videoExtensions.any { lowerPath.endsWith(it) }) {
            return "video"
        }

        // Check for audio extensions
        if (audioExtensions.any { lowerPath.endsWith(it) }) {
            return "audio"
        }

        // Check for apk extension
        if (lowerPath.endsWith(".apk")) {
            return ".apk"
        }

        // Default to document
        return "document"
    }

    private fun openImageViewer(path: String) {
        val intent = Intent(this, ImageViewerActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    /**
     * Builds a one-item playlist with a file URI and the file name as its title, and passes it to
     * ExoPlayerActivity through MediaUtils.putMediaItems.
     */
    private fun playVideo(path: String) {
        val intents = Intent(this, ExoPlayerActivity::class.java)

        val mediaItems: MutableList<MediaItem> = ArrayList()

        val builder = MediaItem.Builder()
        val file = File(path)
        builder.setUri(Uri.fromFile(file))
            .setMediaMetadata(
                MediaMetadata.Builder().setTitle(file.name).build()
            )
        val mediaItem = builder.build()
        mediaItems.add(mediaItem)
        MediaUtils.putMediaItems(mediaItems, intents)

        startActivity(intents)
    }

    /**
     * Chooses the TV or phone main screen. CLEAR_TOP returns to an existing instance of it and
     * removes the screens above it, and the interstitial is requested after the navigation starts.
     */
    private fun goToMainScreen() {
        val intent: Intent

        if (AppUtils.isTelevision(this)) {
            intent = Intent(this@FileReceiveScreenActivity, MainTVActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            intent = Intent(this@FileReceiveScreenActivity, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        startActivity(intent)

        AdManager.showInterstitialAd(this@FileReceiveScreenActivity)
    }

    override fun onBackPressed() {
        // When AppConfig.isTv is set, leaving requires confirmation in the lost-data dialog. If
        // opened from the main screen, the activity simply finishes. Otherwise, it navigates to
        // the main screen.
        if (AppConfig.isTv) {
            AppDialogs.showLostDataDialog(this@FileReceiveScreenActivity) {
                // These steps run only after the dialog is confirmed. The flag is cleared first,
                // so a later back press takes one of the other two paths.
                AppConfig.isTv = false
                if (!sendMode) {
                    deleteIncompleteFiles()
                }
                goToMainScreen()
            }
        } else if (intent.hasExtra("isFromMain")) {
            super.onBackPressed()
            AdManager.showInterstitialAd(this@FileReceiveScreenActivity)
        } else {
            goToMainScreen()
        }
    }

    /**
     * Removes the file of every row whose progress never reached 100, skipping paths that no
     * longer exist.
     */
    private fun deleteIncompleteFiles() {
        for (data in progressList) {
            if (!data.isProcessComplete) {
                val file = File(data.path)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in init, so no broadcast reaches this screen after it is
        // destroyed.
        unregisterReceiver(fileTransferReceiver)
        super.onDestroy()
    }
}
