/*
 * Stand-in for com.hjq.toast.ToastUtils (served only off Maven Central): platform Toasts posted
 * to the main thread with the gravity last set.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static Application application;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int gravity, xOffset, yOffset;

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(CharSequence text) {
        if (application == null) {
            return;
        }
        handler.post(() -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        });
    }
}
