/*
 * Exercises the player, the image viewer and the cast hand-off in Robolectric on small generated
 * files in the app's files folder. play packs the files into an ExoPlayerActivity intent and takes
 * the activity through setup. idleUntil then turns the main looper while giving the player's own
 * threads real time, until the title shows the expected item. FakeMediaStore serves the media
 * authority for the two cast tests, which start a session on the shared CastContext and check what
 * the remote client was given.
 */
package com.sm.tvfiletansfer

import android.app.UiModeManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.viewpager.widget.ViewPager
import app.ads.AppConfig
import app.ads.MediaUtils
import com.google.android.gms.cast.framework.CastContext
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.ExpandedControlsActivity
import com.sm.tvfiletansfer.activities.FileListActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A 4 s silent 8 kHz mono PCM wave file; the player reads it whatever its name says. */
    private fun wav(name: String): File {
        // Derived as 8000 samples a second × 2 bytes × 4 s = 64000 bytes; left as zeros, they are
        // silence.
        val data = 16000 * 4
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        // The 44-byte header comes first. Its RIFF size counts all bytes after its first 8, which
        // is 36 + data. A 16-byte PCM fmt chunk follows: 1 channel, 8000 Hz, byte rate 16000,
        // block align 2, 16 bits per sample.
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray()).put("fmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        return File(app.filesDir, name).apply { writeBytes(b.array()) }
    }

    private fun png(name: String): File = File(app.filesDir, name).apply {
        // A blank 4 × 4 image gives the viewer a decodable page.
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Waits at most ten seconds of wall time; the final assertTrue turns a timeout into a
        // failure rather than a hang.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // 1 ms of looper time against 5 ms of sleep lets the player's playback thread, which
            // runs on real time, keep up with the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    private fun play(vararg files: File, position: Int = 0): ActivityController<ExoPlayerActivity> {
        val intent = Intent(app, ExoPlayerActivity::class.java).putExtra("position", position)
        // position selects the starting item; setup() brings the activity to resumed.
        MediaUtils.putMediaItems(files.map { MediaItem.fromUri(Uri.fromFile(it)) }, intent)
        return Robolectric.buildActivity(ExoPlayerActivity::class.java, intent).setup()
    }

    private fun title(a: ExoPlayerActivity) = a.findViewById<TextView>(R.id.tvTitle).text.toString()

    private fun tv() = shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    @Test
    fun playsListAtPositionResizesRotatesSurvivesRecreationAndLeaves() {
        val controller = play(wav("song.wav"), wav("clip.mp4"), position = 1)
        var a = controller.get()
        // clip.mp4 is the second item because position is 1. Waiting for its title waits for the
        // playlist to be prepared there.
        idleUntil { title(a) == "clip.mp4" }
        assertEquals(2, a.player!!.mediaItemCount)
        assertEquals(1, a.player!!.currentMediaItemIndex)

        val resize = a.findViewById<View>(R.id.exo_resize)
        val playerView = a.findViewById<PlayerView>(R.id.playerView)
        assertEquals(View.VISIBLE, resize.visibility)
        // Each click moves the resize mode one step: fit to fill, fill to zoom, zoom back to fit.
        // A toast names the new mode.
        resize.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.resizeMode)
        assertEquals(app.getString(R.string.stretch), ShadowToast.getTextOfLatestToast())
        resize.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.resizeMode)
        resize.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)
        assertEquals(app.getString(R.string.fit_to_screen), ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.exo_rotation).performClick()
        // On a phone the rotation button requests sensor landscape for the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)

        // Paused first so the position holds at 1500 ms through recreate; while playing it would
        // move on before the check.
        a.player!!.pause()
        a.player!!.seekTo(1, 1500)
        controller.recreate()
        a = controller.get()
        idleUntil { title(a) == "clip.mp4" }
        assertEquals(1, a.player!!.currentMediaItemIndex)
        // The recreated activity restores both the item index and the exact position.
        assertEquals(1500, a.player!!.currentPosition)

        a.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvTurnsTheSurfaceAndHidesVideoButtonsForAudio() {
        // The qualifier picks television resources and tv() makes the UiModeManager report
        // television, so both agree.
        tv()
        val a = play(wav("song.wav"), wav("clip.mp4")).get()
        idleUntil { title(a) == "clip.mp4" }
        val surface = a.findViewById<PlayerView>(R.id.playerView).videoSurfaceView!!
        a.findViewById<View>(R.id.exo_rotation).performClick()
        // On a TV the button turns the video surface 90 degrees and leaves the requested
        // orientation alone; a second click turns it back to 0.
        assertEquals(90f, surface.rotation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.requestedOrientation)
        a.findViewById<View>(R.id.exo_rotation).performClick()
        assertEquals(0f, surface.rotation)

        a.player!!.pause()
        // Both items hold the same silent audio, so hiding the buttons for song.wav follows from
        // the item's name, not its content.
        a.player!!.seekTo(0, 0)
        idleUntil { title(a) == "song.wav" }
        // INVISIBLE rather than GONE, so the buttons still take their space.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.exo_resize).visibility)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.exo_rotation).visibility)
    }

    @Test
    fun mediaPlayKeyResumesAPausedPlayer() {
        val a = play(wav("song.wav")).get()
        idleUntil { title(a) == "song.wav" }
        a.player!!.pause()
        // onKeyDown is called directly, bypassing dispatch, so only the activity's own key
        // handling is tested.
        a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        assertTrue(a.player!!.playWhenReady)

        // Without playable items there is no player; the media keys change nothing.
        val empty = Robolectric.buildActivity(ExoPlayerActivity::class.java, Intent(app, ExoPlayerActivity::class.java)).setup().get()
        // Built with neither media items nor a position extra.
        assertNull(empty.player)
        for (key in listOf(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) empty.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
        assertFalse(empty.isFinishing)
    }

    @Test
    fun viewerPagesTheListFromPositionOrShowsOnePath() {
        val files = (0..2).map { png("p$it.png") }
        // The viewer reads this shared list, and the assertion below shows it takes the entries
        // over and empties it.
        AppConfig.mediaList.addAll(files.map { MediaModel(it.path, 0) })
        val list = Intent(app, ImageViewerActivity::class.java)
            .putExtra("path", files[2].path).putExtra("position", 2).putExtra("From", "List")
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, list).setup()
        var a = viewer.get()
        var pager = a.findViewById<ViewPager>(R.id.imageViewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        assertTrue(AppConfig.mediaList.isEmpty())
        // Recreated, say on rotation, it still has the list though the shared one is empty.
        viewer.recreate()
        assertEquals(3, viewer.get().findViewById<ViewPager>(R.id.imageViewPager).adapter!!.count)

        val single = Intent(app, ImageViewerActivity::class.java).putExtra("path", files[0].path)
        a = Robolectric.buildActivity(ImageViewerActivity::class.java, single).setup().get()
        pager = a.findViewById(R.id.imageViewPager)
        assertEquals(1, pager.adapter!!.count)
        // ivEnd closes the viewer.
        a.findViewById<View>(R.id.ivEnd).performClick()
        assertTrue(a.isFinishing)
    }

    /** MediaStore's video table: rows inserted by their _data path, looked up by path or by id. */
    class FakeMediaStore : ContentProvider() {
        /**
         * Rows in insertion order; a row's id is its index plus one, matching the URI insert
         * returns.
         */
        private val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // As the system's store does, the images table takes no video.
            require(uri.pathSegments[1] == "video") { "not a video table: $uri" }
            rows.add(ContentValues(values))
            return Uri.parse("content://media/external/video/media/${rows.size}")
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            rows.forEachIndexed { i, row ->
                val id = "${i + 1}"
                // A row matches when the URI ends in its id or when the first selection argument
                // equals its _data path; the selection text is ignored. So .../media/2 returns the
                // second row.
                if (uri.lastPathSegment == id || args?.get(0) == row.getAsString("_data")) {
                    // _id is built from the index because it is not stored; other columns come
                    // from the row, null when absent.
                    cursor.addRow(projection!!.map { if (it == "_id") id else row.get(it) })
                }
            }
            return cursor
        }
    }

    @Test
    fun connectingWhilePlayingCastsTheCurrentFileAndShowsTheMiniController() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val a = play(wav("clip.mp4")).get()
        idleUntil { title(a) == "clip.mp4" }
        // No mini controller exists before a session.
        assertNull(a.findViewById<View>(R.id.casty_mini_controller))

        val sessions = CastContext.getSharedInstance(app).sessionManager
        // Connecting while the clip plays hands it over: the remote media is that file, the local
        // player is paused and expanded controls are started.
        sessions.startSession()
        val media = sessions.currentCastSession!!.remoteMediaClient.mediaInfo!!
        assertTrue(media.contentId.endsWith("clip.mp4"))
        assertFalse(a.player!!.playWhenReady)
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // The mini controller appears only after the options menu is rebuilt and the looper runs.
        a.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(a.findViewById<View>(R.id.casty_mini_controller))
    }

    @Test
    fun tappingAVideoInTheListCastsItWhenASessionIsConnected() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val clip = wav("clip.mp4")
        // The session is connected before the list opens, so the tap happens while connected.
        CastContext.getSharedInstance(app).sessionManager.startSession()
        AppConfig.mediaList.add(MediaModel(clip.path, 0))
        val intent = Intent(app, FileListActivity::class.java).putExtra("type", "video").putExtra("folderName", "files")
        val a = Robolectric.buildActivity(FileListActivity::class.java, intent).setup().get()
        // Called directly with index 0 and the same model that mediaList holds there.
        a.onItemOpen(0, MediaModel(clip.path, 0))
        val media = CastContext.getSharedInstance(app).sessionManager.currentCastSession!!.remoteMediaClient.mediaInfo!!
        assertTrue(media.contentId.endsWith("clip.mp4"))
        assertEquals(ExpandedControlsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
