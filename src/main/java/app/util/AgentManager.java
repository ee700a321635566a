/*
 * The automation service's lifecycle: the app's accessibility service in "acc" mode, the
 * privileged agent process in "agent" mode. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

import android.content.Context;

public class AgentManager {
    private static final String OWNER = "Agent mode and activation";
    private static AgentManager instance;

    private AgentManager(Context context) {
    }

    public static synchronized AgentManager getInstance(Context context) {
        if (instance == null) {
            instance = new AgentManager(context);
        }
        return instance;
    }

    public static void startInBackground() {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean startAgent() {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean checkAgentReady() {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean checkAccessibilityConflict(boolean value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean hasAgentInfo() {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean isWebServiceRunning() {
        throw new UnsupportedOperationException(OWNER);
    }
}
