/*
 * A device the agent is activated on, and this device's facts.
 */
package com.gdactive.main.adapter;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {
    /**
     * What the last activation of this device reported.
     */
    public volatile String activeMessage = "";
    public String ip;
    public int port;
    public String password;

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
