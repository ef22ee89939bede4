/*
 * Both methods only write debug-level lines to the platform log; logEvent writes event: value
 * under the fixed tag AnalyticsLogger.
 */
package logging;

import android.util.Log;

/**
 * Writes the app's events and debug messages to the log.
 */
public class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";

    public static void logEvent(String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
