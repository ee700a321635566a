/*
 * Installs an APK file through the platform PackageInstaller; the system asks the user to confirm.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkInstaller {
    private final Context context;
    private final String path;

    public ApkInstaller(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * True when the install session was handed to the system.
     */
    public boolean install() {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            // The session id is also the PendingIntent request code below, so each session's
            // broadcast stays distinct.
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id);
                 InputStream in = new FileInputStream(path);
                 OutputStream out = session.openWrite("release.apk", 0, -1)) {
                in.transferTo(out);
                // Closed before commit because the platform refuses to commit a session with open
                // streams.
                out.close();
                PendingIntent done = PendingIntent.getBroadcast(context, id,
                        new Intent("com.welririx.easyclick.INSTALL_DONE").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                session.commit(done.getIntentSender());
                // true only means the session was committed; the outcome arrives later as the
                // INSTALL_DONE broadcast.
                return true;
            }
        } catch (IOException | RuntimeException e) {
            AppLog.log("e", "安装失败: " + e.getMessage());
            return false;
        }
    }
}
