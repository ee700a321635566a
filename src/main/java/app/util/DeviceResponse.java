/*
 * The cloud server's answer to a device: a code (0 means success), a message and the device's
 * data.
 */
package app.util;

import org.json.JSONObject;

public class DeviceResponse {

    public static class Data {
        public String deviceNo;
        public String brand;
        public String model;
    }

    private final int code;
    private final String message;
    private final Data data;

    public DeviceResponse(int code, String message, Data data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Reads {"code":…, "message":…, "data":{"deviceNo","brand","model"}}.
     */
    public static DeviceResponse fromJson(JSONObject json) {
        JSONObject d = json.optJSONObject("data");
        Data data = null;
        if (d != null) {
            data = new Data();
            data.deviceNo = d.optString("deviceNo");
            data.brand = d.optString("brand");
            data.model = d.optString("model");
        }
        return new DeviceResponse(json.optInt("code", -1), json.optString("message"), data);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
