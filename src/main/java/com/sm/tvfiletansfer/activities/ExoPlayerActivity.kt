/*
 * Plays the media items carried by the launching intent in a Media3 ExoPlayer shown in a
 * PlayerView, and when a cast session connects it sends the current item to the cast device and
 * pauses local playback. Three fields (play-when-ready, item index and position) and the track
 * selector parameters hold playback state, so the player can be released and rebuilt.
 * initializePlayer builds the player and seeks to the saved state, releasePlayer snapshots the
 * state before releasing, and onSaveInstanceState and onCreate carry the same fields through a
 * Bundle. On API 23 and below the player lives between onResume and onPause; above 23 it lives
 * between onStart and onStop.
 */
package com.sm.tvfiletansfer.activities

import analytics.Analytics
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Pair
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ErrorMessageProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import interfaces.ActivityCallback
import com.google.android.gms.cast.framework.CastSession
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.cast.CastManager
import casting.AppNavigator
import casting.CastMediaFactory
import casting.MediaItemFactory
import logging.AnalyticsLogger
import androidx.media3.exoplayer.source.MediaSource
import app.ads.AppUtils
import app.ads.MediaUtils
import utils.PlayerFactory
import java.io.File
import kotlin.math.max

/**
 * Listens for clicks on the back, resize and rotation buttons, and listens for controller
 * visibility so the toolbar appears and hides together with the playback controls.
 */
class ExoPlayerActivity : AdsBaseActivity(), View.OnClickListener, PlayerView.ControllerVisibilityListener {
    /**
     * Filled lazily by findCachedView, keyed by view resource id, and kept for the activity's
     * lifetime.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private lateinit var dataSourceFactory: DataSource.Factory
    var player: ExoPlayer? = null
        private set
    /**
     * Set from the intent in initializePlayer. releasePlayer replaces it with an empty list rather
     * than null.
     */
    private var mediaItems: List<MediaItem>? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var pendingMediaSource: MediaSource? = null
    /**
     * mediaItemIndex equal to C.INDEX_UNSET (-1 in Media3) means no saved start item, and
     * initializePlayer then reads the intent's "position" extra. playbackPosition equal to
     * C.TIME_UNSET means the item's default position.
     */
    private var playWhenReady = false
    private var mediaItemIndex = 0
    private var playbackPosition: Long = 0
    /**
     * Assigned in getMediaItemsFromIntent and read in onTracksChanged; being lateinit, reading it
     * before assignment throws.
     */
    private lateinit var action: String
    /**
     * Decides whether the rotation button changes screen orientation or rotates the video surface,
     * and whether the cast menu is set up.
     */
    private var isTvDevice = false // Store device type

    private fun applyBlackStatusBar() {
        // Context.getColor(int) exists only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = getColor(R.color.black)
        }
    }

    /**
     * No ad callback is handed to the base activity.
     */
    override fun getAdListener(): ActivityCallback? {
        return null
    }

    override fun getLayoutResId(): Int? {
        // The layout must hold playerView, toolbar, ivBack, exo_resize, exo_rotation and tvTitle,
        // because several lookups of them use !! and throw if a view is absent.
        return R.layout.activity_exo_player
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // PlayerView gets every key first so the D-pad and media keys drive its controller; only
        // keys it does not consume reach the activity, and with it onKeyDown.
        return findCachedView<PlayerView>(R.id.playerView)!!.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }

    override fun onVisibilityChanged(visibility: Int) {
        // The controller's View visibility value is applied to the toolbar as it is.
        findCachedView<Toolbar>(R.id.toolbar)?.visibility = visibility
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exo_resize -> toggleResizeMode()
            R.id.exo_rotation -> {
                // On phones this flips the requested orientation: portrait goes to sensor
                // landscape, anything else goes to sensor portrait.
                if (!isTvDevice) {
                    requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    }
                } else {
                    // On TV the screen orientation is not changed; the video surface itself
                    // alternates between 0 and 90 degrees of rotation.
                    val surfaceView = findCachedView<PlayerView>(R.id.playerView)?.videoSurfaceView
                    surfaceView?.apply {
                        if (rotation == 0f) rotation = 90f else rotation = 0f
                    }
                }
            }
            R.id.ivBack -> onBackPressed()
        }
    }

    /**
     * Kept so that showToast can cancel the previous toast before showing a new one.
     */
    private var lastToast: Toast? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applyBlackStatusBar()
        pendingRequestCode = 0
        // Must be set before initializePlayer, which builds its DefaultMediaSourceFactory from it.
        dataSourceFactory = PlayerFactory.getDataSourceFactory(this)

        findCachedView<PlayerView>(R.id.playerView)?.setControllerVisibilityListener(this)
        findCachedView<PlayerView>(R.id.playerView)!!.setErrorMessageProvider(PlayerErrorMessageProvider())
        findCachedView<PlayerView>(R.id.playerView)!!.requestFocus()

        // onSaveInstanceState always writes all four keys, so on restore the track selector bundle
        // is expected to be present.
        if (bundle != null) {
            trackSelectorParameters = DefaultTrackSelector.Parameters.fromBundle(bundle.getBundle(KEY_TRACK_SELECTOR_PARAMETERS)!!)
            playWhenReady = bundle.getBoolean(KEY_AUTO_PLAY)
            mediaItemIndex = bundle.getInt(KEY_WINDOW)
            playbackPosition = bundle.getLong(KEY_POSITION)
        } else {
            // On a fresh start clearStartPosition marks the index as unset, so initializePlayer
            // takes the start item from the intent's "position" extra.
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(this).build()
            clearStartPosition()
        }

        // Cached before the click handlers and the options menu read it.
        isTvDevice = AppUtils.isTelevision(this) // Cache device type
        setupToolbar()

        findCachedView<AppCompatImageView>(R.id.ivBack)!!.setOnClickListener(this)
        findCachedView<AppCompatImageView>(R.id.exo_resize)!!.setOnClickListener(this)
        findCachedView<AppCompatImageView>(R.id.exo_rotation)!!.setOnClickListener(this)

        castManager = CastManager.getInstance(this)
        // Casting needs loaded items. The current item's file path is resolved to a MediaStore
        // content Uri, turned into cast media info relative to the external storage directory and
        // sent; then local playback is paused. Any exception in the block is swallowed, so a
        // failure before pause() leaves local playback running.
        castManager?.addListener(object : CastManager.Listener {
            override fun onConnected() {
                try {
                    if (mediaItems != null) {
                        castSession = castManager?.castSession
                        AppNavigator.instance().onCastConnected(this@ExoPlayerActivity)
                        val currentFile = if (player != null) {
                            // If the item has no local configuration, path.toString() yields the
                            // text "null" and the File points at that name.
                            File(mediaItems!![player!!.currentMediaItemIndex].localConfiguration?.uri?.path.toString())
                        } else null
                        AnalyticsLogger.log("TVCasst", mediaItems!![player!!.currentMediaItemIndex].mediaId)
                        CastMediaFactory.let {
                            val uri = MediaItemFactory.createMediaItem(
                                contentResolver,
                                if (currentFile != null) getMediaUriForFile(currentFile) else null
                            )
                            val mediaInfo = it.buildMediaInfo(uri, Environment.getExternalStorageDirectory().path)
                            if (mediaInfo != null) {
                                it.castMedia(castManager, mediaInfo)
                            }
                        }
                        player?.pause()
                        Analytics.logEvent()
                    }
                } catch (e: Exception) { }
            }

            override fun onDisconnected() {
                AppNavigator.instance().onCastDisconnected()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The mini controller is shown only on non-TV devices, only when a session is connected,
        // and only if the layout does not already contain it.
        if (!isTvDevice && castManager!!.isConnected() && findViewById<View?>(R.id.casty_mini_controller) == null) {
            castManager!!.showMiniController()
        }
        if (!isTvDevice) {
            try {
                castManager!!.setUpMenu(menu)
            } catch (e: Exception) { }
        }
        // The toolbar starts hidden and reappears through onVisibilityChanged when the controller
        // shows.
        findCachedView<Toolbar>(R.id.toolbar)?.visibility = View.GONE
        return true
    }

    override fun onDestroy() {
        // Only delegates to the base class; the player is released in onPause or onStop instead.
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Without playable items there is no player, and the media keys change nothing.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // PLAY starts playback only when paused and does not consume the key, so it still
            // reaches super.
            if (player?.isPlaying == false) {
                player!!.playWhenReady = true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // PLAY_PAUSE toggles on isPlaying and is always consumed, even with no player.
            player?.let { it.playWhenReady = !it.isPlaying }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Releasing and clearing the start position makes the next onStart or onResume build a new
        // player from the new intent, starting at its "position" extra.
        releasePlayer()
        clearStartPosition()
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // From API 24 the activity can stay visible while paused in multi-window mode, so the
        // release moves to onStop there.
        if (Util.SDK_INT <= 23) {
            findCachedView<PlayerView>(R.id.playerView)?.onPause()
            releasePlayer()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as from a cancelled request, is ignored. Otherwise only the first
        // permission's result decides whether to build the player or finish.
        if (grantResults.isEmpty()) return
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer()
        } else {
            AnalyticsLogger.log("TAG", "onRequestPermissionsResult")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Above API 23 this also retries when onStart produced no player.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
            findCachedView<PlayerView>(R.id.playerView)?.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Takes a snapshot from the live player first, so the bundle holds the current position
        // rather than the one saved at the last release.
        saveTrackSelectorParameters()
        savePlayerState()
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters?.toBundle())
        outState.putBoolean(KEY_AUTO_PLAY, playWhenReady)
        outState.putInt(KEY_WINDOW, mediaItemIndex)
        outState.putLong(KEY_POSITION, playbackPosition)
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            initializePlayer()
            findCachedView<PlayerView>(R.id.playerView)?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            findCachedView<PlayerView>(R.id.playerView)?.onPause()
            releasePlayer()
        }
    }

    // Looks up a view by id, caching it once found.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // A miss is not cached, so a view that is added later can still be found. The cast is
        // unchecked, so asking for the wrong type fails only where the result is used.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    /**
     * Turns decoder initialisation failures into specific messages. A null codecInfo means no
     * decoder was obtained: the query failed, a secure decoder was required, or none exists.
     * Otherwise it names the decoder that failed to instantiate. All other errors get the generic
     * text, and the pair's code is always 0.
     */
    private inner class PlayerErrorMessageProvider : ErrorMessageProvider<PlaybackException> {
        override fun getErrorMessage(e: PlaybackException): Pair<Int, String> {
            var errorString = getString(R.string.error_generic)
            if (e.cause is MediaCodecRenderer.DecoderInitializationException) {
                val decoderInitializationException = e.cause as MediaCodecRenderer.DecoderInitializationException
                errorString = if (decoderInitializationException.codecInfo == null) {
                    when {
                        decoderInitializationException.cause is MediaCodecUtil.DecoderQueryException -> getString(R.string.error_querying_decoders)
                        decoderInitializationException.secureDecoderRequired -> getString(R.string.error_no_secure_decoder, decoderInitializationException.diagnosticInfo)
                        else -> getString(R.string.error_no_decoder, decoderInitializationException.diagnosticInfo)
                    }
                } else {
                    getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo!!.name)
                }
            }
            return Pair.create(0, errorString)
        }
    }

    private fun toggleResizeMode() {
        // Cycles FIT to FILL to ZOOM and back to FIT, each with a matching icon and toast. Any
        // other resize mode matches no branch and nothing changes.
        when (findCachedView<PlayerView>(R.id.playerView)!!.resizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> {
                findCachedView<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                findCachedView<AppCompatImageView>(R.id.exo_resize)!!.setImageResource(R.drawable.ic_zoom) // Stretched
                showToast(getString(R.string.stretch))
            }
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> {
                findCachedView<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                findCachedView<AppCompatImageView>(R.id.exo_resize)!!.setImageResource(R.drawable.ic_fit) // Crop
                showToast(getString(R.string.crop))
            }
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> {
                findCachedView<PlayerView>(R.id.playerView)!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                findCachedView<AppCompatImageView>(R.id.exo_resize)!!.setImageResource(R.drawable.ic_stretch)
                showToast(getString(R.string.fit_to_screen))
            }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The title is hidden here because tvTitle shows the file name instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun showToast(message: String) {
        val toastView = lastToast?.view
        // Cancels a still-visible earlier toast so rapid presses do not queue messages. When the
        // toast's view is null, no cancel happens.
        if (lastToast != null && toastView != null && toastView.visibility == View.VISIBLE) {
            lastToast?.cancel()
        }
        lastToast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    private fun initializePlayer() {
        if (player == null) {
            val intent = intent
            // Example: launched with "position" = 3 and no saved state, the index goes from -1 to
            // 3 while the position stays TIME_UNSET. The seek below is then to item 3 at its
            // default position, and haveStartPosition is true unless the extra itself is -1.
            if (mediaItemIndex == -1) {
                mediaItemIndex = getIntent().getIntExtra("position", 0)
            }
            mediaItems = getMediaItemsFromIntent(intent)
            // With no items, or items rejected by getMediaItemsFromIntent, no player is built and
            // the method returns before any seek or prepare.
            if (mediaItems == null || mediaItems!!.isEmpty()) {
                AnalyticsLogger.log("TAG", "mediaItems == null")
                return
            }
            // The "prefer_extension_decoders" extra defaults to false when absent.
            val renderersFactory = PlayerFactory.createRenderersFactory(this, intent.getBooleanExtra("prefer_extension_decoders", false))
            val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            trackSelector = DefaultTrackSelector(this)
            // Saved parameters are applied so that track choices survive rebuilding the player.
            trackSelector!!.parameters = trackSelectorParameters!!
            pendingMediaSource = null

            player = ExoPlayer.Builder(this, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setSeekBackIncrementMs((15 * 1000).toLong())
                    .setSeekForwardIncrementMs((15 * 1000).toLong())
                    .setTrackSelector(trackSelector!!)
                    .build()
                    .also {
                        it.addListener(PlayerEventListener())
                        it.addAnalyticsListener(EventLogger())
                        // The true argument lets the player handle audio focus itself.
                        it.setAudioAttributes(AudioAttributes.DEFAULT, true)
                        it.playWhenReady = playWhenReady
                    }
            findCachedView<PlayerView>(R.id.playerView)?.player = player
        }

        // Runs on every call, including when a player already existed, so items are set again and
        // the player is prepared again.
        val haveStartPosition = mediaItemIndex != C.INDEX_UNSET
        if (haveStartPosition) {
            player?.seekTo(mediaItemIndex, playbackPosition)
        }
        // When a start position exists, resetPosition is false, which keeps the seek made just
        // before.
        player?.setMediaItems(mediaItems!!, /* resetPosition= */!haveStartPosition)
        player?.prepare()
    }

    private fun getMediaItemsFromIntent(intent: Intent): List<MediaItem>? {
        try {
            action = intent.action!!
            mediaItems = MediaUtils.parseIntent(intent)
            // For ACTION_VIEW the title shows the app name, and onTracksChanged leaves it alone.
            if (action == Intent.ACTION_VIEW) {
                findCachedView<AppCompatTextView>(R.id.tvTitle)!!.setText(getString(R.string.app_name))
            }
            for (mediaItem in mediaItems!!) {
                // A cleartext item that is not permitted, or a DRM scheme this device lacks,
                // yields an empty list, so initializePlayer builds nothing; an unsupported DRM
                // scheme also finishes the activity.
                if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                    return emptyList()
                }
                val drmConfiguration = mediaItem.localConfiguration?.drmConfiguration
                if (drmConfiguration != null && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    finish()
                    return emptyList()
                }
            }
        } catch (e: Exception) { }
        return mediaItems
    }

    private fun getMediaUriForFile(file: File): Uri? {
        try {
            val filePath = file.absolutePath
            val projection = arrayOf(MediaStore.Video.Media._ID)
            val selection = MediaStore.Video.VideoColumns.DATA + "=? "
            val selectionArgs = arrayOf(filePath)
            // Finds the video's MediaStore row by matching its absolute path in the DATA column.
            val cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)
            return if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                cursor.close()
                Uri.withAppendedPath(baseUri, "" + id)
            } else {
                cursor?.close()
                // With no matching row, an existing file is inserted as a new row and the Uri of
                // that row is returned; a missing file gives null.
                if (file.exists()) {
                    val values = ContentValues()
                    values.put(MediaStore.Video.Media.DATA, filePath)
                    return contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                }
                return null
            }
        } catch (e: Exception) { }
        return null
    }

    private fun releasePlayer() {
        // State must be saved before release, since both snapshots read from the live player and
        // track selector.
        saveTrackSelectorParameters()
        savePlayerState()
        player?.release()
        player = null
        mediaItems = emptyList()
        trackSelector = null
    }

    private fun savePlayerState() {
        if (player != null) {
            playWhenReady = player!!.playWhenReady
            mediaItemIndex = player!!.currentMediaItemIndex
            // A negative current position is clamped to 0.
            playbackPosition = max(0, player!!.currentPosition)
        }
    }

    private fun saveTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector!!.parameters
        }
    }

    private fun clearStartPosition() {
        // After a clear, the next build starts playing at once and takes its start item from the
        // intent.
        playWhenReady = true
        mediaItemIndex = C.INDEX_UNSET
        playbackPosition = C.TIME_UNSET
    }

    private inner class PlayerEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
        }

        override fun onPlayerError(e: PlaybackException) {
            // The player still exists here, so initializePlayer skips the index fallback in its
            // build block. haveStartPosition is then false and setMediaItems restarts at the
            // default position. Other errors are left to PlayerView's error message.
            if (isBehindLiveWindowError(e)) {
                clearStartPosition()
                initializePlayer()
            }
        }

        override fun onTracksChanged(tracks: Tracks) {
            if (findCachedView<AppCompatTextView>(R.id.tvTitle) != null && action != Intent.ACTION_VIEW) {
                // The title becomes the current item's file name.
                val currentFile = File(mediaItems!![player!!.currentMediaItemIndex].localConfiguration?.uri?.path.toString())
                findCachedView<AppCompatTextView>(R.id.tvTitle)!!.text = currentFile.name
                // Show/hide buttons based on media type
                if (AppUtils.getFileCategory(currentFile.name) == "video") {
                    findCachedView<AppCompatImageView>(R.id.exo_resize)?.visibility = View.VISIBLE
                    findCachedView<AppCompatImageView>(R.id.exo_rotation)?.visibility = View.VISIBLE
                } else {
                    findCachedView<AppCompatImageView>(R.id.exo_resize)?.visibility = View.INVISIBLE
                    findCachedView<AppCompatImageView>(R.id.exo_rotation)?.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun isBehindLiveWindowError(e: PlaybackException): Boolean {
        // Both conditions must hold: the error code matches, and a BehindLiveWindowException
        // appears somewhere in the cause chain.
        if (e.errorCode != PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            return false
        }
        var cause: Throwable? = e.cause
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    companion object {
        /**
         * Keys of the saved-state bundle. "position" here is separate from the intent extra of the
         * same name.
         */
        private const val KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters"
        private const val KEY_WINDOW = "window"
        private const val KEY_POSITION = "position"
        private const val KEY_AUTO_PLAY = "auto_play"
    }

    /**
     * Set in onCreate before any menu callback; onCreateOptionsMenu dereferences it with !!.
     */
    private var castManager: CastManager? = null
    /**
     * Stored when a cast session connects.
     */
    private var castSession: CastSession? = null
}
