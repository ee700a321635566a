/*
 * The script package (.iec): a zip of the package's files (main.js, layout/, res/, plugin/,
 * tab.ini, update.json). The path of the stored package is kept in SharedPreferences; every read
 * goes to that file, and extracted files land under files/pkg/.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class PkgManager {

    public static class NamedPath {
        public String name;
        public String path;

        public NamedPath(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Told how a remote package update went; loadIecPkg asks the screen to load the package.
     */
    public interface PkgListener {
        void remoteUpdateFail();

        void remoteUpdateSuccess();

        void loadIecPkg();
    }

    private final Context context;
    private final SharedPreferences prefs;

    private PkgManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("pkg_manager", Context.MODE_PRIVATE);
    }

    public static PkgManager getInstance(Context context) {
        return new PkgManager(context);
    }

    /**
     * Packs a single script into a package whose main.js it becomes; files of resDir, when given,
     * are added under res/.
     */
    public static void convertJsToIec(File iecFile, File resDir, File jsFile) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(iecFile))) {
            zip.putNextEntry(new ZipEntry(ScriptPaths.mainScript));
            zip.write(readAll(new FileInputStream(jsFile)));
            zip.closeEntry();
            File[] res = resDir == null ? null : resDir.listFiles();
            for (int i = 0; res != null && i < res.length; i++) {
                if (res[i].isFile()) {
                    zip.putNextEntry(new ZipEntry("res/" + res[i].getName()));
                    zip.write(readAll(new FileInputStream(res[i])));
                    zip.closeEntry();
                }
            }
        }
    }

    public void saveStorePath(String path) {
        prefs.edit().putString("store_path", path).commit();
    }

    public String getStorePath() {
        return prefs.getString("store_path", new File(context.getFilesDir(), "release.iec").getAbsolutePath());
    }

    /**
     * The stored package's path, as scripts see it.
     */
    public String getScriptPath() {
        return getStorePath();
    }

    /**
     * The bytes of one package entry, or null when the package or the entry is missing.
     */
    public byte[] readResource(String path) {
        File pkg = new File(getStorePath());
        if (path == null || !pkg.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(pkg)) {
            ZipEntry entry = zip.getEntry(path.startsWith("/") ? path.substring(1) : path);
            if (entry == null || entry.isDirectory()) {
                return null;
            }
            return readAll(zip.getInputStream(entry));
        } catch (IOException e) {
            return null;
        }
    }

    public String readText(String path) {
        byte[] bytes = readResource(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public String readScriptFile(String path) {
        return readText(path);
    }

    public String readMainJs() {
        return readText(ScriptPaths.mainScript);
    }

    public String readResString(String resId) {
        return readText("res/" + resId);
    }

    public Bitmap decodeResBitmap(String resId) {
        byte[] bytes = readResource("res/" + resId);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * tab.ini lists one page a line as name=path (blank lines and # comments skipped); without it
     * the package has one page, layout/main.xml.
     */
    public List<NamedPath> loadNamedPaths() {
        List<NamedPath> paths = new ArrayList<>();
        String ini = readText(ScriptPaths.tabConfig);
        if (ini == null) {
            paths.add(new NamedPath("main", ScriptPaths.layoutDir + "/" + ScriptPaths.mainLayout));
            return paths;
        }
        for (String line : ini.split("\\r?\\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq <= 0) {
                continue;
            }
            paths.add(new NamedPath(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
        }
        return paths;
    }

    /**
     * Writes one entry to dest; null when the entry is missing or cannot be written.
     */
    public File extractTo(String entry, String dest) {
        byte[] bytes = readResource(entry);
        if (bytes == null) {
            return null;
        }
        File out = new File(dest);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(bytes);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Extracts plugin/name (or plugin/name.jar) into files/pkg/plugin.
     */
    public File extractPlugin(String name) {
        File dir = new File(context.getFilesDir(), "pkg/" + ScriptPaths.pluginDir);
        File out = extractTo(ScriptPaths.pluginDir + "/" + name, new File(dir, name).getAbsolutePath());
        if (out == null && !name.endsWith("." + ScriptPaths.jarExt)) {
            String jar = name + "." + ScriptPaths.jarExt;
            out = extractTo(ScriptPaths.pluginDir + "/" + jar, new File(dir, jar).getAbsolutePath());
        }
        return out;
    }

    /**
     * Copies res/resId to fileName (relative names land in files/).
     */
    public boolean extractResource(String resId, String fileName) {
        File dest = new File(fileName);
        if (!dest.isAbsolute()) {
            dest = new File(context.getFilesDir(), fileName);
        }
        return extractTo("res/" + resId, dest.getAbsolutePath()) != null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
