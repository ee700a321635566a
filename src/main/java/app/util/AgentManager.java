/*
 * The automation service's lifecycle, by the running mode: in "acc" mode the app's accessibility
 * service, in "agent" mode the privileged agent process (reached through ApiClient). startAgent
 * starts it and tells whether it runs, checkAgentReady stops it, isWebServiceRunning tells whether
 * it runs.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.welririx.App;
import com.welririx.abtest.testcase.service.AutoAccessibilityService;

public class AgentManager {
    private static AgentManager instance;
    private final Context context;

    private AgentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AgentManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AgentManager(context);
        }
        return instance;
    }

    private static boolean agentMode() {
        return AppController.getInstance().isAgentMode();
    }

    /**
     * Turns the accessibility service on where the app may write secure settings (granted over
     * adb or root), else opens the accessibility settings for the user.
     */
    public static void startInBackground() {
        Context ctx = App.getContext();
        String service = new ComponentName(ctx, AutoAccessibilityService.class).flattenToString();
        try {
            String enabled = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabled == null || !enabled.contains(service)) {
                Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        enabled == null || enabled.isEmpty() ? service : enabled + ":" + service);
                Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            }
        } catch (SecurityException e) {
            ctx.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public boolean startAgent() {
        if (agentMode()) {
            return ApiClient.getInstance().route("/start").getBoolean(null) && isWebServiceRunning();
        }
        if (AutoAccessibilityService.getInstance() == null) {
            startInBackground();
        }
        return isWebServiceRunning();
    }

    /**
     * Stops the automation service; true when it no longer runs.
     */
    public boolean checkAgentReady() {
        if (agentMode()) {
            ApiClient.getInstance().route("/stop").getBoolean(null);
        } else if (AutoAccessibilityService.getInstance() != null) {
            AutoAccessibilityService.getInstance().disableSelf();
        }
        return !isWebServiceRunning();
    }

    /**
     * Stops the automation service when close is set, else starts it; the result is whether it
     * ends as asked.
     */
    public boolean checkAccessibilityConflict(boolean close) {
        return close ? checkAgentReady() : startAgent();
    }

    /**
     * Whether the running service has reported what it is: the agent its device info, or the
     * accessibility service its service info.
     */
    public boolean hasAgentInfo() {
        if (agentMode()) {
            String info = ApiClient.getInstance().route("/info").getString(null);
            return info != null && !info.isEmpty();
        }
        AutoAccessibilityService service = AutoAccessibilityService.getInstance();
        return service != null && service.getServiceInfo() != null;
    }

    public boolean isWebServiceRunning() {
        if (agentMode()) {
            return ApiClient.getInstance().route("/ping").getBoolean(null);
        }
        return AutoAccessibilityService.getInstance() != null;
    }
}
