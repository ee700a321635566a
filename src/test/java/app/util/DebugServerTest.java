/*
 * Checks two debugging paths. The first starts AppLog's debug server on a free port and calls its
 * routes over HTTP: the index page, app info by GET and by POST, and a colour search that takes an
 * uploaded PNG plus Base64 JSON options in the query. The second starts a NanoWSD server with HTTP
 * and WebSocket on one port and points RemoteDebugManager at it. Socket messages then drive it
 * through connect, info, a colour search, and running and stopping a zipped package. @After stops
 * both servers, turns off retry, disconnects and prepares the script environment again.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.welririx.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.welririx.abtest.testcase.service.RunScriptTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The on-device debug server, and the remote debugger against a loopback stand-in of the desktop
 * tool (HTTP and WebSocket on one port).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugServerTest {
    private final OkHttpClient http = new OkHttpClient();
    private NanoWSD tool;

    /**
     * Binding port 0 makes the system pick a free port. The socket is closed at once so the server
     * under test can bind that port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * The PNG is 20x20 and white with one red pixel at (3,4), so a red search with threshold 1
     * returns exactly [{"x":3,"y":4}].
     */
    private static byte[] png() {
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(3, 4, Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns the body as text. try-with-resources closes the response so its connection is
     * released.
     */
    private String get(String url) throws IOException {
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    @After
    public void stop() {
        AppLog.getInstance(App.getContext()).stopDebugServer();
        // Retry is switched off before disconnecting, so the manager stays disconnected for the
        // next test.
        RemoteDebugManager.getInstance().setRetryEnabled(false);
        RemoteDebugManager.getInstance().disconnect();
        ScriptEnvManager.getInstance().prepareEnv();
        if (tool != null) {
            tool.stop();
        }
    }

    @Test
    public void debugServerAnswersItsThreeRoutes() throws Exception {
        int port = freePort();
        // The port goes into settings under debug_server_port before startDebugServer. The base
        // URL below uses the same number.
        AppController.getInstance().getSettings().put("debug_server_port", port);
        AppLog log = AppLog.getInstance(App.getContext());
        assertTrue(log.startDebugServer());
        assertTrue(log.isDebugServerRunning());
        String base = "http://127.0.0.1:" + port;

        assertTrue(get(base + "/").contains("调试服务"));
        // GET and POST on /api/ecappinfo both answer with JSON whose version is "1.0". The JSON
        // body of the POST does not change the answer.
        JSONObject info = new JSONObject(get(base + "/api/ecappinfo"));
        assertEquals("1.0", info.getString("version"));
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), "{\"key\":\"value\"}");
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(base + "/api/ecappinfo").post(json).build()).execute()) {
            assertEquals("1.0", new JSONObject(r.body().string()).getString("version"));
        }

        // The search options travel as NO_WRAP Base64 JSON in the data query parameter. The
        // picture travels as the multipart part named file.
        String opts = new JSONObject().put("action", "findColor").put("firstColor", "#ff0000").put("threshold", "1").toString();
        String data = Base64.encodeToString(opts.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "shot.png", RequestBody.create(MediaType.parse("image/png"), png())).build();
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(base + "/api/debug-image-color?data=" + data).post(form).build()).execute()) {
            JSONObject answer = new JSONObject(r.body().string());
            assertEquals("[{\"x\":3,\"y\":4}]", answer.getString("data"));
        }
        // A GET with neither options nor upload still returns JSON, with "error" in its data
        // field.
        assertEquals("error", new JSONObject(get(base + "/api/debug-image-color")).getString("data"));

        log.stopDebugServer();
        assertTrue(!log.isDebugServerRunning());
    }

    @Test
    public void remoteDebuggerAnswersTheToolAndRunsItsPackage() throws Exception {
        int port = freePort();
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        List<NanoWSD.WebSocket> sockets = new CopyOnWriteArrayList<>();
        // The package is a zip holding one main.js that logs once and then sleeps in an endless
        // loop. The script therefore stays ready until the stop message arrives.
        ByteArrayOutputStream iec = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(iec)) {
            zip.putNextEntry(new ZipEntry("main.js"));
            zip.write("ecImporter.logi('debug package runs'); while (true) { ecImporter.sleep(50); }".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] image = png();
        // Each opened socket is recorded so the test can send on it. Each text frame is parsed as
        // JSON into received, and frames that fail to parse are dropped.
        tool = new NanoWSD("127.0.0.1", port) {
            @Override
            protected WebSocket openWebSocket(IHTTPSession handshake) {
                WebSocket ws = new WebSocket(handshake) {
                    @Override
                    protected void onOpen() {
                        sockets.add(this);
                    }

                    @Override
                    protected void onClose(fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
                    }

                    @Override
                    protected void onMessage(fi.iki.elonen.NanoWSD.WebSocketFrame frame) {
                        try {
                            received.add(new JSONObject(frame.getTextPayload()));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    protected void onPong(fi.iki.elonen.NanoWSD.WebSocketFrame frame) {
                    }

                    @Override
                    protected void onException(IOException e) {
                    }
                };
                return ws;
            }

            @Override
            protected Response serveHttp(IHTTPSession session) {
                // Only /api/tmp.iec returns the zip. Every other path returns the PNG bytes.
                byte[] body = session.getUri().equals("/api/tmp.iec") ? iec.toByteArray() : image;
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(body), body.length);
            }
        };
        // Starts with NanoHTTPD's default read timeout and daemon threads, so a server left
        // running cannot keep the JVM alive.
        tool.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);

        RemoteDebugManager rdm = RemoteDebugManager.getInstance();
        rdm.setServer("127.0.0.1", port);
        rdm.connect();
        await(() -> received.stream().anyMatch(m -> "connect".equals(m.optString("action"))));
        // The manager's first message is taken to be connect. Its data must carry app version
        // "1.0".
        JSONObject connect = received.get(0);
        assertEquals("1.0", connect.getJSONObject("data").getString("version"));

        NanoWSD.WebSocket ws = sockets.get(0);
        ws.send(new JSONObject().put("action", "ecappinfo_req").toString());
        await(() -> received.stream().anyMatch(m -> "ecappinfo_resp".equals(m.optString("action"))));
        // The search is named in action_func and tagged with sqid. The reply's action is the
        // request's action with "_resp" appended, and its data must hold the single red point.
        ws.send(new JSONObject().put("action", "debugImageColor_req").put("action_func", "findColor")
                .put("sqid", "1").put("firstColor", "#ff0000").put("threshold", "1").toString());
        await(() -> received.stream().anyMatch(m -> "debugImageColor_req_resp".equals(m.optString("action"))
                && "[{\"x\":3,\"y\":4}]".equals(m.optString("data"))));

        // run must bring ScriptEnvManager to ready, and the endless loop keeps it ready. stop must
        // take it back to not ready.
        ws.send(new JSONObject().put("action", "run").toString());
        await(() -> ScriptEnvManager.getInstance().isReady());
        ws.send(new JSONObject().put("action", "stop").toString());
        await(() -> !ScriptEnvManager.getInstance().isReady());
    }
}
