/*
 * Device-admin rights for the cloud-controlled device (so the app is hard to remove and can lock
 * the screen): whether they are held, the system request, their removal and what they are for.
 */
package com.welririx.cloud.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AdminHelper {
    private final Activity activity;
    private final DevicePolicyManager dpm;
    private final ComponentName admin;

    public AdminHelper(Activity activity) {
        this.activity = activity;
        this.dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.admin = new ComponentName(activity, AdminReceiver.class);
    }

    public boolean isAdminActive() {
        return dpm != null && dpm.isAdminActive(admin);
    }

    public void grantAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "云控设备需要设备管理员权限,防止应用被误卸载");
        activity.startActivity(intent);
    }

    public void removeAdmin() {
        if (isAdminActive()) {
            dpm.removeActiveAdmin(admin);
        }
    }

    public void showAdminInfo() {
        new AlertDialog.Builder(activity).setTitle("设备管理员")
                .setMessage("授予设备管理员权限后,应用不能被直接卸载,云控可以锁定屏幕。取消授权后即可正常卸载。")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
