package com.welririx.cloud.admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component AdminHelper asks rights for (policies in res/xml/device_admin.xml).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
