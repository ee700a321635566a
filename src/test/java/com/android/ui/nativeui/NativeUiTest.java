/*
 * Robolectric tests that build script packages whose layout/ui.js adds one page per title through
 * uiWrapper.addFragment. Each test stores such a package as the current one, opens
 * NativeUIActivity and polls until its ViewPager adapter reports the expected page count. Helpers
 * from ImportLibTest write the zip and serve update offers on a loopback HttpServer, and
 * RunScriptTest.await polls while idling the main looper. The update tests check which package's
 * pages end up shown: the old package when the check is cancelled or the download fails, and the
 * newer one when the download succeeds.
 */
package com.android.ui.nativeui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.ui.CloudSettingActivity;
import com.android.ui.LauncherActivity;
import com.android.ui.RemoteDebugActivity;
import com.android.ui.SettingActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welririx.App;
import com.welririx.StartApp;
import com.welririx.abtest.js.wrapper.ImportLibTest;
import com.welririx.abtest.testcase.service.RunScriptTest;
import com.welririx.easyclick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.ApiClient;
import app.util.LogWindowManager;
import engine.core.SpUtil;

import static com.welririx.abtest.js.wrapper.ImportLibTest.storePackage;
import static com.welririx.abtest.testcase.service.RunScriptTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen whose pages the package's UI script builds.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeUiTest {
    /**
     * Holds whichever update server a test started, and stays null in the other tests, so stop()
     * skips it. The failed-download test reassigns it three times; it stops the first two inside
     * its loop and leaves only the last one for stop().
     */
    private HttpServer server;

    /**
     * Emits one addFragment call per title. Each page is a LinearLayout holding a single TextView
     * whose text is the title plus " 内容". For example, titles "A" and "B" give two lines and so
     * two pages, and a test can then look for "A 内容" among the shown texts. Titles are pasted
     * unescaped into single-quoted JS and into XML, so a title must not contain a quote.
     */
    private static String uiScript(String... titles) {
        StringBuilder js = new StringBuilder();
        for (String t : titles) {
            js.append("uiWrapper.addFragment('").append(t).append("', '<LinearLayout><TextView android:text=\"")
                    .append(t).append(" 内容\"/></LinearLayout>');\n");
        }
        return js.toString();
    }

    /**
     * Builds a trivial main.js plus the UI script at layout/ui.js. The LinkedHashMap keeps that
     * insertion order in the zip, and callers may add further entries, as storeOldPackage does
     * with update.json.
     */
    private static Map<String, byte[]> pkg(String uiJs) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("main.js", "1".getBytes(StandardCharsets.UTF_8));
        entries.put("layout/ui.js", uiJs.getBytes(StandardCharsets.UTF_8));
        return entries;
    }

    /**
     * Runs NativeUIActivity through its full lifecycle, then polls until the pager has an adapter
     * with exactly the given number of pages. The adapter is checked for null first because it
     * appears only once the pages are loaded. If the count never matches, await fails after its 10
     * s deadline.
     */
    private static NativeUIActivity open(int pages) {
        NativeUIActivity screen = Robolectric.buildActivity(NativeUIActivity.class).setup().get();
        ViewPager vp = screen.findViewById(R.id.vp);
        await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == pages);
        return screen;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Stores a two-page package and sets agree_protocol, which this test expects to send the
     * launcher straight to NativeUIActivity (StartApp covers the consent path). Robolectric only
     * records the started intent, so the activity is then built separately to read its tabs and
     * texts.
     */
    @Test
    public void uiScriptPagesOpenFromTheLauncher() throws Exception {
        storePackage("ui.iec", pkg(uiScript("页一", "页二")));
        SpUtil.getInstance(App.getContext()).putBoolean("agree_protocol", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NativeUIActivity.class.getName(), next.getComponent().getClassName());

        NativeUIActivity screen = open(2);
        TabLayout tl = screen.findViewById(R.id.tl);
        assertEquals(2, tl.getTabCount());
        assertTrue(StartApp.texts(screen.findViewById(R.id.vp)).contains("页一 内容"));
    }

    @Test
    public void uiScriptErrorStaysShownInTheLogWindow() throws Exception {
        // A log window exists before the package loads. Idling the looper lets it finish
        // appearing, and then the UI script calls an undefined function after its one page. The
        // test expects the error text in the window while the window's root stays visible.
        LogWindowManager.getInstance().appendLog("已有窗口");
        ShadowLooper.idleMainLooper();
        storePackage("ui.iec", pkg(uiScript("页一") + "undefinedUiCall();\n"));
        open(1);
        ShadowLooper.idleMainLooper();
        assertTrue(RunScriptTest.windowHas("执行UI错误"));
        assertEquals(View.VISIBLE, LogWindowManager.getInstance().getWindow().getRootView().getVisibility());
    }

    /**
     * Pairs each drawer menu id by index with the activity it should start;
     * performIdentifierAction runs the menu's handler as a tap would.
     */
    @Test
    public void drawerItemsOpenTheirScreensAndTheIconFlipsTheTransport() throws Exception {
        storePackage("ui.iec", pkg(uiScript("页一")));
        NativeUIActivity screen = open(1);
        NavigationView nav = screen.findViewById(R.id.nav_view);
        ShadowApplication app = shadowOf(screen.getApplication());
        Class<?>[] targets = {SettingActivity.class, RemoteDebugActivity.class, CloudSettingActivity.class};
        int[] items = {R.id.menu_sys_setting, R.id.menu_remote_debug, R.id.menu_ecloud};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(targets[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
        // Starts from a known value so each long-press has a predictable result: the test expects
        // 1 to become 2 and then 1 again.
        ApiClient.commMode = 1;
        View icon = nav.getHeaderView(0).findViewById(R.id.nav_icon);
        icon.performLongClick();
        assertEquals(2, ApiClient.commMode);
        icon.performLongClick();
        assertEquals(1, ApiClient.commMode);
    }

    /**
     * Stores a one-page package at version 1.0 whose update.json points at the given server's
     * /update. A server made by ImportLibTest.updateServer answers the query version=1.0 with an
     * offer of 2.0.
     */
    private static void storeOldPackage(HttpServer server) throws Exception {
        Map<String, byte[]> old = pkg(uiScript("旧一"));
        old.put("update.json", ("{\"update_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/update\",\"version\":\"1.0\"}").getBytes(StandardCharsets.UTF_8));
        storePackage("old.iec", old);
    }

    @Test
    public void newerPackageFromTheUpdateServerIsLoaded() throws Exception {
        // The newer package has three pages, so waiting for a count of 3 shows that the downloaded
        // package replaced the old one's single page.
        server = ImportLibTest.updateServer(ImportLibTest.zip(pkg(uiScript("新一", "新二", "新三"))));
        storeOldPackage(server);

        NativeUIActivity screen = open(3);
        assertTrue(StartApp.texts(screen.findViewById(R.id.vp)).contains("新一 内容"));
    }

    @Test
    public void pagesLoadWhenTheLoadingDialogIsCancelledDuringTheUpdateCheck() throws Exception {
        CountDownLatch cancelled = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Blocks the /update answer on the latch for up to 10 s, so the activity is still waiting
        // on the update check when its loading dialog is cancelled. Only then is the response
        // released: "{}", two bytes, offering no update.
        server.createContext("/update", ex -> {
            try {
                cancelled.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        server.start();
        storeOldPackage(server);
        NativeUIActivity screen = Robolectric.buildActivity(NativeUIActivity.class).setup().get();
        // Takes the latest dialog to be the loading dialog shown during setup. Cancelling it must
        // still let the old package's single page appear.
        ShadowDialog.getLatestDialog().cancel();
        cancelled.countDown();
        ViewPager vp = screen.findViewById(R.id.vp);
        await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 1);
        assertTrue(StartApp.texts(vp).contains("旧一 内容"));
    }

    @Test
    public void failedDownloadKeepsTheStoredPackageAndAStaleFileIsFetchedAgain() throws Exception {
        byte[] newer = ImportLibTest.zip(pkg(uiScript("新一", "新二", "新三")));
        // Two broken /pkg.iec handlers are tried in turn, a 404 page and a body cut off halfway.
        // After each one the old one-page package must still be shown.
        HttpHandler errorPage = ex -> {
            byte[] page = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        };
        HttpHandler dropped = ex -> {
            // A length of 0 makes HttpServer send a chunked body of unknown length. Throwing after
            // half the bytes ends the exchange without the final chunk, so the client gets a
            // truncated package.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(newer, 0, newer.length / 2);
            ex.getResponseBody().flush();
            throw new IOException("connection dropped");
        };
        for (HttpHandler broken : new HttpHandler[]{errorPage, dropped}) {
            server = ImportLibTest.updateServer("", broken);
            storeOldPackage(server);
            assertTrue(StartApp.texts(open(1).findViewById(R.id.vp)).contains("旧一 内容"));
            server.stop(0);
        }

        // Leaves half of the newer zip under 2.0.iec, the name hotUpdateDownloadsTheNewerPackage
        // expects a 2.0 download to get. With the full file's MD5 in the offer, the test expects
        // this stale file to be fetched again, giving three pages.
        Files.write(App.getContext().getFileStreamPath("2.0.iec").toPath(), Arrays.copyOf(newer, newer.length / 2));
        // BigInteger.toString(16) drops leading zeros, so the next line left-pads the digest to 32
        // hex digits. For example, a digest starting with byte 0x0a gives 31 digits before
        // padding.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(newer)).toString(16);
        // The offer members start with a comma because updateServer splices them after
        // download_url inside the JSON object.
        server = ImportLibTest.updateServer(",\"md5\":\"" + String.format("%32s", md5).replace(' ', '0') + "\"", ex -> {
            ex.sendResponseHeaders(200, newer.length);
            ex.getResponseBody().write(newer);
            ex.close();
        });
        storeOldPackage(server);
        assertTrue(StartApp.texts(open(3).findViewById(R.id.vp)).contains("新一 内容"));
    }

    @Test
    public void updateDialogStartsOneDownloadHoweverOftenItsButtonIsTapped() throws Exception {
        byte[] newer = ImportLibTest.zip(pkg(uiScript("新一", "新二", "新三")));
        AtomicInteger downloads = new AtomicInteger();
        // The offer asks for a dialog. The handler counts requests and sleeps 300 ms, so the
        // second tap arrives while the first download is still running.
        server = ImportLibTest.updateServer(",\"dialog\":true", ex -> {
            downloads.incrementAndGet();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(200, newer.length);
            ex.getResponseBody().write(newer);
            ex.close();
        });
        storeOldPackage(server);
        NativeUIActivity screen = Robolectric.buildActivity(NativeUIActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View update = ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn);
        for (int i = 0; i < 2; i++) {
            // Each tap is sent as a raw DOWN/UP touch pair at (1,1) so it goes through the
            // button's touch handling, and the looper is idled between the two taps.
            update.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            update.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            ShadowLooper.idleMainLooper();
        }
        ViewPager vp = screen.findViewById(R.id.vp);
        await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 3);
        // Checked only after the three pages appear, so the download had finished; exactly one
        // request may have reached /pkg.iec.
        assertEquals(1, downloads.get());
    }
}
