/*
 * The screen capture the remote debugger uses for node fetches. Its work is owned by the issue
 * "Debug server and remote debugging".
 */
package app.util;

public class ScreenshotStore {
    private static final String OWNER = "Debug server and remote debugging";

    public static String requestScreenCapturePermission() {
        throw new UnsupportedOperationException(OWNER);
    }

    public static String releaseScreenCapture() {
        throw new UnsupportedOperationException(OWNER);
    }

    public static String getActivityName() {
        throw new UnsupportedOperationException(OWNER);
    }

    public static String getNodeXml() {
        throw new UnsupportedOperationException(OWNER);
    }

    public static byte[] getScreenshot() {
        throw new UnsupportedOperationException(OWNER);
    }
}
