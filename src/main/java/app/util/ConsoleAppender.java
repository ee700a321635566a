/*
 * Prints log lines at or above its level to standard output, when its config says console.
 */
package app.util;

public class ConsoleAppender implements LogManager.Appender {
    private final LogConfig config;

    public ConsoleAppender(LogConfig config) {
        this.config = config;
    }

    @Override
    public void append(String level, String message) {
        if (config.console && LogConfig.levelOf(level) >= config.level) {
            System.out.println(config.name + " [" + level + "] " + message);
        }
    }
}
