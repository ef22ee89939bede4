/*
 * Supplies the cast framework's sender options. A configuration already held in CastManager wins;
 * otherwise one is built with the CastManager receiver id and a media notification with four
 * actions. ExpandedControlsActivity serves as both the notification target and the expanded
 * controller.
 */
package com.sm.tvfiletansfer.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.sm.tvfiletansfer.activities.ExpandedControlsActivity;

import java.util.Arrays;
import java.util.List;

/**
 * GMS cast configuration to be loaded on the sender-end
 */
public class CastOptionsProvider implements OptionsProvider {
    private List<String> getNotificationActions() {
        return Arrays.asList("com.google.android.gms.cast.framework.action.REWIND", "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.FORWARD", "com.google.android.gms.cast.framework.action.STOP_CASTING");
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // A cached configuration skips the build below, so changes here take effect only while
        // CastManager.castOptions is null.
        CastOptions c_opt = CastManager.castOptions;

        if (c_opt != null) {
            return c_opt;
        }

        final List<String> buttonActions = getNotificationActions();
        // Indices into buttonActions shown in the compact notification view: 1 and 3 pick the
        // second and fourth actions in the list.
        int[] compatButtonActionList = {1, 3};

        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionList)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        CastMediaOptions castMediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(CastManager.receiverAppId)
                .setCastMediaOptions(castMediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means no session providers beyond the default cast one.
        return null;
    }
}
