/*
 * Drives the app's start, home, house-ad, billing, permission-dialog and notification flows under
 * Robolectric with native graphics. Each test checks which screen each step starts and which
 * preferences it leaves behind. setUp puts every test on a set-up device: ads off, all-files
 * access allowed, an external dir, mobile data, and a sticky connectivity broadcast already sent,
 * so screens created later see a connection. The helpers advance the paused main looper in three
 * ways: idle runs a fixed span of app time, await polls with real sleeps for answers from other
 * threads, and runFrames also draws the decor view so draw-driven animations move. Started
 * activities come from the shadow application's queue, so each nextStarted call consumes one
 * entry, and tests read them in the order they were started.
 */
package com.sm.tvfiletansfer

import android.app.AppOpsManager
import android.app.Application
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.Data
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import app.ads.AdManager
import app.ads.AppDataFiles
import app.ads.AppUtils
import app.ads.PermissionDialog
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.activities.*
import com.sm.tvfiletansfer.application.BaseApplication
import com.sm.tvfiletansfer.notification.push.service.FCMIntentService
import com.sm.tvfiletansfer.notification.workmanager.NotificationWorkManager
import com.sm.tvfiletansfer.notification.workmanager.NotificationWorkStart
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Start, home screens, ads/billing/consent, notifications. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHomeAdsTest {

    /**
     * The application that the activities, services and preferences under test all share.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AppPref.getInstance again instead of holding one instance for the
     * whole test.
     */
    private val pref get() = AppPref.getInstance(app)

    @Before
    fun setUp() {
        // Ads start disabled. Only buyAdFreeNeedsTheStoreThenIsRestoredOnTheNextStart turns them
        // on, to watch the purchase switch them off.
        AdManager.adsEnabled = false
        // All-files access is granted and the device is online (mobile data), as on a set-up device.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(92 /* OP_MANAGE_EXTERNAL_STORAGE */, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        ShadowEnvironment.addExternalDir("sdcard")
        // wifi(false) makes the active network a connected mobile one. checkTiles later switches
        // it to wifi to show how the receive tile depends on it.
        wifi(false)
        // The system keeps the connectivity broadcast sticky; a receiver registered later hears it.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Switches the UI mode to television. Tests call this before building activities, so the
     * splash and the home pick their TV screens.
     */
    private fun television() =
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)

    /**
     * Advances the paused main looper by ms of app time and runs every task due in that span,
     * including delayed posts.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    /**
     * Pops the oldest activity intent the app has started and returns its class name, or null when
     * none is queued. Each call consumes one entry.
     */
    private fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** Runs the main looper until cond holds (network, billing and work answer on other threads). */
    private fun await(cond: () -> Boolean): Boolean {
        // 200 rounds with 50 ms sleeps give other threads about 10 s of real time before the wait
        // gives up.
        repeat(200) {
            // Tasks that other threads posted back to the main looper run here, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(50)
        }
        // Returns false instead of failing, so a caller can assert that nothing happened, as
        // houseAdReplacesHomeUntilSkipped does through awaitStarted.
        return false
    }

    private fun awaitStarted(): Intent? {
        var intent: Intent? = null
        // The poll itself pops the intent, so the loop captures it into intent as it goes. The
        // result is null if nothing started within the wait.
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    private fun wifi(on: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Replaces the active network info with a connected one whose type is wifi or mobile. Only
        // the type differs between the two calls.
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED,
                if (on) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED
            )
        )
    }

    /** Runs the app while the host draws the screen's frames (MotionLayout and drawers animate in draw). */
    private fun runFrames(root: View, until: () -> Boolean): Boolean {
        // The canvas is sized from the laid-out root, so the root must already have a non-zero
        // width and height. createBitmap rejects zero.
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        // 1500 rounds of 20 ms give 30 s of app time, the limit startSplash names.
        repeat(1500) {
            idle(20)
            // Drawing each frame lets animations that advance in draw move on to their next step.
            root.draw(canvas)
            if (until()) return true
            Thread.sleep(2) // MotionLayout times its animation by the real clock
        }
        return false
    }

    /** Returns the screen the splash opens, or null if it opens none within 30 s of app time. */
    private fun startSplash(): String? {
        // setup runs create, start, postCreate, resume and visible, so the window is laid out
        // before runFrames sizes its canvas.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Peeks instead of popping, so the intent stays queued for nextStarted to return.
        runFrames(splash.window.decorView) { shadowOf(app).peekNextStartedActivity() != null }
        return nextStarted()
    }

    @Test
    fun tvStartShowsWelcomeOnFirstRunThenGoesHome() {
        television()
        // On a first run, with isFirst still unset, the splash hands over to the welcome screen.
        assertEquals(WelcomeActivity::class.java.name, startSplash())
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Three presses of tvNext step through the welcome screen. The test expects the last press
        // to start MainTVActivity.
        repeat(3) { welcome.findViewById<View>(R.id.tvNext).performClick() }
        assertEquals(MainTVActivity::class.java.name, nextStarted())
        // Finishing the welcome clears isFirst, so the second splash run below goes straight to
        // MainTVActivity.
        assertFalse(pref.getValue("isFirst", true))
        assertEquals(MainTVActivity::class.java.name, startSplash())
    }

    @Test
    fun phoneStartWaitsForTheAdFlowThenWelcomeThenHome() {
        // On a phone the splash also ends on the welcome screen on a first run, here with ads
        // disabled by setUp.
        assertEquals(WelcomeActivity::class.java.name, startSplash())
        // Back on the welcome screen also ends onboarding and opens MainActivity, and the next
        // splash skips the welcome.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted())
        assertEquals(MainActivity::class.java.name, startSplash())
    }

    /**
     * Shared by both home screens. Their layouts use the same ids, so only the selection screen
     * and the icon targets differ between the callers.
     */
    private fun checkTiles(home: android.app.Activity, selection: Class<*>, others: Map<Int, Class<*>>) {
        // On mobile data the receive tile starts nothing and shows a dialog holding tvConnect
        // instead.
        wifi(false)
        home.findViewById<View>(R.id.llReceive).performClick()
        assertNull(nextStarted())
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConnect))
        wifi(true)
        home.findViewById<View>(R.id.llReceive).performClick()
        val receive = shadowOf(app).nextStartedActivity
        assertEquals(FileReceiveScreenActivity::class.java.name, receive.component?.className)
        // isFromMain marks a receive screen opened from home. TransferTest's
        // backAfterTransferLeavesWithoutDialog relies on this extra.
        assertTrue(receive.getBooleanExtra("isFromMain", false))
        // Send and video both open the selection screen at position 0, and image, music, apk and
        // docs follow as 1 to 4.
        listOf(R.id.llSend to 0, R.id.llVideo to 0, R.id.llImage to 1, R.id.llMusic to 2, R.id.llApk to 3, R.id.llDocs to 4)
            .forEach { (id, position) ->
                home.findViewById<View>(id).performClick()
                val intent = shadowOf(app).nextStartedActivity
                assertEquals(selection.name, intent.component?.className)
                // The default of -1 makes a missing extra fail instead of passing as 0.
                assertEquals(position, intent.getIntExtra("position", -1))
            }
        others.forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            assertEquals(screen.name, nextStarted())
        }
    }

    @Test
    fun tvHomeTilesOpenTheirScreens() {
        television()
        val home = Robolectric.buildActivity(MainTVActivity::class.java).setup().get()
        checkTiles(
            home, FileSelectionTVActivity::class.java, mapOf(
                R.id.ivAppCenter to HistoryTVActivity::class.java, R.id.ivSettings to SettingTVActivity::class.java,
                R.id.ivInfo to InfoActivity::class.java, R.id.llFileManager to FileManagerActivity::class.java,
                R.id.llAppLauncher to AppLauncherActivity::class.java
            )
        )
    }

    @Test
    fun phoneHomeTilesOpenTheirScreens() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        checkTiles(
            home, FileSelectionActivity::class.java, mapOf(
                R.id.ivAppCenter to HistoryActivity::class.java, R.id.ivSettings to SettingActivity::class.java,
                R.id.ivInfo to InfoActivity::class.java, R.id.llFileManager to FileManagerActivity::class.java,
                R.id.llAppLauncher to AppLauncherActivity::class.java
            )
        )
    }

    @Test
    fun houseAdReplacesHomeUntilSkipped() {
        television()
        // The written ad data holds one category with one empty ad, plus a changeStatus block
        // whose buttonText packs two labels split by ##.
        AppDataFiles.writeAppDataFile(
            app, """{"isError":false,"data":[{"adsOfThisCategory":[{}]}],"changeStatus":{"appLogo":"",""" +
                    """"description":"Try our player","buttonText":"Player##Install","playStoreUrl":"market://details?id=x"}}"""
        )
        // With isStatusChanged set, the test expects home to start DemoActivity. That start comes
        // off the main thread, hence awaitStarted.
        pref.setValue("isStatusChanged", true)
        Robolectric.buildActivity(MainTVActivity::class.java).setup()
        assertEquals(DemoActivity::class.java.name, awaitStarted()?.component?.className)

        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        assertEquals("Try our player", demo.findViewById<TextView>(R.id.tvDescription).text.toString())
        // The text before ## goes to tvButtonTitle and the text after it to tvNavigate.
        assertEquals("Player", demo.findViewById<TextView>(R.id.tvButtonTitle).text.toString())
        assertEquals("Install", demo.findViewById<TextView>(R.id.tvNavigate).text.toString())
        demo.findViewById<View>(R.id.tvNavigate).performClick()
        // The install button opens playStoreUrl as the intent's data.
        assertEquals("market://details?id=x", shadowOf(app).nextStartedActivity.dataString)
        demo.findViewById<View>(R.id.tvSkip).performClick()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainTVActivity::class.java.name, home.component?.className)

        // Home is rebuilt with the skip's intent. Over 3 s plus the await poll, no DemoActivity
        // starts and home stays open.
        val again = Robolectric.buildActivity(MainTVActivity::class.java, home).setup()
        idle(3000)
        assertNull(awaitStarted())
        assertFalse(again.get().isFinishing)
    }

    @Test
    fun houseAdWithoutItsDataIgnoresTheButton() {
        // No ad data was written, so the install click starts nothing and the screen does not
        // finish.
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        demo.findViewById<View>(R.id.tvNavigate).performClick()
        assertNull(nextStarted())
        assertFalse(demo.isFinishing)
    }

    @Test
    fun skipDismissesItsOwnPermissionDialogThoughItsCallbackShowsTheNext() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A chain of three dialogs: each skip callback shows the next one.
        PermissionDialog.showStoragePermissionDialog(home, {}) {
            PermissionDialog.showPermissionDialog(home, "", "", {}) { PermissionDialog.showStoragePermissionDialog(home, {}, {}) }
        }
        // Each skip must close its own dialog while the dialog its callback opened stays shown. So
        // ShadowDialog's latest dialog moves on each round.
        repeat(2) {
            val skipped = ShadowDialog.getLatestDialog()
            skipped.findViewById<View>(R.id.tvSkip).performClick()
            // 300 ms lets any posted dismissal run before isShowing is read.
            idle(300)
            assertFalse(skipped.isShowing)
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun pendingPurchaseShowsTheBuyAdFreeDialog() {
        // BillingStandIn.offerProduct makes ad_free answer with a pending purchase.
        BillingStandIn.offerProduct(app, "ad_free", Purchase.PurchaseState.PENDING)
        Robolectric.buildActivity(MainActivity::class.java).setup().get().queryAdFreeProduct()
        idle(100)
        // A pending purchase is recorded but does not remove ads.
        assertTrue(pref.getValue("IS_PURCHASE_PENDING", false))
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false))
        // A new home screen finds IS_PURCHASE_PENDING and shows the buy dialog, which tvBuy
        // closes.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvBuy).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun buyAdFreeNeedsTheStoreThenIsRestoredOnTheNextStart() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Before any product is offered, the query leaves REMOVE_ADS_KEY false.
        home.queryAdFreeProduct()
        idle(100)
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false))

        BillingStandIn.offerProduct(app, "ad_free", Purchase.PurchaseState.PURCHASED)
        // Ads are turned on first, so the assertion below shows the purchase turning them off.
        AdManager.adsEnabled = true
        home.queryAdFreeProduct()
        idle(100)
        assertTrue(pref.getValue("REMOVE_ADS_KEY", false))
        assertFalse(AdManager.adsEnabled)

        // A reinstall loses the flag; the next start's restore finds the purchase again.
        pref.setValue("REMOVE_ADS_KEY", false)
        // Setting up a new home runs the restore, which sets the flag again within 100 ms of app
        // time.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        assertTrue(pref.getValue("REMOVE_ADS_KEY", false))
    }

    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Every notification posted so far, per the shadow manager. cancelAll empties it.
     */
    private fun notifications() = shadowOf(notificationManager).allNotifications

    @Test
    fun pushMessagePostsANotificationThatOpensTheSplash() {
        BaseApplication.isActive = true // no screen of the app is open
        // The action the messaging service handles. Title and body arrive as plain extras.
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtras(Bundle().apply { putString("title", "Hello"); putString("body", "New version") })
        // The service is built and started directly with the message, using start id 1. The second
        // message below uses 2.
        Robolectric.buildService(FCMIntentService::class.java, message).create().startCommand(0, 1)
        // single fails unless exactly one notification was posted.
        val notification = notifications().single()
        assertEquals("Hello", shadowOf(notification).contentTitle)
        assertEquals(
            SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className
        )

        notificationManager.cancelAll()
        // With ads removed, the same message posts nothing.
        pref.setValue("REMOVE_ADS_KEY", true)
        Robolectric.buildService(FCMIntentService::class.java, message).create().startCommand(0, 2)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun scheduledNotificationIsChainedFromAppStart() {
        val workManager = WorkManager.getInstance(app)
        // The app's start has already enqueued this work under its class name as the unique name.
        val start = workManager.getWorkInfosForUniqueWork(NotificationWorkStart::class.java.name).get()
        assertEquals(WorkInfo.State.ENQUEUED, start.single().state)
        // The start waits for the next 10:00 or 22:00 window, then queues the 12-hour notification.
        // The host runs no job scheduler, so the test runs each worker as it would.
        NotificationWorkStart(app, workerParameters()).doWork()
        // Running the start worker leaves the periodic notification work enqueued under its own
        // class name.
        val periodic = workManager.getWorkInfosForUniqueWork(NotificationWorkManager::class.java.name).get()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.single().state)

        NotificationWorkManager(app, workerParameters()).doWork()
        // The scheduled notification is titled with the app name.
        assertEquals(app.getString(R.string.app_name), shadowOf(notifications().single()).contentTitle)
        notificationManager.cancelAll()
        // Ad-free users get no scheduled notification.
        pref.setValue("REMOVE_ADS_KEY", true)
        NotificationWorkManager(app, workerParameters()).doWork()
        assertTrue(notifications().isEmpty())
    }

    /**
     * Minimal parameters for calling doWork directly. They give a random id, no input, no tags,
     * zero run attempt and generation, and progress and foreground updaters that return futures
     * that are never completed.
     */
    private fun workerParameters() = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(),
        WorkManagerImpl.getInstance(app).workTaskExecutor, WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }
    )

    @Test
    fun leavingTheSplashBeforeItHandsOverEndsTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val system = System.getSecurityManager()
        // Allows every permission but turns System.exit into an exception carrying its status, so
        // the test survives the exit and can read the code.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // Pausing and stopping the splash before it starts another screen is expected to exit
            // with status 0.
            splash.pause().stop()
            fail("the splash did not end the app")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            // Restored in finally, so later tests in the same JVM run under the original manager.
            System.setSecurityManager(system)
        }
    }

    @Test
    fun tvHomeBackClosesTheDrawerThenNeedsTwoPresses() {
        television()
        val home = Robolectric.buildActivity(MainTVActivity::class.java).setup().get()
        val drawer = home.findViewById<DrawerLayout>(R.id.navView)
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false)
        home.onBackPressed()
        // The close animates in draw, so frames run until the drawer reports closed. Closing it
        // shows no toast and keeps home open.
        assertTrue(runFrames(home.window.decorView) { !drawer.isDrawerOpen(GravityCompat.START) })
        assertNull(ShadowToast.getLatestToast())
        assertFalse(home.isFinishing)
        // With the drawer closed, the first back only shows exit_msg, and the second back finishes
        // home.
        home.onBackPressed()
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
