/*
 * Turns the notification part of an incoming Firebase message into a local notification.
 * onMessageReceived first stores a channel id and a fresh notification id in instance fields, then
 * calls sendOtherNotification, which reads those fields, so that order must be kept. Tapping the
 * notification opens SplashActivity when BaseApplication.isActive is true and uses an empty Intent
 * otherwise. Nothing is shown while the stored REMOVE_ADS_KEY flag is true.
 */
package com.sm.tvfiletansfer.notification.push.service;

import android.content.Intent;

import com.common.module.storage.AppPref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sm.tvfiletansfer.activities.SplashActivity;
import com.sm.tvfiletansfer.application.BaseApplication;

import app.ads.AppUtils;

import java.util.Date;
import java.util.Random;

public class FCMIntentService extends FirebaseMessagingService {

    public int NOTIFICATION_ID = 0;
    String channelId = null;

    private void sendOtherNotification(RemoteMessage remoteMessage) {
        // Data-only messages carry no notification part, so they end here and no notification is
        // built.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        String title = remoteMessage.getNotification().getTitle();
        String messageBody = remoteMessage.getNotification().getBody();

        // The default of true means that if reading BaseApplication.isActive throws,
        // SplashActivity is still used as the tap target.
        boolean isForeground = true;
        Intent notificationIntent = null;

        try {
            isForeground = BaseApplication.isActive;
        } catch (ExceptionInInitializerError | Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }

        if (isForeground) {
            notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        }


        Intent intent;

        if (notificationIntent != null) {
            intent = notificationIntent;
        } else {
            intent = new Intent();

        }
        if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            AppUtils.showNotification(this, channelId, NOTIFICATION_ID, title, messageBody, intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }
        channelId = getPackageName().concat("PUSH");

        try {
            long time = new Date().getTime();
            // The id is the number of whole seconds since the epoch, taken mod Integer.MAX_VALUE.
            // For example, 5,000,500 ms gives 5000. Messages that arrive in different seconds
            // therefore get different ids and do not replace each other.
            NOTIFICATION_ID = (int) ((time / 1000L) % Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            Random r = new Random();
            // This fallback id lies in the range 10 to 9008.
            int random = r.nextInt(8999) + 10;
            NOTIFICATION_ID = random;
        }


        sendOtherNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

}
