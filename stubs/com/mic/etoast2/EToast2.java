/*
 * Stand-in for the etoast2 library's toast class: makeText(context, text, duration) makes a
 * toast, and show() on it shows it on the main thread.
 */
package com.mic.etoast2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class EToast2 {
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private EToast2(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static EToast2 makeText(Context context, CharSequence text, int duration) {
        return new EToast2(context, text, duration);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
    }
}
