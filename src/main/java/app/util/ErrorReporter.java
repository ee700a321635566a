/*
 * Reports a script error text: to the app log and, when the cloud service is on, to the cloud.
 */
package app.util;

public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(String message) {
        AppLog.log("e", message);
        CloudUtils.uploadLogAsync(message);
    }
}
