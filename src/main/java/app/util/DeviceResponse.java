/*
 * The cloud server's answer to a device: a code (0 means success), a message, the device's data
 * and, in a heartbeat's answer, the id of a task the server hands the device.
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
    private String taskId;

    public DeviceResponse(int code, String message, Data data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Reads {"code":…, "message":…, "data":{"deviceNo","brand","model"}, "task":{"taskId"}}.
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
        DeviceResponse response = new DeviceResponse(json.optInt("code", -1), json.optString("message"), data);
        JSONObject task = json.optJSONObject("task");
        response.taskId = task == null ? null : task.optString("taskId");
        return response;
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

    public String getTaskId() {
        return taskId;
    }
}
