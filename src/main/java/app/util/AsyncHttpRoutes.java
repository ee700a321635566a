/*
 * The on-device debug server (on NanoHTTPD): routes by method and path, routes for any method,
 * and fallback routes by path prefix. Each request is handed to its handler, its multipart parts
 * are then fed to the handler's RouteRegistry callbacks and its end handler told; the answer is
 * what the handler sends, within 30 seconds.
 */
package app.util;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class AsyncHttpRoutes {
    /**
     * Keys are "METHOD path", for example "GET /api/x", or "* path" for any method; registering
     * the same key again replaces the handler.
     */
    private final Map<String, RequestHandler> routes = new ConcurrentHashMap<>();
    private final Map<String, RequestHandler> fallbacks = new ConcurrentHashMap<>();
    private NanoHTTPD server;

    public void get(String path, RequestHandler handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, RequestHandler handler) {
        routes.put("POST " + path, handler);
    }

    /**
     * It only narrows the handler type, then registers like get.
     */
    public void addGet(String path, AbstractWebHandler handler) {
        get(path, handler);
    }

    public void addPost(String path, AbstractWebHandler handler) {
        post(path, handler);
    }

    public void addRoute(String path, AbstractWebHandler handler) {
        routes.put("* " + path, handler);
    }

    public void addFallbackRoute(String prefix, AbstractWebHandler handler) {
        fallbacks.put(prefix, handler);
    }

    /**
     * Checks the exact method first, then any method, then the longest matching fallback prefix:
     * with prefixes "/api" and "/api/debug", the path "/api/debug/x" picks "/api/debug".
     */
    private RequestHandler find(String method, String path) {
        RequestHandler h = routes.get(method + " " + path);
        if (h == null) {
            h = routes.get("* " + path);
        }
        String best = null;
        for (String prefix : fallbacks.keySet()) {
            if (h == null && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return h != null ? h : best == null ? null : fallbacks.get(best);
    }

    /**
     * Stops any running server first, so calling again rebinds to the new port and keeps the
     * registered routes.
     */
    public synchronized void listen(int port) throws IOException {
        stop();
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                return answer(session);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null && server.isAlive();
    }

    /**
     * -1 while no server exists.
     */
    public int getPort() {
        return server == null ? -1 : server.getListeningPort();
    }

    private NanoHTTPD.Response answer(NanoHTTPD.IHTTPSession session) {
        RequestHandler handler = find(session.getMethod().name(), session.getUri());
        if (handler == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        try {
            Map<String, String> files = new HashMap<>();
            // Only POST and PUT bodies are parsed; other methods supply just the query parameters.
            if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
                session.parseBody(files);
            }
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                // Only the first value of a repeated name is kept, so ?a=1&a=2 gives "1"; an empty
                // value list gives null.
                params.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
            }
            byte[] body = null;
            List<byte[]> fileParts = new ArrayList<>();
            for (Map.Entry<String, String> e : files.entrySet()) {
                // parseBody keeps a body that is not form-encoded as text under "postData"; the
                // other entries are the paths of the uploaded files.
                if ("postData".equals(e.getKey())) {
                    body = e.getValue().getBytes(StandardCharsets.UTF_8);
                } else {
                    // Parts come in the HashMap's iteration order, which need not match the upload
                    // order.
                    fileParts.add(Files.readAllBytes(new File(e.getValue()).toPath()));
                }
            }
            HttpRequest request = new HttpRequest(params, body, fileParts);
            HttpResponse response = new HttpResponse();
            // The handler runs first, then drive feeds the parts to its callbacks, then the reply
            // is awaited for up to 30 seconds.
            handler.onRequest(request, response);
            request.drive();
            return response.await(30000);
        } catch (Exception e) {
            // Any exception, including one from the handler, becomes a 500 with the exception text
            // as data.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "application/json",
                    AbstractWebHandler.createResponse("error: " + e).toString());
        }
    }
}
