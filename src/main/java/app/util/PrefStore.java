/*
 * Integer counters kept in the app's SharedPreferences (the launch count).
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps integer values in the private "pref_store" preferences file, opened through the
 * application context.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("pref_store", Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance(Context context) {
        return new PrefStore(context);
    }

    public int getInt(String key) {
        // A key never written reads as 0, so a counter starts from zero with no setup.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply writes in the background, but a getInt right after already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }
}
