/*
 * Stand-in for pub.devrel.easypermissions.EasyPermissions: whether the context already holds every
 * permission named.
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
