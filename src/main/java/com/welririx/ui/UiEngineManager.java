/*
 * What the script-built pages may show of this device, and the save of their values after a
 * refresh.
 */
package com.welririx.ui;

import android.os.Build;
import android.util.DisplayMetrics;

import com.welririx.App;

import org.json.JSONException;
import org.json.JSONObject;

public class UiEngineManager {
    private static final UiEngineManager instance = new UiEngineManager();

    public static UiEngineManager getInstance() {
        return instance;
    }

    public JSONObject getDeviceInfo() {
        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        try {
            return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("sdk_int", Build.VERSION.SDK_INT).put("width", dm.widthPixels).put("height", dm.heightPixels);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves the pages' values when a main screen is open.
     */
    public void refresh() {
        Runnable save = UIEngine.saveCallback;
        if (save != null) {
            App.getHandler().post(save);
        }
    }
}
