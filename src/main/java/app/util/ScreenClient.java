/*
 * The binary image channel to the agent. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

import android.graphics.Bitmap;

public class ScreenClient {
    private static final String OWNER = "Agent mode and activation";
    private static final ScreenClient instance = new ScreenClient();

    public static ScreenClient getInstance() {
        return instance;
    }

    public Bitmap getScreenBitmap(String id, int x, int y, int w, int h, int retry) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String uploadImage(byte[] bytes) {
        throw new UnsupportedOperationException(OWNER);
    }
}
