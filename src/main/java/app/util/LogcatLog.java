/*
 * The app's debug logger: writes to Logcat under logName while enabled or in debug mode.
 */
package app.util;

import android.util.Log;

public class LogcatLog {
    public static String logName = "applog";
    private static boolean debug;
    private static boolean enabled = true;

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static void log(String tag, String msg) {
        if (enabled || debug) {
            Log.d(logName, tag + ": " + msg);
        }
    }
}
