/*
 * The values the UI hands to scripts (page values, the job task tag), kept in SharedPreferences.
 */
package com.welririx.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.welririx.App;

public class UiConfig {
    private final SharedPreferences prefs;

    private UiConfig(Context context) {
        prefs = context.getSharedPreferences("ui_config", Context.MODE_PRIVATE);
    }

    public static UiConfig getInstance() {
        return new UiConfig(App.getContext());
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
