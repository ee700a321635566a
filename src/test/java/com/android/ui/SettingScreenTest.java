/*
 * Opens SettingActivity through settle. settle runs a step, joins the worker threads it started
 * and idles the main looper, so background results reach the UI before the assertions run. Tapping
 * a row's parent view toggles its checkbox and rewrites config.json in the files directory, which
 * saved() reads back. The last test runs a local agent with password "pw". It checks that the
 * activate-self button fails with a wrong configured password and succeeds once the password
 * matches.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welririx.App;
import com.welririx.abtest.sdk.R;
import com.welririx.agent.standin.AgentStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

import app.util.ActivationChecker;
import app.util.AppController;
import app.util.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen and the panel that binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private AgentStandIn agent;

    /**
     * Runs a step of the screen, waits for the worker threads it started and runs what they posted,
     * so that no answer reaches the UI after the test.
     */
    private static void settle(Runnable step) throws InterruptedException {
        // Threads already alive are recorded so that only threads the step starts are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        boolean started = true;
        // At most five rounds run, and they stop as soon as a round finds no new thread. Threads
        // that have finished drop out of getAllStackTraces, so a later round only waits on threads
        // that are still running.
        for (int round = 0; started && round < 5; round++) {
            // Idle first: a worker that ended before the scan may have posted a step that starts
            // the next worker.
            ShadowLooper.idleMainLooper();
            started = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The "Thread-" prefix is the default name of unnamed threads, so named system and
                // Robolectric threads are not joined. Each join waits at most 5 s.
                if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                    t.join(5000);
                    started = true;
                }
            }
        }
        // Runs whatever the last workers posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static SettingActivity open() throws InterruptedException {
        // The lambda cannot assign a local variable, so a one-element array carries the activity
        // out of it.
        SettingActivity[] screen = new SettingActivity[1];
        settle(() -> screen[0] = Robolectric.buildActivity(SettingActivity.class).setup().get());
        return screen[0];
    }

    private static void tapRow(SettingActivity screen, int boxId) throws InterruptedException {
        // The tap goes to the row, the checkbox's parent, which is where these screens handle
        // clicks.
        settle(() -> ((View) screen.findViewById(boxId).getParent()).performClick());
    }

    private static JSONObject saved() throws Exception {
        // The file is read again on each call, so each assertion sees the latest write.
        return new JSONObject(FileUtils.readText(new File(App.getContext().getFilesDir(), "config.json")));
    }

    @After
    public void stop() throws Exception {
        if (agent != null) {
            agent.stop();
        }
    }

    @Test
    public void rowTapsChangeTheSavedSettingAndTheBox() throws Exception {
        SettingActivity screen = open();
        CheckBox agentBox = screen.findViewById(R.id.agent_mode);
        assertFalse(agentBox.isChecked());
        // Choosing agent mode ticks its box, unticks acc_mode and saves running_mode as "agent".
        tapRow(screen, R.id.agent_mode);
        assertTrue(agentBox.isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.acc_mode)).isChecked());
        assertEquals("agent", saved().getString("running_mode"));

        CheckBox home = screen.findViewById(R.id.home_key_start_stop);
        tapRow(screen, R.id.home_key_start_stop);
        assertTrue(home.isChecked());
        assertTrue(saved().getBoolean("home_key_start_stop"));
        // A second tap turns the setting back off in the file.
        tapRow(screen, R.id.home_key_start_stop);
        assertFalse(saved().getBoolean("home_key_start_stop"));
    }

    @Test
    public void activatorPasswordAndPortSurviveOtherRowTaps() throws Exception {
        SettingActivity screen = open();
        ((EditText) screen.findViewById(R.id.active_password_et)).setText("pw1");
        ((EditText) screen.findViewById(R.id.active_port_et)).setText("9000");
        screen.findViewById(R.id.save_active_info_btn).performClick();
        // Another row tap rewrites config.json, and the activation password and port must survive
        // that write.
        tapRow(screen, R.id.auto_start_service);
        assertEquals("pw1", saved().getString("active_password"));
        assertEquals("9000", saved().getString("active_port"));
        assertEquals("9000", AppController.getInstance().getSettings().getActivePort());
    }

    @Test
    public void activateSelfButtonActivatesWithTheAgentsPasswordAndTheRowShowsIt() throws Exception {
        agent = new AgentStandIn(0, "pw", new File(App.getContext().getCacheDir(), "none.png").getAbsolutePath());
        // The settings point at the agent's own port, and the wrong password is set first.
        AppController.getInstance().getSettings().setActivePort(String.valueOf(agent.getPort()));
        AppController.getInstance().getSettings().setActivePassword("wrong");
        SettingActivity screen = open();
        CheckBox active = screen.findViewById(R.id.active_status);
        View button = screen.findViewById(R.id.active_self_btn);
        // With the wrong password, activation fails: the status box stays unticked and the checker
        // reports not activated.
        settle(button::performClick);
        assertFalse(active.isChecked());
        assertFalse(ActivationChecker.isActivated());

        AppController.getInstance().getSettings().setActivePassword("pw");
        settle(button::performClick);
        // Once the password matches, a success toast appears and the status row is ticked.
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        assertTrue(active.isChecked());
    }
}
