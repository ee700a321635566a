/*
 * A request to the on-device debug server. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import java.util.Map;

public class HttpRequest {
    private static final String OWNER = "Debug server and remote debugging";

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

    public Params getParams() {
        throw new UnsupportedOperationException(OWNER);
    }

    public Object getAttachment() {
        throw new UnsupportedOperationException(OWNER);
    }

    public void setErrorHandler(EndHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }
}
