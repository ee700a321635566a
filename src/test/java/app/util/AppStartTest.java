/*
 * Checks app start-up through AppController. initialize raises the stored launch counter and loads
 * settings. applyConfig turns yes/no and mode labels into settings and writes them to config.json
 * in the files directory. A saved config that is not JSON is read after Base64 decoding. The tests
 * also check that JubaoActivity fills its info text with the app name, package and version, and
 * that LogWindowManager keeps appended lines in its window list until clear removes them.
 */
package app.util;

import android.util.Base64;
import android.widget.TextView;

import com.android.ui.JubaoActivity;
import com.welririx.App;
import com.welririx.easyclick.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: settings loaded, applied and saved by AppController, the developer-info
 * screen, and the floating log window.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static File configFile() {
        return new File(App.getContext().getFilesDir(), "config.json");
    }

    @Test
    public void initializeCountsLaunchesAndLoadsTheBundledSettings() {
        AppController c = AppController.getInstance();
        // The counter already reads 1 before this explicit initialize call, and each call adds
        // one, so 1 becomes 2.
        assertEquals(1, PrefStore.getInstance(App.getContext()).getInt("start_time_number"));
        c.initialize();
        assertEquals(2, PrefStore.getInstance(App.getContext()).getInt("start_time_number"));
        assertEquals("acc", c.getSettings().getRunningMode());
        assertTrue(c.isTaskEnabled());
    }

    @Test
    public void appliedYesNoLabelsAreSavedAndReadBackOnTheNextLoad() throws Exception {
        AppController c = AppController.getInstance();
        // Settings go in as labels. The saved file holds booleans, which is why the next line
        // reads home_key_start_stop with getBoolean.
        c.applyConfig(new JSONObject().put("home_key_start_stop", "是").put("service_start_run_script", "是")
                .put("auto_start_service", "否").put("running_mode", "代理模式"));
        assertTrue(new JSONObject(FileUtils.readText(configFile())).getBoolean("home_key_start_stop"));
        // The values asserted below must survive this reload from the saved file.
        c.initialize();
        assertTrue(c.getSettings().isHomeKeyStartStop());
        assertTrue(c.getSettings().isServiceStartRunScript());
        assertFalse(c.getSettings().isAutoStartService());
        // The agent-mode label gives run mode 1 and isAgentMode true. The other mode label applied
        // below gives 2.
        assertEquals(1, c.getRunMode());
        assertTrue(c.isAgentMode());

        c.applyConfig(new JSONObject().put("running_mode", "无障碍模式"));
        assertEquals(2, c.getRunMode());
        // Any label other than the yes label reads as false, as "不要" shows.
        // service_start_run_script is absent from this object and keeps the true it had.
        c.applyConfig(new JSONObject().put("home_key_start_stop", "不要"));
        assertFalse(c.getSettings().isHomeKeyStartStop());
        assertTrue("an absent key keeps its value", c.getSettings().isServiceStartRunScript());
    }

    @Test
    public void savedSettingsThatAreNotJsonAreReadAsBase64() throws Exception {
        String json = new JSONObject().put("running_mode", "agent").toString();
        // The file holds NO_WRAP Base64 of the JSON text. initialize must decode it and see
        // running_mode "agent", which maps to run mode 1 like the agent label.
        FileUtils.writeText(configFile(), Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        AppController.getInstance().initialize();
        assertEquals(1, AppController.getInstance().getRunMode());
    }

    @Test
    public void developerInfoScreenShowsTheAppsFacts() {
        JubaoActivity screen = Robolectric.buildActivity(JubaoActivity.class).setup().get();
        // The info text arrives only after the main looper runs, so the loop idles the looper
        // until text appears or five seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        TextView info = screen.findViewById(R.id.info);
        while (info.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        String text = info.getText().toString();
        assertTrue(text, text.contains("应用名称: EasyClick"));
        assertTrue(text, text.contains("应用包名: com.welririx.easyclick"));
        assertTrue(text, text.contains("应用版本: 1.0"));
    }

    @Test
    public void logWindowKeepsAppendedLinesUntilCleared() {
        LogWindowManager m = LogWindowManager.getInstance();
        // clear(-1) empties the list first so earlier tests leave no lines. Later, clear(2) on
        // three entries must leave one.
        m.clear(-1);
        m.appendLog("one", "i");
        m.appendLog("two", "e");
        // The one-argument appendLog also adds an entry, making three. Entry 1 is the second
        // appended line, "two".
        m.appendLog("three");
        // Appends take effect on the main looper, so it is idled before the adapter is read.
        ShadowLooper.idleMainLooper();
        LogWindow w = m.getWindow();
        assertEquals(3, w.logList.getAdapter().getCount());
        assertEquals("two", ((LogWindow.LogEntry) w.logList.getAdapter().getItem(1)).text);
        m.clear(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, w.logList.getAdapter().getCount());
    }
}
