/*
 * Installs an APK file. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import android.content.Context;

public class ApkInstaller {

    public ApkInstaller(Context context, String path) {
    }

    public boolean install() {
        throw new UnsupportedOperationException("Debug server and remote debugging");
    }
}
