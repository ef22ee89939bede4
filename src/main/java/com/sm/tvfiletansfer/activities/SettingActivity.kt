/*
 * Lets the user view and change the device name and three switches, all persisted through AppPref.
 * init reads the stored values into the checkboxes before attaching listeners, and from then on
 * each checkbox change writes its own key. Tapping a row only flips its checkbox, which persists
 * the change through that checkbox's listener. An interstitial is requested in onCreate and shown
 * when leaving through onBackPressed, which the toolbar back icon also calls.
 */
package com.sm.tvfiletansfer.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import interfaces.ActivityCallback
import app.ads.AdManager
import app.ads.AppDialogs

/**
 * Settings screen backed by AppPref. The keys "model", "isNotificationSound", "isOverwrite" and
 * "isReceiveTransfer" are read on open and written on change.
 */
@SuppressLint("Registered")
class SettingActivity : AdsBaseActivity(), ActivityCallback, View.OnClickListener {
    private lateinit var appPref: AppPref
    /**
     * These hold the values read in init; the checkbox listeners write AppPref directly and do not
     * update these three fields.
     */
    private var overwrite = false
    private var receiveTransfer = false
    private var notificationSound = false
    /**
     * Holds the stored "model", falling back to Build.MODEL; the rename dialog updates this field,
     * the label and the pref together.
     */
    private var deviceModel: String? = null

    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id and keeps it for later lookups
    private fun findViewCached(id: Int): View? {
        // Ids that are not found are not cached and are searched again on each call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun getLayoutResId(): Int? {
        return R.layout.activity_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested when the screen opens; onBackPressed shows it.
        AdManager.loadInterstitialAd(this)
        init()
    }

    private fun init() {
        (findViewCached(R.id.ivEnd) as AppCompatImageView).visibility = View.VISIBLE
        (findViewCached(R.id.ivEnd) as AppCompatImageView).setImageResource(R.drawable.ic_back)
        (findViewCached(R.id.tvToolbarTitle) as AppCompatTextView).text = getString(R.string.settings)
        appPref = AppPref.getInstance(this)
        deviceModel = appPref.getValue("model", Build.MODEL)
        AdManager.loadMediumBannerAd(this, findViewCached(R.id.adsLayout) as RelativeLayout)

        (findViewCached(R.id.tvModel) as AppCompatTextView).text = deviceModel
        // Defaults until a value is stored: notification sound on, overwrite and receive-transfer
        // off.
        notificationSound = appPref.getValue("isNotificationSound", true)
        overwrite = appPref.getValue("isOverwrite", false)
        receiveTransfer = appPref.getValue("isReceiveTransfer", false)

        (findViewCached(R.id.cbReceiveTransfer) as AppCompatCheckBox).isChecked = receiveTransfer
        (findViewCached(R.id.cbOverWrite) as AppCompatCheckBox).isChecked = overwrite
        (findViewCached(R.id.cbNotificationSound) as AppCompatCheckBox).isChecked = notificationSound

        // Listeners attach after the boxes are set, so restoring the stored state does not write
        // it back.
        setCheckListeners()
        setClickListeners()
    }


    private fun setCheckListeners() {
        (findViewCached(R.id.cbNotificationSound) as AppCompatCheckBox).setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isNotificationSound", isChecked)
        }
        (findViewCached(R.id.cbOverWrite) as AppCompatCheckBox).setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isOverwrite", isChecked)
        }
        (findViewCached(R.id.cbReceiveTransfer) as AppCompatCheckBox).setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isReceiveTransfer", isChecked)
        }
    }


    private fun setClickListeners() {
        (findViewCached(R.id.ivEnd) as AppCompatImageView).setOnClickListener(this@SettingActivity)
        (findViewCached(R.id.llDeviceName) as LinearLayout).setOnClickListener(this@SettingActivity)
        (findViewCached(R.id.rlReceiveTransfer) as RelativeLayout).setOnClickListener(this@SettingActivity)
        (findViewCached(R.id.rlNotificationSound) as RelativeLayout).setOnClickListener(this@SettingActivity)
        (findViewCached(R.id.rlOverWrite) as RelativeLayout).setOnClickListener(this@SettingActivity)
    }

    /**
     * Reloads the medium banner into adsLayout.
     */
    override fun onComplete() {
        AdManager.loadMediumBannerAd(this, findViewCached(R.id.adsLayout) as RelativeLayout)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivEnd -> onBackPressed()
            R.id.llDeviceName -> {
                AppDialogs.showRenameDialog(this, deviceModel) { newName ->
                    (findViewCached(R.id.tvModel) as AppCompatTextView).text = newName
                    deviceModel = newName
                    appPref.setValue("model", newName)
                }
            }
            // Flipping isChecked fires the listener from setCheckListeners, which saves the new
            // value; the same holds for the two rows below.
            R.id.rlNotificationSound -> {
                (findViewCached(R.id.cbNotificationSound) as AppCompatCheckBox).isChecked = !(findViewCached(R.id.cbNotificationSound) as AppCompatCheckBox).isChecked
            }
            R.id.rlOverWrite -> {
                (findViewCached(R.id.cbOverWrite) as AppCompatCheckBox).isChecked = !(findViewCached(R.id.cbOverWrite) as AppCompatCheckBox).isChecked
            }
            R.id.rlReceiveTransfer -> {
                (findViewCached(R.id.cbReceiveTransfer) as AppCompatCheckBox).isChecked = !(findViewCached(R.id.cbReceiveTransfer) as AppCompatCheckBox).isChecked
            }
        }
    }

    override fun getAdListener(): ActivityCallback {
        return this
    }

    /**
     * super runs first, then the interstitial is shown.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AdManager.showInterstitialAd(this)
    }
}
