/*
 * Drives the TV home screen. onCreate checks storage access (all-files access on Android 11+, the
 * two storage runtime permissions below that) and Wi-Fi. init then creates the base folder, wires
 * up clicks, focus animations and ads, and gives the Receive tile focus. Tiles and toolbar icons
 * open other screens with a scale-up transition from the clicked view's bounds, and the media
 * tiles pass a position extra to FileSelectionTVActivity. Ad and purchase callbacks may redirect
 * to DemoActivity or offer the ad-free purchase, and back presses close the drawer or need a
 * second press to exit.
 */
package com.sm.tvfiletansfer.activities

import analytics.Analytics
import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.serverad.OnAdLoaded
import interfaces.ActivityCallback
import java.io.File
import app.ads.AppConfig
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.PermissionDialog

class MainTVActivity : AdsBaseActivity(), ActivityCallback, View.OnClickListener, OnAdLoaded {

    /**
     * Cache of views by id used by findViewCached; entries stay for the life of the activity
     * instance.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id and keeps it for later lookups
    private fun findViewCached(id: Int): View? {
        // A miss falls through to findViewById; a null result is not stored, so an id absent from
        // the layout is searched again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }


    /**
     * Set by the first back press and cleared 2000 ms later; while it is true, the next back press
     * exits.
     */
    private var backPressedOnce = false
    /**
     * True when the launching intent carried the "comeFromDemo" extra; adLoad reads it to skip
     * redirecting to DemoActivity.
     */
    private var comeFromDemo = false
    /**
     * Runtime permissions used only below Android 11, both for the check in hasStoragePermission
     * and for the request.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun getLayoutResId(): Int? {
        return R.layout.activity_main
    }

    /**
     * FileManagerActivity grows out of the File Manager tile: the scale-up starts at the tile's
     * own top-left corner (0, 0) and spans its full width and height.
     */
    private fun openFileManager() {
        val intent = Intent(this, FileManagerActivity::class.java)
        startActivity(
            intent,
            ActivityOptionsCompat.makeScaleUpAnimation(    //For file manager
                findViewCached(R.id.llFileManager) as LinearLayout,
                0,
                0,
                (findViewCached(R.id.llFileManager) as LinearLayout).width,
                (findViewCached(R.id.llFileManager) as LinearLayout).height
            ).toBundle()
        )
    }

    /**
     * position tells FileSelectionTVActivity which category to show; onClick passes 0 for video
     * (and for Send), 1 for image, 2 for music, 3 for APK and 4 for documents.
     */
    private fun openFileSelection(position: Int, view: View) {
        val intent = Intent(this, FileSelectionTVActivity::class.java)
        val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
        intent.putExtra("position", position)
        startActivity(intent, options.toBundle())
    }

    /**
     * Opened from the ivAppCenter icon, which is also the origin of the transition.
     */
    private fun openHistory() {
        val intent = Intent(this, HistoryTVActivity::class.java)
        val options = ActivityOptionsCompat.makeScaleUpAnimation(
            findViewCached(R.id.ivAppCenter) as AppCompatImageView, 0, 0,
            (findViewCached(R.id.ivAppCenter) as AppCompatImageView).width, (findViewCached(R.id.ivAppCenter) as AppCompatImageView).height)
        startActivity(intent, options.toBundle())
    }

    private fun openFileReceive() {
        val intent = Intent(this, FileReceiveScreenActivity::class.java)
        // Marks the receive screen as opened from this screen.
        intent.putExtra("isFromMain", true)
        startActivity(
            intent,
            ActivityOptionsCompat.makeScaleUpAnimation(
                findViewCached(R.id.llReceive) as LinearLayout, 0, 0,
                (findViewCached(R.id.llReceive) as LinearLayout).width,
                (findViewCached(R.id.llReceive) as LinearLayout).height
            ).toBundle()
        )
    }

    private fun openSettings() {
        startActivity(Intent(this, SettingTVActivity::class.java))
    }

    private fun openInfo() {
        val intent = Intent(this, InfoActivity::class.java)
        intent.putExtra("isFromMain", true)
        startActivity(intent,
            ActivityOptionsCompat.makeScaleUpAnimation(
                findViewCached(R.id.ivInfo) as AppCompatImageView, 0, 0,
                (findViewCached(R.id.ivInfo) as AppCompatImageView).width, (findViewCached(R.id.ivInfo) as AppCompatImageView).height
            ).toBundle()
        )
    }

    /**
     * The hard casts require the layout to contain llImage through llFileManager; ivInfo,
     * ivAppCenter, ivSettings and llAppLauncher are optional and are skipped when absent.
     */
    private fun setClickListeners() {
        findViewCached(R.id.ivInfo)?.setOnClickListener(this)
        findViewCached(R.id.ivAppCenter)?.setOnClickListener(this)
        findViewCached(R.id.ivSettings)?.setOnClickListener(this)

        (findViewCached(R.id.llImage) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.llVideo) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.llMusic) as LinearLayout).setOnClickListener(this)

        (findViewCached(R.id.llApk) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.llDocs) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.llSend) as LinearLayout).setOnClickListener(this)

        (findViewCached(R.id.llReceive) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.llFileManager) as LinearLayout).setOnClickListener(this)
        findViewCached(R.id.llAppLauncher)?.setOnClickListener(this)
    }

    private fun showAppCenterIcon() {
        findViewCached(R.id.ivAppCenter)?.visibility = View.VISIBLE
    }

    /**
     * Shows the ad-free purchase dialog when the stored "IS_PURCHASE_PENDING" flag is true; runs
     * from init and again from onComplete.
     */
    private fun checkPendingPurchase() {
        val isPurchasePending = AppPref.getInstance(this)
            .getValue("IS_PURCHASE_PENDING", false)
        if (isPurchasePending) {
            AppDialogs.showBuyAdFreeDialog(this)
        }
    }


    /**
     * The isSucces flag is not consulted. When the stored "isStatusChanged" flag is true and this
     * screen was not opened from the demo, the screen replaces itself with DemoActivity.
     */
    override fun adLoad(isSucces: Boolean) {
        if (!comeFromDemo && AppPref.getInstance(this).getValue(
                "isStatusChanged",
                false
            )
        ) {
            startActivity(
                Intent(this, DemoActivity::class.java)
            )
            finish()
        }
    }

    /**
     * Runs at the end of onCreate, after the permission prompts have only been shown, so setup
     * goes ahead whether or not access has been granted yet.
     */
    private fun init() {
        onAdsInitialized()
        Analytics.logDeviceInfo(
            "TV", Build.VERSION.SDK_INT.toString(),
            Build.MANUFACTURER + "==>" + Build.MODEL
        )
        val baseDir = AppConfig.baseDir

        val file = File(baseDir)
        // mkdirs also creates any missing parent folders; its result is not checked.
        if (!file.exists()) {
            file.mkdirs()
        }
        // Read before the ads are requested, because adLoad depends on it.
        comeFromDemo = intent.hasExtra("comeFromDemo")


        // Setup toolbar title
        setUpToolbar()

        // Set click listeners
        setClickListeners()

        // Load banner ads
        setUpAds()

        // Show history icon
        showAppCenterIcon()

        // Get device information
        AppUtils.getDeviceInfo()


        // Check for pending purchases
        checkPendingPurchase()

        // The Send and Receive tiles also scale their label and switch its font to bold on focus
        // and back to semibold on blur; the other tiles only scale.
        val llSend = findViewCached(R.id.llSend) as LinearLayout
        llSend.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                animateFocusIn(v)
                var typeface: Typeface? = ResourcesCompat.getFont(this, R.font.bold)
                animateFocusIn(findViewCached(R.id.txtSend) as AppCompatTextView?)
                (findViewCached(R.id.txtSend) as AppCompatTextView?)?.setTypeface(typeface)
            } else {
                animateFocusOut(v)
                var typeface: Typeface? = ResourcesCompat.getFont(this, R.font.semibold)
                animateFocusOut(findViewCached(R.id.txtSend) as AppCompatTextView?)
                (findViewCached(R.id.txtSend) as AppCompatTextView?)?.setTypeface(typeface)
            }

            // Asks the parent to lay out and redraw after the scale change.
            val parent = v.parent as ViewGroup?
            parent?.requestLayout()
            parent?.postInvalidate()
        }

        val llReceive = findViewCached(R.id.llReceive) as LinearLayout
        llReceive.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                animateFocusIn(v)
                var typeface: Typeface? = ResourcesCompat.getFont(this, R.font.bold)
                animateFocusIn(findViewCached(R.id.txtReceive) as AppCompatTextView?)
                (findViewCached(R.id.txtReceive) as AppCompatTextView?)?.setTypeface(typeface)
            } else {
                animateFocusOut(v)
                var typeface: Typeface? = ResourcesCompat.getFont(this, R.font.semibold)
                animateFocusOut(findViewCached(R.id.txtReceive) as AppCompatTextView?)
                (findViewCached(R.id.txtReceive) as AppCompatTextView?)?.setTypeface(typeface)

            }

            val parent = v.parent as ViewGroup?

            parent?.requestLayout()
            parent?.postInvalidate()
        }
        // Gives the Receive tile the initial D-pad focus, which also fires its focus-in animation.
        llReceive.requestFocus()


        // The remaining tiles share focusListener, which scales only the tile itself.
        val llImage = findViewCached(R.id.llImage) as LinearLayout
        llImage.setOnFocusChangeListener(focusListener)

        val llVideo = findViewCached(R.id.llVideo) as LinearLayout
        llVideo.setOnFocusChangeListener(focusListener)

        val llApk = findViewCached(R.id.llApk) as LinearLayout
        llApk.setOnFocusChangeListener(focusListener)

        val llDocs = findViewCached(R.id.llDocs) as LinearLayout
        llDocs.setOnFocusChangeListener(focusListener)

        val llMusic = findViewCached(R.id.llMusic) as LinearLayout
        llMusic.setOnFocusChangeListener(focusListener)


        val llFileManager = findViewCached(R.id.llFileManager) as LinearLayout
        llFileManager.setOnFocusChangeListener(focusListener)

        val llAppLauncher = findViewCached(R.id.llAppLauncher) as LinearLayout?
        llAppLauncher?.setOnFocusChangeListener(focusListener)


    }

    private fun setUpAds() {
        loadAds()
    }

    private fun loadAds() {
        loadServerAds(this)
    }


    /**
     * Scales the view from 100% to 105% on both axes around its pivot, which defaults to the
     * centre. For example, a 200-pixel-wide tile draws 210 pixels wide, 5 pixels past each side.
     * Each run starts from 1f rather than from the current scale.
     */
    private fun animateFocusIn(view: View?) {
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.05f)
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.05f)

        val animatorSet = AnimatorSet()
        animatorSet.play(scaleUpX).with(scaleUpY)
        animatorSet.start()
    }

    /**
     * Reverses animateFocusIn, going from 105% back to 100%.
     */
    private fun animateFocusOut(view: View?) {
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1f)
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.play(scaleDownX).with(scaleDownY)
        animatorSet.start()
    }
    /**
     * This property is initialised when the activity object is built, so it already exists when
     * init attaches it during onCreate.
     */
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            animateFocusIn(v)
        } else {
            animateFocusOut(v)
        }

        val parent = v.parent as ViewGroup?

        parent?.requestLayout()
        parent?.postInvalidate()
    }




    /**
     * On Android 11 and later only all-files access counts; below that, both entries of
     * storagePermissions must be granted.
     */
    private fun hasStoragePermission(): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // Android 11+ requires MANAGE_EXTERNAL_STORAGE
                Environment.isExternalStorageManager()
            }

            Build.VERSION.SDK_INT < Build.VERSION_CODES.R->PermissionDialog.hasAllPermissions(this, storagePermissions)


            else -> false
        }
    }

    /**
     * The two action-bar calls do nothing when supportActionBar is null.
     */
    private fun setUpToolbar() {
        (findViewCached(R.id.tvToolbarTitle) as TextView?)?.text = getString(R.string.app_name)
        findViewCached(R.id.ivSettings)?.visibility = View.VISIBLE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }


    /**
     * A drawer open at the start edge is closed and the press is consumed; otherwise exiting needs
     * two presses within 2000 ms.
     */
    override fun onBackPressed() {
        if ((findViewCached(R.id.navView) as DrawerLayout).isDrawerOpen(GravityCompat.START)) {
            (findViewCached(R.id.navView) as DrawerLayout).closeDrawer(GravityCompat.START)
            return
        } else {
            if (backPressedOnce) {
                super.onBackPressed()
                return
            }
            backPressedOnce = true
            showShortToast(resources.getString(R.string.exit_msg), true)
            // For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the
            // toast twice.
            Handler().postDelayed({ backPressedOnce = false }, 2000)
            return
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With access already granted, only Wi-Fi is checked; the no-Wi-Fi dialog is not shown
        // here while permission is still missing.
        if (hasStoragePermission()) {
            if (!AppUtils.isWifiConnected(this)) {
                AppDialogs.showNoWifiDialog(this)
            }
        } else {
            // Android 11+ explains first in a dialog, and only its positive action opens the
            // all-files settings; the negative action does nothing. Below 11 the runtime
            // permissions are requested directly, and the answer arrives in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PermissionDialog.showStoragePermissionDialog(
                    this,
                    { requestAllFilesAccess(permissionRequestCode) },
                    {  }
                )
            }else{
                PermissionDialog.requestPermissions(
                    this,
                    storagePermissions,
                    permissionRequestCode
                )            }
        }
        init()
    }

    /**
     * Tries the per-app all-files access screen first. If starting it throws, it falls back to the
     * app's details screen, and if that also throws, it shows a toast.
     */
    private fun requestAllFilesAccess(requestCode: Int) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivityForResult(intent, requestCode)
            } catch (ex: Exception) {
                showShortToast(
                    resources.getString(R.string.error_app_screen_not_found),
                    true
                )
            }
        }
    }




    /**
     * Focus returns to the Receive tile each time the screen resumes, before super.onResume runs.
     */
    override fun onResume() {
        (findViewCached(R.id.llReceive) as LinearLayout).requestFocus()
        super.onResume()
    }


    private fun openAppLauncher() {
        Analytics.logAppLauncherOpened("TV")
        val intent = Intent(this, AppLauncherActivity::class.java)
        startActivity(intent,
            ActivityOptionsCompat.makeScaleUpAnimation(
                findViewCached(R.id.llAppLauncher) as LinearLayout,
                0,
                0,
                (findViewCached(R.id.llAppLauncher) as LinearLayout).width,
                (findViewCached(R.id.llAppLauncher) as LinearLayout).height
            ).toBundle()
        )
    }



    /**
     * Send and Video both open the video selection, animated from the Video tile. Receive needs
     * Wi-Fi and otherwise shows the no-Wi-Fi dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAppCenter -> {
                openHistory()
            }
            R.id.ivInfo -> {
                openInfo()
            }
            R.id.ivSettings -> {
                openSettings()
            }
            R.id.llReceive -> {
                if (AppUtils.isWifiConnected(this)){
                    openFileReceive()
                }
                else {
                    AppDialogs.showNoWifiDialog(this)
                }

            }
            R.id.llSend, R.id.llVideo -> {
                openFileSelection(0, findViewCached(R.id.llVideo) as LinearLayout)
            }
            R.id.llMusic -> {
                openFileSelection(2, findViewCached(R.id.llMusic) as LinearLayout)
            }
            R.id.llImage -> {
                openFileSelection(1, findViewCached(R.id.llImage) as LinearLayout)
            }
            R.id.llApk -> {
                openFileSelection(3, findViewCached(R.id.llApk) as LinearLayout)
            }
            R.id.llDocs -> {
                openFileSelection(4, findViewCached(R.id.llDocs) as LinearLayout)
            }
            R.id.llFileManager -> {
                openFileManager()
            }
            R.id.llAppLauncher -> {
                openAppLauncher()
            }
        }
    }

    /**
     * ActivityCallback completion; re-checks the pending-purchase flag.
     */
    override fun onComplete() {
        checkPendingPurchase()
    }

    /**
     * Hands this activity to the base class as its ActivityCallback.
     */
    override fun getAdListener(): ActivityCallback {
        return this
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denial shows the rationale: with both permissions asked and one granted, 1 != 2
        // triggers it. An empty grantResults array gives 0 == 0 and shows nothing.
        if (requestCode == permissionRequestCode) {
            val permissionsGranted = ArrayList<String>()

            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted.add(permissions[i])
                }

            }
            if (permissionsGranted.size != grantResults.size) {
                val message = getString(R.string.storage_permission_need_to_get_your_files_and_display_list_so_you_can_send_file_from_this_app)
                showPermissionRationale(requestCode, message)
            }
        }
    }

    /**
     * Dismisses any open PermissionDialog first so dialogs do not stack. On confirm, it sends the
     * user to the app settings when shouldShowRationale is false; otherwise it requests the
     * permissions again.
     */
    private fun showPermissionRationale(requestCode: Int, message: String) {
        PermissionDialog.dismissIfShowing()
        PermissionDialog.showPermissionDialog(
            this,
            "",
            message,
            {
                if (!PermissionDialog.shouldShowRationale(this, storagePermissions)) {
                    AppUtils.openAppSettings(this, requestCode)
                } else {
                    PermissionDialog.requestPermissions(this, storagePermissions, requestCode)
                }
            },
            { }
        )
    }
}
