/*
 * Stand-in for the float-window library's permission check: hasPermission(context) answers
 * whether the app may draw overlays.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.provider.Settings;

public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
