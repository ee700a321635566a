/*
 * A node query given as JSON text (attribute names to the values a node must have).
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonQuery extends JSONObject {

    public JsonQuery(String json) throws JSONException {
        super(json);
    }
}
