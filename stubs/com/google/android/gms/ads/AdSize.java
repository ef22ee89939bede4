/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): the service is not available here and no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Context and width are ignored here; the library sizes the banner from them.
        return new AdSize();
    }
}
