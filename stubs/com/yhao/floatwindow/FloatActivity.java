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

    public static void oo110000oo01101(Context context, l1ll111lll0ool0 callback) {
        if (l0l01o1olool0.l0oo000llo(context)) {
            callback.ll00l1ooolo();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.l1ol1llll010o();
    }
}
