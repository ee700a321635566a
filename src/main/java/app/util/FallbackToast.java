/*
 * A plain platform Toast posted to the given handler, for devices where the floating toast fails.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class FallbackToast {

    public static void show(Context context, Handler handler, String text) {
        handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
