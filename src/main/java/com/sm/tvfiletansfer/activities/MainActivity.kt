/*
 * Home screen of the phone build: on creation it asks for storage access in the way the platform
 * level needs, creates the app's base folder, wires every tile to onClick and starts the server-ad
 * load, whose adLoad callback may hand over to DemoActivity. Each media tile opens
 * FileSelectionActivity on one tab through the position extra, and the other tiles open their own
 * screens. Back is shared between the drawer and a two-press exit guarded by backPressedOnce.
 */
package com.sm.tvfiletansfer.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.ads.AppConfig
import app.ads.AppDialogs
import app.ads.AppUtils
import app.ads.PermissionDialog
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.serverad.OnAdLoaded
import interfaces.ActivityCallback
import java.io.File

/**
 * Home screen of the phone app: the tiles of MainTVActivity, opening the phone screens.
 */
class MainActivity : AdsBaseActivity(), ActivityCallback, View.OnClickListener, OnAdLoaded {

    /**
     * Set by the first back press and cleared 2000 ms later by a posted runnable; while it is
     * true, the next press exits.
     */
    private var backPressedOnce = false
    /**
     * True when the launching intent carries a comeFromDemo extra; only its presence is checked,
     * never its value.
     */
    private var comeFromDemo = false
    /**
     * Runtime permissions requested only below Android 11; from Android 11 the all-files access
     * check takes their place.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun getAdListener(): ActivityCallback = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Android 11 the legacy storage permissions no longer give broad file access, so the
        // user is sent to this app's all-files settings page; the dialog's second action does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                PermissionDialog.showStoragePermissionDialog(this, {
                    startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", packageName, null)))
                }, { })
            }
        } else if (!PermissionDialog.hasAllPermissions(this, storagePermissions)) {
            PermissionDialog.requestPermissions(this, storagePermissions, permissionRequestCode)
        }
        // Runs whether or not access has been granted yet; mkdirs does nothing when the folder
        // exists, and its boolean result is not read.
        File(AppConfig.baseDir).mkdirs()
        comeFromDemo = intent.hasExtra("comeFromDemo")
        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.app_name)
        for (id in intArrayOf(
            R.id.llReceive, R.id.llSend, R.id.llVideo, R.id.llImage, R.id.llMusic, R.id.llApk, R.id.llDocs,
            R.id.llFileManager, R.id.llAppLauncher, R.id.ivAppCenter, R.id.ivInfo, R.id.ivSettings
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
        loadServerAds(this)
        // Called directly so a pending purchase dialog shows on every creation, and not only when
        // the ad flow reports completion.
        onComplete()
    }

    /** As on the TV: a saved status flag switches to DemoActivity unless the user came from it. */
    override fun adLoad(isSucces: Boolean) {
        // Skipped when this screen was opened from DemoActivity, so the two screens do not keep
        // reopening each other; isSucces is not consulted.
        if (!comeFromDemo && AppPref.getInstance(this).getValue("isStatusChanged", false)) {
            startActivity(Intent(this, DemoActivity::class.java))
            finish()
        }
    }

    override fun onComplete() {
        if (AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            AppDialogs.showBuyAdFreeDialog(this)
        }
    }

    /**
     * position picks the FileSelectionActivity tab: 0 video, 1 image, 2 music, 3 apk, 4 documents,
     * as the tile mapping below uses them.
     */
    private fun openFileSelection(position: Int) {
        startActivity(Intent(this, FileSelectionActivity::class.java).putExtra("position", position))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Receiving needs Wi-Fi; without it only the no-Wi-Fi dialog opens.
            R.id.llReceive -> if (AppUtils.isWifiConnected(this)) {
                startActivity(Intent(this, FileReceiveScreenActivity::class.java).putExtra("isFromMain", true))
            } else {
                AppDialogs.showNoWifiDialog(this)
            }
            // Send has no tab of its own and opens the same tab as Video, position 0.
            R.id.llSend, R.id.llVideo -> openFileSelection(0)
            R.id.llImage -> openFileSelection(1)
            R.id.llMusic -> openFileSelection(2)
            R.id.llApk -> openFileSelection(3)
            R.id.llDocs -> openFileSelection(4)
            R.id.llFileManager -> startActivity(Intent(this, FileManagerActivity::class.java))
            R.id.llAppLauncher -> startActivity(Intent(this, AppLauncherActivity::class.java))
            R.id.ivAppCenter -> startActivity(Intent(this, HistoryActivity::class.java))
            R.id.ivInfo -> startActivity(Intent(this, InfoActivity::class.java).putExtra("isFromMain", true))
            R.id.ivSettings -> startActivity(Intent(this, SettingActivity::class.java))
        }
    }

    /** As on the TV: an open drawer closes first, then two presses within 2 s exit. */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.navView)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (backPressedOnce) {
            super.onBackPressed()
        } else {
            backPressedOnce = true
            showShortToast(getString(R.string.exit_msg), true)
            // Handler() binds to this thread's looper, the main one here, so the reset runs on the
            // UI thread after two seconds.
            Handler().postDelayed({ backPressedOnce = false }, 2000)
        }
    }
}
