/*
 * Starts the app's services when the device has booted; MainService then runs the stored script
 * when the boot-run setting asks for it.
 */
package com.welririx.abtest.testcase.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MainService.startServicesFromBoot(context, true);
        }
    }
}
