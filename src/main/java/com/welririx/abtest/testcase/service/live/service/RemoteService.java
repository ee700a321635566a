/*
 * The keep-alive partner of MainService in its own process: a foreground service that MainService
 * binds; when MainService's connection drops, each restarts the other.
 */
package com.welririx.abtest.testcase.service.live.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welririx.abtest.sdk.R;
import com.welririx.abtest.testcase.service.MainService;
import com.welririx.abtest.testcase.service.live.config.LiveConfig;

import app.util.IRemoteConnection;

public class RemoteService extends Service {
    private static final String CHANNEL_ID = "RemoteService";

    private final IRemoteConnection.Stub binder = new IRemoteConnection.Stub() {
        @Override
        public void keepAlive(String key, String name, int value) {
            if (LiveConfig.instance == null) {
                LiveConfig.instance = new LiveConfig();
            }
        }
    };

    private final ServiceConnection mainConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MainService.startAllServices(RemoteService.this);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LiveConfig.instance = new LiveConfig();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
        Notification n = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.appicon)
                .setContentTitle("守护服务").build();
        startForeground(8889, n);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, MainService.class), mainConnection, Context.BIND_ABOVE_CLIENT);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mainConnection);
    }
}
