/*
 * Debug-only log lines, written to AppLog while debugEnabled is set.
 */
package app.util;

public class DebugLog {
    public static boolean debugEnabled = com.welririx.easyclick.BuildConfig.DEBUG;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            AppLog.log("d", tag + ": " + msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }
}
