/*
 * Whether node snapshots take every window (node fetch mode 1) or only the active one.
 */
package app.util;

public class FeatureFlags2 {
    private static volatile boolean multiWindow;

    public static boolean isMultiWindowEnabled() {
        return multiWindow;
    }

    public static void setMultiWindowEnabled(boolean enabled) {
        multiWindow = enabled;
    }
}
