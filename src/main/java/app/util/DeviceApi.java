/*
 * Device-level agent requests. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

public class DeviceApi extends BaseApi {

    public String postResImage(byte[] bytes) {
        throw new UnsupportedOperationException("Agent mode and activation");
    }
}
