/*
 * Runs a script fragment the remote debugger sends. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import android.content.Context;

import org.json.JSONObject;

public class FragmentRunner {

    public static void run(Context context, JSONObject command) {
        throw new UnsupportedOperationException("Debug server and remote debugging");
    }
}
