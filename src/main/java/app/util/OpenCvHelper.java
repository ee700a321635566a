/*
 * Loads OpenCV's native library once; initialized tells whether it is loaded.
 */
package app.util;

public class OpenCvHelper {
    public static volatile boolean initialized;

    public static synchronized boolean init() {
        if (!initialized) {
            try {
                nu.pattern.OpenCV.loadLocally();
                initialized = true;
            } catch (Throwable t) {
                AppLog.log("e", "OpenCV 加载失败: " + t);
            }
        }
        return initialized;
    }
}
