/*
 * Whether the automation agent has been activated on this device: the agent answers.
 */
package app.util;

public class ActivationChecker {

    public static boolean isActivated() {
        return ApiClient.getInstance().route("/active/status").getBoolean(null);
    }
}
