/*
 * The foreground service that holds the screen capture: it starts ScreenCapture2's projection
 * with the user's grant and releases it when stopped.
 */
package com.welririx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.welririx.easyclick.R;

import app.util.ScreenCapture2;

public class ScreenCaptureService extends Service {
    private static final String CHANNEL_ID = "ScreenCapture";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every start; creating a channel that already exists has no
        // effect.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_MIN));
        Notification n = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.appicon)
                .setContentTitle("屏幕截图服务").build();
        // Entering the foreground with the media-projection type comes before startProjection
        // below, because the projection needs that foreground state already in place; id 8891
        // keeps this notification apart from CloudService's 8890.
        startForeground(8891, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // A null intent, or one without the grant, still puts the service in the foreground but
        // starts no projection.
        Intent grant = intent == null ? null : intent.getParcelableExtra("grant", Intent.class);
        if (grant != null) {
            // initialize is called before every startProjection, including on repeated starts.
            ScreenCapture2.getInstance().initialize();
            ScreenCapture2.getInstance().startProjection(grant);
        }
        // With START_NOT_STICKY the service is not recreated after being killed unless it is
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here ties the projection's life to this service, so stopping the service ends
        // the capture.
        ScreenCapture2.getInstance().release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
