/*
 * Stand-in for the float-window library's permission request: answers at once when the overlay
 * permission is held, else opens the system screen that grants it and reports it missing.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FloatActivity {

    public static void request(Context context, PermissionListener callback) {
        if (PermissionUtil.hasPermission(context)) {
            callback.onSuccess();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.onFail();
    }
}
