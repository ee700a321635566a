/*
 * Common keys of agent requests, and the parameters every request carries (the time it was made).
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
    protected String paramMethod = "api";
    protected String paramImage = "image";
    protected String paramTemplate = "template";
    protected String paramLimit = "limit";

    protected JSONObject buildParams() {
        try {
            return new JSONObject().put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
