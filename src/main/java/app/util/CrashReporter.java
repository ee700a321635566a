/*
 * Reports a throwable that escaped a script thread, with its stack trace, like ErrorReporter.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        ErrorReporter.getInstance().report("脚本线程崩溃: " + trace);
    }
}
