/*
 * Whether this app is the default home screen, and the steps to change that.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class LauncherHelper {

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    public static boolean isDefaultHome(Context context) {
        // True only when the home intent resolves to an activity whose package is this app's; no
        // resolution or no activity info gives false.
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), 0);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    @SuppressWarnings("deprecation")
    public static void clearPreferredHome(Context context) {
        // Removes this app's own preferred-activity choices, so if it was the default home, that
        // choice no longer stands.
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    /**
     * Opens the home screen chooser.
     */
    public static void launchHomeChooser(Context context) {
        // A null title leaves the chooser with the system's default title.
        Intent intent = Intent.createChooser(homeIntent(), null);
        // NEW_TASK lets startActivity work from a non-Activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
