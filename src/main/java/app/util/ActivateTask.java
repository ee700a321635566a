/*
 * The activation of one device's agent: the activation request, with the type asked for and the
 * activator password of the settings, sent to the agent port of that device.
 */
package app.util;

import android.content.Context;

import com.gdactive.main.adapter.DeviceInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ActivateTask extends DeviceActivator {
    private final DeviceInfo device;

    public ActivateTask(Context context, DeviceInfo device) {
        this.device = device;
    }

    @Override
    public void setActiveType(int type) {
        try {
            JSONObject params = new JSONObject().put("type", type).put("password", device.password);
            byte[] request = new JSONObject().put("route", "/active").put("params", params).toString().getBytes(StandardCharsets.UTF_8);
            byte[] reply = ApiClient.exchange(device.ip, device.port, request, timeout);
            JSONObject answer = new JSONObject(new String(reply, StandardCharsets.UTF_8));
            device.activeMessage = answer.optInt("code", -1) == 0 ? "激活成功" : "激活失败: " + answer.optString("message");
        } catch (Exception e) {
            device.activeMessage = "激活失败: " + e.getMessage();
        }
    }
}
