/*
 * The app log: each line goes to Logcat, to files/log/app.log and to the LogManager appenders.
 * It also fronts the on-device debug server and the remote debugger's run and preview of the fetched package.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final String DEBUG_SERVER = "Debug server and remote debugging";
    private static AppLog instance;
    private static volatile File logFile;
    private final Context context;

    private AppLog(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLog getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLog(context);
        }
        return instance;
    }

    /**
     * Points the log file at this context's files directory.
     */
    public void init() {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        logFile = new File(dir, "app.log");
    }

    /**
     * Levels are the letters d, i, w and e; any other goes to Logcat as info.
     */
    public static void log(String level, String msg) {
        if ("e".equalsIgnoreCase(level)) {
            Log.e(TAG, String.valueOf(msg));
        } else if ("w".equalsIgnoreCase(level)) {
            Log.w(TAG, String.valueOf(msg));
        } else if ("d".equalsIgnoreCase(level)) {
            Log.d(TAG, String.valueOf(msg));
        } else {
            Log.i(TAG, String.valueOf(msg));
        }
        LogManager.log(level, msg);
        File f = logFile;
        if (f == null) {
            return;
        }
        synchronized (AppLog.class) {
            try (FileWriter w = new FileWriter(f, true)) {
                w.write(TimeFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss") + " [" + level + "] " + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    public boolean startDebugServer() {
        throw new UnsupportedOperationException(DEBUG_SERVER);
    }

    public void stopDebugServer() {
        throw new UnsupportedOperationException(DEBUG_SERVER);
    }

    public boolean isDebugServerRunning() {
        throw new UnsupportedOperationException(DEBUG_SERVER);
    }

    public void startPreview() {
        throw new UnsupportedOperationException(DEBUG_SERVER);
    }

    public void runScript() {
        throw new UnsupportedOperationException(DEBUG_SERVER);
    }
}
