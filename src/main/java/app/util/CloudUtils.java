/*
 * The device's calls to the cloud-control server at the configured URL, as JSON over HTTP POST:
 * the connection test, heartbeats, script log lines and the start of cloud tasks. Logs and reports are sent
 * only while the cloud service is on.
 */
package app.util;

import android.os.Build;

import com.welririx.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CloudUtils {
    /**
     * The last log line sent for the current cloud task; cleared when the task ends.
     */
    public static volatile String lastMessage;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * The debug variant (TemplateConfig.isEasyClick) uses the address typed in the cloud settings,
     * the other variants the build's own.
     */
    public static String getServerUrl() {
        return TemplateConfig.isEasyClick() ? CloudConfig.getInstance().getCloudUrl() : TemplateConfig.getCloudUrl();
    }

    private static JSONObject device() throws JSONException {
        CloudConfig config = CloudConfig.getInstance();
        return new JSONObject().put("deviceId", config.getDeviceId()).put("deviceNo", config.getString("deviceNo"))
                .put("secret", config.getString("cloudSecret")).put("brand", Build.BRAND).put("model", Build.MODEL);
    }

    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        String base = getServerUrl();
        if (base == null || base.isEmpty()) {
            throw new IOException("未设置服务器地址");
        }
        HttpUrl url = HttpUrl.parse(base.replaceAll("/+$", "") + path);
        if (url == null) {
            throw new IOException("服务器地址无效: " + base);
        }
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Asks the server to recognise this device; a failure to reach it comes back as code -1.
     */
    public static DeviceResponse testConnection() {
        try {
            return DeviceResponse.fromJson(post("/api/device/connect", device()));
        } catch (IOException | JSONException e) {
            return new DeviceResponse(-1, e.getMessage(), null);
        }
    }

    /**
     * Tells the server this device is alive.
     */
    public static DeviceResponse heartbeat() {
        try {
            return DeviceResponse.fromJson(post("/api/device/heartbeat", device()));
        } catch (IOException | JSONException e) {
            return new DeviceResponse(-1, e.getMessage(), null);
        }
    }

    /**
     * Sends one log line in the background; nothing when the cloud service is off.
     */
    public static void uploadLogAsync(String message) {
        if (!CloudConfig.isCloudServiceEnabled()) {
            return;
        }
        lastMessage = message;
        App.getExecutorService().execute(() -> {
            try {
                post("/api/device/log", device().put("log", message));
            } catch (IOException | JSONException e) {
                AppLog.log("w", "云控日志上传失败: " + e.getMessage());
            }
        });
    }

    /**
     * Tells the server that a cloud task's script started.
     */
    public static void reportTaskStart(TaskEntity.CloudTask task) {
        if (!CloudConfig.isCloudServiceEnabled()) {
            return;
        }
        App.getExecutorService().execute(() -> {
            try {
                post("/api/task/start", device().put("taskId", task.getTaskId()));
            } catch (IOException | JSONException e) {
                AppLog.log("w", "云控任务上报失败: " + e.getMessage());
            }
        });
    }
}
