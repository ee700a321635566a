/*
 * Platform toasts for scripts (toast1) and the updater; a null duration text means short.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, String duration, String text) {
        Toast.makeText(context, text, "long".equalsIgnoreCase(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showOnUiThread(Activity activity, String text) {
        activity.runOnUiThread(() -> show(activity, null, text));
    }
}
