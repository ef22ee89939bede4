/*
 * Keeps one string in a single file in the app's private data directory, named by
 * AppConfig.adDataFileName, with a replacing write, a whole-file read and a delete. IO errors are
 * printed and swallowed, so callers get an empty string or an unchanged file rather than an
 * exception.
 */
package app.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class AppDataFiles {


    public static void deleteAppDataFile(Context context) {
        // The result of delete() is dropped, so the caller cannot tell whether removal succeeded.
        File file = new File(context.getApplicationInfo().dataDir + "/" + AppConfig.adDataFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String readAppDataFile(Context context) {
        // Stays empty when the file is missing, because FileNotFoundException is an IOException
        // caught below.
        String content = "";
        try {
            File file = new File(context.getApplicationInfo().dataDir + "/" + AppConfig.adDataFileName);

            // The stream is closed even when reading fails.
            try (FileInputStream fin = new FileInputStream(file)) {
                // The buffer is sized from available(), so an empty file yields a zero-length
                // array and an empty string.
                byte[] bytes = new byte[fin.available()];

                fin.read(bytes);
                // Decodes with the platform default charset.
                content = new String(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static void writeAppDataFile(Context context, String data) {
        // Replaces any existing content instead of appending. The writer is closed even when
        // writing fails.
        try (Writer fileWriter = new FileWriter(context.getApplicationInfo().dataDir + "/" + AppConfig.adDataFileName)) {
            fileWriter.write(data);
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
