/*
 * Builds one page from its layout XML and keeps its views: the values of the views with an id
 * (checkboxes, switches, text fields) are saved into a JSON object, and config updates set them.
 */
package com.welririx.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.AppLog;
import app.util.ViewNode;
import app.util.ViewParserFactory;

public class UIEngine {

    public interface ConfigListener {
        void onUpdateConfig(String key, Object value);
    }

    public static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Saves every page's values, as the start button does; null while no main screen is open.
     */
    public static Runnable saveCallback;

    private final Activity activity;
    private View view;

    public UIEngine(Activity activity) {
        this.activity = activity;
    }

    public View getView() {
        return view;
    }

    /**
     * The page's view, or null when the text is empty or not a layout.
     */
    public View buildView(String uiData, String path) {
        if (uiData == null || uiData.trim().isEmpty()) {
            return null;
        }
        try {
            Document doc = Jsoup.parse(uiData, "", Parser.xmlParser());
            if (doc.children().isEmpty()) {
                return null;
            }
            ViewNode root = ViewNode.from(doc.child(0));
            view = ViewParserFactory.parserFor(root.getTag()).parseView(root, activity);
            return view;
        } catch (RuntimeException e) {
            AppLog.log("e", "解析布局 " + path + " 失败: " + e);
            return null;
        }
    }

    /**
     * Puts the value of every view with an id under container into data.
     */
    public void saveState(JSONObject data, ViewGroup container) {
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.getTag() instanceof String) {
                try {
                    Object value = valueOf(child);
                    if (value != null) {
                        data.put((String) child.getTag(), value);
                    }
                } catch (JSONException ignored) {
                }
            }
            if (child instanceof ViewGroup) {
                saveState(data, (ViewGroup) child);
            }
        }
    }

    private static Object valueOf(View v) {
        if (v instanceof CompoundButton) {
            return ((CompoundButton) v).isChecked();
        }
        if (v instanceof EditText) {
            return ((EditText) v).getText().toString();
        }
        return null;
    }

    /**
     * The page's current values.
     */
    public JSONObject getConfig() {
        JSONObject config = new JSONObject();
        if (view instanceof ViewGroup) {
            saveState(config, (ViewGroup) view);
        }
        return config;
    }

    /**
     * Sets the view with that id: a boolean checks a box, other values become text.
     */
    public void updateConfig(String key, Object value) {
        View target = view == null ? null : view.findViewWithTag(key);
        if (target instanceof CompoundButton) {
            ((CompoundButton) target).setChecked(Boolean.parseBoolean(String.valueOf(value)));
        } else if (target instanceof TextView) {
            ((TextView) target).setText(String.valueOf(value));
        }
    }

    /**
     * Applies config to the page; deviceInfo is what the page may show of this device.
     */
    public void update(JSONObject deviceInfo, JSONObject config) {
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            updateConfig(key, config.opt(key));
        }
    }
}
