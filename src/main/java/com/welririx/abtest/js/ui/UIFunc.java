/*
 * The uiWrapper host object: a UI script adds pages with addFragment (a title and layout XML,
 * built with UIEngine on the main thread and handed to the screen) and listens to the screen's
 * lifecycle events by name with on.
 */
package com.welririx.abtest.js.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welririx.ui.UIEngine;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIFunc {

    public interface FragmentCallback {
        void onAddFragment(String title, View view);
    }

    /**
     * A script's handler of one activity event; data is the event's extra (an Intent for
     * onActivityResult), or null.
     */
    public interface ActivityEventHandler {
        void onEvent(String event, Object data);
    }

    private final Handler handler;
    private Activity activity;
    private FragmentCallback callback;
    private final List<UIEngine> uiEngines = new CopyOnWriteArrayList<>();
    private final Map<String, List<ActivityEventHandler>> handlers = new ConcurrentHashMap<>();
    private final Map<String, Object> shareData = new ConcurrentHashMap<>();

    public UIFunc(Handler handler) {
        this.handler = handler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAddFragmentCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public List<UIEngine> getUiEngines() {
        return uiEngines;
    }

    /**
     * Builds a page from layout XML and adds it to the screen under title; false when the XML
     * is not a layout.
     */
    public boolean addFragment(String title, String layoutXml) {
        UIEngine engine = new UIEngine(activity);
        boolean[] built = new boolean[1];
        Runnable add = () -> {
            View view = engine.buildView(layoutXml, title);
            built[0] = view != null;
            if (view == null) {
                return;
            }
            uiEngines.add(engine);
            if (callback != null) {
                callback.onAddFragment(title, view);
            } else {
                EventBus.getDefault().post(new AddFragmentEvent(title, view));
            }
        };
        if (android.os.Looper.myLooper() == handler.getLooper()) {
            add.run();
            return built[0];
        }
        handler.post(add);
        return true;
    }

    /**
     * Calls handler for each activity event of that name (onResume, onPause, onStop, onDestroy,
     * onActivityResult).
     */
    public void on(String event, ActivityEventHandler handler) {
        handlers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void execOnActivityEvent(String event) {
        fire(event, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fire("onActivityResult", data);
    }

    private void fire(String event, Object data) {
        List<ActivityEventHandler> list = handlers.get(event);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).onEvent(event, data);
        }
    }

    public void putShareData(String key, Object value) {
        shareData.put(key, value);
    }

    public Object getShareData(String key) {
        return shareData.get(key);
    }

    public void clearAllShareData() {
        shareData.clear();
    }

    /**
     * Forgets the pages and the event handlers of the previous screen.
     */
    public void cleanAll() {
        uiEngines.clear();
        handlers.clear();
    }
}
