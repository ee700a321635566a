/*
 * Stand-in for the float-window library's permission check (obfuscated names kept as the code
 * calls them): l0oo000llo(context) answers whether the app may draw overlays.
 */
package com.yhao.floatwindow;

import android.content.Context;
import android.provider.Settings;

public class l0l01o1olool0 {

    public static boolean l0oo000llo(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
