/*
 * Runs agent mode against an AgentStandIn made with port 0 and then asked for its real port.
 * startAgent points the app settings at that port, password and the "agent" mode. The tests check
 * three things: activation works only when the password matches, agent calls stop working after
 * the agent stops, and the barcode facade's searches give one identical string on the agent,
 * locally, and with commMode 2. The @After hook sets the static ApiClient.commMode back to 1 and
 * stops any agent still alive, so each test starts on the default transport.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welririx.App;
import com.welririx.agent.standin.AgentStandIn;
import com.welririx.abtest.js.wrapper.ImportLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Agent mode against the agent's stand-in on loopback: activation, the image API on the agent,
 * both transports, and a stopped agent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentModeTest {
    private AgentStandIn agent;

    /**
     * The picture is 40x30 and white, with red pixels at (5,6) and (20,25) and a green one at
     * (7,6). A red search therefore yields the two points the facade test asserts, top row first.
     * Each call rewrites the same cache file, so the local run in the facade test searches an
     * identical picture.
     */
    private String screenPng() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(5, 6, Color.RED);
        bmp.setPixel(7, 6, Color.GREEN);
        bmp.setPixel(20, 25, Color.RED);
        File f = new File(App.getContext().getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private void startAgent() throws Exception {
        // The agent gets password "pw". Activation succeeds only while the app's active password,
        // set below, equals it.
        agent = new AgentStandIn(0, "pw", screenPng());
        AppController.getInstance().getSettings().setActivePort(String.valueOf(agent.getPort()));
        AppController.getInstance().getSettings().setActivePassword("pw");
        AppController.getInstance().getSettings().setRunningMode("agent");
    }

    @After
    public void stop() throws Exception {
        // The HTTP part of the facade test sets this static field to 2. Without this reset, that
        // transport would carry over into later tests.
        ApiClient.commMode = 1;
        if (agent != null) {
            agent.stop();
        }
    }

    /**
     * Joins four results into one string: a single-colour search, a search with the extra
     * "2|0|#00ff00" argument, a pattern search on "5|6|#ff0000", and lookupIndex. One equality
     * check then covers all four across transports.
     */
    private static String searches(BarcodeDecoderFacade facade, String id) {
        return facade.decode(id, "#ff0000", 1f, 0, 0, 0, 0, 10, 1) + facade.decode(id, "#ff0000", "2|0|#00ff00", 1f, 0, 0, 0, 0, 10, 1)
                + facade.decode(id, "5|6|#ff0000", 1f, 0, 0, 0, 0) + facade.lookupIndex(id);
    }

    /**
     * Activation is attempted with a wrong password and then the right one, before and after the
     * agent stops. activeSelf's second argument is 3000 or 1000 here.
     */
    @Test
    public void activationWithTheAgentsPasswordThenTheAgentAnswersUntilItStops() throws Exception {
        startAgent();
        // The wrong password must make activeSelf answer with the failure prefix. While not
        // activated, startAgent must also return false.
        AppController.getInstance().getSettings().setActivePassword("wrong");
        ImportLib importer = new ScriptBridge();
        assertTrue(importer.activeSelf(1, 3000).startsWith("激活失败"));
        assertFalse(ActivationChecker.isActivated());
        assertFalse(AgentManager.getInstance(App.getContext()).startAgent());
        AppController.getInstance().getSettings().setActivePassword("pw");
        assertEquals("激活成功", importer.activeSelf(1, 3000));
        assertTrue(ActivationChecker.isActivated());
        // Once activated, startAgent, isServiceOk, hasAgentInfo and checkAgentReady all report
        // true. No script is running as a side effect.
        assertTrue(AgentManager.getInstance(App.getContext()).startAgent());
        assertTrue(importer.isServiceOk());
        assertTrue(AgentManager.getInstance(App.getContext()).hasAgentInfo());
        assertTrue(AgentManager.getInstance(App.getContext()).checkAgentReady());
        assertFalse(AppController.getInstance().isScriptRunning());

        // The field is nulled so @After does not stop the agent twice. With no agent listening,
        // activation is reported lost and a new attempt fails within 1000 ms.
        agent.stop();
        agent = null;
        assertFalse(AgentManager.getInstance(App.getContext()).startAgent());
        assertFalse(ActivationChecker.isActivated());
        assertTrue(importer.activeSelf(1, 1000).startsWith("激活失败"));
    }

    @Test
    public void facadeSearchesOnTheAgentMatchTheAppOnBothTransports() throws Exception {
        startAgent();
        new ScriptBridge().activeSelf(1, 3000);
        BarcodeDecoderFacade facade = new BarcodeDecoderFacade();
        // getText supplies the id of the agent's screen. The searches helper passes this id to
        // every call.
        String agentScreen = facade.getText();
        String onAgent = searches(facade, agentScreen);

        // After decodeWithMode(0, 1), the same searches run on the id that getName gives for a
        // freshly written copy of the picture. Both strings must match.
        facade.decodeWithMode(0, 1);
        String local = searches(facade, facade.getName(screenPng()));
        assertEquals(local, onAgent);
        // The single-colour search comes first in the joined string, so it must start with the two
        // red points in row order.
        assertTrue(onAgent, onAgent.startsWith("[{\"x\":5,\"y\":6},{\"x\":20,\"y\":25}]"));

        // A new facade made with commMode 2 must return the same joined string. @After restores 1
        // even if this assertion fails.
        ApiClient.commMode = 2;
        BarcodeDecoderFacade overHttp = new BarcodeDecoderFacade();
        assertEquals(onAgent, searches(overHttp, overHttp.getText()));
    }
}
