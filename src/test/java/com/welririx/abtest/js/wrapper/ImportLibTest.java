/*
 * Robolectric tests that run stored script packages through the script engine, plus static helpers
 * the other test classes reuse. storePackage zips entries into the app's files directory and saves
 * that file as the store path; zip builds the archive in memory. runToEnd polls until the engine
 * stops being ready and returns log/app.log. updateServer starts a loopback HTTP server answering
 * /update and /pkg.iec. The @After method calls prepareEnv and stops any server a test left in the
 * field.
 */
package com.welririx.abtest.js.wrapper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welririx.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import app.util.FileUtils;
import app.util.PkgManager;
import app.util.ScriptEnvManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scripts calling ecImporter through the real engine and ScriptBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportLibTest {
    /**
     * Set only by the hot-update test; stop() stops it when it is not null.
     */
    private HttpServer server;

    /**
     * A package of the given entries, made the stored one.
     */
    public static File storePackage(String name, Map<String, byte[]> entries) throws Exception {
        // Any earlier file of the same name is overwritten, and the absolute path is what gets
        // saved as the store path.
        File iec = new File(App.getContext().getFilesDir(), name);
        Files.write(iec.toPath(), zip(entries));
        PkgManager.getInstance(App.getContext()).saveStorePath(iec.getAbsolutePath());
        return iec;
    }

    /**
     * Runs the stored package's script to its end and gives the app log it wrote.
     */
    public static String runToEnd() throws Exception {
        assertEquals("", ScriptEnvManager.getInstance().getEnvError());
        // The loop waits while isReady is true. Each pass idles the main looper so work the script
        // posts there, such as toasts or the log window, can run. The 15 s deadline turns a script
        // that never ends into a failed assertion.
        long deadline = System.currentTimeMillis() + 15000;
        while (ScriptEnvManager.getInstance().isReady()) {
            assertTrue("script still runs", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the engine stops, so anything posted at the very end is handled
        // before the log file is read.
        ShadowLooper.idleMainLooper();
        return FileUtils.readText(new File(App.getContext().getFilesDir(), "log/app.log"));
    }

    /**
     * The entries as a zip.
     */
    public static byte[] zip(Map<String, byte[]> entries) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so toByteArray must come
        // after the try block or the archive would be incomplete. Entries follow the map's
        // iteration order.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * A loopback update server: /update offers version 2.0 to a package of version 1.0, and
     * /pkg.iec serves it.
     */
    public static HttpServer updateServer(byte[] newer) throws java.io.IOException {
        // Uses no extra offer members, and the handler writes the whole package with its exact
        // length.
        return updateServer("", ex -> {
            ex.sendResponseHeaders(200, newer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(newer);
            }
        });
    }

    /**
     * The same server with more members in the offer (such as md5 or dialog) and its own /pkg.iec.
     */
    public static HttpServer updateServer(String offerMembers, HttpHandler pkg) throws java.io.IOException {
        // Port 0 lets the system pick a free port. It is read back before the contexts are created
        // so the offer can embed the download URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/update", ex -> {
            boolean asked = "version=1.0".equals(ex.getRequestURI().getQuery());
            byte[] body = utf8(asked ? "{\"version\":\"2.0\",\"download_url\":\"http://127.0.0.1:" + port + "/pkg.iec\"" + offerMembers + "}" : "{}");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/pkg.iec", pkg);
        server.start();
        return server;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Compiles a one-class source with the JDK compiler available to the test JVM and asserts exit
     * code 0. It then packs the class into hello.jar in a fresh temp directory; the class's
     * toString gives the text the script test looks for.
     */
    private static File helloJar() throws Exception {
        File dir = Files.createTempDirectory("jar").toFile();
        File src = new File(dir, "demo/Hello.java");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), utf8("package demo; public class Hello { public String toString() { return \"hi from jar\"; } }"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), src.getPath()));
        File jar = new File(dir, "hello.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("demo/Hello.class"));
            out.write(Files.readAllBytes(new File(dir, "demo/Hello.class").toPath()));
            out.closeEntry();
        }
        return jar;
    }

    @After
    public void stop() {
        ScriptEnvManager.getInstance().prepareEnv();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The script exercises log levels, placeholder formatting, toasts, saved logs, package
     * resources, jar loading, the IEC path, dispose and exit. Each line leaves a marker that the
     * assertions below look for.
     */
    @Test
    public void scriptUsesTheApiThroughTheEngine() throws Exception {
        File logDir = new File(App.getContext().getCacheDir(), "savedlogs");
        File jar = helloJar();
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        pkg.put("main.js", utf8(String.join("\n",
                "ecImporter.setLogLevel('info', true);",
                "ecImporter.logd('hidden debug');",
                "ecImporter.logi('value {} and {}', 'a', 'b');",
                "ecImporter.loge('extra', 'x');",
                "ecImporter.logi('cost {}', '$1 \\\\ each');",
                "ecImporter.toast('hi toast');",
                "ecImporter.setSaveLog(true, '" + logDir.getAbsolutePath() + "', 'yyyy-MM-dd', 3);",
                "ecImporter.logw('saved line');",
                "ecImporter.logi('pkg=' + ecImporter.getPkgContent('res/data.txt'));",
                "ecImporter.logi('jar=' + ecImporter.loadJar('" + jar.getAbsolutePath() + "'));",
                "ecImporter.logi('made ' + new Packages.demo.Hello());",
                "ecImporter.logi('iec ' + ecImporter.setIECPath(ecImporter.getIECPath()) + ' ' + ecImporter.getIECPath());",
                "fileWrapper.dispose();",
                "try { fileWrapper.exists('/'); } catch (e) { ecImporter.logi('refused'); }",
                "ecImporter.exit();",
                "ecImporter.logi('after exit');")));
        pkg.put("res/data.txt", utf8("packed text"));
        storePackage("api.iec", pkg);

        String log = runToEnd();
        // "hidden debug" must be absent because the level was set to info. The "(main.js:3)"
        // prefix shows each line carries the file and line of its call.
        assertFalse(log.contains("hidden debug"));
        assertTrue(log, log.contains("(main.js:3)value a and b"));
        assertTrue(log, log.contains("(main.js:4)extra x"));
        // The Java source's four backslashes become two in the JS text, which is one backslash in
        // the JS string. So the argument "$1 \ each" must come through literally, even though both
        // $ and \ are special in a Java regex replacement string.
        assertTrue(log, log.contains("cost $1 \\ each"));
        assertEquals("hi toast", ShadowToast.getTextOfLatestToast());
        assertTrue(log, log.contains("pkg=packed text"));
        assertTrue(log, log.contains("jar=true"));
        assertTrue(log, log.contains("made hi from jar"));
        assertTrue(log, log.contains("iec true " + PkgManager.getInstance(App.getContext()).getStorePath()));
        assertTrue(log, log.contains("refused"));
        // Nothing logged after exit() may appear, and the saved-log directory must hold exactly
        // one file containing the line logged after setSaveLog.
        assertFalse(log, log.contains("after exit"));
        File[] saved = logDir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(FileUtils.readText(saved[0]).contains("saved line"));
    }

    /**
     * The stored package at version 1.0 points at the loopback /update. The script asks for an
     * update, then logs the response and the downloaded path. The store path must switch to a file
     * ending in 2.0.iec whose main.js is the new one.
     */
    @Test
    public void hotUpdateDownloadsTheNewerPackage() throws Exception {
        Map<String, byte[]> two = new LinkedHashMap<>();
        two.put("main.js", utf8("ecImporter.logi('version two');"));
        server = updateServer(zip(two));
        int port = server.getAddress().getPort();
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        pkg.put("update.json", utf8("{\"update_url\":\"http://127.0.0.1:" + port + "/update\",\"version\":\"1.0\"}"));
        pkg.put("main.js", utf8("if (ecImporter.hotUpdateReq()) { ecImporter.logi('resp ' + ecImporter.getHotUpdateResp());"
                + " ecImporter.logi('path ' + ecImporter.hotUpdateDownload()); }"
                + " else { ecImporter.logi('error ' + ecImporter.hotUpdateErrorMsg()); }"));
        storePackage("old.iec", pkg);

        String log = runToEnd();
        assertTrue(log, log.contains("resp {\"version\":\"2.0\""));
        String stored = PkgManager.getInstance(App.getContext()).getStorePath();
        assertTrue(log, log.contains("path " + stored));
        assertTrue(stored.endsWith("2.0.iec"));
        assertEquals("ecImporter.logi('version two');", PkgManager.getInstance(App.getContext()).readMainJs());
    }
}
