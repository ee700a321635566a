/*
 * Requests to the agent process: a route, parameters and an optional body, sent over a socket
 * (commMode 1) or HTTP (commMode 2). Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

import com.welririx.rpc.Resp;

import org.json.JSONObject;

public class ApiClient {
    private static final String OWNER = "Agent mode and activation";
    public static int commMode = 1;

    public static ApiClient getInstance() {
        return new ApiClient();
    }

    public static boolean isRemoteMode() {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient route(String route) {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient param(String key, String value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient param(String key, int value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient param(String key, float value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient param(String key, boolean value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public ApiClient body(byte[] body) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean getBoolean(JSONObject common) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getString(JSONObject common) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int getInt(JSONObject common) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Resp getResp(JSONObject common) {
        throw new UnsupportedOperationException(OWNER);
    }
}
