/*
 * Application entry point that sets up ads, shared helpers, Firebase and analytics when the
 * process starts, and keeps a static reference to itself. It watches the whole process lifecycle
 * and marks ads for refresh when the app goes to the background before the ad config is ready. On
 * start it queues one delayed notification-start job through WorkManager.
 */
package com.sm.tvfiletansfer.application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.common.module.utils.CommonUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.sm.tvfiletansfer.activities.AdsBaseActivity;
import com.sm.tvfiletansfer.notification.workmanager.NotificationWorkStart;

import core.CommonApplication;
import core.CommonInitializer;

import app.ads.AppConfig;
import app.ads.AppUtils;
import analytics.Analytics;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends CommonApplication implements LifecycleEventObserver, Configuration.Provider {

    public static boolean isActive = true;

    /**
     * Assigned in onCreate and null until then, so getInstance cannot be relied on before the
     * application has been created.
     */
    public static BaseApplication instance = null;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // ON_STOP comes from ProcessLifecycleOwner once the last visible activity stops; if the ad
        // config is not ready yet, the flag asks AdsBaseActivity to refresh ads later.
        if (event == Lifecycle.Event.ON_STOP) {
            if (!AppConfig.isReady) {
                AdsBaseActivity.adsRefreshPending = true;
            }
        }
    }

    public int generateUniqueId() {
        int i = 0;
        try {
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int stays
            // non-negative; calls within the same second return the same id.
            i = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Random random = new Random();
            // nextInt(8999) gives 0 to 8998, so the fallback lies in 10 to 9008.
            i = 10 + random.nextInt(9000 - 1);
        }
        return i;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager starts on first use, with its defaults.
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the initializers below can reach the application through
        // getInstance.
        instance = this;
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);
        CommonInitializer.init(this);
        AppUtils.updateScreenSize(this);
        CommonUtils.setWindowDimensions(this);
        FirebaseApp.initializeApp(this);
        Analytics.init(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Starts the scheduled notifications once; KEEP leaves a start already queued as it is.
        WorkManager.getInstance(this).enqueueUniqueWork(NotificationWorkStart.class.getName(), ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(NotificationWorkStart.class)
                        .setInitialDelay(AppUtils.getMinutesUntilNextWindow(), TimeUnit.MINUTES).build());
    }
}
