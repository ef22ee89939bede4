/*
 * Does nothing itself except schedule NotificationWorkManager to run every 12 hours, and only
 * while the device has a network connection.
 */
package com.sm.tvfiletansfer.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
	override fun doWork(): Result {
		// Periodic task for showing notifications to users
		val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

		val mNotificationWorkRequest = PeriodicWorkRequest.Builder(NotificationWorkManager::class.java, 12, TimeUnit.HOURS).addTag(NotificationWorkManager::class.java.name).setConstraints(constraints).build()

		// Unique work keyed by the worker's class name with KEEP means that running this again
		// leaves an already scheduled request in place instead of resetting its 12-hour timer.
		WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
			NotificationWorkManager::class.java.name, ExistingPeriodicWorkPolicy.KEEP, mNotificationWorkRequest
		)
		return Result.success()
	}
}
