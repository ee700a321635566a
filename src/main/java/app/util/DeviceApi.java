/*
 * Device-level agent requests: an image resource handed to the agent inside the request.
 */
package app.util;

public class DeviceApi extends BaseApi {

    /**
     * The agent's id of the image, or null.
     */
    public String postResImage(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return ApiClient.getInstance().route("/device").param(paramMethod, "postResImage").body(bytes).getString(buildParams());
    }
}
