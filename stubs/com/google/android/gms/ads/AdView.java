/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): the service is not available here and no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: each load reports a failure to its listener later on the main looper. */
public class AdView extends View {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing checks that the ad size and unit id were set first, which the library enforces by
     * throwing.
     */
    public void loadAd(AdRequest request) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }
}
