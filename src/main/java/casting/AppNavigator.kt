/*
 * Holds one shared instance, reached through instance(), that ties cast session events to
 * interstitial ads through AdManager. On connect it shows the ad using the current activity, and
 * on disconnect it loads the next one using the application instance.
 */
package casting

import android.app.Activity
import app.ads.AdManager
import com.sm.tvfiletansfer.application.BaseApplication

/**
 * What the screens do when a cast session starts or ends: show the loaded interstitial on
 * connect, and load the next one on disconnect.
 */
class AppNavigator private constructor() {

    fun onCastConnected(activity: Activity) {
        AdManager.showInterstitialAd(activity)
    }

    fun onCastDisconnected() {
        AdManager.loadInterstitialAd(BaseApplication.getInstance())
    }

    companion object {
        private val navigator = AppNavigator()

        @JvmStatic
        fun instance(): AppNavigator = navigator
    }
}
