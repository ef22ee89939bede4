/*
 * Static store of the screen's size in pixels, filled by setWindowDimensions and read through the
 * public fields; both stay 0 until it is called.
 */
package com.common.module.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Helpers of the common module.
 */
public class CommonUtils {

    public static int windowWidth;
    public static int windowHeight;

    /** Keeps the screen size in pixels for the module's views. */
    public static void setWindowDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;
    }
}
