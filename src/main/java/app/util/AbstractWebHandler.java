/*
 * Base of the debug server's JSON handlers: parses the request's JSON body, calls handle and sends
 * the JSON it returns.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class AbstractWebHandler implements RequestHandler {

    /**
     * The answer to a request: {"code":0,"data":data}.
     */
    public static JSONObject createResponse(String data) {
        try {
            return new JSONObject().put("code", 0).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onRequest(HttpRequest request, HttpResponse response) {
        handle(request, response);
    }

    public void handle(HttpRequest request, HttpResponse response) {
        response.send(handle(request, parseBody(request, new JSONObject())));
    }

    protected JSONObject parseBody(HttpRequest request, JSONObject body) {
        byte[] raw = request.getBody();
        if (raw != null && raw.length > 0) {
            try {
                JSONObject json = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    body.put(k, json.get(k));
                }
            } catch (JSONException ignored) {
            }
        }
        return body;
    }

    /**
     * The answer to the parsed request; the base answers what it was sent.
     */
    protected JSONObject handle(HttpRequest request, JSONObject body) {
        return body;
    }

    protected JSONObject toJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
