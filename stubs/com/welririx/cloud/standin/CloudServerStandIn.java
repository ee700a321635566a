/*
 * Stand-in for the cloud-control server, which commands devices and is not rebuilt here: a small
 * loopback HTTP server answering the JSON calls CloudUtils makes. It registers each device that
 * connects with the server's secret (numbering it when it has no number), and keeps the log lines,
 * heartbeats and task starts it is sent. A task queued for a device is handed out in the answer to
 * that device's next heartbeat. Its port is the one given (0 picks a free one).
 */
package com.welririx.cloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServerStandIn {
    private final HttpServer server;
    private final String secret;
    private final Map<String, String> deviceNumbers = new ConcurrentHashMap<>();
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    public final List<JSONObject> heartbeats = new CopyOnWriteArrayList<>();
    public final List<JSONObject> taskStarts = new CopyOnWriteArrayList<>();
    private final Map<String, String> queuedTasks = new ConcurrentHashMap<>();

    public CloudServerStandIn(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/device/connect", ex -> answer(ex, this::connect));
        server.createContext("/api/device/log", ex -> answer(ex, body -> record(logs, body)));
        server.createContext("/api/device/heartbeat", ex -> answer(ex, this::heartbeat));
        server.createContext("/api/task/start", ex -> answer(ex, body -> record(taskStarts, body)));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Queues a task for the device with this number.
     */
    public void queueTask(String deviceNo, String taskId) {
        queuedTasks.put(deviceNo, taskId);
    }

    public void stop() {
        server.stop(0);
    }

    private interface Route {
        JSONObject handle(JSONObject body) throws JSONException;
    }

    private boolean trusted(JSONObject body) {
        return secret.equals(body.optString("secret"));
    }

    private JSONObject connect(JSONObject body) throws JSONException {
        if (!trusted(body)) {
            return new JSONObject().put("code", 403).put("message", "密钥错误");
        }
        String id = body.optString("deviceId");
        String no = body.optString("deviceNo");
        if (!no.isEmpty()) {
            deviceNumbers.put(id, no);
        }
        no = deviceNumbers.computeIfAbsent(id, k -> String.format("D%03d", deviceNumbers.size() + 1));
        JSONObject data = new JSONObject().put("deviceNo", no).put("brand", body.optString("brand"))
                .put("model", body.optString("model"));
        return new JSONObject().put("code", 0).put("message", "设备已连接").put("data", data);
    }

    private JSONObject heartbeat(JSONObject body) throws JSONException {
        JSONObject reply = record(heartbeats, body);
        String taskId = reply.optInt("code") == 0 ? queuedTasks.remove(body.optString("deviceNo")) : null;
        return taskId == null ? reply : reply.put("task", new JSONObject().put("taskId", taskId));
    }

    private JSONObject record(List<JSONObject> list, JSONObject body) throws JSONException {
        if (!trusted(body)) {
            return new JSONObject().put("code", 403).put("message", "密钥错误");
        }
        list.add(body);
        return new JSONObject().put("code", 0).put("message", "ok");
    }

    private void answer(HttpExchange ex, Route route) throws IOException {
        byte[] out;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            out = route.handle(new JSONObject(bytes.toString("UTF-8"))).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            out = "{\"code\":400,\"message\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
