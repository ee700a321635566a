/*
 * The multipart body of a debug server request: a flag handler per part and a data handler for
 * the bytes of file parts. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

public class RouteRegistry {
    private static final String OWNER = "Debug server and remote debugging";

    /**
     * Told of each part as it starts.
     */
    public interface FlagHandler {
        void onPart(RequestFlags flags);
    }

    public void setFlagHandler(FlagHandler handler) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void setDataHandler(DataAvailableCallback handler) {
        throw new UnsupportedOperationException(OWNER);
    }
}
