/*
 * The app's settings, a JSON object loaded from config.json (files copy first, bundled asset
 * second) and saved back by AppController. Each accessor reads or writes one key.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a JSONObject the whole config serializes with toString, and keys this class has no accessor
 * for stay in the object through load and save.
 */
public class ServiceConfig extends JSONObject {

    public ServiceConfig() {
        super();
    }

    /**
     * Malformed text throws JSONException to the caller; nothing is defaulted here.
     */
    public ServiceConfig(String json) throws JSONException {
        super(json);
    }

    /**
     * put declares the checked JSONException; it is rethrown unchecked so the setters need no
     * throws clause.
     */
    private void set(String key, Object value) {
        try {
            put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * optString gives an empty string when the key is missing, never null.
     */
    public String getRunningMode() {
        return optString("running_mode");
    }

    public void setRunningMode(String mode) {
        set("running_mode", mode);
    }

    public String getActivePassword() {
        return optString("active_password");
    }

    public void setActivePassword(String password) {
        set("active_password", password);
    }

    /**
     * The port is kept as a string, so callers parse it themselves.
     */
    public String getActivePort() {
        return optString("active_port");
    }

    public void setActivePort(String port) {
        set("active_port", port);
    }

    /**
     * optBoolean gives false when the key is missing, so every switch without a default below
     * starts off.
     */
    public boolean isAutoStartService() {
        return optBoolean("auto_start_service");
    }

    public void setAutoStartService(boolean f) {
        set("auto_start_service", f);
    }

    public boolean isVolumeStartTc() {
        return optBoolean("volume_start_tc");
    }

    public void setVolumeStartTc(boolean f) {
        set("volume_start_tc", f);
    }

    public boolean isLogFloatWindow() {
        return optBoolean("log_float_window");
    }

    public void setLogFloatWindow(boolean f) {
        set("log_float_window", f);
    }

    public boolean isCtrlFloatWindow() {
        return optBoolean("ctrl_float_window");
    }

    public void setCtrlFloatWindow(boolean f) {
        set("ctrl_float_window", f);
    }

    public boolean isServiceStartRunScript() {
        return optBoolean("service_start_run_script");
    }

    public void setServiceStartRunScript(boolean f) {
        set("service_start_run_script", f);
    }

    public boolean isHomeKeyStartStop() {
        return optBoolean("home_key_start_stop");
    }

    public void setHomeKeyStartStop(boolean f) {
        set("home_key_start_stop", f);
    }

    public boolean isIgnoreBatteryOptTip() {
        return optBoolean("ignore_battery_opt_tip");
    }

    public void setIgnoreBatteryOptTip(boolean f) {
        set("ignore_battery_opt_tip", f);
    }

    /**
     * These keys have getters only here; their values come from the loaded file.
     */
    public boolean isAutoRunScript() {
        return optBoolean("auto_run_script");
    }

    public boolean isAutoRunBootScript() {
        return optBoolean("auto_run_boot_script");
    }

    public boolean isDaemonService() {
        return optBoolean("daemon_service");
    }

    /**
     * These three default to true, so a config without the key still shows the header bar and the
     * start and settings buttons, while the remote debug and ecloud buttons stay hidden.
     */
    public boolean isShowHeaderBar() {
        return optBoolean("show_header_bar", true);
    }

    public boolean isShowStartBtn() {
        return optBoolean("show_start_btn", true);
    }

    public boolean isShowSystemSettingBtn() {
        return optBoolean("show_system_setting_btn", true);
    }

    public boolean isShowRemoteDebugBtn() {
        return optBoolean("show_remote_debug_btn");
    }

    public boolean isShowEcloudSettingBtn() {
        return optBoolean("show_ecloud_setting_btn");
    }
}
