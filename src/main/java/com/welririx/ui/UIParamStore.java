/*
 * The values of the main screen's pages: createParams gives the object the pages save into, and
 * save writes each value into UiConfig, where the script reads it back.
 */
package com.welririx.ui;

import org.json.JSONObject;

import java.util.Iterator;

public class UIParamStore {
    private static final UIParamStore instance = new UIParamStore();
    private JSONObject params = new JSONObject();

    public static UIParamStore getInstance() {
        return instance;
    }

    public synchronized void clear() {
        params = new JSONObject();
    }

    public synchronized JSONObject createParams() {
        params = new JSONObject();
        return params;
    }

    public synchronized void save() {
        UiConfig config = UiConfig.getInstance();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.putString(key, String.valueOf(params.opt(key)));
        }
    }
}
