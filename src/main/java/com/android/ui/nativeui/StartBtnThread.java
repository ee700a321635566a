/*
 * The start button of the script-built screen: a click stops the running script, or saves the
 * pages' values and starts the stored script; every 500 ms the icon follows whether a script runs.
 */
package com.android.ui.nativeui;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welririx.App;
import com.welririx.easyclick.R;
import com.welririx.ui.UIEngine;
import com.welririx.ui.UIParamStore;

import org.json.JSONObject;

import app.util.AppController;
import app.util.ScriptEngineManager;
import app.util.ScriptEnvManager;

public class StartBtnThread extends Thread {
    private final FloatingActionButton button;

    public StartBtnThread(FloatingActionButton button) {
        this.button = button;
        // As a daemon thread, the icon loop does not keep the process's JVM from exiting.
        setDaemon(true);
        // Each click runs toggle on a new thread, which keeps the saving and the script start off
        // the UI thread.
        button.setOnClickListener(v -> new Thread(this::toggle).start());
    }

    private void toggle() {
        // The same isReady check picks the icon in run, so the button shows pause exactly when a
        // click would take this branch and save nothing.
        if (ScriptEnvManager.getInstance().isReady()) {
            ScriptEnvManager.getInstance().prepareEnv();
            return;
        }
        JSONObject params = UIParamStore.getInstance().createParams();
        // Only pages whose view is a ViewGroup write their values into params; other pages are
        // skipped.
        for (UIEngine engine : ScriptEngineManager.getInstance().getUiFunc().getUiEngines()) {
            View view = engine.getView();
            if (view instanceof ViewGroup) {
                engine.saveState(params, (ViewGroup) view);
            }
        }
        // The values are saved before executeScript, so the script starts with what was just
        // entered.
        UIParamStore.getInstance().save();
        AppController.getInstance().executeScript(false);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // The icon is set through the main-looper Handler because views may only be touched on
            // the UI thread.
            App.getHandler().post(() -> button.setImageResource(
                    ScriptEnvManager.getInstance().isReady() ? R.drawable.ic_pause : R.drawable.ic_run));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
