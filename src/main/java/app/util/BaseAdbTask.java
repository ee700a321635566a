/*
 * The device an activation targets: this device, or one on the network. Its work is owned by the
 * issue "Agent mode and activation".
 */
package app.util;

import com.gdactive.main.adapter.DeviceInfo;

public class BaseAdbTask {

    public static DeviceInfo create() {
        throw new UnsupportedOperationException("Agent mode and activation");
    }

    public static DeviceInfo create(String ip, String port, String password) {
        throw new UnsupportedOperationException("Agent mode and activation");
    }
}
