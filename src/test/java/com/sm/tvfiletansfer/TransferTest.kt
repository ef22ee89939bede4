/*
 * Runs the real FileTransferService in the test process and talks to it over loopback sockets the
 * way a sending peer does. It then checks the files written, the database rows, the notifications
 * and the transfer screens. setUp resets process-wide state before each test: open activities, the
 * TV flag, known devices, the base directory, the database singleton and FileProvider's root
 * cache. Each test gives the service a free port of its own, and waitFor idles the main looper
 * while the service works on other threads. Discovery, resolution and registration are played
 * through the shadow NsdManager by calling the listeners it recorded.
 */
package com.sm.tvfiletansfer

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConfig
import app.ads.AppUtils
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.activities.ActiveDeviceListActivity
import com.sm.tvfiletansfer.activities.AdsBaseActivity
import com.sm.tvfiletansfer.activities.ExoPlayerActivity
import com.sm.tvfiletansfer.activities.FileReceiveScreenActivity
import com.sm.tvfiletansfer.activities.ImageViewerActivity
import com.sm.tvfiletansfer.activities.MainActivity
import com.sm.tvfiletansfer.datalayers.database.FileTransferDatabase
import com.sm.tvfiletansfer.datalayers.model.MediaModel
import com.sm.tvfiletansfer.services.FileTransferService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.random.Random

/** Receive, send, cancel, discovery and opening a transferred file, over loopback to the app's own service. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    /**
     * Getters, so each use reads the current application and database. setUp clears the database
     * singleton, so the first use in a test opens a new one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = FileTransferDatabase.getInstance(app)
    /**
     * Shadow of NsdManager. Its recorded listeners let the tests play discovery and resolution by
     * hand.
     */
    private val nsd get() = shadowOf(app.getSystemService(NsdManager::class.java))
    /**
     * The service type that discovery and registration use. Listeners are looked up by it.
     */
    private val type = "_nsdchat._tcp."

    @Before
    fun setUp() {
        // A new process: no activity started, no transfer running, no peer known, a fresh database.
        AdsBaseActivity.openActivities.clear()
        // Both ends of a transfer share this flag in one process, and tests wait for it to be
        // false after a transfer.
        AppConfig.isTv = false
        AppConfig.devicesById.clear()
        // Removes files left by earlier tests, so name clashes such as clip(1).mp4 come only from
        // what a test writes.
        File(AppConfig.baseDir).deleteRecursively()
        // The database singleton is closed and reset by reflection, so the next getInstance opens
        // a fresh one.
        val field = FileTransferDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as FileTransferDatabase?)?.close()
        field.set(null, null)
        // FileProvider keeps its roots in a static cache; the new process reads them from its own storage.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** The service as AdsBaseActivity starts it. A process's receive loop keeps its port, so each test takes its own. */
    private fun startService(): ServiceController<FileTransferService> {
        // Binds port 0 to get a free port from the OS, then closes it so the service can listen
        // there.
        AppConfig.serverPort = ServerSocket(0).use { it.localPort }
        return Robolectric.buildService(FileTransferService::class.java).create().startCommand(0, 1)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 20 s of real time, idling the main looper each round. A false result counts
     * as not yet, so the helper serves both nullable values and Boolean conditions.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            idle()
            // takeIf drops false, so a Boolean condition keeps the poll going. Any other non-null
            // value is returned at once.
            what()?.takeIf { it != false }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** A peer as SendFileTask is one: it connects to the service's port. */
    private fun connect(): Socket = waitFor {
        // A refused connection is retried until the service's server socket listens. Other errors
        // propagate.
        try { Socket("127.0.0.1", AppConfig.serverPort) } catch (e: ConnectException) { null }
    }

    /** SendFileTask's header: name, separator and size, padded with "a" to 256 bytes. */
    private fun header(name: String, size: Int) = (name + "_&_quite_&_" + size).padEnd(256, 'a').toByteArray()

    /**
     * Measures and lays out the list at 1080 by 4000, so the RecyclerView binds its rows, which
     * then become its children.
     */
    private fun rows(activity: Activity, id: Int): List<View> {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun receiveScreen(): FileReceiveScreenActivity {
        // Waits for the intent the service started.
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(FileReceiveScreenActivity::class.java.name, intent.component!!.className)
        // There is no isFileSend extra, so the screen opens in receive mode.
        assertFalse(intent.hasExtra("isFileSend"))
        return Robolectric.buildActivity(FileReceiveScreenActivity::class.java, intent).setup().get()
    }

    /**
     * The titles of every posted notification, in posting order.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun receiveFileFromPeer() {
        startService()
        // clip.mp4 already exists, so the received file must take another name.
        File(AppConfig.baseDir).mkdirs()
        File(AppConfig.baseDir, "clip.mp4").writeBytes(byteArrayOf(7))
        // Seeded bytes, so the data is the same on every run.
        val data = Random(1).nextBytes(20_000)
        val peer = connect()
        // No activity is started (the app is in the background), so the service opens the receive screen.
        val screen = receiveScreen()
        // Sends the header, then the body, then closes. The service takes the size from the
        // header.
        peer.getOutputStream().apply { write(header("clip.mp4", data.size)); write(data); close() }

        // Waits for both the database row and the notification, which may arrive at different
        // times.
        val row = waitFor { db.receiveDao().all.singleOrNull()?.takeIf { notifications().isNotEmpty() } }
        // clip.mp4 is taken, so the received file is saved as clip(1).mp4, and the old file keeps
        // its single byte 7.
        assertEquals("clip(1).mp4", row.fileName)
        assertEquals(data.size.toLong(), row.size)
        assertArrayEquals(data, File(AppConfig.baseDir, "clip(1).mp4").readBytes())
        assertArrayEquals(byteArrayOf(7), File(AppConfig.baseDir, "clip.mp4").readBytes())
        // Lets the screen handle the service's last broadcasts before its rows are read.
        idle()
        val view = rows(screen, R.id.rvTransfers).single()
        assertEquals("clip(1).mp4", view.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lottieDone).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.pbLoading).visibility)
        assertEquals(listOf("File Received"), notifications())
        // The flag is clear again after the transfer.
        assertFalse(AppConfig.isTv)
    }

    @Test
    fun receiveOverwritesWithoutNotificationWhenSet() {
        // Overwrite on and notification sound off: the same name replaces the file and nothing is
        // posted.
        AppPref.getInstance(app).setValue("isOverwrite", true)
        AppPref.getInstance(app).setValue("isNotificationSound", false)
        startService()
        File(AppConfig.baseDir).mkdirs()
        File(AppConfig.baseDir, "notes.txt").writeText("old")
        // The receive screen is already in front, so the service opens no other.
        Robolectric.buildActivity(FileReceiveScreenActivity::class.java).setup()
        connect().getOutputStream().apply { write(header("notes.txt", 3)); write("new".toByteArray()); close() }

        // The transfer is done once its row is written and the TV flag is cleared.
        waitFor { db.receiveDao().all.singleOrNull()?.takeIf { !AppConfig.isTv } }
        // A short pause, so a late extra file, start or notification would show up in the checks
        // below.
        Thread.sleep(200)
        // Only notes.txt exists, so the file was replaced and no renamed copy was made.
        assertEquals(listOf("notes.txt"), File(AppConfig.baseDir).list()!!.toList())
        assertEquals("new", File(AppConfig.baseDir, "notes.txt").readText())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun receiveTakesAHeaderSplitOverReadsAndGoesOnAfterAFailedTransfer() {
        startService()
        Robolectric.buildActivity(FileReceiveScreenActivity::class.java).setup()
        val split = Random(3).nextBytes(5_000)
        connect().getOutputStream().apply {
            // The service reads a second after it accepts; the rest of the header comes later.
            val head = header("split.bin", split.size)
            // Sends the first 100 bytes, then pauses 1.5 s, past the service's one-second read
            // delay, so its first read sees only part of the header.
            write(head, 0, 100); flush(); Thread.sleep(1_500)
            // Sends the remaining 156 header bytes and the body.
            write(head, 100, 156); write(split); close()
        }
        // A peer that sends nothing: that transfer fails, and the next one is still taken.
        connect().close()
        connect().getOutputStream().apply { write(header("next.txt", 4)); write("next".toByteArray()); close() }

        // Two rows in total: the empty connection adds none.
        waitFor { db.receiveDao().all.takeIf { it.size == 2 } }
        assertArrayEquals(split, File(AppConfig.baseDir, "split.bin").readBytes())
        assertEquals("next", File(AppConfig.baseDir, "next.txt").readText())
    }

    @Test
    fun destroyedServiceFreesItsPort() {
        val service = startService()
        // One connection makes sure the service is listening before it is destroyed.
        connect().close()
        service.destroy()
        // After destroy nothing listens on the port, so connecting is refused.
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", AppConfig.serverPort) }
    }

    @Test
    fun aReusedRowOfAFailedTransferShowsNoErrorOnceAnotherIsDone() {
        val screen = Robolectric.buildActivity(FileReceiveScreenActivity::class.java).setup().get()
        // The service's broadcasts: one transfer fails, the next one completes.
        fun broadcast(action: String, vararg extras: Pair<String, Any>) = app.sendBroadcast(Intent("com.sm.tvfiletansfer.Broadcast.$action").apply {
            // Int values go in as int extras and everything else as strings.
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v.toString()) }
        })
        // The test expects these broadcasts to give two rows: a.bin failed and b.bin done.
        broadcast("file_name", "name" to "a.bin", "path" to "/a.bin")
        broadcast("exception")
        broadcast("file_name", "name" to "b.bin", "path" to "/b.bin")
        broadcast("progress", "progress" to 100)
        idle()
        val adapter = screen.progressAdapter!!
        // One holder is bound to row 0 and then reused for row 1, as recycling does. Row 1 must
        // hide the ivError that row 0 showed.
        val holder = adapter.createViewHolder(screen.findViewById(R.id.rvTransfers), 0)
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ivError).visibility)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.ivError).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.lottieDone).visibility)
    }

    @Test
    fun sendFileToResolvedPeer() {
        startService()
        // Both ends share one process and AppConfig.isTv, which the sender clears a second after its last byte: the
        // file is larger than the socket buffers, so the receiver is still reading when the sender ends.
        val file = File(app.filesDir, "clip.mkv").apply { writeBytes(Random(5).nextBytes(12 shl 20)) }
        // The file is 12 shl 20 bytes, 12582912, and reaches the device list as a MediaModel in
        // the paths extra.
        val list = Robolectric.buildActivity(ActiveDeviceListActivity::class.java, Intent(app, ActiveDeviceListActivity::class.java)
            .putExtra("paths", arrayListOf(MediaModel(file.path, file.lastModified())))).setup().get()
        // No peer is known yet, so the empty view shows no_device_found.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.llEmptyViewMain).visibility)
        assertEquals(app.getString(R.string.no_device_found), list.findViewById<TextView>(R.id.tvEmptyTitle).text.toString())

        val peer = NsdServiceInfo().apply { serviceName = "NsdChat_Den"; serviceType = type }
        // Plays discovery. The found service resolves to loopback at the service's own port, so
        // the send reaches this process's receiver.
        nsd.getDiscoveryListeners(type)!!.single().onServiceFound(peer)
        nsd.getResolveListeners(peer)!!.single().onServiceResolved(peer.apply { host = InetAddress.getLoopbackAddress(); port = AppConfig.serverPort })
        idle()
        val device = rows(list, R.id.rvDevices).single()
        // The row shows the part of the service name after NsdChat_.
        assertEquals("Den", device.findViewById<TextView>(R.id.tvName).text.toString())
        device.performClick()

        val intent = shadowOf(app).nextStartedActivity
        // Clicking the device starts the transfer screen in send mode.
        assertTrue(intent.getBooleanExtra("isFileSend", false))
        val screen = Robolectric.buildActivity(FileReceiveScreenActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.send_file), screen.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        // Waits for both a send row and a receive row, then compares the received copy in
        // AppConfig.baseDir with the source file.
        val sent = waitFor { db.sendDao().all.singleOrNull()?.takeIf { db.receiveDao().all.isNotEmpty() } }
        assertEquals(file.path, sent.filePath)
        assertArrayEquals(file.readBytes(), File(AppConfig.baseDir, "clip.mkv").readBytes())
        idle()
        assertEquals("clip.mkv", rows(screen, R.id.rvTransfers).first().findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun cancelDeletesIncompleteFileAndGoesHome() {
        startService()
        val peer = connect()
        val screen = receiveScreen()
        val out = peer.getOutputStream()
        // Only 1,000 of the announced 100,000 bytes are sent, so the receive stays incomplete.
        out.write(header("movie.mkv", 100_000)); out.write(ByteArray(1_000)); out.flush()
        val partial = File(AppConfig.baseDir, "movie.mkv")
        // Waits until the partial file exists and the screen shows its row.
        waitFor { partial.exists() && screen.progressAdapter!!.itemCount == 1 }

        // Back during a receive asks for confirmation, and tvYes cancels, deletes the partial file
        // and opens MainActivity.
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvYes).performClick()
        assertFalse(AppConfig.isTv)
        assertFalse(partial.exists())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The receive loop stops at the next data: it closes the socket and keeps nothing.
        peer.soTimeout = 10_000
        // The write may fail if the service has already closed the socket, so its error is
        // ignored.
        try { out.write(ByteArray(1_000)); out.flush() } catch (ignored: Exception) {}
        // End of stream or a reset both count as closed. The 10 s timeout keeps the read from
        // hanging.
        assertEquals(-1, try { peer.getInputStream().read() } catch (e: IOException) { -1 })
        // A short pause, so a late write or row would show up in the checks below.
        Thread.sleep(200)
        assertFalse(partial.exists())
        assertTrue(db.receiveDao().all.isEmpty())
    }

    @Test
    fun backAfterTransferLeavesWithoutDialog() {
        val fromHome = Robolectric.buildActivity(FileReceiveScreenActivity::class.java,
            Intent(app, FileReceiveScreenActivity::class.java).putExtra("isFromMain", true)).setup().get()
        // Opened from home, the screen shows the info card, and back simply finishes it without
        // starting anything.
        assertEquals(View.VISIBLE, fromHome.findViewById<View>(R.id.cvInfo).visibility)
        fromHome.onBackPressed()
        assertTrue(fromHome.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        val fromService = Robolectric.buildActivity(FileReceiveScreenActivity::class.java).setup().get()
        // The latest dialog before back. The identity check below proves back shows no new dialog
        // and goes straight to MainActivity.
        val dialog = ShadowDialog.getLatestDialog()
        fromService.onBackPressed()
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun discoveryAdvertisesAndTracksPeers() {
        // model names this device, and the service registers as NsdChat_ followed by it.
        AppPref.getInstance(app).setValue("model", "Tv1")
        startService()
        val own = NsdServiceInfo().apply { serviceName = "NsdChat_Tv1"; serviceType = type }
        // The registration is looked up with an equal service info and carries the service's port.
        assertEquals(AppConfig.serverPort, nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(own))!!.port)

        val list = Robolectric.buildActivity(ActiveDeviceListActivity::class.java).setup().get()
        val discovery = nsd.getDiscoveryListeners(type)!!.single()
        val self = NsdServiceInfo().apply { serviceName = "NsdChat_Self"; serviceType = type }
        val peer = NsdServiceInfo().apply { serviceName = "NsdChat_Den"; serviceType = type }
        discovery.onServiceFound(self)
        discovery.onServiceFound(peer)
        // Resolved one at a time: the second waits until the first is done.
        assertTrue(nsd.getResolveListeners(peer).isNullOrEmpty())
        // Self resolves to this device's own address and is left out. Only Den, on loopback, is
        // kept.
        nsd.getResolveListeners(self)!!.single().onServiceResolved(self.apply { host = InetAddress.getByName(AppUtils.getIpAddress(app)); port = 1 })
        nsd.getResolveListeners(peer)!!.single().onServiceResolved(peer.apply { host = InetAddress.getByName("127.0.0.1"); port = 2 })
        idle()
        assertEquals(setOf("NsdChat_Den"), AppConfig.devicesById.keys)
        assertEquals("127.0.0.1", rows(list, R.id.rvDevices).single().findViewById<TextView>(R.id.tvIpAddress).text.toString())

        // Losing the peer removes it from the map and the list, and the empty view returns.
        discovery.onServiceLost(peer)
        idle()
        assertTrue(AppConfig.devicesById.isEmpty())
        assertTrue(rows(list, R.id.rvDevices).isEmpty())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.llEmptyViewMain).visibility)
    }

    @Test
    fun serviceThatCannotListenFindsPeersAfterItsOwnRegistration() {
        AppPref.getInstance(app).setValue("model", "Tv1")
        // Holds the port open, so the service cannot listen on it.
        ServerSocket(0).use { taken ->
            AppConfig.serverPort = taken.localPort
            Robolectric.buildService(FileTransferService::class.java).create().startCommand(0, 1)
            // The receive loop cannot listen on a taken port, so the service looks for peers itself.
            val discovery = waitFor { nsd.getDiscoveryListeners(type)?.singleOrNull() }
            val own = NsdServiceInfo().apply { serviceName = "NsdChat_Tv1"; serviceType = type }
            // The test confirms the service's own registration, then expects a found peer to be
            // resolved.
            nsd.getRegistrationListener(own)!!.onServiceRegistered(own)
            val peer = NsdServiceInfo().apply { serviceName = "NsdChat_Den"; serviceType = type }
            discovery.onServiceFound(peer)
            // Exactly one resolve request is made for the found peer.
            assertEquals(1, nsd.getResolveListeners(peer)?.size)
        }
    }

    @Test
    fun openTransferredFileFromItsRow() {
        // One file of each kind in the app's folder on external storage.
        val dir = File(Environment.getExternalStorageDirectory(), "TVFileTransfer").apply { mkdirs() }
        val names = listOf("p.jpg", "v.mp4", "s.mp3", "d.pdf", "i.apk")
        val paths = ArrayList(names.map { MediaModel(File(dir, it).apply { writeText(it) }.path, 0) })
        val held = ArrayList<Runnable>()
        // AsyncTask work is held instead of run, so the test decides when, and on which thread, it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        val screen = Robolectric.buildActivity(FileReceiveScreenActivity::class.java,
            Intent(app, FileReceiveScreenActivity::class.java).putExtra("isFileSend", true).putExtra("paths", paths)).setup().get()
        // The rows are built off the main thread, but reach the list that the adapter reads only on it.
        Thread { held.forEach { it.run() } }.apply { start(); join() }
        // Right after the background work ends, the adapter still has no rows. They arrive only
        // when the main looper runs.
        assertEquals(0, screen.progressAdapter!!.itemCount)
        waitFor { screen.progressAdapter!!.itemCount == names.size }
        // Clicks each row in order and collects the intent it started.
        val opened = rows(screen, R.id.rvTransfers).map {
            it.performClick()
            shadowOf(app).nextStartedActivity
        }
        // Images open in ImageViewerActivity with the path extra, and videos open in
        // ExoPlayerActivity.
        assertEquals(ImageViewerActivity::class.java.name, opened[0].component!!.className)
        assertEquals(paths[0].path, opened[0].getStringExtra("path"))
        assertEquals(ExoPlayerActivity::class.java.name, opened[1].component!!.className)
        // Music, documents and apks open with ACTION_VIEW. Music and apks carry their MIME types,
        // and the document's data uri ends in its file name.
        for (i in 2..4) assertEquals(Intent.ACTION_VIEW, opened[i].action)
        assertEquals("audio/*", opened[2].type)
        assertTrue(opened[3].data.toString().endsWith("/d.pdf"))
        assertEquals("application/vnd.android.package-archive", opened[4].type)
    }
}
