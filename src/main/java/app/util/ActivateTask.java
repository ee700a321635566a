/*
 * The adb activation of one device. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

import android.content.Context;

import com.gdactive.main.adapter.DeviceInfo;

public class ActivateTask extends DeviceActivator {

    public ActivateTask(Context context, DeviceInfo device) {
    }
}
