/*
 * Robolectric tests of media browsing on phone and TV builds. MediaRows is registered under the
 * media authority, add writes a real file plus a row with a rising modification time, and each
 * test builds FileSelectionActivity or FileSelectionTVActivity on the tab chosen by the position
 * extra. The view model loads on a background thread, so every UI read goes through waitFor, which
 * idles the main looper until the value appears. Robolectric only records started activities, so
 * openFolder checks each recorded intent and builds the next screen from it.
 */
package com.sm.tvfiletansfer

import android.app.UiModeManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConfig
import app.ads.MediaUtils
import app.transfer.fragments.ApkListFragment
import app.transfer.fragments.AudioListFragment
import app.transfer.fragments.DocumentFragment
import app.transfer.fragments.ImageFragment
import app.transfer.fragments.VideoFragment
import com.sm.tvfiletansfer.activities.ActiveDeviceListActivity
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.FileListActivity
import com.sm.tvfiletansfer.activities.FileListTVActivity
import com.sm.tvfiletansfer.activities.FileSelectionActivity
import com.sm.tvfiletansfer.activities.FileSelectionTVActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Browse media by category, open a folder's files, select and send, delete; phone and TV. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /** The device's media store, holding the rows a test adds as the system's scanner would. */
    class MediaRows : ContentProvider() {
        /**
         * An in-memory database created per provider instance, so its rows go away with that
         * instance.
         */
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            db = SQLiteDatabase.create(null)
            // kind records which collection a row was inserted through; _data and date_modified
            // match the MediaStore column names that the view model reads.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER, kind TEXT)")
            return true
        }

        // content://media/external/images/media -> "images"; content://media/external/file -> every row
        private fun kind(uri: Uri) = uri.pathSegments[1]
        /**
         * The caller's values are copied before kind is added, and the returned uri carries the
         * new row id.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri, db.insert("files", null, ContentValues(values).apply { put("kind", kind(uri)) }))
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // The file collection spans every kind, as the platform's Files table does, so only
            // the caller's selection filters it.
            val all = kind(uri) == "file"
            // The caller's selection is wrapped in parentheses so its OR terms stay inside the
            // AND: an images query becomes kind = ? with args [images], and a file query with two
            // suffixes becomes (_data LIKE ? OR _data LIKE ?).
            val where = listOfNotNull(if (all) null else "kind = ?", selection?.let { "($it)" })
            // The kind argument comes first because its placeholder comes first in the joined
            // clause.
            val values = (if (all) emptyList() else listOf(kind(uri))) + args.orEmpty()
            // An empty clause becomes null so every row is returned; order is passed through, so
            // DATE_MODIFIED DESC lists the last-added file first.
            return db.query("files", projection, where.joinToString(" AND ").ifEmpty { null }, values.toTypedArray(), null, null, order)
        }
        /**
         * Updates and deletes report 0 rows and leave the table unchanged.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    /**
     * A getter, so each use reads the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Raised by add before each insert, so the n-th file added in a test has date_modified n;
     * JUnit creates a new instance per test, so it restarts at 0.
     */
    private var clock = 0L

    @Before
    fun setUp() {
        // Registering under the media authority routes every MediaStore uri the app queries to
        // MediaRows.
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        // AppConfig.mediaList is static and would otherwise carry entries into the next test.
        AppConfig.mediaList.clear()
        // FileProvider keeps its roots in a static map across tests, and each test has its own storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Sets the UI mode service to television so a runtime mode check reports a TV; the television
     * qualifier covers the resources.
     */
    private fun tv() = shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    /** A file on external storage and its media store row; each is newer than the one before. */
    private fun add(uri: Uri, path: String): MediaModel {
        // The file is real and holds its own path as text, so existence checks after a delete can
        // see whether it is gone.
        val file = File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeText(path) }
        app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.path)
            put(MediaStore.MediaColumns.DATE_MODIFIED, ++clock)
        })
        // DATE_MODIFIED is stored in seconds and the view model multiplies by 1000, so the third
        // file gets date 3000 and data-class equality matches the app's own copy.
        return MediaModel(file.path, clock * 1000)
    }

    /**
     * Polls for up to 10 s. Each round runs pending main-looper work, such as postValue deliveries
     * and layout, then returns the first non-null result or sleeps 20 ms so background loads can
     * progress. Timing out fails the test.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The folder list of a category page, once loaded. */
    private fun folders(activity: FragmentActivity, page: Class<out Fragment>): RecyclerView = waitFor {
        // Waits until the page fragment exists, has a view and its rvFiles adapter reports at
        // least one row, so an empty page never satisfies it.
        activity.supportFragmentManager.fragments.firstOrNull { page.isInstance(it) }?.view
            ?.findViewById<RecyclerView>(R.id.rvFiles)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * A row has no view holder until the list has laid it out, so this waits for binding.
     */
    private fun row(list: RecyclerView, i: Int): View = waitFor { list.findViewHolderForAdapterPosition(i)?.itemView }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** "folder name: count" of each row of a category page. */
    private fun rows(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it) }.map { "${text(it, R.id.tvFolderName)}: ${text(it, R.id.tvItemCount)}" }

    /** Taps a folder row and starts the file list the page asks for. */
    private fun <A : FragmentActivity> openFolder(list: RecyclerView, i: Int, cls: Class<A>): A {
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and builds that activity from the same intent.
        row(list, i).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The phone and TV file-list screens are both read through the same rvMainList id.
     */
    private fun fileList(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.rvMainList)

    private fun wifi(on: Boolean) {
        // Reporting a connected mobile network, rather than none, makes the Wi-Fi check fail while
        // a network is still up.
        val type = if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    @Test
    fun browseByCategoryOnPhone() {
        // In clock order a, b, c, c.png is the newest; the pdf is inserted only through the file
        // collection.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg")
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg")
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screens/c.png")
        add(MediaStore.Files.getContentUri("external"), "Download/notes.pdf")
        val activity = Robolectric.buildActivity(FileSelectionActivity::class.java, Intent().putExtra("position", 1)).setup().get()

        // position 1 opens the image tab of the pager.
        assertEquals(1, activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)
        // Row 0 is always the all-files entry, and the image collection leaves out the pdf row.
        assertEquals(listOf("All: 3 Photos", "Camera: 2 Photos", "Screens: 1 Photos"), rows(folders(activity, ImageFragment::class.java)))
        // The document query runs on the file collection, which also holds the images, so only the
        // suffix filter keeps them out.
        assertEquals(listOf("All: 1 Docs", "Download: 1 Docs"), rows(folders(activity, DocumentFragment::class.java)))
        // A category with no files shows its message; a pdf is no apk.
        val apk = activity.supportFragmentManager.fragments.first { it is ApkListFragment }.requireView()
        // The empty title is filled only after the background load posts, so the test waits for
        // it.
        waitFor { text(apk, R.id.tvEmptyTitle).takeIf { it.isNotEmpty() } }
        assertEquals(app.getString(R.string.apk_not_available), text(apk, R.id.tvEmptyTitle))
        assertEquals(View.VISIBLE, apk.findViewById<View>(R.id.llEmptyViewMain).visibility)
    }

    @Test
    @Config(qualifiers = "television")
    fun browseByCategoryOnTv() {
        tv()
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/Band/song.mp3")
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4")
        // position 2 opens the music tab, so the title shows the music label.
        val activity = Robolectric.buildActivity(FileSelectionTVActivity::class.java, Intent().putExtra("position", 2)).setup().get()

        assertEquals(app.getString(R.string.music), text(activity.window.decorView, R.id.tvTitle))
        assertEquals(listOf("All: 1 Audios", "Band: 1 Audios"), rows(folders(activity, AudioListFragment::class.java)))
        // D-pad focus on a tab swaps its page in.
        activity.findViewById<View>(R.id.llVideo).requestFocus()
        assertEquals(app.getString(R.string.videos), text(activity.window.decorView, R.id.tvTitle))
        assertEquals(listOf("All: 1 Videos", "Movies: 1 Videos"), rows(folders(activity, VideoFragment::class.java)))
    }

    @Test
    fun openFilesOnPhone() {
        // a is added before b, so newest first the Camera list reads b, a.
        val a = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg")
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg")
        val apk = add(MediaStore.Files.getContentUri("external"), "Download/app.apk")
        val selection = Robolectric.buildActivity(FileSelectionActivity::class.java, Intent().putExtra("position", 1)).setup().get()

        // Row 1 is Camera, the only image folder after the all-files entry.
        val images = openFolder(folders(selection, ImageFragment::class.java), 1, FileListActivity::class.java)
        assertEquals("Camera", text(images.window.decorView, R.id.tvTitle))
        // Row 1 of the list is a.jpg; the viewer gets its path and its position within the folder.
        row(fileList(images), 1).performClick()
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(a.path, viewer.getStringExtra("path")) // newest first: b, a
        assertEquals(1, viewer.getIntExtra("position", -1))

        // The apk tab is read from the same selection activity; its row 0, the all-files entry,
        // holds only app.apk.
        val apks = openFolder(folders(selection, ApkListFragment::class.java), 0, FileListActivity::class.java)
        row(fileList(apks), 0).performClick()
        val install = shadowOf(app).nextStartedActivity
        // A VIEW intent with the package-archive MIME type hands the apk to the system installer.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith(File(apk.path!!).name))
    }

    @Test
    @Config(qualifiers = "television")
    fun openFilesOnTv() {
        tv()
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/one.mp4")
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/two.mp4")
        add(MediaStore.Files.getContentUri("external"), "Documents/report.pdf")
        // position 0 opens the video tab.
        val selection = Robolectric.buildActivity(FileSelectionTVActivity::class.java, Intent().putExtra("position", 0)).setup().get()

        // Row 1 is the Movies folder, and row 1 of its list is one.mp4, the older video.
        val videos = openFolder(folders(selection, VideoFragment::class.java), 1, FileListTVActivity::class.java)
        row(fileList(videos), 1).performClick()
        val player = shadowOf(app).nextStartedActivity
        assertEquals(ExoPlayerActivity::class.java.name, player.component!!.className)
        // The player gets both videos of the folder, and position 1 marks the tapped one.
        assertEquals(2, MediaUtils.parseIntent(player).size)
        assertEquals(1, player.getIntExtra("position", -1))

        // The docs tab is switched on the selection activity that is still open; report.pdf comes
        // from the file collection.
        selection.findViewById<View>(R.id.llDocs).performClick()
        val docs = openFolder(folders(selection, DocumentFragment::class.java), 0, FileListTVActivity::class.java)
        row(fileList(docs), 0).performClick()
        val opener = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opener.action)
        assertTrue(opener.data.toString().endsWith("report.pdf"))
    }

    /** Long press starts selection and taps toggle; Send needs a selection and Wi-Fi. */
    private fun selectAndSend(list: FragmentActivity) {
        // Send with nothing selected only shows a toast.
        list.findViewById<View>(R.id.llSend).performClick()
        assertEquals(app.getString(R.string.please_select_first), ShadowToast.getTextOfLatestToast())

        // A long press selects row 0 and starts selection; row 1 is then selected, and row 2 is
        // selected and deselected again, leaving rows 0 and 1.
        row(fileList(list), 0).performLongClick()
        row(fileList(list), 1).performClick()
        row(fileList(list), 2).performClick()
        row(fileList(list), 2).performClick()
        // Selection marks appear only after rebinding, so the first check waits for them.
        waitFor { row(fileList(list), 1).findViewById<View>(R.id.rlSelected).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, row(fileList(list), 2).findViewById<View>(R.id.rlSelected).visibility)
        // The delete action is shown while any row is selected.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ivDelete).visibility)

        // With only mobile data, Send starts nothing and shows the no-Wi-Fi dialog instead.
        wifi(false)
        list.findViewById<View>(R.id.llSend).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        // Connect on the no-Wi-Fi dialog opens the Wi-Fi settings.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConnect).performClick()
        // Reading the intent also removes the settings intent from the queue, so the next started
        // activity read below is the send screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity.action)
        wifi(true)
        list.findViewById<View>(R.id.llSend).performClick()
        val send = shadowOf(app).nextStartedActivity
        assertEquals(ActiveDeviceListActivity::class.java.name, send.component!!.className)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val paths = send.getSerializableExtra("paths") as ArrayList<MediaModel>
        // The paths follow list order: the names in rows 0 and 1 match the two sent files.
        assertEquals((0..1).map { text(row(fileList(list), it), R.id.tvFileName) }, paths.map { File(it.path!!).name })
    }

    @Test
    fun selectAndSendOnPhone() {
        // All three songs share Music, so folder row 1 lists them newest first: c, b, a.
        listOf("a.mp3", "b.mp3", "c.mp3").forEach { add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/$it") }
        val selection = Robolectric.buildActivity(FileSelectionActivity::class.java, Intent().putExtra("position", 2)).setup().get()
        val list = openFolder(folders(selection, AudioListFragment::class.java), 1, FileListActivity::class.java)
        selectAndSend(list)
    }

    @Test
    @Config(qualifiers = "television")
    fun selectAndSendOnTv() {
        tv()
        // All three apks share Download; the TV test opens row 0, the all-files list, which holds
        // the same three files.
        listOf("a.apk", "b.apk", "c.apk").forEach { add(MediaStore.Files.getContentUri("external"), "Download/$it") }
        val selection = Robolectric.buildActivity(FileSelectionTVActivity::class.java, Intent().putExtra("position", 3)).setup().get()
        val list = openFolder(folders(selection, ApkListFragment::class.java), 0, FileListTVActivity::class.java)
        selectAndSend(list)
    }

    /** Selects row 0 and confirms the delete dialog. */
    private fun deleteFirst(list: FragmentActivity) {
        // The long press selects row 0 only; the row count is read afterwards, before the
        // deletion.
        row(fileList(list), 0).performLongClick()
        val first = fileList(list).adapter!!.itemCount
        list.findViewById<View>(R.id.ivDelete).performClick()
        // tvBuy is the id of the confirm button in the delete dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBuy).performClick()
        // Deletion counts as done once the list has exactly one row fewer.
        waitFor { (fileList(list).adapter!!.itemCount).takeIf { it == first - 1 } }
        // With the selection empty, the delete action is hidden again as INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, list.findViewById<View>(R.id.ivDelete).visibility)
    }

    @Test
    fun deleteOnPhone() {
        // The files are added in clock order a, b, c; the rows expected after deletion list Camera
        // before Pictures, which makes row 1 below the Camera folder.
        val files = listOf("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.jpg").map { add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it) }
        val selection = Robolectric.buildActivity(FileSelectionActivity::class.java, Intent().putExtra("position", 1)).setup().get()
        val images = folders(selection, ImageFragment::class.java)
        val list = openFolder(images, 1, FileListActivity::class.java)
        // Row 0 of Camera is b.jpg, its newest file.
        deleteFirst(list)

        // Only b.jpg has gone from disk.
        assertEquals(2, files.count { File(it.path!!).exists() })
        // The category page updates its counts: All and Camera each lose one file.
        waitFor { rows(images).takeIf { it == listOf("All: 2 Photos", "Camera: 1 Photos", "Pictures: 1 Photos") } }
    }

    @Test
    fun deletingAllOfOneFolderFromAllFilesDropsItsEntry() {
        // Podcasts/p.mp3 is the newest song and the only file in its folder.
        listOf("Music/a.mp3", "Music/b.mp3", "Podcasts/p.mp3").forEach { add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it) }
        // Apps/c.apk, added last, is also the newest in its category and alone in its folder; the
        // clock keeps rising across both lists.
        listOf("Download/a.apk", "Download/b.apk", "Apps/c.apk").forEach { add(MediaStore.Files.getContentUri("external"), it) }
        val selection = Robolectric.buildActivity(FileSelectionActivity::class.java, Intent().putExtra("position", 2)).setup().get()
        // The newest file, first in the all-files list, is the only one of its folder.
        for ((page, left) in listOf(AudioListFragment::class.java to "Music", ApkListFragment::class.java to "Download")) {
            val folders = folders(selection, page)
            // Folder row 0 is the all-files list, so its row 0 is the newest file.
            deleteFirst(openFolder(folders, 0, FileListActivity::class.java))
            // Only the labels are compared: the folder whose only file was deleted must drop out,
            // leaving All and the other folder.
            waitFor { rows(folders).map { it.substringBefore(":") }.takeIf { it == listOf("All", left) } }
        }
    }

    @Test
    @Config(qualifiers = "television")
    fun deleteOnTv() {
        tv()
        val doc = add(MediaStore.Files.getContentUri("external"), "Documents/only.pdf")
        // position 4 opens the documents tab.
        val selection = Robolectric.buildActivity(FileSelectionTVActivity::class.java, Intent().putExtra("position", 4)).setup().get()
        val docs = folders(selection, DocumentFragment::class.java)
        // Row 1 is the Documents folder, whose single file is only.pdf.
        val list = openFolder(docs, 1, FileListTVActivity::class.java)
        deleteFirst(list)

        // The file has been removed from disk.
        assertFalse(File(doc.path!!).exists())
        // The last document gone, the page shows its empty message.
        waitFor { docs.adapter!!.itemCount.takeIf { it == 0 } }
        // The empty title sits in the same parent as the folder list, so it is looked up from
        // there.
        assertEquals(app.getString(R.string.doc_not_available), text(docs.parent as View, R.id.tvEmptyTitle))
    }
}
