/*
 * Holds process-wide static settings and shared state that other classes read and write directly:
 * the server port, storage paths under external storage, the screen size, selection and media
 * lists, the device map and the key and file-name strings. AppDialogs sizes its dialogs from
 * screenWidth, so that field must be assigned before any dialog opens, and AppDataFiles builds its
 * file path from adDataFileName.
 */
package app.ads;

import android.os.Environment;

import com.sm.tvfiletansfer.datalayers.model.Device;
import com.sm.tvfiletansfer.datalayers.model.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppConfig {
    public static int serverPort = 9700;

    public static String tempDir;
    /**
     * Field initializers and static blocks run in textual order, so baseDir is already set when
     * the static block below builds tempDir from it.
     */
    public static final String baseDir = String.valueOf(Environment.getExternalStorageDirectory())
            + File.separator + "TVFileTransfer";
    public static final String externalRootPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public static boolean isTv = false;
    public static int selectedCount=0;
    /**
     * Stays 0 until assigned; every AppDialogs window width except the progress dialog's is
     * computed from this value.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ArrayList<MediaModel> mediaList = new ArrayList<>();
    /**
     * Anchored with ^, so it only matches a run of one or more digits at the start of the input.
     */
    public static final Pattern numericPattern =
            Pattern.compile("^\\d+");

    public static String appVersionKey = "lastAppVersion";
    static String adDataFileName = "adDataFile";  // file name inside the app's data directory

    public static String appDataSentFileName = "appDataFileSent";


    static {
        // Resolves to <storage root>/TVFileTransfer/.temp; the leading dot makes the folder hidden
        // on Unix-style listings.
        tempDir = baseDir + File.separator + ".temp";
    }

    public static boolean isReady = false;
    public static final Map<String, Device> devicesById = new HashMap<>();
    public static String fireTvFeature = "amazon.hardware.fire_tv";
    public static String launchedFromNotifKey = "launchedFromNotif";

}
