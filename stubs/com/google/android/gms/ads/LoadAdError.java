/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): the service is not available here and no ad is ever served. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
