/*
 * Keeps one static volume-change receiver, registered at most once until unregistered, and lets at
 * most one onVolumeChanged call through per two seconds.
 */
package com.welririx.abtest.testcase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.AppController;
import app.util.ScriptEnvManager;
import app.util.ServiceConfig;

public class VolumeChangeMonitor {

    public static void registerVolumeReceiver(Context context) {
        // A non-null receiver means it is already registered, so repeated calls don't
        // double-register.
        if (volumeReceiver != null) {
            return;
        }

        volumeReceiver = createVolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeReceiver, intentFilter);
    }

    public static void unregisterVolumeReceiver(Context context) {
        if(volumeReceiver!= null && context != null) {
            context.unregisterReceiver(volumeReceiver);
        }
        // Cleared even when context is null, so the next register call creates and registers a
        // fresh receiver.
        volumeReceiver = null;
    }

    public static BroadcastReceiver volumeReceiver;

    /**
     * Time of the last accepted broadcast; 0 means none yet, so the first broadcast always goes
     * through.
     */
    public static long lastVolumeChangeTime;

    /**
     * With volume_start_tc on, a volume key press stops the running script or starts the stored
     * one.
     */
    private static void onVolumeChanged(Context context) {
        ServiceConfig settings = AppController.getInstance().getSettings();
        if (settings == null || !settings.isVolumeStartTc()) {
            return;
        }
        if (ScriptEnvManager.getInstance().isReady()) {
            ScriptEnvManager.getInstance().prepareEnv();
        } else {
            AppController.getInstance().executeScript(false);
        }
    }

    // Reacts at most once every two seconds
    public static BroadcastReceiver createVolumeReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (lastVolumeChangeTime == 0l) {
                    onVolumeChanged(context);
                    lastVolumeChangeTime = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    // Ignored broadcasts don't move the timestamp. With events at 0, 1500 and 2100
                    // ms, the first and third pass and the second is dropped.
                    if (now - lastVolumeChangeTime >= 2000) {
                        onVolumeChanged(context);
                        lastVolumeChangeTime = now;
                    }
                }

            }
        };
    }
}
