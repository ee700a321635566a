/*
 * The binary image channel to the agent: images uploaded to it, and parts of its images fetched
 * as PNG.
 */
package app.util;

import android.graphics.Bitmap;

import com.welririx.model.AutoImage;
import com.welririx.rpc.Resp;

public class ScreenClient extends BaseApi {
    private static final ScreenClient instance = new ScreenClient();

    public static ScreenClient getInstance() {
        return instance;
    }

    /**
     * The part x, y, w, h of the agent's image id (the screen when id is null), tried retry more
     * times; null when none came.
     */
    public Bitmap getScreenBitmap(String id, int x, int y, int w, int h, int retry) {
        for (int i = 0; i <= Math.max(0, retry); i++) {
            ApiClient call = ApiClient.getInstance().route("/screen").param(paramMethod, "get")
                    .param("x", x).param("y", y).param("w", w).param("h", h);
            if (id != null) {
                call.param(paramImage, id);
            }
            Resp resp = call.getResp(buildParams());
            if (resp != null && resp.extra1 != null) {
                return AutoImage.byteArrayToBitmap(resp.extra1);
            }
        }
        return null;
    }

    public String uploadImage(byte[] bytes) {
        return ApiClient.getInstance().route("/screen").param(paramMethod, "upload").body(bytes).getString(buildParams());
    }
}
