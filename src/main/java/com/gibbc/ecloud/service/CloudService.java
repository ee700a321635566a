/*
 * Keeps the device connected to the cloud-control server. Its work is owned by the issue
 * "Cloud settings and cloud service".
 */
package com.gibbc.ecloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CloudService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        throw new UnsupportedOperationException("Cloud settings and cloud service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
