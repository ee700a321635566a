/*
 * The answer to a debug server request. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import org.json.JSONObject;

public class HttpResponse {
    private static final String OWNER = "Debug server and remote debugging";

    public void send(String contentType, String body) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void send(JSONObject json) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void end() {
        throw new UnsupportedOperationException(OWNER);
    }
}
