/*
 * Chooses which ad, if any, fills a host view group or appears full screen, driven by flags read
 * from AppPref. The banner loaders put a demo banner in the container when "isStatusChanged" is
 * set, built from JSON that AppDataFiles reads and Gson parses into AdDataResponse. Otherwise they
 * place a Google Mobile Ads AdView, but only when "IS_FROM_PLAY_STORE" is set and "REMOVE_ADS_KEY"
 * is not. The interstitial lives in one shared field: loadInterstitialAd fills it,
 * setFullScreenCallback attaches its callback, and showInterstitialAd displays it, after which the
 * field is cleared and a new load starts.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.common.module.model.AdDataResponse
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.sm.tvfiletansfer.R

object AdManager {

/**
 * Single cached interstitial shared by every caller; null means none has loaded yet, or the last
 * one has already been shown.
 */
private var interstitialAd: InterstitialAd? = null
@JvmField
var adsEnabled: Boolean = false

/**
 * The demo banner takes priority over a real ad; when neither "isStatusChanged" nor
 * "IS_FROM_PLAY_STORE" is set, the container is left exactly as it was.
 */
@JvmStatic
fun loadBannerAd(context: Context, d: ViewGroup?): Unit = with(context) {

    if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_demo_banner, d, false)
        d?.removeAllViews()
        d?.addView(view)
        this.bindDemoBanner(view)
        d?.visibility = View.VISIBLE
    } else if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            if (d != null) {
                val adView = AdView(this)
                // The adaptive size follows the full screen width, so the banner spans the
                // container edge to edge.
                adView.setAdSize(getAdaptiveBannerSize(this))
                adView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                d.removeAllViews()
                d.addView(adView)
                d.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // The flag is read again when the load completes, so a change made while
                        // the request was in flight still hides the container.
                        if (!AppPref.getInstance(context)
                                .getValue("REMOVE_ADS_KEY", false)
                        ) {
                            d.visibility = View.VISIBLE
                            super.onAdLoaded()
                        } else {
                            d.visibility = View.GONE
                        }
                    }

                    // The AdView is removed but the container keeps the visibility set above, so
                    // it stays visible and empty.
                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        super.onAdFailedToLoad(p0)
                        d.removeAllViews()
                    }
                }
            }

        } else {
            // INVISIBLE keeps the container's layout space, unlike the GONE used by
            // loadMediumBannerAd.
            d?.visibility = View.INVISIBLE
        }
    }


}

@JvmStatic
fun showInterstitialAd(activity: Activity): Unit = with(activity) {
    // With no cached ad the safe call does nothing, so calling this before a load has finished is
    // harmless.
    if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
        && !AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)
    ) {
        interstitialAd?.show(this)
    }
}

/**
 * Same flag logic as loadBannerAd, but with a fixed medium rectangle, and the real-ad path only
 * sets visibility once the ad has loaded.
 */
@JvmStatic
fun loadMediumBannerAd(context: Context, d: RelativeLayout?): Unit = with(context) {
    if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_demo_banner, d, false)
        d?.removeAllViews()
        d?.addView(view)
        this.bindDemoBanner(view)
        d?.visibility = View.VISIBLE
    } else if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            if (d != null) {
                val adView = AdView(this)

                adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView.adUnitId = "YOUR_MEDIUM_BANNER_AD_UNIT_ID"
                d.removeAllViews()
                d.addView(adView)
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        if (!AppPref.getInstance(context)
                                .getValue("REMOVE_ADS_KEY", false)
                        ) {
                            d.visibility = View.VISIBLE
                            super.onAdLoaded()
                        } else {
                            d.visibility = View.GONE
                        }
                    }

                }
            }
        } else {
            // GONE releases the container's layout space when ads are removed.
            d?.visibility = View.GONE
        }
    }
}

/**
 * Example: a 1080 px wide screen at density 2.625 gives 411.43, truncated to 411 dp.
 */
private fun getAdaptiveBannerSize(context: Context): AdSize {
    val displayMetrics = context.resources.displayMetrics

    // Banner width in dp, taken from the full screen width
    val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()


    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
}

@JvmStatic
fun loadInterstitialAd(context: Context): Unit = with(context) {
    if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
        && !AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)
    ) {
        // Once an ad is cached, further calls do nothing until showing it clears the field.
        if (interstitialAd != null) return

        val adRequest = AdRequest.Builder()
            .build()

        InterstitialAd.load(
            this,
            "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Leaving the field null lets the next call request again.
                    interstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // The callback is attached as soon as the ad arrives, so it is in place before
                    // any show.
                    context.setFullScreenCallback()
                }
            })

    }
}

/**
 * A null or empty url is ignored; any exception from startActivity, such as no app handling the
 * Intent, is swallowed.
 */
private fun openUrl(context: Context, url: String?) {
    if (!TextUtils.isEmpty(url)) {
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            context.startActivity(i)
        } catch (e: Exception) {
        }
    }
}

/**
 * Once the ad shows, the field is cleared and a fresh load starts with this context, so the next
 * showInterstitialAd uses a new ad.
 */
fun Context.setFullScreenCallback() {
    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            AppConfig.isReady = false
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            AppConfig.isReady = false
        }

        override fun onAdShowedFullScreenContent() {
            AppConfig.isReady = true
            interstitialAd = null
            loadInterstitialAd(this@setFullScreenCallback)
        }
    }
}

/**
 * Reads the stored ad JSON on each call and fills the logo through Glide, then the description and
 * the button labels from its changeStatus.
 */
private fun Context.bindDemoBanner(view: View) {
    val rlMain: RelativeLayout = view.findViewById(R.id.rlMain)
    val ivLogo: ImageView = view.findViewById(R.id.ivLogo)
    val tvDescription: AppCompatTextView = view.findViewById(R.id.tvDescription)
    val tvName: AppCompatTextView = view.findViewById(R.id.tvName)
    val tvNavigate: AppCompatTextView = view.findViewById(R.id.tvNavigate)
    val adsData = AppDataFiles.readAppDataFile(this)
    val adDataResponse = Gson().fromJson(adsData, AdDataResponse::class.java)
    val changeStatus = adDataResponse.changeStatus
    try {
        Glide.with(this)
            .load(changeStatus?.appLogo)
            .into(ivLogo)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }

    tvDescription.text = changeStatus?.description

    // Button text of the form "name##action" fills both labels
    val isCombined =
        changeStatus?.buttonText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }
            ?.toTypedArray()?.size == 2

    // Trailing empty pieces are dropped first, so "Get##Open##" still counts as two; "Get" alone
    // or "A##B##C" goes to the else branch, putting the whole text in tvNavigate and leaving
    // tvName untouched.
    if (isCombined) {
        val list =
            changeStatus?.buttonText?.split("##".toRegex())?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
        if (list != null) {
            tvName.text = list[0]
            tvNavigate.text = list[1]
        }
    } else {
        tvNavigate.text = changeStatus?.buttonText
    }

    // The click target is the whole banner root, not only the button label.
    rlMain.setOnClickListener { v -> this.onDemoBannerClick(adDataResponse, v) }

}

private fun Context.onDemoBannerClick(adDataResponse: AdDataResponse, view: View) {
    val changeStatus = adDataResponse.changeStatus
    // Nothing opens when changeStatus or its playStoreUrl is null.
    changeStatus?.playStoreUrl?.let { openUrl(this, it) }
}
}
