/*
 * The device an activation targets: this device, or one on the network by its address, with the
 * agent port and activator password of the settings.
 */
package app.util;

import com.gdactive.main.adapter.DeviceInfo;

public class BaseAdbTask {

    public static DeviceInfo create() {
        return create("127.0.0.1", null, null);
    }

    /**
     * The device at ip; host and name, when given, only label it.
     */
    public static DeviceInfo create(String ip, String host, String name) {
        DeviceInfo device = new DeviceInfo();
        device.ip = ip;
        device.port = ApiClient.agentPort();
        ServiceConfig settings = AppController.getInstance().getSettings();
        device.password = settings == null ? "" : settings.getActivePassword();
        return device;
    }
}
