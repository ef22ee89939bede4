/*
 * Drives the launch sequence. After a short delay it plays a MotionLayout transition; when that
 * transition completes, it shows the version, starts loading an interstitial ad and arms a
 * countdown. The ad callback and the finished countdown both call requestPermissions, which leads
 * to navigateNext once the permissions are granted; the permissionRequested and navigated flags
 * keep these paths from acting twice. navigateNext opens the welcome, demo, TV or phone screen,
 * chosen from stored flags and the device type. Until launchedNext is set, stopping the activity
 * or pressing back ends the whole process.
 */
package com.sm.tvfiletansfer.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import app.ads.AdManager
import app.ads.AppConfig
import app.ads.AppUtils
import app.ads.PermissionDialog
import kotlin.system.exitProcess

class SplashActivity : AdsBaseActivity(), ActivityCallback {

    override fun getLayoutResId(): Int? = R.layout.activity_splash

    /**
     * Set by the ad load callback; shown after navigation, and only for store installs.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Guards navigateNext so the ad callback, the countdown and the permission results can
     * navigate only once.
     */
    private var navigated = false
    private var splashDelay = 0
    /**
     * Set before leaving for another screen or for app settings; while it is false, onStop and
     * onBackPressed call exitApp.
     */
    private var launchedNext = false
    private var countDownTimer: CountDownTimer? = null
    val views: MutableMap<Int, View> = mutableMapOf()
    /**
     * Set once a system permission request is made, so later calls to requestPermissions return at
     * once.
     */
    private var permissionRequested = false
    override fun getAdListener(): ActivityCallback? = this


    /**
     * Also starts the splash sequence, covering the case where onCreate did not call init itself.
     */
    override fun onComplete() {
        init()
    }

    // Init
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored device entries are cleared, so each launch starts with an empty map.
        AppConfig.devicesById.clear()
        skipNextResume = true
        // Billing is connected only when ads were removed or a purchase is still pending.
        if (AppPref.getInstance(this@SplashActivity)
                .getValue("REMOVE_ADS_KEY", false) || AppPref.getInstance(this)
                .getValue("IS_PURCHASE_PENDING", false)
        ) {
            connectBilling()
        }
        AppPref.getInstance(this@SplashActivity)
            .setValue("IS_FROM_PLAY_STORE", AppUtils.isInstalledFromStore(this))

        // init runs here when offline, on a television (which is also marked as not from the
        // store), or when ads are enabled or removed; in any other case the sequence waits for
        // onComplete.
        if (!AppUtils.isNetworkAvailable(this)) {
            init()

        } else if (AppUtils.isTelevision(this)) {
            AppPref.getInstance(this).setValue("IS_FROM_PLAY_STORE", false)
            init()
        } else if (AdManager.adsEnabled || AppPref.getInstance(this)
                .getValue("REMOVE_ADS_KEY", false)
        ) {
            init()
        }

    }

    private fun init() {
        // Waits 100 ms on the current thread's looper before starting the animation.
        Handler().postDelayed(
            { startSplashAnimation(this) },
            100
        )

    }

    // Timer
    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // Permissions
    private fun requestPermissions() {
        // Navigates straight on when PERMISSIONS is empty or already granted; otherwise it asks
        // the system once, and the answer arrives in onRequestPermissionsResult.
        if (permissionRequested) return
        if (PERMISSIONS.isNotEmpty()) {
            if (PermissionDialog.hasAllPermissions(this, PERMISSIONS)) {
                navigateNext()
            } else {
                permissionRequested = true
                PermissionDialog.dismissIfShowing()
                PermissionDialog.requestPermissions(this, PERMISSIONS, serviceRequestCode)
            }
        } else {
            navigateNext()
        }
    }

    private fun showPermissionDialog(requestCode: Int, message: String, subMessage: String) {
        PermissionDialog.dismissIfShowing()
        // The positive action opens app settings when the system would no longer show a rationale,
        // and otherwise asks again; the negative action navigates on without the permissions.
        PermissionDialog.showPermissionDialog(this, message, subMessage, { v ->
            if (!PermissionDialog.shouldShowRationale(this, PERMISSIONS)
            ) {
                AppUtils.openAppSettings(this, requestCode)
                // Leaving for settings stops this activity, so setting this keeps onStop from
                // killing the process.
                launchedNext = true
            } else {
                PermissionDialog.requestPermissions(
                    this,
                    PERMISSIONS,
                    requestCode
                )
            }
        }, { v ->
            proceed()
        })
    }

    // Exit
    private fun exitApp() {
        // Hides the task, finishes, then kills the process and exits, so no part of the app keeps
        // running.
        moveTaskToBack(true)
        finish()
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    // Ads
    private fun loadInterstitialAd() {
        // The ad is loaded only when ads are enabled; otherwise the countdown alone moves the flow
        // on.
        if (AdManager.adsEnabled) {
            val request = AdRequest.Builder().build()
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    this@SplashActivity.setInterstitialAd(ad)
                    // A loaded ad cancels the countdown and moves on to permissions at once.
                    this@SplashActivity.cancelTimer()
                    this@SplashActivity.requestPermissions()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    this@SplashActivity.setInterstitialAd(null)
                    this@SplashActivity.cancelTimer()
                    // On failure the countdown is cancelled, and the permission step runs 3000 ms
                    // later on the main looper.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        this@SplashActivity.cancelTimer()
                        this@SplashActivity.requestPermissions()
                    }, 3000)
                }
            })
        }
    }

    // Navigation
    private fun navigateNext() {
        if (navigated) return
        navigated = true
        // A first launch goes only to the welcome screen. Later launches go to the demo screen
        // when offline with isStatusChanged set, and otherwise to the TV or phone main screen.
        if (AppPref.getInstance(this).getValue("isFirst", true)) {
            openWelcome()
        } else {

            if (!AppUtils.isNetworkAvailable(this) && AppPref.getInstance(this)
                    .getValue("isStatusChanged", false)
            ) {
                startActivity(Intent(this@SplashActivity, DemoActivity::class.java))
                finish()
            } else if (AppUtils.isTelevision(this@SplashActivity)) {
                launchActivity(Intent(this@SplashActivity, MainTVActivity::class.java))
            } else {
                launchActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }
            if (AppPref.getInstance(this@SplashActivity)
                    .getValue("IS_FROM_PLAY_STORE", false)
            ) {
                // The ad, if loaded, is shown only for store installs, right after the next screen
                // is started.
                interstitialAd?.show(this)
            }
            launchedNext = true
            finish()
        }
    }

    private fun openWelcome() {
        startActivity(Intent(this@SplashActivity, WelcomeActivity::class.java))
        launchedNext = true
        finish()
    }

    // Splash delay
    private fun updateSplashDelay() {
        // Example: with ads not removed, a network available and a store install, the delay is
        // 15000 ms; removing ads, going offline or a non-store install each cuts it to 3000 ms.
        splashDelay =
            if (AppPref.getInstance(this@SplashActivity).getValue("REMOVE_ADS_KEY", false))
                3000 else 15000

        if (!AppUtils.isNetworkAvailable(this@SplashActivity)) {
            splashDelay = 3000
        }
        if (!AppPref.getInstance(this@SplashActivity)
                .getValue("IS_FROM_PLAY_STORE", false)
        ) {
            splashDelay = 3000
        }
    }

    // UI
    private fun showVersionText() {
        // The version label is the localized prefix followed by a fixed version string.
        findCachedView<TextView>(R.id.tvVersion)!!.text = getString(R.string.version) + "1.2.5"
    }

    private fun proceed() {
        navigateNext()
    }

    // Overrides
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Collects the granted entries. If all are granted it proceeds, an empty result does
        // nothing, and any denial shows the explanation dialog. Example: two permissions with one
        // denied give 1 of 2, so the dialog appears.
        if (requestCode == serviceRequestCode) {
            val granted = ArrayList<String>()
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i])
                }
            }
            if (granted.size == grantResults.size) {
                if (grantResults.isNotEmpty()) proceed()
            } else {
                val message = getString(R.string.contact_permission_msg)
                val subMessage = getString(R.string.allow_read_phone_state_permission_text_2)
                showPermissionDialog(requestCode, message, subMessage)
            }
        }
    }

    override fun onStop() {
        // Any stop before the next screen is launched, such as the app going to the background,
        // ends the process.
        if (!launchedNext) exitApp()
        super.onStop()
    }

    override fun onBackPressed() {
        if (!launchedNext) exitApp()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adsRefreshPending = false
        // Returning from app settings rechecks the permissions directly rather than relying on the
        // result code.
        if (requestCode == serviceRequestCode) {
            if (PermissionDialog.hasAllPermissions(this, PERMISSIONS)) {
                proceed()
            } else {
                val message = getString(R.string.contact_permission_msg)
                val subMessage = getString(R.string.allow_read_phone_state_permission_text_2)
                showPermissionDialog(requestCode, message, subMessage)
            }
        }
    }


    // Accessors
     fun setInterstitialAd(ad: InterstitialAd?) {
        interstitialAd = ad
    }

    fun setCountDownTimer(timer: CountDownTimer?) {
        countDownTimer = timer
    }

    fun getSplashDelay(): Int = splashDelay

    /**
     * Same caching lookup as elsewhere: a cached view of type T is reused, otherwise findViewById
     * is called and a non-null result is stored.
     */
    fun <T : View> findCachedView(id: Int): T? {
        return views[id] as? T ?: run {
            val view = findViewById<T>(id)
            if (view != null) views[id] = view
            view
        }
    }


    companion object {

        /**
         * Takes the activity as a parameter because the companion object has no instance. It
         * starts the transition, then sets the listener, whose completion callback starts the ad
         * and countdown phase.
         */
        private fun startSplashAnimation(splashActivity: SplashActivity) {
            splashActivity.findCachedView<MotionLayout>(R.id.motionLayout)!!.transitionToEnd()
            splashActivity.findCachedView<MotionLayout>(R.id.motionLayout)!!
                .setTransitionListener(object : MotionLayout.TransitionListener {
                    override fun onTransitionChange(
                        motionLayout: MotionLayout?,
                        startId: Int,
                        endId: Int,
                        progress: Float
                    ) {
                    }

                    override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

                    override fun onTransitionTrigger(
                        motionLayout: MotionLayout?,
                        triggerId: Int,
                        positive: Boolean,
                        progress: Float
                    ) {
                    }

                    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                        splashActivity.findCachedView<TextView>(R.id.tvVersion)
                        splashActivity.showVersionText()
                        splashActivity.loadInterstitialAd()
                        // The delay must be computed here, before getSplashDelay reads it for the
                        // countdown.
                        splashActivity.updateSplashDelay()
                        val delay: Int = splashActivity.getSplashDelay()
                        // Falls back to the permission flow once the splash delay runs out
                        splashActivity.setCountDownTimer(
                            object : CountDownTimer(delay.toLong(), 1000) {
                                // Ticks once a second with no action; only onFinish matters.
                                override fun onTick(millisUntilFinished: Long) {}

                                override fun onFinish() {
                                    splashActivity.requestPermissions()
                                }
                            }.start()
                        )
                    }


                })
        }
    }

}
