/*
 * Drives CloudSettingActivity with Robolectric against a local cloud server object that holds a
 * fixed key. It checks that saving writes the form into CloudConfig, and that the connection test
 * button fills in the device number or prints the server's error. A full run is also checked:
 * MainService starts CloudService, which sends heartbeats and starts the task queued for its
 * device. The test that creates a server stores it in the field so that the @After method can stop
 * it.
 */
package com.android.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.gibbc.ecloud.service.CloudService;
import com.welririx.abtest.testcase.service.MainService;
import com.welririx.cloud.standin.CloudServerStandIn;
import com.welririx.easyclick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.CloudConfig;
import app.util.ScriptEnvManager;
import app.util.TemplateConfig;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.welririx.abtest.js.wrapper.ImportLibTest.storePackage;
import static com.welririx.abtest.testcase.service.RunScriptTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud settings screen and the cloud service, against the cloud server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingTest {
    /**
     * Kept in a field so that stop() can shut the server down even when an assertion fails
     * part-way.
     */
    private CloudServerStandIn server;

    private static void fill(CloudSettingActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private CloudSettingActivity open() throws Exception {
        // Given port 0, the tests read the address back through getUrl instead of building it
        // themselves.
        server = new CloudServerStandIn(0, "s3cret");
        return Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void savingKeepsTheFormAndRefusesAnEmptyAddress() throws Exception {
        CloudSettingActivity screen = open();
        // An empty address is refused with a toast, and deviceNo stays empty because nothing is
        // saved.
        fill(screen, R.id.url_et, "");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入远程地址", ShadowToast.getTextOfLatestToast());
        assertEquals("", CloudConfig.getInstance().getString("deviceNo"));

        fill(screen, R.id.url_et, server.getUrl());
        fill(screen, R.id.port_et, "D042");
        fill(screen, R.id.secret_et, "s3cret");
        // The test expects a heartbeat of "0" to be saved as 1, and the non-numeric "soon" below
        // to be saved as 5.
        fill(screen, R.id.heart_time_et, "0");
        ((Switch) screen.findViewById(R.id.cloudSwitch)).setChecked(true);
        screen.findViewById(R.id.save_btn).performClick();
        CloudConfig config = CloudConfig.getInstance();
        assertEquals("D042", config.getString("deviceNo"));
        assertEquals("s3cret", config.getString("cloudSecret"));
        assertEquals(server.getUrl(), config.getCloudUrl());
        assertEquals(1, config.getInt("heartTime"));
        assertTrue(CloudConfig.isCloudServiceEnabled());
        fill(screen, R.id.heart_time_et, "soon");
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(5, CloudConfig.getInstance().getInt("heartTime"));
    }

    @Test
    public void connectionTestFillsTheDeviceNumberOrPrintsTheError() throws Exception {
        CloudSettingActivity screen = open();
        fill(screen, R.id.url_et, server.getUrl());
        // The device number is left empty so that a successful connection test fills it in with
        // "D001" from the server.
        fill(screen, R.id.port_et, "");
        fill(screen, R.id.secret_et, "s3cret");
        screen.findViewById(R.id.clearBtn).performClick();
        TextView msg = screen.findViewById(R.id.msg_tv);
        // await polls until the device details appear in the message view; the test runs on a
        // worker thread.
        await(() -> msg.getText().toString().contains("品牌"));
        assertEquals("D001", ((EditText) screen.findViewById(R.id.port_et)).getText().toString());
        assertEquals("D001", CloudConfig.getInstance().getString("deviceNo"));
        assertTrue(msg.getText().toString().contains("机型:robolectric"));

        // A wrong key makes the server answer 403, and that code and message are printed.
        fill(screen, R.id.secret_et, "wrong");
        screen.findViewById(R.id.clearBtn).performClick();
        await(() -> msg.getText().toString().contains("错误代码: 403  消息: 密钥错误"));

        // An address that cannot be parsed is reported as code -1 together with the address, and
        // the progress dialog closes afterwards.
        fill(screen, R.id.url_et, "not a url");
        screen.findViewById(R.id.clearBtn).performClick();
        await(() -> msg.getText().toString().contains("错误代码: -1  消息: 服务器地址无效: not a url"));
        await(() -> !screen.progressDialog.isShowing());
    }

    @Test
    public void templateOneBuildBeatsToItsOwnServerAndRunsTheTaskItHandsOut() throws Exception {
        server = new CloudServerStandIn(0, "k");
        // Reflection sets the private static TemplateConfig fields, with null as the target, so
        // that this build uses template 1 and this server's address.
        for (String[] setting : new String[][]{{"template", "1"}, {"cloudUrl", server.getUrl()}}) {
            Field field = TemplateConfig.class.getDeclaredField(setting[0]);
            field.setAccessible(true);
            field.set(null, setting[1]);
        }
        CloudConfig config = CloudConfig.getInstance();
        config.put("cloudSecret", "k");
        config.put("deviceNo", "D7");
        // A heartbeat of 1 makes at least two heartbeats arrive quickly enough for the await
        // below.
        config.put("heartTime", 1);
        config.put("cloudServiceToggle", true);
        // The task's script loops forever, so the task stays running while heartbeats are counted.
        storePackage("task.iec", Map.of("main.js", "while (true) { ecImporter.sleep(50); }".getBytes(StandardCharsets.UTF_8)));
        server.queueTask("D7", "T1");

        // Starting MainService is expected to start CloudService; the loop skips other started
        // services until it reaches CloudService's intent.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!CloudService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(CloudService.class, started).create().startCommand(0, 1);
        // Waits for exactly one task start and at least two heartbeats, then checks that they
        // carry the queued task id and this device.
        await(() -> server.taskStarts.size() == 1 && server.heartbeats.size() >= 2);
        assertEquals("T1", server.taskStarts.get(0).optString("taskId"));
        assertEquals("D7", server.heartbeats.get(0).optString("deviceNo"));
        assertTrue(ScriptEnvManager.getInstance().isReady());

        // With the toggle off, at most one more heartbeat may arrive in the next 2.5 s, which
        // allows for one already under way.
        config.put("cloudServiceToggle", false);
        int seen = server.heartbeats.size();
        Thread.sleep(2500);
        assertTrue(server.heartbeats.size() <= seen + 1);
        // Resets the script environment that the endless task started, as MainScreenTest's @After
        // does.
        ScriptEnvManager.getInstance().prepareEnv();
    }
}
