/*
 * A see-through activity that asks for runtime permissions and reports whether all were granted.
 */
package com.welririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PerSRActivity extends Activity {

    /**
     * Told once whether every permission asked for was granted.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Each callback waits here under its request id until the result arrives, because an Intent
     * cannot carry the callback object; the map is static and concurrent so start can be called
     * from any thread.
     */
    private static final Map<Integer, PermissionCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and become the request code, so each result maps back to its own callback.
     */
    private static final AtomicInteger ids = new AtomicInteger(1);

    public static void start(Context context, List<String> permissions, PermissionCallback callback) {
        int id = ids.getAndIncrement();
        callbacks.put(id, callback);
        Intent intent = new Intent(context, PerSRActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("id", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context such as the
        // application.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permissions = getIntent().getStringArrayListExtra("permissions");
        // A missing list becomes an empty request. A missing id falls back to 0, and no callback
        // is ever stored under 0 because ids start at 1.
        requestPermissions(permissions == null ? new String[0] : permissions.toArray(new String[0]),
                getIntent().getIntExtra("id", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request can return empty results, and the length check counts that as not
        // granted. For example, two permissions with results GRANTED and DENIED give false, while
        // an empty request gives true.
        boolean granted = grantResults.length == permissions.length;
        for (int r : grantResults) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        // remove makes each callback run at most once and drops it from the map; the activity
        // finishes even when no callback is found.
        PermissionCallback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(granted);
        }
        finish();
    }
}
