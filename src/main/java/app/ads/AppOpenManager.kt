/*
 * Holds one app-open ad and shows it over whichever activity is in the foreground. On construction
 * the instance registers itself for activity lifecycle callbacks, and the activity most recently
 * started or resumed becomes the target for show. loadAd and showAdIfAvailable act only when all
 * three flags passed in are true. The ad sits in a companion field and counts as available only
 * within timeoutHours of its load. A successful show clears it on dismiss and starts the next
 * load, while a missing or stale ad triggers a load instead of a show.
 */
package app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.sm.tvfiletansfer.application.BaseApplication
import java.util.Date

/**
 * The constructor registers lifecycle callbacks itself, so going through getInstance keeps the
 * registration to one.
 */
class AppOpenManager(private val myApplication: BaseApplication) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Epoch milliseconds of the last successful load; 0 until the first one.
     */
    private var loadTime: Long = 0
    private var currentActivity: Activity? = null
    /**
     * Four hours, that is 14,400,000 ms, in wasLoadedWithinHours.
     */
    private var timeoutHours: Long = 4


    init {
        myApplication.registerActivityLifecycleCallbacks(this)
    }

    companion object {
        /**
         * Kept in the companion, so the ad and the showing state are shared across instances.
         */
        private var appOpenAd: AppOpenAd? = null
        private var isShowingAd = false

        @SuppressLint("StaticFieldLeak")
        private var instance: AppOpenManager? = null

        /**
         * Creates the instance on first call; later calls return it and ignore their argument.
         */
        @JvmStatic
        fun getInstance(baseApplication: BaseApplication): AppOpenManager? {
            if (instance == null) {
                instance = AppOpenManager(baseApplication)
            }
            return instance
        }
    }


    /**
     * Example: an ad loaded 3 h 59 m ago gives 14,340,000 < 14,400,000, true; one loaded exactly 4
     * h ago gives false.
     */
    private fun wasLoadedWithinHours(hours: Long): Boolean {
        // Check if the load time is within the specified number of hours.
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour = 3600000L
        return dateDifference < hours * numMilliSecondsPerHour
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadedWithinHours(timeoutHours)
    }

    fun loadAd(
        isFromPlayStore: Boolean, isAdsNotRemoved: Boolean, isAppOpenAds: Boolean
    ) {
        if (isFromPlayStore && isAdsNotRemoved && isAppOpenAds) {
            if (isAdAvailable()) {
                return
            }

            // There is no failure override, so a failed load changes nothing and the next call
            // tries again.
            val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    super.onAdLoaded(ad)
                    appOpenAd = ad
                    loadTime = Date().time
                }
            }
            val request: AdRequest = AdRequest.Builder().build()
            // Loads with the application rather than an activity.
            AppOpenAd.load(
                myApplication, "YOUR_APP_OPEN_AD_UNIT_ID", request, loadCallback
            )
        }
    }


    fun showAdIfAvailable(
        isFromPlayStore: Boolean, isAdsNotRemoved: Boolean, isAppOpenAds: Boolean
    ) {
        if (isFromPlayStore && isAdsNotRemoved && isAppOpenAds) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            if (!isShowingAd && isAdAvailable()) {
                val fullScreenContentCallback: FullScreenContentCallback =
                    object : FullScreenContentCallback() {

                        override fun onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null
                            isShowingAd = false
                            loadAd(isFromPlayStore, isAdsNotRemoved, isAppOpenAds)
                        }

                        // If showing fails, the ad is kept and isShowingAd stays false, so a later
                        // call can try again.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

                        override fun onAdShowedFullScreenContent() {
                            isShowingAd = true
                        }
                    }
                // With no current activity nothing is shown, but the ad stays cached.
                currentActivity?.let { appOpenAd?.show(it) }
                appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
            } else {
                // A missing or expired ad is only requested here; this call shows nothing.
                loadAd(isFromPlayStore, isAdsNotRemoved, isAppOpenAds)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Started and resumed both update the target, so show always uses the latest foreground
        // activity.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // An earlier screen may be destroyed after the next one has started; that one stays current.
        if (currentActivity === activity) currentActivity = null
    }
}
