/*
 * The cloud-control settings (server URL, device number, heartbeat, secret, the service toggle),
 * kept in SharedPreferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welririx.App;

import java.util.UUID;

public class CloudConfig {
    private final SharedPreferences prefs;

    private CloudConfig(Context context) {
        prefs = context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
    }

    public static CloudConfig getInstance() {
        return new CloudConfig(App.getContext());
    }

    public static boolean isCloudServiceEnabled() {
        return getInstance().prefs.getBoolean("cloudServiceToggle", false);
    }

    /**
     * Stores a String, Integer or Boolean under key; other values are stored as their text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else {
            e.putString(key, value == null ? null : String.valueOf(value));
        }
        e.apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setCloudUrl(String url) {
        put("cloudUrl", url);
    }

    public String getCloudUrl() {
        return getString("cloudUrl");
    }

    /**
     * This install's id, made once and kept.
     */
    public String getDeviceId() {
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
