/*
 * Boolean flags kept in SharedPreferences, such as the first-start consent (agree_protocol).
 */
package engine.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private final SharedPreferences prefs;

    private SpUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new wrapper. All instances read and write the same private "sp_util"
     * preferences.
     */
    public static SpUtil getInstance(Context context) {
        return new SpUtil(context);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so no write failure
        // is reported.
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
