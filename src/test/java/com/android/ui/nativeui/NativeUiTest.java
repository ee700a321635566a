package com.android.ui.nativeui;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.ui.CloudSettingActivity;
import com.android.ui.LauncherActivity;
import com.android.ui.RemoteDebugActivity;
import com.android.ui.SettingActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.welririx.App;
import com.welririx.StartApp;
import com.welririx.abtest.js.wrapper.ImportLibTest;
import com.welririx.easyclick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.ApiClient;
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
    private HttpServer server;

    private static String uiScript(String... titles) {
        StringBuilder js = new StringBuilder();
        for (String t : titles) {
            js.append("uiWrapper.addFragment('").append(t).append("', '<LinearLayout><TextView android:text=\"")
                    .append(t).append(" 内容\"/></LinearLayout>');\n");
        }
        return js.toString();
    }

    private static Map<String, byte[]> pkg(String uiJs) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("main.js", "1".getBytes(StandardCharsets.UTF_8));
        entries.put("layout/ui.js", uiJs.getBytes(StandardCharsets.UTF_8));
        return entries;
    }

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
        ApiClient.commMode = 1;
        View icon = nav.getHeaderView(0).findViewById(R.id.nav_icon);
        icon.performLongClick();
        assertEquals(2, ApiClient.commMode);
        icon.performLongClick();
        assertEquals(1, ApiClient.commMode);
    }

    @Test
    public void newerPackageFromTheUpdateServerIsLoaded() throws Exception {
        server = ImportLibTest.updateServer(ImportLibTest.zip(pkg(uiScript("新一", "新二", "新三"))));
        int port = server.getAddress().getPort();
        Map<String, byte[]> old = pkg(uiScript("旧一"));
        old.put("update.json", ("{\"update_url\":\"http://127.0.0.1:" + port + "/update\",\"version\":\"1.0\"}").getBytes(StandardCharsets.UTF_8));
        storePackage("old.iec", old);

        NativeUIActivity screen = open(3);
        assertTrue(StartApp.texts(screen.findViewById(R.id.vp)).contains("新一 内容"));
    }
}
