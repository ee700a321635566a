/*
 * One request to the automation agent on this device: a route, parameters and an optional binary
 * body. It travels as JSON {"route","params","body"(Base64)} and the agent answers
 * {"code","result","extra"(Base64),"message"}; commMode picks the transport, 1 a TCP socket
 * (each message a 4-byte length and the JSON) and 2 an HTTP POST to the route. The agent listens on
 * the port of the active_port setting (8801 when unset).
 */
package app.util;

import android.util.Base64;

import com.welririx.rpc.Resp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Each instance carries one request being built (route, params, body), so callers chain route and
 * param calls and finish with one of the get methods.
 */
public class ApiClient {
    /**
     * Shared by every client; any value other than 2 sends over the socket.
     */
    public static int commMode = 1;
    /**
     * Milliseconds, used both as the connect timeout and as the read timeout in either transport.
     */
    private static final int TIMEOUT = 10000;
    private String route = "/";
    private final JSONObject params = new JSONObject();
    private byte[] body;

    public static ApiClient getInstance() {
        return new ApiClient();
    }

    /**
     * Over HTTP resources travel inside the JSON; over the socket, through the binary channel.
     */
    public static boolean isRemoteMode() {
        return commMode == 2;
    }

    /**
     * With no settings the empty string fails to parse, as does a blank or non-numeric setting,
     * and each gives 8801; " 9000 " parses to 9000 after trim.
     */
    static int agentPort() {
        ServiceConfig settings = AppController.getInstance().getSettings();
        try {
            return Integer.parseInt(settings == null ? "" : settings.getActivePort().trim());
        } catch (NumberFormatException e) {
            return 8801;
        }
    }

    public ApiClient route(String route) {
        this.route = route;
        return this;
    }

    /**
     * Turns JSONException into an unchecked exception so the fluent param chain needs no try
     * block.
     */
    private ApiClient put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public ApiClient param(String key, String value) {
        return put(key, value);
    }

    public ApiClient param(String key, int value) {
        return put(key, value);
    }

    public ApiClient param(String key, float value) {
        // Passed as a double, so 0.1f goes out as 0.10000000149011612.
        return put(key, (double) value);
    }

    public ApiClient param(String key, boolean value) {
        return put(key, value);
    }

    public ApiClient body(byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * The agent's reply, or null when it cannot be reached or answers an error.
     */
    JSONObject call(JSONObject common) {
        try {
            // Works on a copy made by a string round trip, so merging in common keys leaves this
            // client's params as they were if it is called again.
            JSONObject all = new JSONObject(params.toString());
            // common may be null. The client's own keys win: params {ts:1} with common {ts:2,a:3}
            // sends {ts:1,a:3}.
            for (Iterator<String> keys = common == null ? null : common.keys(); keys != null && keys.hasNext(); ) {
                String k = keys.next();
                if (!all.has(k)) {
                    all.put(k, common.get(k));
                }
            }
            JSONObject request = new JSONObject().put("route", route).put("params", all);
            if (body != null) {
                // NO_WRAP keeps the Base64 text free of line breaks.
                request.put("body", Base64.encodeToString(body, Base64.NO_WRAP));
            }
            byte[] out = request.toString().getBytes(StandardCharsets.UTF_8);
            // The agent is always reached on the loopback address, whichever transport is used.
            byte[] in = commMode == 2 ? overHttp(out) : exchange("127.0.0.1", agentPort(), out, TIMEOUT);
            JSONObject reply = new JSONObject(new String(in, StandardCharsets.UTF_8));
            // A reply with no code (read as -1) or a non-zero code is treated like a failed call.
            return reply.optInt("code", -1) == 0 ? reply : null;
        } catch (IOException | JSONException e) {
            AppLog.log("w", "代理请求失败 " + route + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * One request and its reply over a socket to host:port, each a 4-byte length and the bytes.
     */
    static byte[] exchange(String host, int port, byte[] request, int timeout) throws IOException {
        try (Socket socket = new Socket()) {
            // The connect and read timeouts let a silent agent fail within ten seconds instead of
            // blocking.
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // writeInt writes four big-endian bytes, so a 300-byte request starts 00 00 01 2C.
            out.writeInt(request.length);
            out.write(request);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The array is sized by the agent's announced length, and readFully throws
            // EOFException if the stream ends short of it.
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return reply;
        }
    }

    private byte[] overHttp(byte[] request) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + agentPort() + route).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            try (InputStream is = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                is.transferTo(bytes);
                return bytes.toByteArray();
            }
        } finally {
            // Runs whether the exchange succeeds or throws.
            c.disconnect();
        }
    }

    public boolean getBoolean(JSONObject common) {
        JSONObject reply = call(common);
        // false covers both a failed call and a false result.
        return reply != null && reply.optBoolean("result");
    }

    public String getString(JSONObject common) {
        JSONObject reply = call(common);
        // A non-string result comes back as its text, so 5 gives "5"; a JSON null result gives
        // null.
        return reply == null || reply.isNull("result") ? null : reply.optString("result");
    }

    public int getInt(JSONObject common) {
        JSONObject reply = call(common);
        // -1 covers a failed call and a missing or non-numeric result.
        return reply == null ? -1 : reply.optInt("result", -1);
    }

    public Resp getResp(JSONObject common) {
        JSONObject reply = call(common);
        if (reply == null) {
            return null;
        }
        Resp resp = new Resp();
        resp.result1 = reply.isNull("result") ? null : reply.optString("result");
        String extra = reply.optString("extra", null);
        // No extra in the reply leaves extra1 null.
        resp.extra1 = extra == null ? null : Base64.decode(extra, Base64.NO_WRAP);
        return resp;
    }
}
