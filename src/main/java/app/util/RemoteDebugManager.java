package app.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.gdactive.main.adapter.DeviceInfo;
import com.welririx.App;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * 远程调试连接管理
 */

public class RemoteDebugManager {
    /**
     * Default port. setServer overwrites both port and host, and every HTTP and WebSocket URL is
     * built from these two fields at the moment it is needed, so a change affects the next
     * request.
     */
    public int port = 10825;
    /**
     * Null until setServer is called; connect returns without doing anything while this is empty.
     */
    public String host = null;
    private String iecPath = "/api/tmp.iec";
    private String releasePath = "/api/release.apk";
    private String nodeFetchPath = "/api/nodeFetch";
    private String matchImagePath = "/api/getMatchImage";
    /**
     * Created lazily on the first getInstance call and reused afterwards; DebugWebSocket also
     * reaches the manager through it.
     */
    private static RemoteDebugManager instance = null;
    /**
     * Kept here and also pushed into the socket and the retry thread, so that a listener set
     * before or after connect reaches all of them.
     */
    private DebugListener listener;
    public DebugWebSocket webSocket;
    public static List<String> historyList = new ArrayList<>();
    /**
     * In-memory copy of remote_history.json, loaded on the first addHistory or removeHistory call
     * and written back after each change.
     */
    private JSONArray historyArray = null;

    /**
     * Replaced by setRetryEnabled(true) only when no retry thread exists or the existing one's
     * running flag is false.
     */
    private RetryThread retryThread;

    /**
     * Returns the text result from ScreenshotStore unchanged; handleMessage sends it back as the
     * data of the matching response.
     */
    private String requestScreenshotPermission() {
        return ScreenshotStore.requestScreenCapturePermission();
    }

    private String releaseScreenshot() {
        return ScreenshotStore.releaseScreenCapture();
    }

    /**
     * 获取单例
     */
    public static RemoteDebugManager getInstance() {
        if (instance == null)
            instance = new RemoteDebugManager();

        return instance;
    }

    /**
     * 远程连接异常
     */
    private static void showConnectError(Exception e) {
        // connect posts this to the app handler instead of calling it directly, so the toast is
        // shown from that handler's thread.
        ToastUtils.show("远程链接异常:" + e.getLocalizedMessage());
    }

    /**
     * 安装APK
     */
    private void installRelease() {
        // Downloads the packaged APK to release.apk at the root of external storage, deleting any
        // old copy first, and then asks ApkInstaller to start an install that the user confirms on
        // the device.
        AppLog.log("i", "正在下载打包的APK文件...");
        String url = "http://" + host + ":" + port + releasePath;
        File file = new File(Environment.getExternalStorageDirectory(), "release.apk");
        try {
            if (file.exists())
                file.delete();

            // Uses a 50-second connect and read timeout. Success requires HTTP 200 and a non-empty
            // file; otherwise only an error is logged.
            if (fetchToFile(url, file, 50000, null)) {
                ApkInstaller installer = new ApkInstaller(App.getContext(), file.getAbsolutePath());
                // 请求安装
                if (installer.install()) {
                    AppLog.log("i", "发起安装请求，请在设备上手动安装");
                } else {
                    AppLog.log("e", "发起安装新APP的请求失败");
                }
            } else
                AppLog.log("e", "下载打包的APK文件错误");

        } catch (Exception e) {
            // Catches any exception, including IO errors from the download, and reports it through
            // both the stack trace and the app log.
            e.printStackTrace();
            AppLog.log("e", "下载打包的APK文件错误:" + e.getLocalizedMessage());
        }
    }

    /**
     * 取设备信息
     *
     * @throws JSONException
     */
    public static JSONObject buildDeviceInfo() throws JSONException {
        // Builds the data of the "connect" message sent in DebugWebSocket.onOpen. Boolean settings
        // are sent as the strings "是" or "否", and sdk_int is sent as text, for example "33" rather
        // than 33.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("serialNo", DeviceInfo.getSerialNumber());
        jsonObject.put("version", PackageInfoUtil.getVersionName(App.getContext(), App.getContext().getPackageName()));
        jsonObject.put("brand", Build.BRAND);
        jsonObject.put("model", Build.MODEL);
        jsonObject.put("sdk_int", "" + Build.VERSION.SDK_INT);
        jsonObject.put("os_version", Build.VERSION.RELEASE);
        // The mode label is chosen from isAccessibilityMode: the accessibility-service label when
        // it is true, the proxy-service label otherwise.
        jsonObject.put("running_mode", AppController.getInstance().isAccessibilityMode() ? "无障碍服务" : "代理服务");
        jsonObject.put("auto_start_service", AppController.getInstance().getSettings().isAutoStartService() ? "是":"否");
        jsonObject.put("volume_start_tc", AppController.getInstance().getSettings().isVolumeStartTc() ? "是":"否");
        jsonObject.put("log_float_window", AppController.getInstance().getSettings().isLogFloatWindow() ? "是":"否");
        jsonObject.put("ctrl_float_window", AppController.getInstance().getSettings().isCtrlFloatWindow() ? "是":"否");

        return jsonObject;
    }

    /**
     * 按动作取标签
     */
    public static String getActionLabel(String action) {
        // Maps an action to the readable label passed to listener.onWsMessage, ignoring case.
        // Actions not listed here, such as "disconnect" or "installRelease_req", yield an empty
        // string.
        if ("preview".equalsIgnoreCase(action)) {
            return "预览工程";
        } else if ("node_mode_info_req".equalsIgnoreCase(action)) {
            return "获取节点模式信息";
        } else if ("node_mode_info_set_req".equalsIgnoreCase(action)) {
            return "设置节点模式";
        } else if ("run".equalsIgnoreCase(action)) {
            return "运行工程";
        } else if ("run_fragment".equalsIgnoreCase(action)) {
            return "运行代码片段";
        } else if ("stop".equalsIgnoreCase(action)) {
            return "停止运行";
        } else if ("debug-setting".equalsIgnoreCase(action)) {
            return "获取调试设置";
        } else if ("ecappinfo_req".equalsIgnoreCase(action)) {
            return "获取EC信息";
        } else if ("retryScreenshot_req".equalsIgnoreCase(action)) {
            return "重建截图权限";
        } else if ("nodeFetch_req".equalsIgnoreCase(action)) {
            return "节点抓取";
        } else if ("debugImageColor_req".equalsIgnoreCase(action)) {
            return "测试找色";
        } else if ("debugImageMatch_req".equalsIgnoreCase(action)) {
            return "测试找图";
        }

        return "";
    }

    /**
     * 获取调试文件
     */
    private boolean fetchDebugFile() {
        // Makes up to three download attempts with 150-second timeouts and stops at the first
        // success. A false result (non-empty check failed) retries silently. Exceptions are logged
        // only on the third attempt, with the stack trace shortened by FileUtils.getStackTrace(e,
        // 1000). Returns true only if some attempt succeeded.
        AppLog.log("i", "正在加载调试文件...");
        boolean result = false;
        String url = "http://" + host + ":" + port + iecPath;
        // Clearing the previous file first means a failed load leaves no earlier script on disk.
        // The file object is fetched again after the delete.
        DebugFileHelper.deleteDebugFile(App.getContext());
        File file = DebugFileHelper.getDebugFile(App.getContext());
        for (int i = 0; i < 3; i++) {
            try {
                if (fetchToFile(url, file, 150000, null)) {
                    result = true;
                    break;
                }
            } catch (Exception e) {
                if (i == 2) {
                    e.printStackTrace();
                    AppLog.log("e", "加载调试文件错误:" + FileUtils.getStackTrace(e, 1000));
                }
            }
        }

        return result;

    }

    /**
     * 抓取当前界面节点
     */
    private void fetchNodes() {
        // Only logs the state; startAgent is called whether or not a script is running.
        if (!AppController.getInstance().isScriptRunning()) {
            AppLog.log("i", "节点服务未启动，准备启动...");
        }

        // The result of startAgent gates the capture: on false the method returns and nothing is
        // posted to the server.
        boolean ok = AgentManager.getInstance(App.getContext()).startAgent();
        AppLog.log("i", "环境启动结果: " + ok);
        if(!ok){
            AppLog.log("i", "启动不成功无法抓取节点");
            return;
        }

        final String url = "http://" + host + ":" + port + nodeFetchPath;
        // Activity name, node XML and screenshot come from ScreenshotStore. Null values are
        // replaced with empty strings below, so every form field is present in the POST.
        String activity = ScreenshotStore.getActivityName();
        String xml = ScreenshotStore.getNodeXml();
        String imageBase64 = "";
        try {
            byte[] imageBytes = ScreenshotStore.getScreenshot();
            if (imageBytes != null && imageBytes.length > 0) {
                // NO_WRAP keeps the Base64 text on a single line with no inserted newlines.
                imageBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            }

            if (xml == null) {
                xml = "";
            }

            if (imageBase64 == null) {
                imageBase64 = "";
            }

            if (activity == null) {
                activity = "";
            }

            // Posts the three form fields with Jsoup. maxBodySize of 100 * 1024 * 1024 =
            // 104,857,600 bytes caps how much of the response is read. An empty reply body is
            // logged as a failure, and exceptions are only printed.
            String result = Jsoup.connect(url)
                    .method(Connection.Method.POST)
                    .data("activity", activity)
                    .data("xml", xml)
                    .data("screenshot", imageBase64)
                    .maxBodySize(100 * 1024 * 1024)
                    .execute()
                    .body();
            if (result == null || result.length() <= 0) {
                AppLog.log("w", "节点和截图数据发送失败");
            } else {
                AppLog.log("i", "节点和截图数据发送成功");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理调试设置
     */
    private void applyDebugSettings(JSONObject cmd) {
        // Logs success before applying the settings. The run mode is read before and after
        // applyConfig, and canDrawOverlay is called on a new thread only when the mode changed,
        // for example from one mode to another.
        JSONObject settings = cmd.optJSONObject("data");
        AppLog.log("i", "调试环境设置成功");

        // 前后不等
        int beforeMode = AppController.getInstance().getRunMode();
        AppController.getInstance().applyConfig(settings);

        int afterMode = AppController.getInstance().getRunMode();
        if (beforeMode != afterMode) {
            new Thread() {
                @Override
                public void run() {
                    AppController.getInstance().canDrawOverlay();

                }
            }.start();
        }

    }

    /**
     * 消息发送
     */
    public void send(String message) {
        // Does nothing when not connected, and swallows any exception thrown by the socket, so
        // callers get no signal that sending failed.
        try {
            if (isConnected())
                webSocket.send(message);

        } catch (Exception e){
        }
    }

    /**
     * 设置服务器地址
     */
    public void setServer(String host, int port) {
        // Takes effect on the next connect or HTTP request; an already open socket keeps the URL
        // it was created with.
        this.host = host;
        this.port = port;
    }

    /**
     * 设置监听器
     */
    public void setListener(DebugListener listener) {
        // The socket and the retry thread keep their own listener references, so both are updated
        // here as well as the field.
        this.listener = listener;
        if (webSocket != null)
            webSocket.setListener(listener);

        if (retryThread != null)
            retryThread.setListener(listener);
    }

    /**
     * 保存记录
     *
     * @param history 历史
     */
    public void saveHistory(JSONArray history) {
        // Null is ignored. Otherwise the array's JSON text replaces the whole content of
        // remote_history.json in the app's files directory.
        if(history == null){
            return;
        }
        FileUtils.writeText(App.getContext().getFileStreamPath("remote_history.json"), history.toString());
    }

    /**
     * 设置重试启用
     */
    public void setRetryEnabled(boolean b) {
        // Passing false interrupts the retry thread if there is one, but the field keeps its
        // reference. Passing true starts a new daemon thread only when none is running, so
        // repeated calls do not stack threads.
        if (!b) {
            if (retryThread != null) {
                try {
                    retryThread.interrupt();
                } catch (Exception e) {
                }
            }
        } else {
            if(retryThread == null || !retryThread.running) {
                retryThread = new RetryThread();
                retryThread.setListener(listener);
                retryThread.setDaemon(true);
                retryThread.setName("remoteDebugRetryThread");
                retryThread.start();
            }
        }
    }

    /**
     * 网络抓取指定的文件
     */
    public boolean fetchToFile(String urlString, File file, int timeout, Map<String, String> cookieHeader) throws IOException {
        // Sends a GET with the same timeout, in milliseconds, for connecting and reading, and
        // follows redirects. Every map entry is added as a request header. The body is copied in
        // 4096-byte chunks, each flushed. Returns true only for HTTP 200 with a non-empty file.
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();

        // 建立链接
        conn.setConnectTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod("GET");
        if (cookieHeader != null && cookieHeader.size() > 0) {
            for (String item : cookieHeader.keySet()) {
                String value = cookieHeader.get(item);
                conn.addRequestProperty(item, value);
            }
        }

        // The input stream is opened before the status check. For error statuses HttpURLConnection
        // throws an IOException here, so callers see an exception rather than a false result.
        InputStream in = conn.getInputStream();
        boolean isReaded = false;

        // 得到文件内容
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            int readSize;
            FileOutputStream outAsStream = new FileOutputStream(file);
            byte[] tmp_buffer = new byte[4096];
            while ((readSize = in.read(tmp_buffer)) != -1) {
                outAsStream.write(tmp_buffer, 0, readSize);
                outAsStream.flush();
            }
            outAsStream.close();
            in.close();
            if (file.exists() && file.length() > 0) {
                isReaded = true;
            }
        }

        return isReaded;
    }

    /**
     * 设置节点模式
     */
    public boolean setNodeMode(JSONObject cmd) {
        // Reads mode, both flags and algorithm using opt defaults (0, false, ""), then returns
        // NodeFetcher.fetch's result, which handleMessage sends as the reply data. A command
        // without a "data" object throws, and handleMessage's catch then drops the reply.
        JSONObject data = cmd.optJSONObject("data");
        return new NodeFetcher().fetch(
                data.optInt("mode"),
                data.optBoolean("fetchInvisibleNode"),
                data.optBoolean("fetchNotImportantNode"),
                data.optString("algorithm")
        );
    }

    /**
     * Load history
     */
    public JSONArray loadHistory() {
        // Returns the parsed array, or null when FileUtils.readText gives null or the text is not
        // a valid JSON array.
        File fileStreamPath = App.getContext().getFileStreamPath(
                "remote_history.json");
        String remoteHistory = FileUtils.readText(fileStreamPath);
        if (remoteHistory == null) {
            return null;
        } else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(remoteHistory);
                return jsonArray;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取节点模式信息
     */
    public JSONObject getNodeModeInfo() {
        // A null map becomes an empty JSON object, so the node_mode_info_resp reply always carries
        // an object.
        Map<String, Object> map = new NodeFetcher().fetchNodes();
        if (map == null) {
            return new JSONObject();
        }

        return new JSONObject(map);
    }

    /**
     * Remove
     */
    public void removeHistory(String value) {
        // Matching ignores case. The loop keeps the last matching index, and only that entry is
        // removed and saved. Nothing is written when there is no match.
        if (value == null) {
            return;
        }

        if (historyArray == null) {
            historyArray = loadHistory();
        }

        if (historyArray == null) {
            historyArray = new JSONArray();
        }

        int remoteIndex = -1;
        for (int i = 0; i < historyArray.length(); i++) {
            String item = historyArray.optString(i);
            if (value.equalsIgnoreCase(item)) {
                remoteIndex = i;
            }
        }

        if(remoteIndex >= 0) {
            historyArray.remove(remoteIndex);
            saveHistory(historyArray);
        }
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        // A socket counts as connected until it is closed, so one that is still opening also
        // counts, and connect will not start a second one.
        return webSocket != null && !webSocket.isClosed();
    }

    /**
     * 添加历史
     */
    public void addHistory(String value) {
        // Appends and saves only when no stored entry equals the value ignoring case. For example,
        // "Host.local" is skipped if "host.local" is already stored.
        if(value == null){
            return;
        }

        if (historyArray == null) {
            historyArray = loadHistory();
        }

        if(historyArray == null){
            historyArray = new JSONArray();
        }

        for(int i = 0; i < historyArray.length(); i++){
            String item = historyArray.optString(i);
            if(value.equalsIgnoreCase(item)){
                // 已存在
                return;
            }
        }

        historyArray.put(value);
        saveHistory(historyArray);
    }

    /**
     * 连接
     */
    public void connect() {
        // Returns silently if a socket already exists and is not closed, if host is empty, or if
        // port is zero or negative. The host is recorded in history before connecting, so it is
        // remembered even when the connection fails.
        if (isConnected()) {
            return;
        }

        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (port <= 0) {
            return;
        }
        addHistory(host);

        String urlstring = "ws://" + host + ":" + port + "/report";
        if (listener != null)
            listener.onStartConnect(host, port);

        try {
            webSocket = new DebugWebSocket(URI.create(urlstring));
            webSocket.setListener(listener);
            // WebSocketClient.connect does not block. Results arrive later through onOpen, onError
            // and onClose. The catch only sees failures raised while creating or starting the
            // socket, such as a malformed URI.
            webSocket.connect();

        } catch (Exception e) {
            App.getHandler().post(() -> showConnectError(e));
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The field is cleared after closing, so isConnected is false at once and the next connect
        // builds a new socket.
        if (webSocket != null) {
            webSocket.close();
        }
        webSocket = null;
    }

    /**
     * 获取匹配到文件URL
     */
    public String getMatchImageUrl() {
        // Built from the current host and port each time, so it follows any later setServer call.
        return "http://" + host + ":" + port + matchImagePath;
    }

    /**
     * 消息处理
     */
    public void handleMessage(final String message) {
        // The listener sees the label and the raw text before dispatch. Each action is tested by
        // its own if, and "disconnect" returns early. An exception from parsing or from any
        // handler is printed and stops the rest of the dispatch.
        if (message != null) {
            try {
                JSONObject cmd = new JSONObject(message);
                String action = cmd.optString("action");
                if (listener != null)
                    listener.onWsMessage(getActionLabel(action), message);

                if ("disconnect".equalsIgnoreCase(action)) {
                    // getInstance returns this same manager, so this closes the current socket.
                    getInstance().disconnect();
                    return;
                }

                if ("preview".equalsIgnoreCase(action)) {
                    // Downloads the debug file on its own thread and starts the preview only if
                    // the download succeeded; "run" below follows the same pattern with runScript.
                    new Thread() {
                        @Override
                        public void run() {
                            if (fetchDebugFile()) {
                                AppLog.getInstance(App.getContext()).startPreview();
                            } else {
                                AppLog.log("i", "预览失败");
                            }
                        }

                    }.start();
                }

                if ("run".equalsIgnoreCase(action)) {
                    new Thread() {
                        @Override
                        public void run() {
                            if (fetchDebugFile()) {
                                AppLog.getInstance(App.getContext()).runScript();
                            } else {
                                AppLog.log("i", "运行失败");
                            }
                        }

                    }.start();
                }

                if ("run_fragment".equalsIgnoreCase(action)) {
                    // Runs on the socket's thread and replies "ok" only after FragmentRunner.run
                    // returns.
                    FragmentRunner.run(App.getContext(), cmd);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "run_fragment_resp");
                    jsonObject.put("data", "ok");
                    send(jsonObject.toString());
                }

                if ("node_mode_info_req".equalsIgnoreCase(action)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "node_mode_info_resp");
                    jsonObject.put("data", getNodeModeInfo());
                    send(jsonObject.toString());
                }

                if ("node_mode_info_set_req".equalsIgnoreCase(action)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "node_mode_info_set_resp");
                    // The reply data is the boolean returned by setNodeMode.
                    jsonObject.put("data", setNodeMode(cmd));
                    send(jsonObject.toString());
                }

                if ("stop".equalsIgnoreCase(action)) {
                    AppController.getInstance().isRunning();
                }

                // From here on the comparisons are case-sensitive, so these actions must match
                // exactly.
                if ("debug-setting".equals(action)) {
                    applyDebugSettings(cmd);
                }

                if ("ecappinfo_req".equals(action)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "ecappinfo_resp");
                    // The reply data comes from AppInfoApi.buildDeviceInfo, not from this class's
                    // buildDeviceInfo.
                    jsonObject.put("data", new JSONObject(AppInfoApi.buildDeviceInfo()));
                    send(jsonObject.toString());
                }

                if ("retryScreenshot_req".equals(action)) {
                    // The permission request runs on a new thread. The reply is sent even if
                    // filling the JSON fails; it then carries only the fields that were put.
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            String permissionResult = requestScreenshotPermission();

                            try {
                                jsonObject.put("action", "retryScreenshot_resp");
                                jsonObject.put("data", permissionResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            send(jsonObject.toString());
                        }

                    }.start();
                }

                if ("releaseScreenshot_req".equals(action)) {
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            String permissionResult = releaseScreenshot();

                            try {
                                jsonObject.put("action", "releaseScreenshot_resp");
                                jsonObject.put("data", permissionResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            send(jsonObject.toString());
                        }

                    }.start();
                }

                // 抓取节点
                if ("nodeFetch_req".equalsIgnoreCase(action)) {
                    new Thread() {
                        @Override
                        public void run() {
                            fetchNodes();
                        }

                    }.start();
                }

                // 安装打包版本
                if ("installRelease_req".equalsIgnoreCase(action)) {
                    // A reply of true is sent before the download starts, so it only confirms that
                    // the request was received. The install outcome appears only in the log.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "installRelease_resp");
                        jsonObject.put("data", true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send(jsonObject.toString());

                    new Thread() {
                        @Override
                        public void run() {
                            installRelease();
                        }

                    }.start();
                }

                // Both image tests run on a new thread in RemoteDebugImageImpl, which builds the
                // complete reply text. The colour test ignores case; the match test requires an
                // exact name.
                if ("debugImageColor_req".equalsIgnoreCase(action) || "debugImageMatch_req".equals(action)) {
                    new Thread() {
                        @Override
                        public void run() {
                            RemoteDebugImageImpl matcher = new RemoteDebugImageImpl();
                            String result = matcher.handleRequest(action, cmd);
                            send(result);
                        }

                    }.start();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * WebSocket客户端
     */
    public static class DebugWebSocket extends WebSocketClient {
        /**
         * Set by the manager's connect and setListener; each callback checks it for null.
         */
        private DebugListener listener;

        public DebugWebSocket(URI serverUri) {
            super(serverUri);
        }

        public void setListener(DebugListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Only informs the listener. The manager's field still refers to this socket, but
            // isClosed now reports true, so connect can create a new one.
            if (listener != null)
                listener.onWsClose(code, reason);
        }

        @Override
        public void onError(Exception ex) {
            if (listener != null)
                listener.onWsError(ex.getLocalizedMessage());
        }

        @Override
        public void onMessage(String message) {
            // The class is static, so messages are routed through getInstance rather than an
            // enclosing manager.
            getInstance().handleMessage(message);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            if (listener != null)
                listener.onWsOpen(handshakedata.getHttpStatus(), handshakedata.getHttpStatusMessage());

            // Sends a "connect" message carrying the device information through the shared
            // manager. If buildDeviceInfo throws, the message is still sent with whatever fields
            // were put.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", buildDeviceInfo());
                jsonObject.put("action", "connect");

            } catch (JSONException e) {
            }
            getInstance().send(jsonObject.toString());
        }
    }

    /**
     * 调试监听器
     */
    public static interface DebugListener {

        /**
         * 已开始连接
         * @param host 主机
         * @param port 端口
         */
        void onStartConnect(String host, int port);

        /**
         * 已经打开连接
         */
        void onWsOpen(int httpStatus, String httpStatusMessage);

        /**
         * 消息
         * @param action 动作
         * @param message 消息
         */
        void onWsMessage(String action, String message);

        /**
         * 已经关闭
         * @param code 代码
         * @param reason 原因
         */
        void onWsClose(int code, String reason);

        /**
         * 错误
         * @param message 消息
         */
        void onWsError(String message);

        /**
         * 重试中
         * @param host 主机
         */
        void onWsRetryConnect(String host);
    }
}
