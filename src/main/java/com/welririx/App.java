/*
 * The Application: keeps the application context, a main-looper Handler and a shared worker pool
 * for the rest of the app, then sets AppController going (init first, initialize second).
 */
package com.welririx;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppController;
import app.util.ScreenMetrics;

public class App extends Application {

    /**
     * Whether this build carries the cloud-control service; MainService starts CloudService only
     * when it is set.
     */
    public static boolean HAS_CLOUD_SERVICE = true;

    private static Context context;
    private static Handler handler;
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        ScreenMetrics.initializeFromDisplay(((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay());
        AppController.init(this);
        AppController.getInstance().initialize();
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
