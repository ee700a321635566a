/*
 * A console appender's settings: its name, the lowest level it prints (0 d, 1 i, 2 w, 3 e) and
 * whether it prints at all.
 */
package app.util;

public class LogConfig {
    final String name;
    final int level;
    final int maxCount;
    final boolean console;

    /**
     * Copies the builder's values at build time, so later builder calls do not change a config
     * already built.
     */
    private LogConfig(Builder b) {
        name = b.name;
        level = b.level;
        maxCount = b.maxCount;
        console = b.console;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults: an empty name, level 0 so every level from d up prints, and console output on.
         */
        private String name = "";
        private int level;
        private int maxCount;
        private boolean console = true;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setConsole(boolean console) {
            this.console = console;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }

    static int levelOf(String level) {
        // Returns the level letter's index in "diwe": "d" 0, "i" 1, "w" 2, "e" 3; null counts as
        // "i", case is ignored so "W" gives 2, and a letter outside these gives -1.
        return "diwe".indexOf(level == null ? "i" : level.toLowerCase());
    }
}
