/*
 * A file appender's settings, as ImportLib.setSaveLog passes them: message is the folder, dir the
 * date pattern of the file names, level the count of files kept, tag the line prefix and
 * dateFormat the time stamp of each line.
 */
package app.util;

import java.text.SimpleDateFormat;

public class LogRecord {
    final String dir;
    final String tag;
    final String message;
    final int level;
    final SimpleDateFormat dateFormat;

    private LogRecord(Builder b) {
        dir = b.dir;
        tag = b.tag;
        message = b.message;
        level = b.level;
        dateFormat = b.dateFormat;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String dir;
        private String tag = "";
        private String message;
        private int level;
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setDateFormat(SimpleDateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public LogRecord build() {
            return new LogRecord(this);
        }
    }
}
