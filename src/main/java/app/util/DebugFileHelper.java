/*
 * The script package the remote debugger fetched (files/tmp.iec) and its resources.
 */
package app.util;

import android.content.Context;

import java.io.File;

public class DebugFileHelper {
    private final Context context;

    private DebugFileHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DebugFileHelper getInstance(Context context) {
        return new DebugFileHelper(context);
    }

    public static File getDebugFile(Context context) {
        return new File(context.getFilesDir(), "tmp.iec");
    }

    public static void deleteDebugFile(Context context) {
        getDebugFile(context).delete();
    }

    /**
     * An entry of the stored package.
     */
    public byte[] readResource(String path) {
        return PkgManager.getInstance(context).readResource(path);
    }
}
