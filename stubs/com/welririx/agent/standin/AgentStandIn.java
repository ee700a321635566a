/*
 * Stand-in for the privileged agent process and adb, device-level hosts that cannot run here: a
 * loopback server on the given port speaking ApiClient's protocol (a 4-byte length and JSON over a
 * socket, or the same JSON in an HTTP POST), that accepts activation with its own activator
 * password (it refuses any other, as the agent does) and answers the routes the
 * app calls by doing the work with the app's own image engine on a PNG file that stands for the
 * screen. stop() ends it, as a killed agent would.
 */
package com.welririx.agent.standin;

import android.graphics.Bitmap;
import android.util.Base64;

import com.welririx.model.AutoImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.util.ColorFinder;

public class AgentStandIn {
    private final ServerSocket server;
    private final String password;
    private final String screenPng;
    private final ColorFinder engine = new ColorFinder();
    private volatile boolean activated;
    private volatile boolean running;

    public AgentStandIn(int port, String password, String screenPng) throws IOException {
        this.password = password;
        this.screenPng = screenPng;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "agent-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[4];
            in.readFully(head);
            if ("POST".equals(new String(head, StandardCharsets.US_ASCII))) {
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                byte[] reply = answer(body);
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply);
            } else {
                byte[] body = new byte[((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff)];
                in.readFully(body);
                byte[] reply = answer(body);
                DataOutputStream dout = new DataOutputStream(out);
                dout.writeInt(reply.length);
                dout.write(reply);
            }
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private byte[] answer(byte[] request) {
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(new String(request, StandardCharsets.UTF_8));
            JSONObject p = req.optJSONObject("params") == null ? new JSONObject() : req.optJSONObject("params");
            String body = req.optString("body", null);
            reply = handle(req.optString("route"), p, body == null ? null : Base64.decode(body, Base64.NO_WRAP));
        } catch (JSONException | RuntimeException e) {
            reply = error(e.toString());
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("code", 0).put("result", result == null ? JSONObject.NULL : result);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("code", 1).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject handle(String route, JSONObject p, byte[] body) throws JSONException {
        switch (route) {
            case "/active":
                if (!password.equals(p.optString("password"))) {
                    return error("激活密码错误");
                }
                activated = true;
                running = true;
                return ok(true);
            case "/active/status":
                return ok(activated);
            case "/start":
                running = activated;
                return ok(running);
            case "/stop":
                running = false;
                return ok(true);
            case "/ping":
                return ok(running);
            case "/info":
                return ok(running ? "agent stand-in, screen " + new File(screenPng).getName() : "");
            case "/device":
            case "/screen":
                if ("get".equals(p.optString("api"))) {
                    String id = p.has("image") ? p.getString("image") : engine.uploadImage(screenPng);
                    Bitmap part = engine.decode(id, p.optInt("x"), p.optInt("y"), p.optInt("w"), p.optInt("h"), 0);
                    return ok(id).put("extra", Base64.encodeToString(AutoImage.bitmapToByteArray(part, "png", 100), Base64.NO_WRAP));
                }
                return ok(engine.decode(AutoImage.byteArrayToBitmap(body)));
            case "/image":
                return running ? image(p, body) : error("agent not running");
            default:
                return error("unknown route " + route);
        }
    }

    private String screen() {
        return engine.uploadImage(screenPng);
    }

    private JSONObject image(JSONObject p, byte[] body) throws JSONException {
        String id = p.optString("image");
        String tpl = p.optString("template");
        float thr = (float) p.optDouble("threshold", 0.9);
        float weak = (float) p.optDouble("weakThreshold", 0.7);
        int x = p.optInt("x"), y = p.optInt("y"), w = p.optInt("w"), h = p.optInt("h");
        int limit = p.optInt("limit"), orz = p.optInt("orz"), method = p.optInt("method", 5);
        return dispatch(p.optString("api"), p, body, id, tpl, thr, weak, x, y, w, h, limit, orz, method);
    }

    private JSONObject dispatch(String op, JSONObject p, byte[] body, String id, String tpl, float thr, float weak,
                                int x, int y, int w, int h, int limit, int orz, int method) throws JSONException {
        String screen;
        switch (op) {
            case "initOpenCV": return ok(engine.isReady());
            case "readImage": return ok(engine.uploadImage(p.optString("path")));
            case "bitmapToImage": return ok(engine.decode(AutoImage.byteArrayToBitmap(body)));
            case "requestScreenCapture": return ok(true);
            case "releaseScreenCapture": return ok(true);
            case "captureFullScreen":
            case "captureFullScreenEx": return ok(screen());
            case "captureScreen":
            case "captureScreenToFile":
                screen = screen();
                String part = engine.decode(screen, x, y, w, h);
                engine.release(screen);
                return ok(op.equals("captureScreen") ? part : (Object) engine.decode(part, p.optString("path")));
            case "clip": return ok(engine.decode(id, x, y, w, h));
            case "toBase64": return ok(engine.decode(id, p.optString("format"), p.optInt("q")));
            case "getImageByte":
                Bitmap bmp = engine.getImage(id);
                return ok(id).put("extra", bmp == null ? JSONObject.NULL : Base64.encodeToString(
                        AutoImage.bitmapToByteArray(bmp, p.optString("format"), p.optInt("q")), Base64.NO_WRAP));
            case "saveTo": return ok(engine.decode(id, p.optString("path")));
            case "binaryzation": return ok(engine.extract(id, p.optInt("binType"), p.optInt("threshold")));
            case "pixel":
            case "pixelInImage": return ok(engine.decode(id, x, y));
            case "isRecycled": return ok(engine.decode(id));
            case "recycle": engine.release(id); return ok(true);
            case "getWidth": return ok(engine.lookupIndex(id));
            case "getHeight": return ok(engine.getCount(id));
            case "setInitParam": return ok(true);
            case "cmpColor": return ok(engine.cmpColor(id, p.optString("points"), thr, x, y, w, h));
            case "cmpMultiColor": return ok(engine.cmpMultiColor(id, p.optString("points"), thr, x, y, w, h));
            case "findColor": return ok(engine.findColor(id, p.optString("color"), thr, x, y, w, h, limit, orz));
            case "findNotColor": return ok(engine.extract(id, p.optString("color"), thr, x, y, w, h, limit, orz));
            case "findMultiColor": return ok(engine.findMultiColor(id, p.optString("firstColor"), p.optString("points"), thr, x, y, w, h, limit, orz));
            case "findImage": return ok(engine.findImage(id, tpl, x, y, w, h, weak, thr, limit, method));
            case "findImageByColor": return ok(engine.decode(id, tpl, x, y, w, h, thr, limit));
            case "matchTemplate": return ok(engine.matchTemplate(id, tpl, weak, thr, p.optString("rect"), p.optInt("maxLevel"), limit, method));
            default:
                if (op.endsWith("CurrentScreen")) {
                    screen = screen();
                    try {
                        p.put("image", screen);
                        return dispatch(op.substring(0, op.length() - "CurrentScreen".length()), p, body, screen, tpl, thr, weak, x, y, w, h, limit, orz, method);
                    } finally {
                        engine.release(screen);
                    }
                }
                return error("unknown method " + op);
        }
    }
}
