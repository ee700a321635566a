/*
 * Text file operations for scripts, by path and charset.
 */
package app.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextFiles {

    /**
     * Line lineNum (counting from 1), or null when the file is shorter or unreadable.
     */
    public static String readLine(String path, int lineNum) {
        // The whole file is read for one line. For a three-line file, lineNum 3 gives the last
        // line and 4 or 0 give null.
        List<String> lines = readLines(path);
        return lines != null && lineNum >= 1 && lineNum <= lines.size() ? lines.get(lineNum - 1) : null;
    }

    public static List<String> readLines(String path) {
        // Reading is always UTF-8 here, and readLine strips the line terminators.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            for (String line; (line = r.readLine()) != null; ) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            // Null means missing or unreadable, while an empty file gives an empty list.
            return null;
        }
    }

    /**
     * writeText passes failures on to the caller; appendText instead logs them and returns false.
     */
    public static void writeText(String path, String content, String charset) throws IOException {
        write(path, content, charset, false);
    }

    public static boolean appendText(String path, String content, String charset) {
        try {
            write(path, content, charset, true);
            return true;
        } catch (IOException e) {
            AppLog.log("e", "追加文件失败: " + path + " " + e.getMessage());
            return false;
        }
    }

    private static void write(String path, String content, String charset, boolean append) throws IOException {
        File file = new File(path);
        // Parent directories are made first; if that fails, the stream open below throws
        // FileNotFoundException.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // append false truncates the file, true adds to its end; an unknown charset name throws
        // UnsupportedEncodingException, an IOException, so appendText reports it as false.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, append), charset)) {
            w.write(content);
        }
    }

    public static String readText(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in, charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // A null charset decodes as UTF-8.
        return out.toString(charset == null ? "utf-8" : charset);
    }

    public static boolean delete(String path) {
        File f = new File(path);
        // False covers both a missing file and a failed delete.
        return f.exists() && f.delete();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean copy(String src, String dest) {
        File to = new File(dest);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        // An existing destination is overwritten; false on any read or write failure.
        try (InputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
