/*
 * Writes each log line into a dated file (named by the date pattern, ".log") under the given
 * folder, and keeps at most the given count of such files, dropping the oldest. An empty folder
 * means <external storage>/logger; an empty pattern means yyyy-MM-dd.
 */
package app.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements LogManager.Appender {
    private final LogRecord record;
    private final File folder;

    public FileAppender(LogRecord record) {
        this.record = record;
        this.folder = TextUtils.isEmpty(record.message)
                ? new File(Environment.getExternalStorageDirectory(), "logger") : new File(record.message);
    }

    @Override
    public synchronized void append(String level, String message) {
        String pattern = TextUtils.isEmpty(record.dir) ? "yyyy-MM-dd" : record.dir;
        Date now = new Date();
        File file = new File(folder, new SimpleDateFormat(pattern, Locale.getDefault()).format(now) + ".log");
        folder.mkdirs();
        boolean created = !file.exists();
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(record.dateFormat.format(now) + " " + record.tag + " [" + level + "] " + message + "\n");
        } catch (IOException e) {
            return;
        }
        if (created && record.level > 0) {
            File[] logs = folder.listFiles((d, name) -> name.endsWith(".log"));
            if (logs != null && logs.length > record.level) {
                Arrays.sort(logs, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
                for (int i = 0; i < logs.length - record.level; i++) {
                    logs[i].delete();
                }
            }
        }
    }
}
