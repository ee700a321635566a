/*
 * Date and time texts for logs, notifications and scripts.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat per call, as one instance is not thread-safe; the default locale
        // decides month and day names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        // Time of day only, for example 14:05:09.
        return format(date, "HH:mm:ss");
    }

    public static String currentTime() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
