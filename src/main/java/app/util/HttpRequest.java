/*
 * A request to the on-device debug server: its query or form parameters, its body, and the
 * multipart file parts that the handler's RouteRegistry receives after it was called.
 */
package app.util;

import com.koushikdutta.async.ByteBufferList;

import java.util.List;
import java.util.Map;

public class HttpRequest {

    /**
     * Told when the request has been read to its end; error is null when it ended well.
     */
    public interface EndHandler {
        void onEnd(Exception error);
    }

    /**
     * The query parameters; getString gives null for a missing one.
     */
    public static class Params {
        private final Map<String, String> values;

        public Params(Map<String, String> values) {
            this.values = values;
        }

        public String getString(String key) {
            return values.get(key);
        }
    }

    private final Params params;
    private final byte[] body;
    private final List<byte[]> fileParts;
    private final RouteRegistry registry = new RouteRegistry();
    private EndHandler endHandler;

    HttpRequest(Map<String, String> params, byte[] body, List<byte[]> fileParts) {
        this.params = new Params(params);
        this.body = body;
        this.fileParts = fileParts;
    }

    public Params getParams() {
        return params;
    }

    /**
     * The raw body of a non-form POST, or null.
     */
    public byte[] getBody() {
        return body;
    }

    public Object getAttachment() {
        return registry;
    }

    public void setErrorHandler(EndHandler handler) {
        this.endHandler = handler;
    }

    /**
     * Feeds the parts to the registry's handlers, then tells the end handler.
     */
    void drive() {
        for (byte[] part : fileParts) {
            if (registry.flagHandler != null) {
                registry.flagHandler.onPart(() -> true);
            }
            if (registry.dataHandler != null) {
                registry.dataHandler.onDataAvailable(null, new ByteBufferList(part));
            }
        }
        if (endHandler != null) {
            endHandler.onEnd(null);
        }
    }
}
