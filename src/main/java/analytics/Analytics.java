/*
 * Records the app's usage events by writing one debug line each to logcat under the tag Analytics;
 * nothing is sent or stored. Each method formats its arguments into a fixed message, so a null
 * string argument simply appears as the word null.
 */
package analytics;

import android.app.Application;
import android.util.Log;

/**
 * The app's usage events, written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void init(Application application) {
        // The application must be non-null, since its package name is read.
        Log.d(TAG, "init " + application.getPackageName());
    }

    public static void logTransferCount(int count) {
        Log.d(TAG, "transfer count: " + count);
    }

    public static void trackEvent() {
        Log.d(TAG, "file list event");
    }

    public static void logEvent() {
        Log.d(TAG, "player event");
    }

    public static void logDeviceInfo(String deviceType, String sdkVersion, String device) {
        Log.d(TAG, "device: " + deviceType + ", sdk " + sdkVersion + ", " + device);
    }

    public static void logAppLauncherOpened(String deviceType) {
        Log.d(TAG, "app launcher opened: " + deviceType);
    }

    public static void logFileReceived(String deviceType, String fileType, String count) {
        Log.d(TAG, "file received: " + deviceType + ", " + fileType + ", " + count);
    }

    public static void logSendScreen(String deviceType, String fileType, String screen) {
        Log.d(TAG, "send screen: " + deviceType + ", " + fileType + ", " + screen);
    }

    public static void logReceiveScreen(String deviceType, String screen) {
        Log.d(TAG, "receive screen: " + deviceType + ", " + screen);
    }
}
