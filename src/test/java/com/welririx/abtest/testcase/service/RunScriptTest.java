/*
 * Robolectric tests that drive MainService with start and stop intents, then check the engine's
 * state, the foreground notification title, the log window and log/app.log. The static helpers are
 * shared with other test classes: await polls a condition while idling the main looper, and
 * windowHas searches the log window's entries. scriptThreads counts live threads whose name
 * contains main-script-thread. Scripts run on their own threads, so the tests poll instead of
 * asserting once, and @After calls prepareEnv after every test since several scripts loop forever.
 */
package com.welririx.abtest.testcase.service;

import android.app.Notification;
import android.content.Intent;

import com.welririx.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppController;
import app.util.FileUtils;
import app.util.LogWindow;
import app.util.LogWindowManager;
import app.util.PkgManager;
import app.util.ScriptEnvManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A script package started and stopped through MainService's intents, as the screens and the
 * notification do.
 */
@RunWith(RobolectricTestRunner.class)
public class RunScriptTest {

    /**
     * Checks the condition first, so one that is already true returns without idling. Otherwise it
     * idles the main looper and sleeps 20 ms per pass, and after 10 s it throws AssertionError; an
     * interrupt is turned into an AssertionError too.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes the source into the app's files directory, overwriting any earlier file of that name.
     */
    static File script(String name, String source) throws Exception {
        File js = new File(App.getContext().getFilesDir(), name);
        Files.write(js.toPath(), source.getBytes(StandardCharsets.UTF_8));
        return js;
    }

    /**
     * Adds the path extra only when one is given. The first test sends a start without a path
     * while a script runs and expects the already-running message.
     */
    static ServiceController<MainService> start(ServiceController<MainService> service, String path) {
        Intent intent = new Intent("TESTCASE.EXEC.START.ACTION");
        if (path != null) {
            intent.putExtra("path", path);
        }
        return service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * The tests match these titles against fixed strings such as "脚本运行中" and "脚本已结束".
     */
    static String title(MainService service) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Returns false when there is no window. Otherwise it scans every adapter entry for a
     * substring match.
     */
    public static boolean windowHas(String text) {
        LogWindow w = LogWindowManager.getInstance().getWindow();
        for (int i = 0; w != null && i < w.logList.getAdapter().getCount(); i++) {
            if (((LogWindow.LogEntry) w.logList.getAdapter().getItem(i)).text.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopScripts() {
        ScriptEnvManager.getInstance().prepareEnv();
    }

    @Test
    public void packedScriptRunsAndStopsThroughTheServiceIntents() throws Exception {
        File js = script("demo.js", "ecImporter.logi('hello {}', 'world');\nwhile (true) { ecImporter.sleep(50); }\n");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        start(service, js.getAbsolutePath());

        // Starting with a .js path is expected to store a packed copy next to it; for example,
        // files/demo.js becomes files/demo.js.iec.
        assertEquals(js.getAbsolutePath() + ".iec", PkgManager.getInstance(App.getContext()).getStorePath());
        await(() -> ScriptEnvManager.getInstance().isReady() && title(service.get()).contains("脚本运行中"));
        await(() -> windowHas("hello world"));
        File log = new File(App.getContext().getFilesDir(), "log/app.log");
        assertTrue(FileUtils.readText(log).contains("(main.js:1)hello world"));

        start(service, null);
        await(() -> windowHas("有脚本正在运行"));

        // getSavedIntent unwraps the notification's PendingIntent so the tap can be delivered
        // directly as a start command, which is expected to end the script.
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainService.class.getName(), tap.getComponent().getClassName());
        service.withIntent(tap).startCommand(0, 2);
        await(() -> !ScriptEnvManager.getInstance().isReady() && title(service.get()).contains("脚本已结束"));
    }

    /**
     * Counts threads across the whole JVM, so a script thread left over from another test would
     * count as well.
     */
    static long scriptThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().contains("main-script-thread")).count();
    }

    @Test
    public void busyLoopEndsOnTheStopIntentAndTheNextStartRunsAlone() throws Exception {
        // The loop never calls sleep. The stop intent must still end its thread, and the next
        // start must leave exactly one script thread.
        File js = script("busy.js", "var n = 0;\nwhile (true) { n++; }\n");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        start(service, js.getAbsolutePath());
        await(() -> ScriptEnvManager.getInstance().isReady());
        service.withIntent(new Intent("TESTCASE.EXEC.STOP.ACTION")).startCommand(0, 2);
        await(() -> scriptThreads() == 0);
        start(service, js.getAbsolutePath());
        await(() -> ScriptEnvManager.getInstance().isReady());
        assertEquals(1, scriptThreads());
    }

    @Test
    public void restartScriptEndsTheCallingScriptAndRunsTheOther() throws Exception {
        File other = new File(App.getContext().getFilesDir(), "other.iec");
        PkgManager.convertJsToIec(other, null, script("other.js", "ecImporter.logi('other started');\nwhile (true) { ecImporter.sleep(50); }\n"));
        // The first script requests other.iec, then sleeps 300 ms before logging. Once the other
        // script's line appears with one script thread, waiting a further 500 ms, longer than that
        // sleep, shows the first script never reached its last line.
        File js = script("first.js", "ecImporter.restartScript('" + other.getAbsolutePath() + "', true, 0);\n"
                + "ecImporter.sleep(300);\necImporter.logi('first goes on');\n");
        start(Robolectric.buildService(MainService.class).create(), js.getAbsolutePath());
        File log = new File(App.getContext().getFilesDir(), "log/app.log");
        await(() -> String.valueOf(FileUtils.readText(log)).contains("other started") && scriptThreads() == 1);
        Thread.sleep(500);
        assertFalse(FileUtils.readText(log).contains("first goes on"));
    }

    @Test
    public void scriptObservesTheServiceStatusEvent() throws Exception {
        File js = script("observe.js", "observeEvents.observe('auto-service-status', function (event, args) {\n"
                + "  ecImporter.logi('{} {} {}', event, args[0], args[1]);\n});\nwhile (true) { ecImporter.sleep(50); }\n");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        start(service, js.getAbsolutePath());
        await(() -> ScriptEnvManager.getInstance().isReady());
        // Fires the status change inside the polling loop, so a change sent before the observer is
        // registered is simply repeated until the line "auto-service-status false" appears.
        await(() -> {
            service.get().onServerStatusChange(false);
            ShadowLooper.idleMainLooper();
            return windowHas("auto-service-status false");
        });
        // After the stop, a later change must not reach the ended script.
        service.withIntent(new Intent("TESTCASE.EXEC.STOP.ACTION")).startCommand(0, 2);
        await(() -> scriptThreads() == 0);
        service.get().onServerStatusChange(true);
        ShadowLooper.idleMainLooper();
        assertFalse(windowHas("auto-service-status true"));
    }

    @Test
    public void emptyPackageIsRefused() throws Exception {
        // An empty file with an .iec name is expected to be refused with a message, and the engine
        // must not become ready.
        File empty = script("empty.iec", "");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        start(service, empty.getAbsolutePath());
        ShadowLooper.idleMainLooper();
        assertTrue(windowHas("本地IEC文件无内容"));
        assertFalse(ScriptEnvManager.getInstance().isReady());
    }

    @Test
    public void scriptErrorFailsTheRun() throws Exception {
        File js = script("bad.js", "var a = 1;\nundefinedFunction();\n");
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        start(service, js.getAbsolutePath());
        await(() -> title(service.get()).contains("载入脚本失败"));
        String log = FileUtils.readText(new File(App.getContext().getFilesDir(), "log/app.log"));
        assertTrue(log, log.contains("undefinedFunction") && log.contains("main.js#2"));

        // A script that fails to load a native library must leave no script thread and an engine
        // that is not ready, and the environment error must stay empty.
        start(service, script("dies.js", "java.lang.System.loadLibrary('no_such_lib');\n").getAbsolutePath());
        await(() -> scriptThreads() == 0 && !ScriptEnvManager.getInstance().isReady());
        assertEquals("", ScriptEnvManager.getInstance().getEnvError());
        await(() -> scriptThreads() == 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void threeHomePressesWithinASecondToggleTheScript() throws Exception {
        // Turns on home-key start/stop and stores loop.iec; each home press is simulated as a
        // CLOSE_SYSTEM_DIALOGS broadcast with reason homekey.
        AppController.getInstance().getSettings().setHomeKeyStartStop(true);
        PkgManager.convertJsToIec(new File(App.getContext().getFilesDir(), "loop.iec"), null,
                script("loop.js", "while (true) { ecImporter.sleep(50); }"));
        PkgManager.getInstance(App.getContext()).saveStorePath(new File(App.getContext().getFilesDir(), "loop.iec").getAbsolutePath());
        Robolectric.buildService(MainService.class).create();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // Two presses must not start the script, but a third sent after the idle must. Three more
        // presses sent back to back must then stop it.
        for (int i = 0; i < 2; i++) {
            App.getContext().sendBroadcast(home);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(ScriptEnvManager.getInstance().isReady());
        App.getContext().sendBroadcast(home);
        ShadowLooper.idleMainLooper();
        await(() -> ScriptEnvManager.getInstance().isReady());
        for (int i = 0; i < 3; i++) {
            App.getContext().sendBroadcast(home);
        }
        ShadowLooper.idleMainLooper();
        await(() -> !ScriptEnvManager.getInstance().isReady());
    }

    @Test
    public void tabIniNamesThePagesElseMainXmlIsTheOnlyPage() throws Exception {
        // Without a tab.ini, the only named path is expected to be layout/main.xml.
        PkgManager pkg = PkgManager.getInstance(App.getContext());
        File js = script("p.js", "1");
        File iec = new File(App.getContext().getFilesDir(), "p.iec");
        PkgManager.convertJsToIec(iec, null, js);
        pkg.saveStorePath(iec.getAbsolutePath());
        List<PkgManager.NamedPath> paths = pkg.loadNamedPaths();
        assertEquals(1, paths.size());
        assertEquals("layout/main.xml", paths.get(0).path);

        // Overwrites the same file so the package now holds only tab.ini. Reloading it through the
        // same PkgManager is expected to reflect the new content.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(iec))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("tab.ini"));
            // The comment line, the blank line and the line without '=' are expected to be
            // skipped, and spaces around '=' trimmed. "高级 = layout/b.xml" gives name 高级 and path
            // layout/b.xml, and the two entries come back in file order.
            zip.write("# pages\n基础=layout/a.xml\n\nbroken line\n高级 = layout/b.xml\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        paths = pkg.loadNamedPaths();
        assertEquals(2, paths.size());
        assertEquals("基础", paths.get(0).name);
        assertEquals("layout/b.xml", paths.get(1).path);
        assertEquals("高级", paths.get(1).name);
    }
}
