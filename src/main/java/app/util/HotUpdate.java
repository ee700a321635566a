/*
 * The package's hot update for scripts, AppUpdater's work without its dialogs: request asks the
 * update_url of the package's update.json (with its version) and keeps the reply; download fetches
 * the package the reply names and makes it the stored package.
 */
package app.util;

import com.welririx.App;

import org.json.JSONObject;

import java.io.File;

public class HotUpdate {
    private final AppUpdater updater = new AppUpdater();
    private volatile String error;

    /**
     * True when the update server replied with a JSON object.
     */
    public boolean request() {
        error = null;
        boolean ok = updater.checkUpdate();
        if (!ok) {
            error = "没有可用的远程更新";
        }
        return ok;
    }

    /**
     * The last reply as JSON text, or null.
     */
    public String getResp() {
        JSONObject reply = updater.getRemoteConfig();
        return reply == null ? null : reply.toString();
    }

    public String errorMsg() {
        return error;
    }

    /**
     * The path of the downloaded package, now the stored one; null when it could not be had
     * (errorMsg tells why).
     */
    public String download() {
        JSONObject reply = updater.getRemoteConfig();
        if (reply == null || reply.optString("download_url").isEmpty()) {
            error = "没有下载地址";
            return null;
        }
        File file = App.getContext().getFileStreamPath(reply.optString("version", "update") + ".iec");
        try {
            int timeout = Math.max(reply.optInt("download_timeout"), 60) * 1000;
            if (updater.downloadFile(reply.optString("download_url"), file, reply.optString("md5"), timeout, null)) {
                PkgManager.getInstance(App.getContext()).saveStorePath(file.getAbsolutePath());
                return file.getAbsolutePath();
            }
            error = "下载文件失败";
        } catch (Exception e) {
            file.delete();
            error = "下载文件失败 " + e.getMessage();
        }
        return null;
    }
}
