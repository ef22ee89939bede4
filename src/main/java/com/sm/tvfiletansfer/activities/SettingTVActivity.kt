/*
 * Shows and edits the TV-side transfer settings: it loads the device name and three on/off
 * preferences from AppPref into the views, then keeps AppPref in step as the user changes them.
 * init runs from onCreate. It fills the views first and only then attaches the checkbox listeners,
 * so the initial state is not written back to the preferences. A row click toggles its checkbox,
 * and that checkbox's listener saves the value; renaming stores the name under "model" and
 * restarts FileTransferService. Views are looked up through findCachedView, which keeps them in
 * the views map by id.
 */
package com.sm.tvfiletansfer.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.common.module.activity.PrivacyPolicyActivity
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.services.FileTransferService
import interfaces.ActivityCallback
import app.ads.AppDialogs
import app.ads.AppUtils

class SettingTVActivity : AdsBaseActivity(), ActivityCallback, View.OnClickListener {
    override fun getAdListener(): ActivityCallback? = this

    override fun getLayoutResId(): Int? = R.layout.activity_settings
    private lateinit var appPref: AppPref
    private var overwriteEnabled = false
    private var receiveTransfer = false
    private var notificationSound = false
    private var deviceModel: String? = null

    /**
     * Cache of views keyed by resource id, filled lazily by findCachedView; an id whose lookup
     * returns null is never stored, so it is looked up again on each call.
     */
    val views: MutableMap<Int, View> = mutableMapOf()


    override fun onComplete() {

    }

    /**
     * Defaults apply when nothing is stored: the name falls back to Build.MODEL, notification
     * sound to true, and overwrite and receive transfer to false. Listeners are attached last, so
     * setting isChecked here does not trigger a save.
     */
    private fun init() {
        appPref = AppPref.getInstance(this)
        deviceModel = appPref.getValue("model", Build.MODEL)
        findCachedView<AppCompatTextView>(R.id.tvDeviceName)!!.text = deviceModel
        notificationSound = appPref.getValue("isNotificationSound", true)
        overwriteEnabled = appPref.getValue("isOverwrite", false)
        receiveTransfer = appPref.getValue("isReceiveTransfer", false)

        val receiveCheckbox = findCachedView<AppCompatCheckBox>(R.id.cbReceiveTransfer)!!
        receiveCheckbox.isChecked = receiveTransfer

        findCachedView<AppCompatCheckBox>(R.id.cbOverwrite)!!.isChecked = overwriteEnabled
        findCachedView<AppCompatCheckBox>(R.id.cbNotificationSound)!!.isChecked = notificationSound

        setupCheckListeners()
        setClickListeners()
    }

    /**
     * Each checkbox writes its own key to AppPref on every change, whether that change comes from
     * a direct tap, a row click or code; the Boolean fields are not updated here.
     */
    private fun setupCheckListeners() {
        findCachedView<AppCompatCheckBox>(R.id.cbNotificationSound)!!.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isNotificationSound", isChecked)
        }
        findCachedView<AppCompatCheckBox>(R.id.cbOverwrite)!!.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isOverwrite", isChecked)
        }
        findCachedView<AppCompatCheckBox>(R.id.cbReceiveTransfer)!!.setOnCheckedChangeListener { _, isChecked ->
            appPref.setValue("isReceiveTransfer", isChecked)
        }
    }

    private fun setClickListeners() {
        // Back, rate, privacy and licence views use safe calls, so a layout without them is simply
        // skipped; the device-name row and the toggle rows must exist or the !! throws.
        findCachedView<AppCompatImageView>(R.id.ivBack)?.setOnClickListener(this)
        findCachedView<LinearLayout>(R.id.llDeviceName)!!.setOnClickListener(this)
        findCachedView<RelativeLayout>(R.id.rlNotificationSound)!!.setOnClickListener(this)
        findCachedView<RelativeLayout>(R.id.rlReceiveTransfer)!!.setOnClickListener(this)
        findCachedView<RelativeLayout>(R.id.rlOverWrite)!!.setOnClickListener(this)
        findCachedView<AppCompatTextView>(R.id.tvRateApp)?.setOnClickListener(this)
        findCachedView<AppCompatTextView>(R.id.tvPrivacyPolicy)?.setOnClickListener(this)
        findCachedView<AppCompatTextView>(R.id.tvLicenceCredits)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> onBackPressed()
            // The dialog is seeded with the current name and passes the entered name to
            // applyDeviceName.
            R.id.llDeviceName -> AppDialogs.showRenameDialog(this, deviceModel) { newName -> applyDeviceName(newName) }
            // Row clicks only flip the checkbox; the checkbox's change listener then saves the new
            // value.
            R.id.rlReceiveTransfer -> findCachedView<AppCompatCheckBox>(R.id.cbReceiveTransfer)!!.isChecked =
                !findCachedView<AppCompatCheckBox>(R.id.cbReceiveTransfer)!!.isChecked

            R.id.rlNotificationSound -> findCachedView<AppCompatCheckBox>(R.id.cbNotificationSound)!!.isChecked =
                !findCachedView<AppCompatCheckBox>(R.id.cbNotificationSound)!!.isChecked

            R.id.rlOverWrite -> findCachedView<AppCompatCheckBox>(R.id.cbOverwrite)!!.isChecked =
                !findCachedView<AppCompatCheckBox>(R.id.cbOverwrite)!!.isChecked

            R.id.tvRateApp -> AppDialogs.showRateAppDialog(this, ::onRateApp)
            R.id.tvLicenceCredits -> openLicense()
            R.id.tvPrivacyPolicy -> openPrivacyPolicy()
        }
    }

    /**
     * Updates the label, the deviceModel field and the stored "model" value, in that order, then
     * restarts the transfer service.
     */
    private fun applyDeviceName(name: String?) {
        findCachedView<AppCompatTextView>(R.id.tvDeviceName)!!.text = name
        deviceModel = name
        appPref.setValue("model", name)
        restartTransferService()
    }

    private fun onRateApp(view: View?) {
        AppUtils.openPlayStore(this)
    }

    private fun openLicense() {
        launchActivity(Intent(this, LicenseDetailActivity::class.java))
    }

    private fun openPrivacyPolicy() {
        // The privacy policy page opens only when a network is available; otherwise an
        // internet-connection dialog is shown.
        if (AppUtils.isNetworkAvailable(this)) {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            intent.putExtra("url", "http://privacy.example:8081/consent/policy/info")
            startActivity(intent)
        } else {
            AppDialogs.showInternetConnectionDialog(this)
        }
    }

    /**
     * Stops any running instance first, then starts the service again with the same intent.
     */
    private fun restartTransferService() {
        val serviceIntent = Intent(this, FileTransferService::class.java)
        stopService(serviceIntent)
        startService(serviceIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

     /**
      * Returns the cached view when one of type T is stored; otherwise it calls findViewById and
      * caches a non-null result. A cached view of another type fails the as? cast, so it is looked
      * up again and replaced.
      */
     fun <T : View> findCachedView(id: Int): T? {
        return views[id] as? T ?: run {
            val view = findViewById<T>(id)
            if (view != null) views[id] = view
            view
        }
    }
}
