/*
 * Starts and stops the stored script for the service, the screens and scripts, and tells the
 * registered listeners (MainService's notification) how runs go. Its daemon thread starts the
 * automation service when auto service is on and reports its state.
 */
package app.util;

import com.welririx.App;
import com.welririx.abtest.testcase.callback.ScriptStatusListener;
import com.welririx.abtest.testcase.callback.TestCaseStatusNoticeListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScriptEnvManager {
    private static ScriptEnvManager instance;
    private static final List<TestCaseStatusNoticeListener> listeners = new CopyOnWriteArrayList<>();
    private DaemonThread daemonThread;

    /**
     * Starts the automation service once when autoService is on (the auto_start_service setting
     * at first), watches it, and tells the listeners whenever its state changes.
     */
    public static class DaemonThread extends Thread {
        private volatile boolean autoService;
        private volatile Boolean lastState;
        private boolean started;

        DaemonThread() {
            super("script-env-daemon");
            setDaemon(true);
            ServiceConfig settings = AppController.getInstance().getSettings();
            autoService = settings != null && settings.isAutoStartService();
        }

        public void setAutoService(boolean autoService) {
            this.autoService = autoService;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                boolean ok;
                try {
                    AgentManager am = AgentManager.getInstance(App.getContext());
                    ok = am.isWebServiceRunning();
                    if (!ok && autoService && !started) {
                        started = true;
                        ok = am.startAgent();
                    }
                } catch (RuntimeException e) {
                    AppLog.log("e", "自动化服务检查失败: " + e.getMessage());
                    ok = false;
                }
                if (lastState == null || lastState != ok) {
                    lastState = ok;
                    for (TestCaseStatusNoticeListener l : listeners) {
                        l.onServerStatusChange(ok);
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static synchronized ScriptEnvManager getInstance() {
        if (instance == null) {
            instance = new ScriptEnvManager();
        }
        return instance;
    }

    public static void addListener(TestCaseStatusNoticeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Forgets the registered listeners.
     */
    public void clearCallback() {
        listeners.clear();
    }

    public void initEnv() {
        if (daemonThread == null) {
            daemonThread = new DaemonThread();
        }
    }

    public void startEnv() {
        initEnv();
        if (!daemonThread.isAlive()) {
            daemonThread.start();
        }
    }

    public DaemonThread getDaemonThread() {
        return daemonThread;
    }

    /**
     * Whether the automation service is up.
     */
    public boolean isDaemonReady() {
        return AgentManager.getInstance(App.getContext()).isWebServiceRunning();
    }

    /**
     * Whether a script runs.
     */
    public boolean isReady() {
        return ScriptEngineManager.getInstance().hasRunningScript();
    }

    /**
     * Stops the running script; false when none ran.
     */
    public boolean prepareEnv() {
        if (!isReady()) {
            return false;
        }
        ScriptEngineManager.getInstance().stopScript();
        return true;
    }

    /**
     * Starts the stored package's script: "" when it started, else why it did not.
     */
    public String getEnvError() {
        if (isReady()) {
            return "有脚本正在运行,请停止后再次运行";
        }
        File pkg = new File(PkgManager.getInstance(App.getContext()).getStorePath());
        if (!pkg.isFile() || pkg.length() == 0) {
            return "脚本包不存在: " + pkg.getAbsolutePath();
        }
        boolean started = ScriptEngineManager.getInstance().startScript(new ScriptStatusListener() {
            @Override
            public void onScriptStartExec(String id) {
                for (TestCaseStatusNoticeListener l : listeners) {
                    l.onScriptStartExec(id);
                }
            }

            @Override
            public void onScriptEndExec(String id, String result) {
                for (TestCaseStatusNoticeListener l : listeners) {
                    l.onScriptEndExec(result);
                }
            }

            @Override
            public void onScriptFail(String id, String error) {
                for (TestCaseStatusNoticeListener l : listeners) {
                    l.onScriptFail(error);
                }
            }
        });
        return started ? "" : "有脚本正在运行,请停止后再次运行";
    }

    /**
     * Starts the stored script, logging why when it cannot.
     */
    public void startDaemonThread() {
        String error = getEnvError();
        if (!error.isEmpty()) {
            LogWindowManager.getInstance().appendLog(error, "e");
            AppLog.log("e", error);
        }
    }
}
