/*
 * Static helpers for an Android app: network and Wi-Fi checks, device and TV detection, file-type
 * categories, readable sizes, comparators for sorting file and folder models, and intents for
 * settings, the store page, sharing and notifications. The class keeps no state of its own.
 * updateScreenSize writes AppConfig.screenWidth and screenHeight, which PermissionDialog reads to
 * size its dialogs. getIpAddress supplies the local Wi-Fi address that NsdHelper uses to leave out
 * its own device. Methods that take a Context use it to reach system services, resources or the
 * package name, or to start activities.
 */
package app.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.module.R;
import com.sm.tvfiletansfer.activities.SplashActivity;
import com.sm.tvfiletansfer.datalayers.model.AllImageModel;
import com.sm.tvfiletansfer.datalayers.model.FileManagerModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class AppUtils {

    /**
     * True only when an active network exists and it is Wi-Fi. No active network gives false, and
     * so does mobile data or ethernet, even when the device is online.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * NEW_TASK together with CLEAR_TASK discards whatever task the app had and starts
     * SplashActivity as the root of a new one. NEW_TASK also lets the intent be started from a
     * context that is not an activity. The launch is marked with a boolean extra under
     * AppConfig.launchedFromNotifKey.
     */
    public static Intent createSplashIntent(Context context) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashIntent.putExtra(AppConfig.launchedFromNotifKey, true);
        return splashIntent;
    }

    /**
     * Gives the minutes from now until a boundary of a 10:00 to 22:00 window in local time on
     * today's date. Before 10:00 it returns the distance to 10:00; at or after 10:00 it returns
     * the distance to 22:00. Example: at 08:30 the result is 90. At 15:00 the start difference is
     * negative, so 22:00 is used, giving 420. toMinutes truncates, so 89.5 minutes becomes 89.
     */
    public static long getMinutesUntilNextWindow() {
        Calendar now = Calendar.getInstance();

        Calendar windowStart = Calendar.getInstance();
        windowStart.set(Calendar.HOUR_OF_DAY, 10);
        windowStart.set(Calendar.MINUTE, 0);
        windowStart.set(Calendar.SECOND, 0);

        Calendar windowEnd = Calendar.getInstance();
        windowEnd.set(Calendar.HOUR_OF_DAY, 22);
        windowEnd.set(Calendar.MINUTE, 0);
        windowEnd.set(Calendar.SECOND, 0);

        Date nowDate = now.getTime();
        Date startDate = windowStart.getTime();
        Date endDate = windowEnd.getTime();
        long diffInMillis = startDate.getTime() - nowDate.getTime();
        if (diffInMillis <= 0) {
            diffInMillis = endDate.getTime() - nowDate.getTime();
        }
        return TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
    }

    /**
     * Collects Build fields under fixed keys; the "AppVersion" value is a literal, not read from
     * the installed package. The catch keeps any entries already put, so the map may be partial
     * but is never null.
     */
    public static HashMap<String, Object> getDeviceInfo() {
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            hashMap.put("ManuFacturer", Build.MANUFACTURER);
            hashMap.put("Model", Build.MODEL);
            hashMap.put("Id", Build.ID);
            hashMap.put("Brand", Build.BRAND);
            hashMap.put("Type", Build.TYPE);
            hashMap.put("Incremental", Build.VERSION.INCREMENTAL);
            hashMap.put("Board", Build.BOARD);
            hashMap.put("Host", Build.HOST);
            hashMap.put("VersionCode", Build.VERSION.RELEASE);
            hashMap.put("AppVersion", "1.2.5");
            hashMap.put("Display", Build.DISPLAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Takes the Wi-Fi connection's address from WifiManager as an int and formats it as a dotted
     * IPv4 string, using the application context. NsdHelper compares this string with resolved
     * peer hosts.
     */
    public static String getIpAddress(Context context) {
        return Formatter.formatIpAddress(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
    }

    /**
     * Maps a path to a category by its lowercased ending, so "Clip.MP4" gives "video". The checks
     * run in the order image, video, audio, then APK, and the first list that matches wins. An
     * ".apk" ending returns the string ".apk" itself. Anything else, including an empty path, is
     * "document". A null path throws from toLowerCase.
     */
    public static String getFileCategory(String filePath) {
        String fileType = "document";

        if (filePath.toLowerCase().endsWith(".jpeg") ||
                filePath.toLowerCase().endsWith("jpg") ||
                filePath.toLowerCase().endsWith(".png") ||
                filePath.toLowerCase().endsWith(".webp") ||
                filePath.toLowerCase().endsWith(".svg")) {
            fileType = "image";
        } else if (filePath.toLowerCase().endsWith(".mp4") ||
                filePath.toLowerCase().endsWith(".avi") ||
                filePath.toLowerCase().endsWith(".mkv") ||
                filePath.toLowerCase().endsWith(".flv") ||
                filePath.toLowerCase().endsWith(".mov") ||
                filePath.toLowerCase().endsWith(".wmv") ||
                filePath.toLowerCase().endsWith(".m4v") ||
                filePath.toLowerCase().endsWith(".3gp")) {
            fileType = "video";
        } else if (filePath.toLowerCase().endsWith(".mp3") ||
                filePath.toLowerCase().endsWith(".m4a") ||
                filePath.toLowerCase().endsWith(".wav")) {
            fileType = "audio";
        } else if (!filePath.toLowerCase().endsWith(".apk")) {
            fileType = "document";
        } else {
            fileType = ".apk";
        }
        return fileType;
    }

    public static boolean hasSystemFeature(Context context, String featureName) {
        return context.getPackageManager().hasSystemFeature(featureName);
    }

    /**
     * Reports whether the active network is connected or still connecting; connecting counts as
     * available, and no request is made to the internet. The service is looked up on the
     * application context, falling back to the given context if that throws. A missing manager, no
     * active network or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isInternetAvailable = false;
        try {
            boolean hasNetwork = true;
            ConnectivityManager conMgr = null;
            try {
                conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (conMgr != null) {
                NetworkInfo mWifi = conMgr.getActiveNetworkInfo();
                if (mWifi == null || !(mWifi.isConnectedOrConnecting())) {
                    hasNetwork = false;
                }
                if (hasNetwork) {
                    isInternetAvailable = true;
                } else {
                    isInternetAvailable = false;
                }
            } else {
                isInternetAvailable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInternetAvailable = false;
        }
        return isInternetAvailable;
    }

    /**
     * True when the UI mode is television or when the package manager reports the feature named by
     * AppConfig.fireTvFeature; either one alone is enough.
     */
    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean isFireTv = hasSystemFeature(context, AppConfig.fireTvFeature);
        return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION || isFireTv);
    }

    /**
     * Public sort orders that delegate to the private compare methods below. They hold no state,
     * so one shared instance can serve every sort.
     */
    public static Comparator<AllImageModel> folderNameComparator = (model1, model2)
            -> compareFolderNames(model1, model2);
    public static Comparator<FileManagerModel> modifiedDateComparator = (model1, model2)
            -> compareByModifiedDate(model1, model2);
    public static Comparator<FileManagerModel> fileTypeComparator = (model1, model2)
            -> compareByFileType(model1, model2);

    /**
     * Orders folder models by the first match of AppConfig.numericPattern in each lowercased
     * folder name. When both names match, the matched text is parsed as an int and compared
     * numerically: matches "2" and "10" put 2 first, though "10" sorts before "2" as text. Equal
     * numbers fall back to the case-sensitive names. When neither name matches, the lowercased
     * names are compared in ascending order. When only one matches, they are compared in reverse.
     * parseInt throws if a match is not a plain int or overflows.
     */
    private static int compareFolderNames(AllImageModel model1, AllImageModel model2) {
        Matcher m1 = AppConfig.numericPattern.matcher(model1.getFolderName().toLowerCase());
        if (!m1.find()) {
            Matcher m2 = AppConfig.numericPattern.matcher(model2.getFolderName().toLowerCase());
            if (m2.find()) {
                return model2.getFolderName().toLowerCase().compareTo(model1.getFolderName().toLowerCase());
            } else {
                return model1.getFolderName().toLowerCase().compareTo(model2.getFolderName().toLowerCase());
            }
        }
        Integer i1 = Integer.parseInt(m1.group());
        Matcher m2 = AppConfig.numericPattern.matcher(model2.getFolderName().toLowerCase());
        if (!m2.find()) {
            Matcher m1Secondary = AppConfig.numericPattern.matcher(model1.getFolderName().toLowerCase());
            if (m1Secondary.find()) {
                return model2.getFolderName().toLowerCase().compareTo(model1.getFolderName().toLowerCase());
            } else {
                return model1.getFolderName().toLowerCase().compareTo(model2.getFolderName().toLowerCase());
            }
        }
        Integer i2 = Integer.parseInt(m2.group());
        int result = i1.compareTo(i2);
        if (result != 0) {
            return result;
        } else {
            return model1.getFolderName().compareTo(model2.getFolderName());
        }
    }

    /**
     * Newest first, by descending lastModified. Two null files compare as equal, and a null file
     * sorts after any file.
     */
    private static int compareByModifiedDate(FileManagerModel o1, FileManagerModel o2) {
        if (o2.getFile() == null && o1.getFile() == null) {
            return 0;
        } else if (o1.getFile() == null) {
            return 1;
        } else if (o2.getFile() == null) {
            return -1;
        } else {
            long time = o1.getFile().lastModified();
            // The arguments are swapped here, so the later time comes first. Example: o1 at 2000
            // ms and o2 at 1000 ms give compare(1000, 2000) = -1, so o1 sorts first.
            return (Long.valueOf(o2.getFile().lastModified())).compareTo(time);
        }
    }

    /**
     * Sorts by file type in ascending order, ignoring case. A null model counts as an empty type,
     * so it sorts before any type that is not empty.
     */
    private static int compareByFileType(FileManagerModel model1, FileManagerModel model2) {
        String fileType1 = model1 != null ? model1.getFileType() : "";
        String fileType2 = model2 != null ? model2.getFileType() : "";
        return fileType1.toLowerCase().compareTo(fileType2.toLowerCase());
    }

    /**
     * Picks the largest unit whose value is above 1 by overwriting the text in the order Byte, KB,
     * MB, GB. Each test is strictly greater, so exactly 1024 bytes stays "1024.00 Byte". Example:
     * 1,572,864 bytes gives 1536 KB, then 1.5 MB, while the GB value 0.0015 fails, giving "1.50
     * MB". Locale.US keeps '.' as the decimal point whatever the device locale, and "0.00" always
     * shows two decimals.
     */
    public static String formatFileSize(double bytes) {
        DecimalFormat format = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);
        format.applyPattern("0.00");
        double byteToKb = bytes / 1024;
        double kbToMb = bytes / (1024 * 1024);
        // 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int; the division itself is
        // done in double.
        double mbToGb = bytes / (1024 * 1024 * 1024);

        String readableFileSize = "";
        if ((byteToKb > 1)) {
            readableFileSize = format.format(byteToKb).concat(" KB");
        } else {
            readableFileSize = format.format(bytes).concat(" Byte");
        }
        if (kbToMb > 1) {
            readableFileSize = format.format(kbToMb).concat(" MB");
        }
        if (mbToGb > 1) {
            readableFileSize = format.format(mbToGb).concat(" GB");
        }
        return readableFileSize;
    }

    /**
     * Checks the installer package recorded for this app against a list of store identifiers.
     * Matching is by substring, so the short entries match any installer name that contains them.
     * When no installer is recorded the result is false.
     */
    public static boolean isInstalledFromStore(Context context) {
        List<String> myAppInstallerID = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback",
                "com.sec.android.app.samsungapps", "com.realmestore.app", "com.amazon.venezia",
                "vivo", "xiaomi", "com.heytap.market"));
        PackageManager packageManager = context.getPackageManager();
        String installer = packageManager.getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            for (String installerID : myAppInstallerID) {
                if (installer.contains(installerID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings. A positive RequestCode starts it for a result,
     * so the activity gets onActivityResult when the user comes back; zero or a negative code just
     * starts it. Any failure, such as no activity to handle the intent, is swallowed.
     */
    public static void openAppSettings(Activity activity, int RequestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            if (RequestCode > 0) {
                activity.startActivityForResult(intent, RequestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens this app's store page through a market: URI. If no app handles that,
     * ActivityNotFoundException leads to the same page as a web URL. NEW_TASK lets a context that
     * is not an activity start it, and NO_HISTORY keeps the store screen out of the back stack
     * once the user leaves it.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK;
        goToMarket.addFlags(flags);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * Stores the default display's size in pixels in AppConfig.screenWidth and screenHeight, where
     * PermissionDialog reads the width. It has to run before a dialog is shown. With no
     * WindowManager the old values stay.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void updateScreenSize(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        AppConfig.screenWidth = size.x;
        AppConfig.screenHeight = size.y;
    }

    /**
     * Opens the system chooser for a plain-text share: the given message, two blank lines, then
     * this app's store link.
     */
    public static void shareApp(Context context, String string) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, string + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share"));


    }

    /**
     * Posts a notification under mNotificationId on channel notifChannel; a later call with the
     * same id replaces it. The intent is wrapped in an immutable one-shot PendingIntent with
     * request code 0, so a tap can fire it only once.
     */
    public static void showNotification(Context context, String notifChannel, int mNotificationId, String title, String description, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        // From Android O on, a notification needs an existing channel, so the channel is created
        // here before posting. Sound, vibration and lights then come from the channel rather than
        // from the builder calls below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notifChannel,
                    context.getString(com.sm.tvfiletansfer.R.string.scheduled_notification), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getString(com.sm.tvfiletansfer.R.string.scheduled_notification));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                notifChannel);
        notificationBuilder.setSmallIcon(com.sm.tvfiletansfer.R.drawable.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(description);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(soundUri);
        // DEFAULT_ALL turns on default sound, vibration and lights.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setColor(color);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(mNotificationId, notificationBuilder.build());
    }
}
