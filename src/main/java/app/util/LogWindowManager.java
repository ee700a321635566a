/*
 * Owns the floating LogWindow: adds its root to the WindowManager as an overlay, hides and closes
 * it, and posts every list change to the main thread (scripts log from their own threads).
 */
package app.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.welririx.App;

public class LogWindowManager {
    private static LogWindowManager instance;
    private LogWindow window;
    private boolean attached;

    public static synchronized LogWindowManager getInstance() {
        if (instance == null) {
            instance = new LogWindowManager();
        }
        return instance;
    }

    /**
     * Whether the app may draw overlay windows.
     */
    public boolean canShowWindow() {
        return Settings.canDrawOverlays(App.getContext());
    }

    private void onMain(Runnable r) {
        App.getHandler().post(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                AppLog.log("e", "log window: " + e);
            }
        });
    }

    private LogWindow window() {
        if (window == null) {
            window = new LogWindow();
        }
        return window;
    }

    public void show() {
        onMain(() -> {
            LogWindow w = window();
            if (!attached && canShowWindow()) {
                wm().addView(w.getRootView(), overlayParams(Gravity.TOP | Gravity.START));
                w.closeButton.setOnClickListener(v -> hide());
                attached = true;
            }
            w.getRootView().setVisibility(View.VISIBLE);
            w.onShow();
        });
    }

    public void show(String text) {
        appendLog(text, "e");
        show();
    }

    public void hide() {
        onMain(() -> {
            if (window != null) {
                window.getRootView().setVisibility(View.GONE);
                window.onHide();
            }
        });
    }

    public void close() {
        onMain(() -> {
            if (window != null && attached) {
                wm().removeViewImmediate(window.getRootView());
            }
            attached = false;
            window = null;
        });
    }

    public void addLog(String msg, String level) {
        appendLog(msg, level);
    }

    public void appendLog(String text) {
        appendLog(text, "i");
    }

    public void appendLog(String text, String level) {
        onMain(() -> {
            LogWindow w = window();
            w.appendLog(text, level);
            w.scrollToBottom();
        });
    }

    /**
     * Drops the oldest count lines; a negative count clears them all.
     */
    public void clear(int count) {
        onMain(() -> window().trimLines(count));
    }

    /**
     * The window, for reading its lines; null before anything was shown or logged.
     */
    public LogWindow getWindow() {
        return window;
    }

    static WindowManager wm() {
        return (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The params of a small overlay window that takes no focus, at gravity.
     */
    static WindowManager.LayoutParams overlayParams(int gravity) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = gravity;
        return lp;
    }
}
