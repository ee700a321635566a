/*
 * Hosts script execution inside a foreground service. Each start command first runs
 * initForeground. That call sets up the script environment, the RemoteService binding and a
 * persistent notification, but only the first time. The intent's action then chooses between
 * stopping the script, starting one from a path (with .js converted to .iec first) and boot or
 * startup checks. As a TestCaseStatusNoticeListener, the service gets script and server status
 * callbacks. It posts them to the main-thread handler, and each one rewrites the single
 * notification under notificationId. A dropped RemoteService connection is restarted and rebound,
 * and RemoteCallback.keepAlive re-enters initForeground.
 */
package com.welririx.abtest.testcase.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welririx.App;
import com.welririx.abtest.js.wrapper.ObserveEventsWrapper;
import com.welririx.abtest.sdk.R;
import com.welririx.abtest.testcase.callback.TestCaseStatusNoticeListener;
import com.welririx.abtest.testcase.service.live.config.LiveConfig;
import com.welririx.abtest.testcase.service.live.service.JobHandlerService;
import com.welririx.abtest.testcase.service.live.service.RemoteService;
import com.gibbc.ecloud.service.CloudService;

import java.io.File;

import app.util.PackageInfoUtil;
import app.util.AppController;
import app.util.AppLog;
import app.util.IRemoteConnection;
import app.util.LogWindowManager;
import app.util.LogcatLog;
import app.util.PkgManager;
import app.util.ScriptEnvManager;
import app.util.TemplateConfig;
import app.util.TimeFormatter;

public class MainService extends Service implements TestCaseStatusNoticeListener {
    /**
     * Also serves as the "already initialised" flag: initForeground returns early once it is
     * non-null.
     */
    ScriptEnvManager scriptRunner = null;
    /**
     * One builder is shared by every status update. Each callback changes some fields and reposts
     * it under notificationId, so fields it doesn't touch (such as the content text) carry over
     * from earlier updates. It is null until initForeground has run.
     */
    NotificationCompat.Builder notificationBuilder = null;
    int notificationId = 8888;
    /**
     * Created in initForeground before the listener is registered. Every listener callback posts
     * through it, so the UI work always runs on the main thread.
     */
    private Handler mainHandler = null;
    private LogWindowManager statusReporter = null;
    /**
     * Set in onCreate and prefixed to every notification title.
     */
    String appName = "";
    /**
     * Assigned only at the end of initForeground. Only waitingRunnable reads it; initForeground
     * uses a local of the same name when creating the channel.
     */
    NotificationManager notificationManager;
    /**
     * Serves both as the channel's visible name and as the suffix of its id, giving
     * "<package>.MainService".
     */
    String channelName = "MainService";
    /**
     * Rewrites only the content text and notifies directly instead of calling startForeground.
     * onScriptStartExec cancels any pending post of it, so it cannot overwrite the running state.
     */
    private Runnable waitingRunnable = new Runnable() {
        @Override
        public void run() {
            notificationBuilder.setContentText("等待脚本进入");
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    };

    private void initStatusReporter() {
        if (statusReporter == null) {
            statusReporter = LogWindowManager.getInstance();
        }
    }

    /**
     * On O and later, startForegroundService requires each started service to call startForeground
     * soon after. This service does that in initForeground, reached from onStartCommand.
     */
    public static void startAllServices(Context context) {
        JobHandlerService.scheduleJob(context);

        Intent startServiceIntent = new Intent(context, MainService.class);
        Intent startRemoteIntent = new Intent(context, RemoteService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startServiceIntent);
            context.startForegroundService(startRemoteIntent);
        } else {
            context.startService(startServiceIntent);
            context.startService(startRemoteIntent);
        }
    }

    /**
     * The fromBoot extra only matters for intents that reach the last branch of onStartCommand.
     * There it chooses runOnBoot over the volume startup check.
     */
    public static void startServicesFromBoot(Context context, boolean fromBoot) {
        JobHandlerService.scheduleJob(context);

        Intent startServiceIntent = new Intent(context, MainService.class);
        startServiceIntent.putExtra("fromBoot", fromBoot);
        Intent startRemoteIntent = new Intent(context, RemoteService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startServiceIntent);
            context.startForegroundService(startRemoteIntent);
        } else {
            context.startService(startServiceIntent);
            context.startService(startRemoteIntent);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update one PendingIntent rather
     * than creating new ones. Its action matches the stop branch in onStartCommand.
     */
    private PendingIntent createStopIntent() {
        Intent startScriptIntent = new Intent(App.getContext(), MainService.class);
        startScriptIntent.setAction("TESTCASE.EXEC.STOP.ACTION");
        PendingIntent pendingIntent = PendingIntent.getService(App.getContext(), 0, startScriptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void initForeground() {
        initStatusReporter();
        // This early return makes repeated calls cheap: every onStartCommand and every keepAlive
        // after the first only refreshes statusReporter.
        if (scriptRunner != null) {
            return;
        }

        // A bind failure is only logged. Setup continues, and onDestroy still unbinds the same
        // connection.
        try {
            Intent intent = new Intent(this, RemoteService.class);
            bindService(intent, remoteConnection, Context.BIND_ABOVE_CLIENT);
        } catch (Exception e) {
            Log.i("RemoteService--", e.getMessage());
        }

        mainHandler = new Handler(Looper.getMainLooper());

        LogcatLog.logName = "autolog";
        LogcatLog.setDebug(false);

        // Registration comes after mainHandler exists, because every callback posts to it.
        scriptRunner = ScriptEnvManager.getInstance();
        ScriptEnvManager.addListener(this);
        scriptRunner.initEnv();
        scriptRunner.startEnv();

        // A channel is created only when both the device and the app's target SDK are O or later.
        // Its low importance, with vibration and sound off, keeps the frequent status reposts
        // silent.
        int target = getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && target >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = getApplication().getPackageName() + "." + channelName;
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        // This placeholder content intent is replaced by the stop intent while a script runs and
        // cleared when it ends or fails.
        PendingIntent mainIntent = PendingIntent.getService(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setSmallIcon(R.drawable.appicon)
                .setContentIntent(mainIntent)
                .setContentText("服务已启动")
                .setContentTitle(appName +" 等待脚本进入")
                .setContentInfo(TimeFormatter.currentTime())
                .setSound(null);

        // Must happen promptly after startForegroundService on O and later. The
        // notificationManager field is filled only after this.
        startForeground(notificationId, notificationBuilder.build());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        startCloudServiceIfNeeded(getApplicationContext());
    }

    /**
     * Does nothing unless App.HAS_CLOUD_SERVICE is set and the template is one, three or four. It
     * is static so callers outside the service can trigger it too.
     */
    public static void startCloudServiceIfNeeded(Context context) {
        if (!App.HAS_CLOUD_SERVICE) {
            return;
        }

        if (TemplateConfig.isTemplateOne() || TemplateConfig.isTemplateThree() || TemplateConfig.isTemplateFour()) {
            Intent intent = new Intent();
            intent.setClass(context, CloudService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind to this service. RemoteService is reached only
        // by this service binding out to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HomeKeyMonitor.initHomeKeyMonitor();
        VolumeChangeMonitor.registerVolumeReceiver(this);
        appName = PackageInfoUtil.getAppName(getApplicationContext(), getPackageName());
        if (remoteCallback == null) {
            remoteCallback = new RemoteCallback();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the bind made in initForeground.
        super.onDestroy();
        unbindService(remoteConnection);
    }

    @Override
    public void onScriptEndExec(String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationBuilder.setContentIntent(null);
                notificationBuilder.setSound(null);
                notificationBuilder.setContentTitle(appName+" 脚本已结束 ");
                startForeground(notificationId, notificationBuilder.build());
                Log.e("MainService","运行结束");
                AppLog.log("i","运行结束");
                LogWindowManager.getInstance().close();
            }
        });
    }

    @Override
    public void onScriptFail(String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationBuilder.setContentTitle(appName+" 载入脚本失败");
                notificationBuilder.setContentIntent(null);
                notificationBuilder.setSound(null);
                AppLog.log("i","运行失败");

                startForeground(notificationId, notificationBuilder.build());
                LogWindowManager.getInstance().close();
            }
        });
    }

    @Override
    public void onScriptStartExec(String msg) {
        mainHandler.removeCallbacks(waitingRunnable);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notificationBuilder.setContentTitle(appName+" (点击停止)脚本运行中");
                notificationBuilder.setSound(null);
                notificationBuilder.setContentIntent(createStopIntent());
                startForeground(notificationId, notificationBuilder.build());

            }
        });

    }

    @Override
    public void onServerStatusChange(boolean isOK) {
        startCloudServiceIfNeeded(getApplicationContext());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String role;
                if (AppController.getInstance().isAccessibilityMode()) {
                    role = "无障碍";
                } else {
                    role = "代理";
                }
                String status = role + " 服务已启动";
                if(!isOK) {
                    status = role + "服务未启动,请检查";
                }
                notificationBuilder.setContentText(status);
                notificationBuilder.setSound(null);
                startForeground(notificationId, notificationBuilder.build());
                ObserveEventsWrapper.sendEvent("auto-service-status", isOK, AppController.getInstance().isAccessibilityMode() ? "acc" : "agent");
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        initForeground();

        // Under START_STICKY the system may restart the service with a null intent; only
        // initialisation runs then.
        if (intent == null) {
            return START_STICKY;
        }

        String fromAgent = intent.getStringExtra("fromAgent");
        if (!TextUtils.isEmpty(fromAgent)) {
            return START_STICKY;
        }

        // Stopping is done through prepareEnv; a failure is printed and the service keeps running.
        if ("TESTCASE.EXEC.STOP.ACTION".equalsIgnoreCase(intent.getAction())) {
            try {
                ScriptEnvManager.getInstance().prepareEnv();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return START_STICKY;
        }

        if ("TESTCASE.EXEC.START.ACTION".equalsIgnoreCase(intent.getAction())) {

            // isReady being true is taken to mean a script is already running, so the new start is
            // refused with a log, a toast and a log entry.
            if (ScriptEnvManager.getInstance().isReady()) {
                String hint = "有脚本正在运行,请停止后再次运行";
                LogWindowManager.getInstance().appendLog(hint);
                AppController.getInstance().showToast(hint);
                AppLog.log("e", hint);
                return START_STICKY;
            }

            // The path is optional. Without it the daemon starts without saving a new store path.
            String codeStorePath = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(codeStorePath)) {
                File codeFile = new File(codeStorePath);

                // Only the exact suffixes ".js" and ".JS" are converted, so ".Js" is not. The
                // output sits beside the source with ".iec" appended, for example /sdcard/a.js
                // becomes /sdcard/a.js.iec, and replaces the path. A conversion error aborts the
                // start.
                if (codeStorePath.endsWith(".js")||codeStorePath.endsWith(".JS")) {
                    File iecFile = new File(codeFile.getParentFile(), codeFile.getName()+".iec");
                    try {
                        PkgManager.convertJsToIec(iecFile, null, new File(codeStorePath));
                    } catch (Exception e) {
                        String hint = "转换JS为IEC异常: " + e.getLocalizedMessage();
                        LogWindowManager.getInstance().appendLog(hint);
                        AppController.getInstance().showToast(hint);
                        AppLog.log("e", hint);
                        return START_STICKY;
                    }
                    codeStorePath = iecFile.getAbsolutePath();
                }

                File codeFile2 = new File(codeStorePath);

                // Applies both to given .iec paths and to conversion output: a missing or
                // zero-length file aborts the start before anything is saved.
                if (codeFile2.exists() && codeFile2.length()>0) {
                        PkgManager.getInstance(this).saveStorePath(codeStorePath);
                } else {
                    String hint ="本地IEC文件无内容: " + codeStorePath;
                    LogWindowManager.getInstance().appendLog(hint);
                    AppController.getInstance().showToast(hint);
                    AppLog.log("e", hint);
                    return START_STICKY;
                }
            }

            try {
                ScriptEnvManager.getInstance().startDaemonThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return START_STICKY;
        }

        // Reached only by intents with neither a stop nor a start action. The boot flag takes
        // precedence over the volume startup check.
        boolean isBootAutoStart = intent.getBooleanExtra("fromBoot", false);
        if (isBootAutoStart) {
            AppController.getInstance().runOnBoot();
        } else if (AppController.getInstance().isVolumeStartOn()) {
            AppController.getInstance().runStartupCheck();
        }

        return START_STICKY;
    }

    /**
     * On connect, the remote side is pinged with keepAlive(null, null, 0), but only when
     * remoteCallback and LiveConfig.instance are both non-null.
     */
    private ServiceConnection remoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (remoteCallback != null) {
                    if (LiveConfig.instance != null) {
                        IRemoteConnection.Stub.asInterface(service).keepAlive(null, null, 0);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Reuses the same connection object, so the restart-and-rebind runs again each time the
        // remote process goes away.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Restart the remote service and bind to it again
            Intent intent = new Intent(MainService.this, RemoteService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            Intent intent2 = new Intent(MainService.this, RemoteService.class);
            bindService(intent2, remoteConnection, Context.BIND_ABOVE_CLIENT);
        }
    };

    private RemoteCallback remoteCallback;

    /**
     * keepAlive ignores its arguments and re-runs initForeground. After the first full setup, that
     * only refreshes statusReporter.
     */
    public final class RemoteCallback extends IRemoteConnection.Stub {
        @Override
        public void keepAlive(String key, String name, int value) {
            initForeground();
        }
    }
}
