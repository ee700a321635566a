/*
 * Makes sure the app log is set up before network work, also in a process where the app's start
 * did not run (its lines then still reach the log file).
 */
package app.util;

import com.welririx.App;

public class Bootstrap {
    private static volatile boolean initialized;

    public static void ensureInitialized() {
        if (!initialized) {
            AppLog.getInstance(App.getContext()).init();
            initialized = true;
        }
    }
}
