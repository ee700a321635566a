/*
 * The values the UI and scripts share (page values, the job task tag), kept in SharedPreferences;
 * a new value reaches the open pages.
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

    /**
     * Stores the value and tells the open pages (UIEngine.listeners) of it.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
        for (UIEngine.ConfigListener l : UIEngine.listeners) {
            l.onUpdateConfig(key, value);
        }
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
