/*
 * The app log: each line goes to Logcat, to files/log/app.log and to the LogManager appenders.
 * It also fronts the on-device debug server and the remote debugger's run and preview of the
 * fetched package.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.ui.TabMainActivity;
import com.android.ui.nativeui.NativeUIActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class AppLog {
    private static final String TAG = "AppLog";
    private static AppLog instance;
    private static volatile File logFile;
    private static AsyncHttpRoutes debugServer;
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

    /**
     * Starts the debug server (the page, /api/ecappinfo and /api/debug-image-color) on the port
     * of the debug_server_port setting (10826 when unset); false when it cannot listen.
     */
    public synchronized boolean startDebugServer() {
        if (isDebugServerRunning()) {
            return true;
        }
        AsyncHttpRoutes routes = new AsyncHttpRoutes();
        IndexPageHandler.register(routes);
        AppInfoApi.register(routes, context);
        DebugImageColorHandler.registerRoutes(routes, context);
        ServiceConfig settings = AppController.getInstance().getSettings();
        try {
            routes.listen(settings == null ? 10826 : settings.optInt("debug_server_port", 10826));
        } catch (IOException e) {
            log("e", "调试服务启动失败: " + e.getMessage());
            return false;
        }
        debugServer = routes;
        return true;
    }

    public synchronized void stopDebugServer() {
        if (debugServer != null) {
            debugServer.stop();
            debugServer = null;
        }
    }

    public synchronized boolean isDebugServerRunning() {
        return debugServer != null && debugServer.isRunning();
    }

    private void useDebugPackage() {
        ScriptEnvManager.getInstance().prepareEnv();
        PkgManager.getInstance(context).saveStorePath(DebugFileHelper.getDebugFile(context).getAbsolutePath());
    }

    /**
     * Shows the fetched debug package's pages: the script-built screen when it has a UI script,
     * else the tabbed main screen.
     */
    public void startPreview() {
        useDebugPackage();
        PkgManager pkg = PkgManager.getInstance(context);
        boolean hasUi = pkg.readResource(ScriptPaths.layoutDir + "/" + ScriptPaths.uiScript) != null;
        Intent intent = new Intent(context, hasUi ? NativeUIActivity.class : TabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Runs the fetched debug package's script.
     */
    public void runScript() {
        useDebugPackage();
        ScriptEnvManager.getInstance().startDaemonThread();
    }
}
