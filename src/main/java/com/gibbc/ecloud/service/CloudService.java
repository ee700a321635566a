/*
 * Keeps the device connected to the cloud-control server: a foreground service that, while the
 * cloud toggle is on, sends a heartbeat every heartTime seconds (5 when unset) and stops itself
 * once the toggle is off. A task in a heartbeat's answer starts the stored script.
 */
package com.gibbc.ecloud.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welririx.abtest.sdk.R;

import app.util.AppLog;
import app.util.CloudConfig;
import app.util.CloudUtils;
import app.util.CommandDispatcher;
import app.util.DeviceResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CloudService extends Service {
    private static final String CHANNEL_ID = "CloudService";
    /**
     * A single thread runs every beat, so beats never overlap, and shutdownNow in onDestroy ends
     * the chain.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /**
     * This holds the latest scheduled beat, so a new start command can cancel it before scheduling
     * another.
     */
    private ScheduledFuture<?> next;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // The toggle is read on every beat, so turning it off stops the service at the next
            // beat without any call into the service.
            if (!CloudConfig.isCloudServiceEnabled()) {
                stopSelf();
                return;
            }
            DeviceResponse r = CloudUtils.heartbeat();
            // A failed heartbeat is only logged, and the next beat is still scheduled below.
            if (!r.isSuccess()) {
                AppLog.log("w", "云控心跳失败: " + r.getCode() + " " + r.getMessage());
            } else if (r.getTaskId() != null && !r.getTaskId().isEmpty()) {
                CommandDispatcher.getInstance().startTask(r.getTaskId());
            }
            int seconds = CloudConfig.getInstance().getInt("heartTime");
            // Each beat schedules the next one and reads heartTime afresh, so a changed interval
            // applies from the next beat; for example heartTime 30 gives 30 s, while 0 or a
            // negative value gives 5 s.
            next = timer.schedule(this, seconds > 0 ? seconds : 5, TimeUnit.SECONDS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
        Notification n = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.appicon)
                .setContentTitle("云控服务").build();
        // The service enters the foreground in onCreate, so this happens once per instance before
        // any start command; id 8890 keeps its notification apart from ScreenCaptureService's
        // 8891.
        startForeground(8890, n);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (next != null) {
            // cancel(false) does not interrupt a beat that is already running; the new chain then
            // starts with an immediate beat.
            next.cancel(false);
        }
        next = timer.schedule(beat, 0, TimeUnit.SECONDS);
        // START_STICKY has the system recreate the service after it is killed; onStartCommand may
        // then get a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only through start commands.
        return null;
    }
}
