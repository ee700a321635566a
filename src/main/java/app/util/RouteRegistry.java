/*
 * The multipart body of a debug server request: a flag handler told of each part, and a data
 * handler given the bytes of file parts.
 */
package app.util;

public class RouteRegistry {
    FlagHandler flagHandler;
    DataAvailableCallback dataHandler;

    /**
     * Told of each part as it starts.
     */
    public interface FlagHandler {
        void onPart(RequestFlags flags);
    }

    public void setFlagHandler(FlagHandler handler) {
        this.flagHandler = handler;
    }

    public void setDataHandler(DataAvailableCallback handler) {
        this.dataHandler = handler;
    }
}
