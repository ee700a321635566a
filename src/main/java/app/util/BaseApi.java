/*
 * Common keys of agent requests and the parameters every request carries.
 */
package app.util;

import org.json.JSONObject;

public class BaseApi {
    protected String paramMethod = "method";
    protected String paramImage = "image";
    protected String paramTemplate = "template";
    protected String paramLimit = "limit";

    protected JSONObject buildParams() {
        throw new UnsupportedOperationException("Agent mode and activation");
    }
}
