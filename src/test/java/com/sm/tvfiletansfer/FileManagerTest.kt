/*
 * Robolectric tests that build FileManagerActivity and AppLauncherActivity on files written under
 * the shadow external storage or on packages faked in the shadow PackageManager, then read back
 * what their RecyclerViews show. Each test seeds its data first and builds the activity last, so
 * the first listing already sees it. The rows helper waits until an adapter is attached and the
 * loading overlay is hidden, then scrolls to each position so a holder is bound and maps that row
 * to a string. A tap on a row opens a dialog whose option is clicked through the latest
 * ShadowDialog, and the activity started as a result is read from the shadow application or
 * activity.
 */
package com.sm.tvfiletansfer

import adapter.FileListAdapter
import android.app.Activity
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppUtils
import com.sm.tvfiletansfer.activities.ActiveDeviceListActivity
import com.sm.tvfiletansfer.activities.AppLauncherActivity
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.FileManagerActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.datalayers.model.FileManagerModel
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import java.text.SimpleDateFormat
import java.util.Locale

/** The file manager (browse, open or send, select all) and the app launcher, on phone and TV. */
@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val root get() = Environment.getExternalStorageDirectory()

    /**
     * Used only by the TV launcher test, together with its television qualifier, so that the
     * activity sees a TV UI mode.
     */
    private fun tv() = shadowOf(app.getSystemService(UiModeManager::class.java))
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    /**
     * Polls for up to 10,000 ms. Each pass drains the main looper and returns the first non-null
     * result, then sleeps 20 ms so that work on other threads can finish. It fails with an
     * AssertionError when time runs out.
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

    /**
     * By default the content is the path itself, so a file written at the root holds its own name;
     * the content URI check in openOrSendFileOnPhone relies on that.
     */
    private fun file(path: String, text: String = path) =
        File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Scrolling first makes the RecyclerView bind a holder for position i; until it does,
     * findViewHolderForAdapterPosition returns null and waitFor keeps polling.
     */
    private fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        return waitFor { list.findViewHolderForAdapterPosition(i)?.itemView }
    }

    /** Each row of a loaded list, mapped by [show]. */
    private fun rows(activity: Activity, list: Int, show: (View) -> String): List<String> {
        val view = activity.findViewById<RecyclerView>(list)
        // The safe call treats a screen with no rlLoading view, such as the app launcher, as
        // already loaded.
        waitFor { view.adapter?.takeIf { activity.findViewById<View?>(R.id.rlLoading)?.visibility != View.VISIBLE } }
        // The item count is read once, after loading has ended, and every position is then mapped
        // through row.
        return (0 until view.adapter!!.itemCount).map { show(row(view, it)) }
    }

    /** File manager rows: name, then the item count of a folder or the date of a file. */
    private fun files(activity: Activity) = rows(activity, R.id.rvFiles) {
        // A visible sub_count_folder marks a folder row, so folders read "name: N items" and files
        // read "name: date".
        val count = it.findViewById<View>(R.id.sub_count_folder)
        text(it, R.id.tv_file_name) + ": " + text(it, if (count.visibility == View.VISIBLE) R.id.sub_count_folder else R.id.tv_file_date)
    }

    private fun tap(activity: Activity, list: Int, i: Int) = row(activity.findViewById(list), i).performClick()

    /**
     * Clicks an option in the most recently shown dialog, which is the one opened by the last row
     * tap.
     */
    private fun choose(option: Int) = ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()

    private fun fileManager() = Robolectric.buildActivity(FileManagerActivity::class.java).setup().get()

    @Test
    fun browseStorageOnPhone() {
        // The .nomedia file, the .thumbs folder and the empty zero.bin are all absent from the
        // expected listing, and Pictures counts only its two images.
        file("Pictures/a.jpg"); file("Pictures/b.png"); file("Pictures/.nomedia")
        file(".thumbs/x.jpg")
        File(root, "Empty").mkdirs()
        file("zero.bin", "")
        // notes.txt is newer than Empty but older than Pictures, yet it comes after both folders,
        // so folders are listed ahead of files and folders are ordered newest first.
        val notes = file("notes.txt").apply { setLastModified(1_709_640_000_000) }
        File(root, "Pictures").setLastModified(2_000_000_000_000)
        File(root, "Empty").setLastModified(1_000_000_000_000)
        val activity = fileManager()
        // The same "dd MMM yy" pattern the file row uses, applied to the file's stored
        // modification time.
        val date = SimpleDateFormat("dd MMM yy", Locale.getDefault()).format(notes.lastModified())

        assertEquals(listOf("Pictures: 2 items", "Empty: 0 items", "notes.txt: $date"), files(activity))
        assertEquals(app.getString(R.string.internal_storage), text(activity.window.decorView, R.id.tvDate))
        assertEquals(root.absolutePath, text(activity.window.decorView, R.id.pathText))
        // Row 1 is Empty, following the order asserted just above.
        tap(activity, R.id.rvFiles, 1)
        assertEquals(emptyList<String>(), files(activity))
        assertEquals(File(root, "Empty").absolutePath, text(activity.window.decorView, R.id.pathText))
        assertEquals(app.getString(R.string.directory_is_empty), text(activity.window.decorView, R.id.tvEmptyTitle))
        // The first Back returns to the root listing of three rows; a second Back at the root
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(3, files(activity).size)
        assertEquals(root.absolutePath, text(activity.window.decorView, R.id.pathText))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openingAFolderWhileAnotherLoadsListsOnlyTheLastOne() {
        file("A/a1.txt"); file("B/b1.txt"); file("B/b2.txt")
        val activity = fileManager()
        // The root is listed first, so the item counts that follow reflect only the two folder
        // loads.
        files(activity)
        // Both clicks happen before either load result reaches the main looper, and afterwards
        // only folder B's two files are listed, never A's.
        activity.onFileClick(File(root, "A"))
        activity.onFileClick(File(root, "B"))
        Thread.sleep(500)
        // Both folders were read meanwhile; the list the adapter shows changes only on the main thread.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rvFiles).adapter!!.itemCount)
        assertEquals(listOf("b1.txt", "b2.txt"), files(activity).map { it.substringBefore(":") }.sorted())
    }

    @Test
    fun filesWithoutAFileSortAfterTheOthersByDate() {
        val withFile = FileManagerModel(file("a.txt"), "file")
        val without = FileManagerModel(null, "file")
        // The model with a null file sorts last whichever order the input has.
        assertEquals(listOf(withFile, without), listOf(without, withFile).sortedWith(AppUtils.modifiedDateComparator))
        assertEquals(listOf(withFile, without), listOf(withFile, without).sortedWith(AppUtils.modifiedDateComparator))
    }

    @Test
    fun openOrSendFileOnPhone() {
        val photo = file("photo.jpg")
        file("clip.mp4"); file("data.xyz")
        val others = listOf(
            file("song.mp3") to "audio/*", file("a.pdf") to "application/pdf", file("a.zip") to "application/zip",
            file("a.apk") to "application/vnd.android.package-archive"
        )
        // Adds a pdf mapping to MimeTypeMap so that a.pdf resolves to application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // Reports a connected Wi-Fi network for the rest of the test.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        val activity = fileManager()
        // Names are captured once, so each later tap can look up its row index by name rather than
        // depend on the listing order.
        val names = files(activity).map { it.substringBefore(":") }

        tap(activity, R.id.rvFiles, names.indexOf("photo.jpg"))
        choose(R.id.llOpen)
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(photo.absolutePath, viewer.getStringExtra("path"))
        tap(activity, R.id.rvFiles, names.indexOf("clip.mp4"))
        choose(R.id.llOpen)
        assertEquals(ExoPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        tap(activity, R.id.rvFiles, names.indexOf("data.xyz"))
        choose(R.id.llOpen)
        // A file with the unknown .xyz extension starts nothing and shows the "could not open"
        // toast instead.
        assertEquals(app.getString(R.string.could_not_open_file), ShadowToast.getTextOfLatestToast())
        // Every other type is opened through ACTION_VIEW on a content URI of the app's provider
        // with read permission granted. Reading that URI back yields the file's text, which is its
        // own name.
        for ((file, type) in others) {
            tap(activity, R.id.rvFiles, names.indexOf(file.name))
            choose(R.id.llOpen)
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(type, intent.type)
            assertEquals("com.sm.tvfiletansfer.provider", intent.data!!.authority)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertEquals(file.name, app.contentResolver.openInputStream(intent.data!!)!!.reader().readText())
        }

        tap(activity, R.id.rvFiles, names.indexOf("photo.jpg"))
        // Send starts ActiveDeviceListActivity with a serializable "paths" list holding one
        // MediaModel for the chosen file.
        choose(R.id.llSend)
        val send = shadowOf(app).nextStartedActivity
        assertEquals(ActiveDeviceListActivity::class.java.name, send.component!!.className)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val paths = send.getSerializableExtra("paths") as List<MediaModel>
        assertEquals(listOf(photo.absolutePath), paths.map { it.path })
    }

    /** The check-all box selects every row and clears again; ending a selection with Back unticks it. */
    @Test
    fun selectAllOnPhone() {
        // Two files and a folder make three rows, and the check-all box selects all three, the
        // folder included.
        file("a.txt"); file("b.txt"); File(root, "Folder").mkdirs()
        val activity = fileManager()
        files(activity)
        val adapter = activity.findViewById<RecyclerView>(R.id.rvFiles).adapter as FileListAdapter
        val box = activity.findViewById<CheckBox>(R.id.cbCheckAll)
        fun checked() = rows(activity, R.id.rvFiles) {
            val check = it.findViewById<CheckBox>(R.id.checkbox_files)
            if (check.visibility == View.VISIBLE && check.isChecked) "x" else "-"
        }

        box.performClick()
        assertEquals(listOf("x", "x", "x"), checked())
        assertEquals(3, adapter.getSelectedFiles().size)
        box.performClick()
        assertEquals(listOf("-", "-", "-"), checked())
        // Selects everything again so that Back has a selection to end. Back then clears it rather
        // than finishing the activity, and the box shows unchecked.
        box.performClick()
        checked()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertFalse(box.isChecked)
        box.performClick()
        assertEquals(listOf("x", "x", "x"), checked())
    }

    /** An installed app whose Main activity is listed under [category]. */
    private fun install(pkg: String, label: String, category: String) {
        val application = ApplicationInfo().apply { packageName = pkg; flags = ApplicationInfo.FLAG_INSTALLED }
        val main = ActivityInfo().apply { name = "$pkg.Main"; packageName = pkg; nonLocalizedLabel = label; applicationInfo = application }
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = application })
            addOrUpdateActivity(main)
            addIntentFilterForActivity(ComponentName(pkg, main.name), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
        }
    }

    /**
     * Two phone launcher apps and one leanback-only app. Both the phone and the TV tests expect
     * all three, sorted without regard to case: "alpha" comes before "Beta TV", although a plain
     * case-sensitive sort would put the capitals first.
     */
    private fun launcher(): AppLauncherActivity {
        install("com.example.zeta", "Zeta", Intent.CATEGORY_LAUNCHER)
        install("com.example.alpha", "alpha", Intent.CATEGORY_LAUNCHER)
        install("com.example.tv", "Beta TV", Intent.CATEGORY_LEANBACK_LAUNCHER)
        return Robolectric.buildActivity(AppLauncherActivity::class.java).setup().get()
    }

    private fun apps(activity: Activity) = rows(activity, R.id.rvApps) { text(it, R.id.txtAppName) }

    @Test
    fun appLauncherOnPhone() {
        val activity = launcher()
        // The list is polled until it is non-empty, because apps may be loaded after setup
        // returns.
        assertEquals(listOf("alpha", "Beta TV", "Zeta"), waitFor { apps(activity).takeIf { it.isNotEmpty() } })

        // The query "ze" is set without submitting, and the list narrows to Zeta alone.
        activity.findViewById<SearchView>(R.id.svApps).setQuery("ze", false)
        assertEquals(listOf("Zeta"), waitFor { apps(activity).takeIf { it.size == 1 } })
        tap(activity, R.id.rvApps, 0)
        // The launch goes through the activity, so it is read from the activity's shadow.
        assertEquals(ComponentName("com.example.zeta", "com.example.zeta.Main"), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    @Config(qualifiers = "television")
    fun appLauncherOnTv() {
        tv()
        val activity = launcher()
        assertEquals(listOf("alpha", "Beta TV", "Zeta"), waitFor { apps(activity).takeIf { it.isNotEmpty() } })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.svApps).visibility)

        // Row 1 is "Beta TV", the leanback-only app.
        tap(activity, R.id.rvApps, 1)
        choose(R.id.llSend) // Open
        assertEquals(ComponentName("com.example.tv", "com.example.tv.Main"), shadowOf(activity).nextStartedActivity.component)
        tap(activity, R.id.rvApps, 1)
        choose(R.id.llOpen) // Uninstall
        // Uninstall is started for a result, with a package: URI naming the app.
        val uninstall = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.action)
        assertEquals("package:com.example.tv", uninstall.intent.dataString)
        // Once RESULT_OK is delivered, the list no longer shows Beta TV.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("alpha", "Zeta"), apps(activity))
    }
}
