/*
 * Posts one notification each time it runs, titled with the app name and opening the splash
 * intent, unless the stored REMOVE_ADS_KEY preference is true. It reports success either way, so
 * WorkManager never retries it.
 */
package com.sm.tvfiletansfer.notification.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.common.module.storage.AppPref
import com.sm.tvfiletansfer.R
import com.sm.tvfiletansfer.application.BaseApplication
import app.ads.AppUtils

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	override fun doWork(): Result {
		val notificationTAG = context.packageName + "ANDROID"
		val notifyIntent = AppUtils.createSplashIntent(context)
		val mTitle = context.resources.getString(R.string.app_name)
		val mText = context.resources.getString(R.string.notification_description)
		// The flag defaults to false when unset, so the notification shows until true is stored.
		if (!AppPref.getInstance(context).getValue("REMOVE_ADS_KEY", false)) {
			AppUtils.showNotification(context, notificationTAG, (applicationContext as BaseApplication).generateUniqueId(), mTitle, mText, notifyIntent)
		}
		return Result.success()
	}
}
