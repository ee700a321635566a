/*
 * Stand-in for com.hjq.xtoast.XToast: a floating window (an overlay added to the WindowManager)
 * showing an inflated layout for a duration, with the setters the app calls.
 */
package com.hjq.xtoast;

import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class XToast<X extends XToast<?>> {
    private final Application application;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::cancel;
    private View view;
    private int duration;
    private boolean showing;

    public XToast(Application application) {
        this.application = application;
        this.windowManager = (WindowManager) application.getSystemService(Application.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setView(int layoutId) {
        view = LayoutInflater.from(application).inflate(layoutId, null);
        return self();
    }

    public X addWindowFlags(int flags) {
        params.flags |= flags;
        update();
        return self();
    }

    public X setGravity(int gravity) {
        params.gravity = gravity;
        update();
        return self();
    }

    public X setXOffset(int x) {
        params.x = x;
        update();
        return self();
    }

    public X setYOffset(int y) {
        params.y = y;
        update();
        return self();
    }

    public X setWidth(int width) {
        params.width = width;
        update();
        return self();
    }

    public X setHeight(int height) {
        params.height = height;
        update();
        return self();
    }

    public X setDuration(int duration) {
        this.duration = duration;
        return self();
    }

    public X setText(CharSequence text) {
        return setText(android.R.id.message, text);
    }

    public X setText(int id, CharSequence text) {
        ((TextView) view.findViewById(id)).setText(text);
        return self();
    }

    public X setTextColor(int id, int color) {
        ((TextView) view.findViewById(id)).setTextColor(color);
        return self();
    }

    public <V extends View> X setOnClickListener(int id, OnClickListener<V> listener) {
        V v = view.findViewById(id);
        v.setOnClickListener(clicked -> listener.onClick(this, v));
        return self();
    }

    /**
     * Lets the window be dragged: it takes touches again and follows the finger.
     */
    public X setDraggable() {
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        final float[] start = new float[4];
        view.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                start[0] = e.getRawX();
                start[1] = e.getRawY();
                start[2] = params.x;
                start[3] = params.y;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                params.x = (int) (start[2] + e.getRawX() - start[0]);
                params.y = (int) (start[3] + e.getRawY() - start[1]);
                update();
            }
            return false;
        });
        update();
        return self();
    }

    public boolean isShow() {
        return showing;
    }

    public X show() {
        if (!showing) {
            windowManager.addView(view, params);
            showing = true;
        }
        handler.removeCallbacks(hide);
        if (duration > 0) {
            handler.postDelayed(hide, duration);
        }
        return self();
    }

    public void cancel() {
        handler.removeCallbacks(hide);
        if (showing) {
            windowManager.removeViewImmediate(view);
            showing = false;
        }
    }

    private void update() {
        if (showing) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
