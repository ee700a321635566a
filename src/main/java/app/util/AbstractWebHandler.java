/*
 * Base of the debug server's JSON handlers: parses the body, calls handle and sends the JSON it
 * returns. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import org.json.JSONObject;

import java.util.Map;

public abstract class AbstractWebHandler implements RequestHandler {
    private static final String OWNER = "Debug server and remote debugging";

    public static JSONObject createResponse(String data) {
        throw new UnsupportedOperationException(OWNER);
    }

    @Override
    public void onRequest(HttpRequest request, HttpResponse response) {
        handle(request, response);
    }

    public void handle(HttpRequest request, HttpResponse response) {
        throw new UnsupportedOperationException(OWNER);
    }

    protected JSONObject parseBody(HttpRequest request, JSONObject body) {
        throw new UnsupportedOperationException(OWNER);
    }

    protected JSONObject handle(HttpRequest request, JSONObject body) {
        throw new UnsupportedOperationException(OWNER);
    }

    protected JSONObject toJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
