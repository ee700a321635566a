/*
 * Checks a server for a newer package file, then downloads it and records where it was stored.
 * checkUpdate() reads update.json through PkgManager, sends its version to update_url, and keeps a
 * non-empty JSON reply in remoteConfig. checkUpdate(listener) then either shows a dialog on App's
 * handler or starts a silent download. Both paths end in downloadAndInstall on a new thread, which
 * calls downloadFileIfNeeded, then downloadFileWithRetry, then downloadFile, and reports back
 * through the callback that startDownload installs. The dialog and the download thread share
 * dialog, progressView, callback and listener, and checkUpdate() has to run first or the listener
 * overload finds no reply.
 */
package app.util;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welririx.App;
import com.welririx.abtest.sdk.R;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AppUpdater {
    /**
     * Set by showUpdateDialog. When it is non-null, a successful download only dismisses it and
     * leaves the listener calls to the dismiss handler.
     */
    CustomDialog dialog = null;
    /**
     * Holds the "version" read from update.json. It is sent to the server and later passed as
     * localVersion to every version comparison.
     */
    private String remoteVersion = "";
    /**
     * Replaced only when the server reply parses to a JSON object with at least one key, so a
     * failed check keeps the previous reply.
     */
    private JSONObject remoteConfig = null;
    /**
     * The dialog's right button. When it is non-null, progress is shown on it and a failure
     * re-enables it instead of notifying the listener.
     */
    TextView progressView = null;
    private Activity activity;
    /**
     * Stored by checkUpdate(listener) and called by the dismiss handler and the download callbacks
     * on App's handler.
     */
    private PkgManager.PkgListener listener;

    /**
     * The reply of the last successful checkUpdate, or null.
     */
    JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when update.json exists and parses, names a non-empty update_url, and the
     * server answers with a non-empty JSON object. Every other outcome returns false without
     * throwing, and the HTTP request blocks the calling thread.
     */
    public boolean checkUpdate() {
        Bootstrap.ensureInitialized();
        // Switching debug logging on here makes every debugEnabled check below take its logging
        // branch.
        DebugLog.debugEnabled = true;

        String content = PkgManager.getInstance(App.getContext()).readText("update.json");
        System.out.println("BLog.DEBUG " + content + "  " + PkgManager.getInstance(App.getContext()).getScriptPath());
        if (DebugLog.debugEnabled) {
            DebugLog.log("update", "requestFromNetwork s " + content);
        }

        if (content == null) {
            return false;
        }

        // A parse failure is swallowed, so obj stays null and the method returns false a few lines
        // below.
        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {

        }

        if (DebugLog.debugEnabled) {
            DebugLog.log("update", "requestFromNetwork jsonObject " + obj);
        }

        if (obj == null) {
            return false;
        }
        String update_url = obj.optString("update_url");
        remoteVersion = obj.optString("version");

        if (TextUtils.isEmpty(update_url)) {
            return false;
        }
        AppLog.log("i", "设置了远程更新URL,远程更新脚本开始...");
        Connection.Response response = null;
        try {
            if (remoteVersion == null) {
                remoteVersion = "";
            }
            // The version is sent as a query parameter, for example update_url?version=3. Because
            // HTTP errors are ignored, a 4xx or 5xx reply still yields a body that gets parsed.
            response = Jsoup.connect(update_url)
                    .method(Connection.Method.GET)
                    .ignoreContentType(true)
                    .ignoreHttpErrors(true)
                    .data("version", remoteVersion)
                    .timeout(30000)
                    .execute();
        } catch (Exception e) {
            AppLog.log("e", "远程更新出现了异常：" + e.getLocalizedMessage());
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }

        // The response is null only when execute threw above.
        if (response == null) {
            return false;
        }

        String body = null;
        try {
            body = response.body();
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(body)) {
            return false;
        }
        AppLog.log("i", "远程更新body ：" + body);
        if (DebugLog.debugEnabled) {
            DebugLog.log("update", "" + body);
        }
        JSONObject bodyObj = null;
        try {
            bodyObj = new JSONObject(body);
        } catch (JSONException e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
        // An empty object "{}" counts as no update, just like unparseable text.
        if (bodyObj != null && bodyObj.length() > 0) {
            remoteConfig = bodyObj;
            return true;
        } else {
            return false;
        }
    }

    /**
     * onProgress receives the running total of bytes written, not a percentage.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onProgress(long progress);

        void onFailure(String msg);
    }

    /**
     * Replaced on every startDownload call and read once per chunk by downloadFile. While it is
     * null, no progress or results are reported.
     */
    private DownloadCallback callback;


    /**
     * 下载文件
     *
     * @throws Exception
     */
    public boolean downloadFile(String downloadUrl, File localFile, String md5, int timeout, Map<String, String> customHeaders) throws Exception {
        // A null header map is replaced by an empty one, so headers() always receives a map.
        Map<String, String> headers = (customHeaders == null) ? new ConcurrentHashMap<>() : customHeaders;
        Connection connection = Jsoup.connect(downloadUrl);
        // Redirects are followed and the body limit is 1024*100*1024 = 104,857,600 bytes. The
        // timeout is in milliseconds, which is why downloadAndInstall multiplies its seconds by
        // 1000.
        Connection.Response response = connection.followRedirects(true)
                .method(Connection.Method.GET)
                .maxBodySize(1024 * 100 * 1024) // 100MB
                .ignoreContentType(true)
                .ignoreHttpErrors(true)
                .timeout(timeout)
                .headers(headers)
                .execute();

        if (response == null) {
            return false;
        }
        AppLog.log("i", "下载文件HTTP 响应：" + response.statusCode());
        AppLog.log("i", "下载文件HTTP 编码：" + response.charset());
        AppLog.log("i", "下载文件HTTP 头：" + response.headers());
        // A status of 400 or above returns false before the output stream is opened, so any
        // existing file at localFile is left as it was and the retry loop tries again.
        if (response.statusCode() >= 400) {
            return false;
        }


        InputStream is = response.bodyStream();
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any existing file before the new bytes are written.
            fos = new FileOutputStream(localFile);
            byte[] buffer = new byte[4096];
            int readBytes;
            long totalReadBytes = 0;

            // The total accumulates across reads. For example, reads of 4096 and then 1000 bytes
            // report onProgress(4096) and then onProgress(5096).
            while ((readBytes = is.read(buffer)) != -1) {
                totalReadBytes += readBytes;
                if (callback != null) {
                    callback.onProgress(totalReadBytes);
                }
                fos.write(buffer, 0, readBytes);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("e", "远程下载文件：" + FileUtils.getStackTrace(e, Integer.MAX_VALUE));
            throw e;
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(is);
        }

        // An empty or missing file makes the result false even when the transfer raised no error.
        boolean nameValid = localFile.exists() && localFile.length() > 0;

        // When an md5 is given, a mismatch throws instead of returning false, and the comparison
        // ignores case. If hashing fails, expectedChecksum stays null, the comparison fails, and
        // the same exception is thrown.
        if (!TextUtils.isEmpty(md5)) {
            String expectedChecksum = null;
            try {
                if (localFile.exists()) {
                    expectedChecksum = Md5Utils.fileMd5(localFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!md5.equalsIgnoreCase(expectedChecksum)) {
                throw new Exception("文件的MD5不匹配");
            }
        }

        return nameValid;
    }

    /**
     * 下载文件重试
     *
     * @throws Exception
     */
    public boolean downloadFileWithRetry(String downloadUrl, File localFile, String md5, int timeout, Map<String, String> customHeaders, int maxRetries) throws Exception {
        boolean success = false;

        // Makes at most maxRetries attempts and stops at the first true result. A false result or
        // an exception on an earlier attempt moves on to the next one, while an exception on the
        // last attempt is rethrown. For example, with 3 attempts giving exception, false,
        // exception, the third exception propagates. A maxRetries of 0 or less makes no attempt
        // and returns false.
        for (int i = 0; i < maxRetries; i++) {
            try {
                success = downloadFile(downloadUrl, localFile, md5, timeout, customHeaders);
                if (success) {
                    break;
                }
            } catch (Exception e) {
                if (i == maxRetries - 1) {
                    throw e; // 抛出最后一次尝试的异常
                }
            }
        }

        return success;
    }


    /**
     * Compares both versions as ints, so "10" is greater than "9". Any value that does not parse,
     * such as "1.2" or "", gives false.
     */
    public boolean isVersionGreater(String remoteVersion, String localVersion) {
        boolean b = false;
        try {
            int remoteType = Integer.parseInt(remoteVersion);
            int localType = Integer.parseInt(localVersion);
            b = remoteType > localType;
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * True only when both strings parse as int. Callers use it to choose between a numeric
     * comparison and a plain string-equality check.
     */
    public boolean isVersionNumeric(String remoteVersion, String localVersion) {
        try {
            Integer.parseInt(remoteVersion);
            Integer.parseInt(localVersion);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Acts on the reply stored by checkUpdate(); with no reply it only asks the listener to load
     * the package. With "dialog" set, it returns true only when a dialog is posted. The silent
     * path returns false even though a download starts.
     */
    public boolean checkUpdate(PkgManager.PkgListener l) {
        this.listener = l;
        if (remoteConfig == null) {
            if (l != null) {
                l.loadIecPkg();
            }
            return false;
        }
        boolean isShowDialog = remoteConfig.optBoolean("dialog");
        if (isShowDialog) { //弹出对话框
            String remoteVer = remoteConfig.optString("version");
            // Server "5" against local "3" is numeric and greater, so the dialog is shown. With
            // non-numeric values, any string that differs from remoteVersion shows the dialog,
            // including an older one.
            if (isVersionNumeric(remoteVer, remoteVersion)) {
                if (!isVersionGreater(remoteVer, remoteVersion)) {
                    if (l != null) {
                        l.remoteUpdateSuccess();
                        l.loadIecPkg();
                    }
                    return false;
                }
            } else {
                if (remoteVer != null && remoteVer.equals(remoteVersion)) {
                    if (l != null) {
                        l.remoteUpdateSuccess();
                        l.loadIecPkg();
                    }
                    return false;
                }
            }
            handleRemoteConfig(remoteConfig, remoteVersion);
            return true;
        } else { //不弹出对话框，直接开始静默下载更新pkg
            // progressView is normally null on this path, so the download callbacks report to the
            // listener.
            startDownload(remoteConfig, remoteVersion);
        }
        return false;
    }

    /**
     * Reads the fields on the calling thread and builds the dialog inside a Runnable posted to
     * App's handler. It always returns false.
     */
    public boolean handleRemoteConfig(JSONObject remoteConfig, String localVersion) {
        String remoteVer = remoteConfig.optString("version");
        String msg = remoteConfig.optString("msg");
        boolean force = remoteConfig.optBoolean("force");

        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                showUpdateDialog(remoteConfig, localVersion, remoteVer, msg, force);
            }
        });
        return false;
    }

    private void showUpdateDialog(JSONObject remoteConfig, String localVersion, String versionToUpdate, String msg, boolean force) {
        // The cast requires setActivity to have been called with an AppCompatActivity before this
        // Runnable runs; anything else throws ClassCastException here.
        dialog = CustomDialog.build((AppCompatActivity) activity, R.layout.update_dialog, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View v) {
                ViewUtils.adjustView(v, 20);
                TextView title = v.findViewById(R.id.title);
                title.setText("有新版本了:" + versionToUpdate);

                View leftBtn = v.findViewById(R.id.leftBtn);
                // With force set, the cancel button is hidden and the dialog is made
                // non-cancelable further below. That leaves a successful download as the only
                // thing that closes it.
                leftBtn.setVisibility(force ? View.GONE : View.VISIBLE);
                TextView msgView = v.findViewById(R.id.msg);
                if (!TextUtils.isEmpty(msg)) {
                    // The server message is rendered as HTML. An empty message leaves the layout's
                    // text unchanged.
                    msgView.setText(Html.fromHtml(msg));
                }
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUpdater.this.dialog.doDismiss();
                    }
                });
                TextView rightBtn = v.findViewById(R.id.rightBtn);
                // The button doubles as the progress display, so it is stored for the download
                // callbacks.
                progressView = rightBtn;
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled for the whole download so a second tap cannot start a parallel
                        // one. onFailure turns it back on.
                        rightBtn.setEnabled(false);
                        startDownload(remoteConfig, localVersion);
                    }
                });
            }
        });

        // Every dismissal calls loadIecPkg, whether it comes from the cancel button, the back key
        // or a successful download. On the dialog path, remoteUpdateSuccess is never called.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.loadIecPkg();
                }
            }
        });

        dialog.setCancelable(!force);
        dialog.show();
    }

    private void startDownload(JSONObject remoteConfig, String localVersion) {
        // Each call installs a new callback that posts to App's handler, so listener and view
        // calls happen on that handler's thread rather than on the download thread.
        callback = new DownloadCallback() {

            @Override
            public void onSuccess() {
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With a dialog, success only dismisses it. Without one, the listener is
                        // told directly and then loads the package.
                        if (dialog != null) {
                            dialog.doDismiss();
                        } else {
                            if (listener != null) {
                                listener.remoteUpdateSuccess();
                                listener.loadIecPkg();
                            }
                        }
                        ToastHelper.showOnUiThread(activity, "更新完成");
                    }
                });

            }

            @Override
            public void onProgress(long progress) {
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            // Shows the raw byte total, for example "已下载: 5096".
                            progressView.setText("已下载: " + progress);
                        }
                    }
                });

            }


            @Override
            public void onFailure(String msg) {
                App.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On the dialog path the button is re-enabled so the user can retry. On
                        // the silent path failure is reported and the package is still loaded.
                        if (progressView != null) {
                            progressView.setEnabled(true);
                            progressView.setText("更新");
                        } else {
                            if (listener != null) {
                                listener.remoteUpdateFail();
                                listener.loadIecPkg();
                            }
                        }
                        ToastHelper.showOnUiThread(activity, msg + "");
                    }
                });

            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAndInstall(remoteConfig, localVersion);
            }
        }).start();

    }

    /**
     * When override is true and a non-empty file already matches md5, it returns true without any
     * network access. With override false or no md5, it always downloads.
     */
    public boolean downloadFileIfNeeded(boolean override, String downloadUrl, File localFile, String md5, int timeout, Map<String, String> customHeaders, int maxRetries) throws Exception {
        boolean fileExistsAndValid = false;

        if (override && localFile != null && localFile.exists() && localFile.length() > 0 && !TextUtils.isEmpty(md5)) {
            String expectedChecksum = null;
            try {
                // A hashing error leaves the checksum null, which counts as a mismatch and leads
                // to a download.
                expectedChecksum = Md5Utils.fileMd5(localFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileExistsAndValid = md5.equalsIgnoreCase(expectedChecksum);
        }

        if (fileExistsAndValid) {
            return true;
        }

        return downloadFileWithRetry(downloadUrl, localFile, md5, timeout, customHeaders, maxRetries);
    }

    /**
     * Runs on the worker thread started by startDownload. Each outcome reaches the callback,
     * including "already up to date", which is reported as onSuccess.
     */
    public void downloadAndInstall(JSONObject remoteConfig, String localVersion) {
        String downloadUrl = remoteConfig.optString("download_url");
        String remoteVer = remoteConfig.optString("version");
        String md5 = remoteConfig.optString("md5");
        int downloadTimeout = remoteConfig.optInt("download_timeout");
        // download_timeout is in seconds. A missing value or anything up to 20 becomes 60, while
        // 30 stays 30 and becomes 30000 ms below.
        if (downloadTimeout <= 20) {
            downloadTimeout = 60;
        }
        // A missing download_url fails before any version check is made.
        if (TextUtils.isEmpty(downloadUrl)) {
            if (callback != null) {
                callback.onFailure("没有下载地址");
            }
            return;
        }
        // Uses the same comparison as checkUpdate(listener). A version that is not newer reports
        // success without saving a store path.
        if (isVersionNumeric(remoteVer, localVersion)) {
            if (!isVersionGreater(remoteVer, localVersion)) {
                AppLog.log("i", "本地版本:" + localVersion + " 远程版本:" + remoteVer + " ,不更新");
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        } else {
            if (remoteVer != null && remoteVer.equals(localVersion)) { //版本号一样,不更新
                AppLog.log("i", "返回的版本号与本地一致,不更新");
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
        }


        // The file is named after the server version in the app's private files directory, so
        // version "7" becomes 7.iec.
        File localFile = App.getContext().getFileStreamPath(remoteVer + ".iec");
        // Without an md5, any non-empty file already present for this version is reused without
        // downloading.
        if (localFile.exists() && localFile.length() > 0 && TextUtils.isEmpty(md5)) {
            PkgManager.getInstance(App.getContext()).saveStorePath(localFile.getAbsolutePath());
            AppLog.log("i", "本地有一样版本的文件,使用本地的 ：" + remoteVer);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        try {
            AppLog.log("i", "远程下载文件 ：" + downloadUrl);
            // Passes override=true so a file matching the md5 is reused, with three attempts and
            // no extra headers.
            boolean downloaded = downloadFileIfNeeded(true, downloadUrl, localFile, md5, downloadTimeout * 1000, null, 3);
            AppLog.log("i", "远程下载结果 ：" + downloaded);
            if (downloaded) {
                // The store path is saved only after the download reports true.
                PkgManager.getInstance(App.getContext()).saveStorePath(localFile.getAbsolutePath());
                if (callback != null) {
                    callback.onSuccess();
                }

            } else if (callback != null) {
                callback.onFailure("下载文件失败");
            }
        } catch (Exception e) {
            if (localFile != null) {
                localFile.delete();
            }
            AppLog.log("e", "远程下载文件：" + FileUtils.getStackTrace(e, Integer.MAX_VALUE));
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
            localFile.delete();
            if (callback != null) {
                callback.onFailure("下载文件失败 " + e.getMessage());
            }
        }

    }
}
