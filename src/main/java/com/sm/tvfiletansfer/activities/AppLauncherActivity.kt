/*
 * Lists the launchable apps installed on the device, loading them off the main thread and letting
 * the user search, open or, on a TV, uninstall them. LoadAppsTask gathers launcher and leanback
 * entries into allApps. setupAppList then copies them into displayItems and builds the adapter,
 * and search text goes to the adapter's filter. On a TV a tap opens a dialog offering uninstall or
 * launch, while other devices launch the app directly. A confirmed uninstall comes back through
 * onActivityResult, which removes the row recorded in pendingPosition. Ads and the search box are
 * used only when the device is not a TV.
 */
package com.sm.tvfiletansfer.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import adapter.AppListAdapter
import app.ads.AdManager
import app.ads.AppDialogs
import app.ads.AppUtils
import com.common.module.view.CustomRecyclerView
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.datalayers.model.AppModel
import interfaces.ActivityCallback
import java.util.Collections

class AppLauncherActivity : AdsBaseActivity(), ActivityCallback,
    androidx.appcompat.widget.SearchView.OnQueryTextListener,
    View.OnClickListener {
    /**
     * Written only by the background task and sorted by app name at its end; the UI reads it only
     * after onPostExecute.
     */
    private var allApps: MutableList<Any> = ArrayList<Any>()
    /**
     * The list handed to the adapter; it is filled once from allApps and passed again by
     * onComplete.
     */
    private val displayItems: MutableList<Any> = ArrayList<Any>()
    private var appAdapter: AppListAdapter? = null
    private var searchActive = false
    private var isTv = false
    override fun getLayoutResId(): Int? = R.layout.activity_app_launcher

    /**
     * Kept so onDestroy can cancel the load and the scan loop can notice the cancellation.
     */
    private var appLoader: AsyncTask<*, *, *>? = null
    private var shouldRefresh = true
    override fun onQueryTextChange(query: String?): Boolean {
        if (appAdapter != null) {
            // The adapter's Filter does the filtering, and its displayedList then decides the
            // empty-view text.
            appAdapter!!.filter.filter(query)
        }
        searchActive = true
        if (appAdapter != null && appAdapter!!.displayedList.isEmpty()) {
            findViewById<CustomRecyclerView?>(R.id.rvApps)!!
                .setEmptyData(getString(R.string.no_app), false)
        }
        // True marks the text change as handled.
        return true

    }

    override fun onQueryTextSubmit(s: String?): Boolean {
        // False leaves submit to the SearchView's default handling, since filtering already
        // happens on each text change.
        return false
    }


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Decides ad loading, search visibility and what a tap on an app does.
        isTv = AppUtils.isTelevision(this)
        if (!isTv) {
            AdManager.loadBannerAd(this, findViewById<RelativeLayout>(R.id.rlAds))
            AdManager.loadInterstitialAd(this)
        }
        init()
    }

    fun init() {
        findViewById<AppCompatTextView?>(R.id.tvHeaderTitle)!!.setText(R.string.app_launcher)
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!
            .setEmptyView(findViewById<View>(R.id.llEmptyViewMain))
        // The empty view shows a wait message while loading; setupAppList replaces it with the
        // no-apps text.
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!
            .setEmptyData(getString(R.string.please_wait), true)
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        appLoader = LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val searchView: androidx.appcompat.widget.SearchView? =
            findViewById<androidx.appcompat.widget.SearchView?>(R.id.svApps)
        // search_src_text is the SearchView's internal text field, reached here to recolor the
        // typed text and the hint.
        val editText: EditText = searchView!!.findViewById<EditText>(R.id.search_src_text)
        editText.setTextColor(ContextCompat.getColor(this, R.color.white))
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        searchView.setOnQueryTextListener(this)
        searchView.setOnSearchClickListener(View.OnClickListener { v: View? ->
            findViewById<AppCompatTextView?>(R.id.tvHeaderTitle)!!
                .setVisibility(View.GONE)
        }
        )
        searchView.setOnCloseListener {
            findViewById<AppCompatTextView?>(R.id.tvHeaderTitle)!!
                .setVisibility(View.VISIBLE)
            // Returning false lets the SearchView still collapse itself.
            false
        }
        findViewById<AppCompatImageView?>(R.id.icBack)!!.setOnClickListener(this)
        if (isTv) {
            findViewById<androidx.appcompat.widget.SearchView?>(R.id.svApps)!!.setVisibility(View.GONE)
        }
    }

    /**
     * Row of the app whose uninstall was last requested, read when the uninstall result arrives.
     */
    private var pendingPosition = 0

    inner class LoadAppsTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            Process.setThreadPriority(9)
            loadInstalledApps()
            return null
        }

        /**
         * Runs on the main thread, and not at all once the task is cancelled; it is skipped while
         * finishing so no views are touched on a closing screen.
         */
        override fun onPostExecute(aVoid: Void?) {
            if (!isFinishing) {
                setupAppList()
            }
        }
    }

    private fun setupAppList() {
        displayItems.addAll(allApps)
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!
            .setEmptyView(findViewById<View>(R.id.llEmptyViewMain))
        appAdapter = object : AppListAdapter(displayItems, this, isTv) {
            override fun onAppSelected(pos: Int, model: AppModel) {
                if (isTv) {
                    // The first listener records the row and starts uninstalling, and the second
                    // launches the app. The position is saved before the uninstall so the result
                    // can remove the right row.
                    AppDialogs.showChooseFileOptionDialog(this@AppLauncherActivity,
                        false,
                        View.OnClickListener {
                            pendingPosition = pos
                            uninstallApp(model.packageName)
                        },
                        View.OnClickListener {
                            launchApp(
                                this@AppLauncherActivity,
                                model.packageName
                            )
                        })
                } else {
                    launchApp(this@AppLauncherActivity, model.packageName)
                }
            }
        }
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!.setAdapter(appAdapter)
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!
            .setEmptyData(getString(R.string.no_app), false)
        findViewById<CustomRecyclerView?>(R.id.rvApps)!!.requestFocus()
    }

    /**
     * The activity is its own callback; see onComplete.
     */
    override fun getAdListener(): ActivityCallback? =
        this
     fun loadInstalledApps() {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val leanbackIntent = Intent(Intent.ACTION_MAIN, null)
        leanbackIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        // Holds package names already added. A package with both a launcher and a leanback entry,
        // or with several launcher activities, shows up once, from the first entry met.
        val installedPackages = HashSet<String?>()
        val resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA)
        val tvResolveInfos =
            packageManager.queryIntentActivities(leanbackIntent, PackageManager.GET_META_DATA)
        // Phone launcher entries come first, so their label and icon win over leanback ones for
        // the same package.
        resolveInfos.addAll(tvResolveInfos)
        for (info in resolveInfos) {
            // Checked per entry so a cancel from onDestroy stops the scan early, leaving allApps
            // partial and unsorted.
            if (appLoader?.isCancelled == true) {
                return
            }
            try {
                val packageInfo = packageManager.getPackageInfo(
                    info.activityInfo.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                // Keeps only packages flagged as installed; this app's own package is dropped just
                // below.
                if (packageInfo != null && (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_INSTALLED != 0)) {
                    val packageName = info.activityInfo.packageName
                    if (!installedPackages.contains(packageName) && packageName != this.packageName) {
                        val appName = info.loadLabel(packageManager).toString()
                        val icon: Drawable = info.loadIcon(packageManager)
                        val versionName: String? = packageInfo.versionName
                        val firstInstall = packageInfo.firstInstallTime
                        val lastUpdate = packageInfo.lastUpdateTime
                        allApps.add(
                            AppModel(
                                appName,
                                icon,
                                packageName,
                                versionName,
                                firstInstall,
                                lastUpdate
                            )
                        )
                        installedPackages.add(packageName)
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        Collections.sort(allApps, AppModel.sortByAppName)
    }

     fun launchApp(context: Activity, packageName: String?): Boolean {
        try {
            val packageManager: PackageManager? = context.getPackageManager()
            // Apps listed only under the TV launcher have a leanback launch intent instead. Returns
            // false when the package has neither.
            val intent: Intent? = packageManager!!.getLaunchIntentForPackage(packageName!!)
                ?: packageManager.getLeanbackLaunchIntentForPackage(packageName)

            if (intent == null) {
                return false
            }

            // Both categories are added, whichever launch intent was found.
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
            // Started with request code 0, so for this result onActivityResult only clears the ad
            // flag.
            context.startActivityForResult(intent, 0)
            return true
        } catch (e: Exception) {
            // Any failure, including a null package name hitting !!, shows a toast and returns
            // false.
            Toast.makeText(
                context,
                context.resources.getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared for every result, before the request code is checked.
        adsRefreshPending = false
        // 4000 is the request code used when starting the uninstall screen
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            if (pendingPosition != -1) {
                // removeItem gets the position recorded when the uninstall was chosen.
                appAdapter?.removeItem(pendingPosition)
            }
        }
    }

    override
    fun onDestroy() {
        super.onDestroy()
        if (appLoader != null) {
            // cancel(true) also interrupts the worker. A cancelled task skips onPostExecute, so
            // setupAppList never runs for a destroyed screen.
            appLoader!!.cancel(true)
            if (appLoader!!.isCancelled) {
            }
        }
    }


    // Handle back press
    override fun onBackPressed() {
        val searchView = findViewById<androidx.appcompat.widget.SearchView?>(R.id.svApps)
        // When isIconified() is false, back collapses the search view instead of leaving the screen.
        if (!searchView!!.isIconified()) {
            findViewById<androidx.appcompat.widget.SearchView?>(R.id.svApps)!!.setIconified(true)
            searchActive = false
        } else {
            searchActive = false
            if (!isTv) {
                // On non-TV devices the interstitial is shown right after the normal back
                // handling.
                super.onBackPressed()
                AdManager.showInterstitialAd(this)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.icBack -> onBackPressed()
        }
    }

    override fun onComplete() {
        // Reloads ads on non-TV devices and hands displayItems back to the adapter.
        if (!isTv) {
            AdManager.loadBannerAd(this, findViewById<RelativeLayout>(R.id.rlAds))
            AdManager.loadInterstitialAd(this)
        }
        appAdapter?.replaceItems(displayItems)

    }

    override fun onResume() {
        adsRefreshPending = false
        shouldRefresh = true
        super.onResume()

    }

    fun uninstallApp(packageNameForUninstall: String) {
        try {
            val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
            uninstallIntent.setData(Uri.parse("package:" + packageNameForUninstall))
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            // EXTRA_RETURN_RESULT asks the uninstaller to report back, and 4000 is the code
            // onActivityResult matches; only RESULT_OK removes the row. If the screen cannot be
            // started, the error is only printed.
            startActivityForResult(uninstallIntent, 4000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }


}
