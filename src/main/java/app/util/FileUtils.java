/*
 * File helpers shared by the app: whole-file UTF-8 text reads and writes, bundled text assets,
 * quiet closing, recursive deletion and stack traces as text. A missing or unreadable source
 * reads as null.
 */
package app.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A bundled asset, or else a resource of that path on the class path; null when neither
     * exists.
     */
    public static String readAssetText(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            return readAll(in);
        } catch (IOException e) {
            InputStream res = FileUtils.class.getClassLoader().getResourceAsStream(name);
            try (InputStream in = res) {
                return in == null ? null : readAll(in);
            } catch (IOException e2) {
                return null;
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteRecursively(children[i]);
        }
        return file.delete();
    }

    /**
     * The stack trace as text, cut to at most maxLength characters.
     */
    public static String getStackTrace(Throwable t, int maxLength) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
