/*
 * Robolectric tests for the phone HistoryActivity, whose two tabs sit in a ViewPager, and for
 * HistoryTVActivity, run on rows inserted through the app's own FileTransferDatabase DAOs. Before
 * and after each test the cached database singleton is closed and cleared, and AsyncTask work is
 * made to run inline. Any result still has to pass through the main looper, which open and idle
 * advance by one second. Tests insert rows first and open the activity afterwards. rows lays the
 * list out at a fixed size so that every position has a bound holder, and longPress sends real
 * touch events so that the list's own long-press handling runs.
 */
package com.sm.tvfiletansfer

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ads.MediaUtils
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.HistoryActivity
import com.sm.tvfiletansfer.activities.HistoryTVActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.datalayers.database.FileTransferDatabase
import com.sm.tvfiletansfer.datalayers.database.model.ReceivedData
import com.sm.tvfiletansfer.datalayers.database.model.SendData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** The transfer history screens on rows stored by the app's own DAOs. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Received rows store only this directory as their path, yet opening one yields "$dir/name".
     * Sent rows store the full path.
     */
    private val dir = File(Environment.getExternalStorageDirectory(), "TVFileTransfer").path

    @Before
    fun setUp() {
        restartDatabase()
        // The history loads run inline; their results still reach the screen through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun tearDown() = restartDatabase()

    /** A new process: the cached database is closed and the next getInstance opens the file again. */
    private fun restartDatabase() {
        // The private static "instance" field is reached through reflection. The cached database
        // is closed before the field is cleared, so the next getInstance opens the file again and
        // only data written to disk survives.
        val field = FileTransferDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as FileTransferDatabase?)?.close()
        field.set(null, null)
    }

    /**
     * Formats today shifted by offset days with the app's own dateformate pattern. Offsets 0 and
     * -1 are the rows that the screens head "Today" and "Yesterday".
     */
    private fun day(offset: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, offset)
        return SimpleDateFormat(app.getString(R.string.dateformate)).format(c.time)
    }

    private fun receive(name: String, type: String, date: String) = ReceivedData().also {
        // A size of 2048 bytes is shown as "2.00 KB", that is 2048 / 1024.
        it.setFileName(name); it.setFilePath(dir); it.setFileType(type); it.setSize(2048); it.setCreatedDate(date)
        FileTransferDatabase.getInstance(app).receiveDao().insert(it)
    }

    private fun send(name: String, type: String, date: String) = SendData().also {
        it.setFileName(name); it.setFilePath("$dir/$name"); it.setFileType(type); it.setSize(1536); it.setCreatedDate(date)
        FileTransferDatabase.getInstance(app).sendDao().insert(it)
    }

    private fun tv() {
        // Adds the television qualifier to the current configuration and also sets the UI mode
        // type, before the TV activity is opened.
        RuntimeEnvironment.setQualifiers("+television")
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }

    private fun <T : Activity> open(cls: Class<T>): T {
        // An explicit Intent is passed; idling afterwards lets the load results reach the screen.
        val activity = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Header and file-name texts of the list, in order. */
    private fun rows(rv: RecyclerView): List<String> {
        // An exact size of 800 by 4000 lays out every row of these short lists, so
        // findViewHolderForAdapterPosition is non-null at each position; otherwise the !! below
        // would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 800, 4000)
        return (0 until rv.adapter!!.itemCount).map {
            val v = rv.findViewHolderForAdapterPosition(it)!!.itemView
            (v.findViewById<TextView>(R.id.tvHistoryFileName) ?: v.requireViewById<TextView>(R.id.tvDate)).text.toString()
        }
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        // Lays the list out first, so that the holder at pos is bound.
        rows(rv)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun selected(rv: RecyclerView, pos: Int) = row(rv, pos).requireViewById<View>(R.id.rlHistorySelected).visibility == View.VISIBLE

    /** A real press, released just after the long press is felt, as a finger does. */
    private fun longPress(v: View) {
        // The down event is followed by enough looper time for the long-press timeout plus 50 ms
        // to pass, and then by an up event that has the same down time.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
    }

    @Test
    fun historyListsGroupStoredRowsByDateAndSurviveRestart() {
        receive("old.pdf", "document", "01 Jan 2020")
        receive("y.mp3", "audio", day(-1))
        receive("a.jpg", "image", day(0))
        receive("b.mp4", "video", day(0))
        // A restart before opening shows that the rows come from the database file and not from
        // the cached instance.
        restartDatabase()

        val phone = open(HistoryActivity::class.java)
        val received = phone.requireViewById<RecyclerView>(R.id.receiveRecycler)
        // Within a day the later insert comes first, so b.mp4 precedes a.jpg. The groups then run
        // Today, Yesterday, and the older fixed date.
        assertEquals(listOf("Today", "b.mp4", "a.jpg", "Yesterday", "y.mp3", "01 Jan 2020", "old.pdf"), rows(received))
        assertEquals("2.00 KB", row(received, 1).requireViewById<TextView>(R.id.tvFileSize).text.toString())
        // With no sent rows, the send list's parent shows its empty view and message.
        val emptySend = phone.requireViewById<View>(R.id.sendRecycler).parent as View
        assertEquals(View.VISIBLE, emptySend.requireViewById<View>(R.id.llEmptyViewMain).visibility)
        assertEquals(app.getString(R.string.no_send_data_found), emptySend.requireViewById<TextView>(R.id.tvEmptyTitle).text.toString())

        // This sent row is added after the phone screen was built and is first seen on the TV
        // screen, where llSend switches to the send list and to the "Send" title.
        send("s.apk", ".apk", day(0))
        tv()
        val screen = open(HistoryTVActivity::class.java)
        assertEquals(listOf("Today", "b.mp4", "a.jpg", "Yesterday", "y.mp3", "01 Jan 2020", "old.pdf"), rows(screen.requireViewById(R.id.receiveRecycler)))
        screen.requireViewById<View>(R.id.llSend).performClick()
        idle()
        assertEquals(listOf("Today", "s.apk"), rows(screen.requireViewById(R.id.sendRecycler)))
        assertEquals("Send", screen.requireViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun tappingAnItemOpensItByType() {
        receive("a.jpg", "image", day(0))
        receive("n.pdf", "document", day(0))
        send("b.mp4", "video", day(0))
        val phone = open(HistoryActivity::class.java)
        val received = phone.requireViewById<RecyclerView>(R.id.receiveRecycler)

        // Row 0 is the Today header and row 1 is n.pdf, the later insert, so row 2 is a.jpg.
        row(received, 2).performClick()
        val image = shadowOf(app).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, image.component!!.className)
        assertEquals("$dir/a.jpg", image.getStringExtra("path"))

        row(received, 1).performClick()
        val document = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, document.action)
        assertEquals("n.pdf", document.data!!.lastPathSegment)

        row(phone.requireViewById(R.id.sendRecycler), 1).performClick()
        val video = shadowOf(app).nextStartedActivity
        assertEquals(ExoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals("file://$dir/b.mp4", MediaUtils.parseIntent(video)[0].localConfiguration!!.uri.toString())

        receive("c.mp3", "audio", day(0))
        tv()
        val screen = open(HistoryTVActivity::class.java)
        // c.mp3 is the newest received row, so it sits at row 1 and opens in the player.
        row(screen.requireViewById(R.id.receiveRecycler), 1).performClick()
        assertEquals(ExoPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun selectingAndDeletingRowsOnTv() {
        receive("a.jpg", "image", day(0))
        receive("b.jpg", "image", day(0))
        receive("c.jpg", "image", day(0))
        tv()
        val screen = open(HistoryTVActivity::class.java)
        val list = screen.requireViewById<RecyclerView>(R.id.receiveRecycler)
        val delete = screen.requireViewById<View>(R.id.ivEndMargin)
        assertEquals(View.INVISIBLE, delete.visibility)

        // Rows run Today, c.jpg, b.jpg, a.jpg, and the long press selects c.jpg and reveals the
        // delete icon.
        longPress(row(list, 1))
        assertEquals(true, selected(list, 1))
        assertEquals(View.VISIBLE, delete.visibility)
        // While a selection is active a click toggles a row instead of opening it. b.jpg is
        // selected, c.jpg is cleared, and no activity starts.
        row(list, 2).performClick()
        row(list, 1).performClick()
        assertEquals(listOf(false, true), listOf(selected(list, 1), selected(list, 2)))
        assertNull(shadowOf(app).nextStartedActivity)

        delete.performClick()
        // tvBuy confirms the delete. Only b.jpg goes, from both the list and the database, and the
        // database keeps its insertion order.
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.tvBuy).performClick()
        idle()
        assertEquals(listOf("Today", "c.jpg", "a.jpg"), rows(list))
        assertEquals(listOf("a.jpg", "c.jpg"), FileTransferDatabase.getInstance(app).receiveDao().getAll().map { it.fileName })
        assertEquals(View.INVISIBLE, delete.visibility)
        // With the selection over, a click opens the row again: row 1 is now c.jpg.
        row(list, 1).performClick()
        assertEquals("$dir/c.jpg", shadowOf(app).nextStartedActivity.getStringExtra("path"))
    }

    @Test
    fun aReloadAfterADeleteChangesTheRowsOnlyOnTheMainThread() {
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { receive(it, "image", day(0)); send(it, "image", day(0)) }
        val phone = open(HistoryActivity::class.java)
        val delete = phone.requireViewById<View>(R.id.ivEndMargin)
        val held = ArrayList<Runnable>()
        // From here on background tasks are held, so the test chooses when the reload runs.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        for ((tab, id) in listOf(0 to R.id.receiveRecycler, 1 to R.id.sendRecycler)) {
            // The first pass covers the received tab and the second the send tab. Each
            // long-presses c.jpg at row 1 and deletes it.
            phone.requireViewById<ViewPager>(R.id.viewPager).currentItem = tab
            idle()
            val list = phone.requireViewById<RecyclerView>(id)
            longPress(row(list, 1))
            delete.performClick()
            ShadowDialog.getLatestDialog().requireViewById<View>(R.id.tvBuy).performClick()
            // The reload reads the database on another thread; a tap meanwhile opens the row shown.
            Thread { held.forEach { it.run() } }.apply { start(); join() }
            held.clear()
            // The main looper has not run since the reload, so the list still shows the four rows
            // from before the delete and row 3 is a.jpg.
            row(list, 3).performClick()
            assertEquals("$dir/a.jpg", shadowOf(app).nextStartedActivity.getStringExtra("path"))
            idle()
            assertEquals(listOf("Today", "b.jpg", "a.jpg"), rows(list))
            // The delete ended the selection: a row selected and unselected again leaves no action.
            longPress(row(list, 1))
            // A click on the only selected row unselects it.
            row(list, 1).performClick()
            assertEquals(View.INVISIBLE, delete.visibility)
        }
    }

    @Test
    fun switchingTabsClearsTheSelectionOnPhone() {
        receive("a.jpg", "image", day(0))
        send("b.mp4", "video", day(0))
        val phone = open(HistoryActivity::class.java)
        val list = phone.requireViewById<RecyclerView>(R.id.receiveRecycler)
        longPress(row(list, 1))
        assertEquals(View.VISIBLE, phone.requireViewById<View>(R.id.ivEndMargin).visibility)

        // Leaving the tab and coming back clears the selection and hides the delete icon.
        phone.requireViewById<ViewPager>(R.id.viewPager).currentItem = 1
        phone.requireViewById<ViewPager>(R.id.viewPager).currentItem = 0
        idle()
        assertEquals(View.INVISIBLE, phone.requireViewById<View>(R.id.ivEndMargin).visibility)
        assertEquals(false, selected(list, 1))
        // The new selection ends with a single click, and the following click opens the image.
        longPress(row(list, 1))
        row(list, 1).performClick()
        assertEquals(View.INVISIBLE, phone.requireViewById<View>(R.id.ivEndMargin).visibility)
        row(list, 1).performClick()
        assertEquals(ImageViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The same on the send tab.
        val pager = phone.requireViewById<ViewPager>(R.id.viewPager)
        val sent = phone.requireViewById<RecyclerView>(R.id.sendRecycler)
        pager.currentItem = 1
        longPress(row(sent, 1))
        pager.currentItem = 0
        pager.currentItem = 1
        idle()
        // Had the earlier selection survived the tab switch, this long press would not be a fresh
        // single selection, so the one click that follows shows that it was cleared.
        longPress(row(sent, 1))
        row(sent, 1).performClick()
        assertEquals(View.INVISIBLE, phone.requireViewById<View>(R.id.ivEndMargin).visibility)
    }
}
