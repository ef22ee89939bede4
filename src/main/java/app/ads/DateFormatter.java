/*
 * Formats an epoch-millisecond timestamp as day, short month and two-digit year in the default
 * locale, returning "" on any failure, including a null timestamp.
 */
package app.ads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatDate(Long timestamp) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
            return formatter.format(new Date(timestamp));
        } catch (Exception e) {
            return "";
        }
    }
}
