/*
 * Wraps the org.json JSONArray string constructor, so invalid source text throws JSONException.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;

public class ParsedJsonArray extends JSONArray
{

    public ParsedJsonArray(String source) throws JSONException {
        super(source);
    }
    
}
