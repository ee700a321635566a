/*
 * Stand-in for the etoast2 library's toast class (obfuscated names kept as the code calls them):
 * l0oo000llo(context, text, duration) makes a toast, and l0oo000llo() on it shows it on the main
 * thread.
 */
package com.mic.etoast2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class oo110000oo01101 {
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private oo110000oo01101(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static oo110000oo01101 l0oo000llo(Context context, CharSequence text, int duration) {
        return new oo110000oo01101(context, text, duration);
    }

    public void l0oo000llo() {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
    }
}
