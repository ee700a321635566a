/*
 * The floating control window shown when ctrl_float_window is on: one button that starts the
 * stored script, or stops it while it runs.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageButton;

import com.welririx.App;
import com.welririx.abtest.sdk.R;

/**
 * Keeps one overlay button that toggles script execution. showWindow creates it lazily and
 * hideWindow removes it. A click asks ScriptEnvManager whether it is ready. If so, it calls
 * prepareEnv and shows the run icon. Otherwise it asks AppController to execute the script and
 * switches to the pause icon only when that call returns true. The button field doubles as the
 * shown or hidden state.
 */
public class ControlWindowManager {
    private static ControlWindowManager instance;
    private ImageButton button;

    /**
     * Lazily creates the single shared instance; synchronized so two concurrent first calls cannot
     * create two.
     */
    public static synchronized ControlWindowManager getInstance() {
        if (instance == null) {
            instance = new ControlWindowManager();
        }
        return instance;
    }

    /**
     * Shows the button; false when overlays may not be drawn.
     */
    public boolean showWindow() {
        Context ctx = App.getContext();
        if (!Settings.canDrawOverlays(ctx)) {
            return false;
        }
        // Adding only while button is null keeps repeated showWindow calls from stacking overlay
        // views; a second call just returns true.
        if (button == null) {
            button = new ImageButton(ctx);
            button.setImageResource(R.drawable.ic_run);
            button.setOnClickListener(v -> toggle());
            LogWindowManager.wm().addView(button, LogWindowManager.overlayParams(Gravity.END | Gravity.CENTER_VERTICAL));
        }
        return true;
    }

    public boolean hideWindow() {
        if (button == null) {
            return false;
        }
        LogWindowManager.wm().removeViewImmediate(button);
        // Clearing the field lets the next showWindow build and add a fresh button, and makes a
        // second hideWindow return false.
        button = null;
        return true;
    }

    private void toggle() {
        if (ScriptEnvManager.getInstance().isReady()) {
            ScriptEnvManager.getInstance().prepareEnv();
            button.setImageResource(R.drawable.ic_run);
        } else if (AppController.getInstance().executeScript(false)) {
            button.setImageResource(R.drawable.ic_pause);
        }
    }
}
