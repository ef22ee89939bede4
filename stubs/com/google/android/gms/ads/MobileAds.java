/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): the service is not available here and no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * This does nothing, so no SDK is started.
     */
    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
