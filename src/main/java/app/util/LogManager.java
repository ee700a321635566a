/*
 * The appenders that script log lines go to (console, file); AppLog hands each line on.
 */
package app.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogManager {

    /**
     * Receives each log line with its level letter.
     */
    public interface Appender {
        void append(String level, String message);
    }

    private static final List<Appender> appenders = new CopyOnWriteArrayList<>();

    public static void reset() {
        appenders.clear();
    }

    public static void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public static void log(String level, String message) {
        for (Appender a : appenders) {
            a.append(level, message);
        }
    }
}
