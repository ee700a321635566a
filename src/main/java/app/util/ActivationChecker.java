/*
 * Whether the automation agent has been activated on this device. Its work is owned by the issue
 * "Agent mode and activation".
 */
package app.util;

public class ActivationChecker {

    public static boolean isActivated() {
        throw new UnsupportedOperationException("Agent mode and activation");
    }
}
