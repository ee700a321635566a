/*
 * Runs JavaScript through one process-wide engine manager. It builds a script scope, binds host
 * objects into it, then runs either the cached UI layout script or, if there is none, a UI class
 * loaded from an extracted dex. The main script runs on a single background ScriptThread.
 * attachActivity must run first, because it creates the scriptScope that runUiScript and
 * runScriptClass execute against. startScript admits one thread at a time through runningThreads,
 * and every end, fail and crash path clears the cloud callback and removes the thread so the next
 * run can start.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welririx.App;
import com.welririx.abtest.js.ui.UIFunc;
import com.welririx.abtest.testcase.callback.ScriptEndCallback;
import com.welririx.abtest.testcase.callback.ScriptExceptionCallback;
import com.welririx.abtest.testcase.callback.ScriptStatusListener;
import com.welririx.ui.UIEngine;
import com.welririx.ui.UiEngineManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class ScriptEngineManager {
    private static ScriptEngineManager instance;

    /**
     * Null until attachActivity runs, and replaced on every later call to it.
     */
    private BaseEngine scriptScope;
    private UIFunc uiFunc = null;
    /**
     * Copy-on-write because the script thread's callbacks remove entries while stopScript and
     * hasRunningScript may be iterating.
     */
    private List<ScriptThread> runningThreads = new CopyOnWriteArrayList<>();
    private ScriptEndCallback endCallback;
    private ScriptExceptionCallback exceptionCallback;
    /**
     * Cloud task of the current run, cleared by every completion path of startScript.
     */
    private TaskEntity.CloudTask callback;

    /**
     * Pushes the same device-info object into each UI engine along with that engine's own config,
     * then refreshes the UI engine manager once after all updates.
     */
    public static void refreshUiEngines() {
        UIFunc uiFunc = ScriptEngineManager.getInstance().getUiFunc();
        if (uiFunc == null) {
            return;
        }
        List<UIEngine> uiEngines = uiFunc.getUiEngines();
        if (uiEngines == null) {
            return;
        }
        JSONObject deviceInfo = UiEngineManager.getInstance().getDeviceInfo();
        for (UIEngine uiEngine : uiEngines) {
            uiEngine.update(deviceInfo, uiEngine.getConfig());
        }
        UiEngineManager.getInstance().refresh();
    }

    /**
     * Lazy singleton; the synchronized modifier keeps two threads from creating separate
     * instances.
     */
    public synchronized static ScriptEngineManager getInstance() {
        if (instance == null) {
            instance = new ScriptEngineManager();
        }
        return instance;
    }

    /**
     * Reports the task start only when its exec type equals CommandDispatcher.cloudExecType; other
     * task types are started silently.
     */
    private void dispatchCallback(TaskEntity.CloudTask cloudCallback) {
        if (cloudCallback == null) {
            return;
        }
        if (CommandDispatcher.cloudExecType == cloudCallback.getExecType()) {
            CloudUtils.reportTaskStart(cloudCallback);
        }
    }

    public ScriptEndCallback getEndCallback() {
        return endCallback;
    }

    /**
     * Both branches build the same ScriptEnvironment, so the flag only chooses between JsEngine
     * and JsEngineAlt.
     */
    public BaseEngine createScriptScope(boolean newVersion) {
        BaseEngine engine;
        ScriptEnvironment factory;
        if (newVersion) {
            engine = new JsEngine();
            factory = new ScriptEnvironment(App.getContext());
        } else {
            engine = new JsEngineAlt();
            factory = new ScriptEnvironment(App.getContext());
        }
        engine.setContextFactory(factory);
        return engine;
    }

    public void attachActivity(Activity activity) {
        // Failures while tearing down the old scope are ignored so that a broken previous scope
        // cannot stop a new one from being built.
        if (this.scriptScope != null) {
            try {
                this.scriptScope.disposeHostObjects();
                this.scriptScope.exitContext();
            } catch (Exception ignore) {
            }
        }
        this.scriptScope = createScriptScope(true);
        this.scriptScope.init((Scriptable) null);
        bindGlobals(this.scriptScope);
        if (this.scriptScope.getImportLib() != null)
            this.scriptScope.getImportLib().clearDexLoader();
        this.getUiFunc().setActivity(activity);
        // Resets the shared UIFunc so no views or shared data from an earlier activity remain.
        this.getUiFunc().cleanAll();
        this.getUiFunc().clearAllShareData();
    }

    public void setFragmentCallback(UIFunc.FragmentCallback listener) {
        this.getUiFunc().setAddFragmentCallback(listener);
        // Registering the listener also loads the UI immediately, so scriptScope must already
        // exist from attachActivity.
        loadCachedUi();
    }

    public void setEndCallback(ScriptEndCallback endCallback) {
        this.endCallback = endCallback;
    }

    public void setExceptionCallback(ScriptExceptionCallback callback) {
        this.exceptionCallback = callback;
    }

    public void runScriptClass(String clazzName, DexClassLoader dexClassLoader) {
        try {

            // The class needs a public no-arg constructor and must implement Rhino's Script, or
            // the cast below throws and is reported as a UI error.
            Class<?> clazz = dexClassLoader.loadClass(clazzName);
            Script instance = (Script) clazz.newInstance();
            AppLog.log("i", "执行class: " + clazzName);
            instance.exec(scriptScope.getContext(), scriptScope.getScope());
            LogWindowManager.getInstance().hide();
        } catch (Exception e) {
            e.printStackTrace();
            // A message containing the abort marker means the script was stopped on purpose, so
            // nothing is shown or reported.
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains(ScriptAbortMarker.MARKER))
                return;
            String errMsg = "执行UI错误:" + ScriptThread.describeError(e);
            if (errMsg != null) {
                // Rewrites the "(js/" source locations in the message to "(layout/" so they point
                // at the layout path.
                errMsg = errMsg.replace("(js/", "(layout/");
            }
            LogWindowManager.getInstance().show(errMsg);
            ErrorReporter.getInstance().report(errMsg);
            AppLog.log("e", "" + errMsg);
        }
    }

    public void bindGlobals(BaseEngine engine) {
        ScriptWrapperFactory wrapperFactory = new ScriptWrapperFactory();
        ScriptBridge importClz = new ScriptBridge();
        // The selected port is consumed here: it is copied into the bridge and then reset to 0, so
        // a later binding does not reuse it.
        importClz.setPort(ServerLauncher.selectedPort);
        ServerLauncher.selectedPort = 0;
        importClz.setEngine(engine);
        engine.setImportLib(importClz);
        engine.putHostObject("ecImporter", importClz);
        engine.putHostObject("context", App.getContext());
        engine.putHostObject("handler", App.getHandler());

        engine.putHostObject("configWrapper", wrapperFactory.getConfigWrapper());
        engine.putHostObject("acEventWrapper", wrapperFactory.getAcEventWrapper());
        engine.putHostObject("deviceWrapper", wrapperFactory.getDeviceWrapper());
        engine.putHostObject("agentEventWrapper", wrapperFactory.getAgentEventWrapper());
        engine.putHostObject("fileWrapper", wrapperFactory.getFileWrapper());
        engine.putHostObject("httpWrapper", wrapperFactory.getHttpWrapper());
        engine.putHostObject("imageWrapper", wrapperFactory.getImageWrapper());
        engine.putHostObject("shellWrapper", wrapperFactory.getShellWrapper());
        engine.putHostObject("threadWrapper", wrapperFactory.getThreadWrapper());
        engine.putHostObject("utilsWrapper", wrapperFactory.getUtilsWrapper());
        engine.putHostObject("sqliteWrapper", wrapperFactory.getSqliteWrapper());
        engine.putHostObject("ecloudWrapper", wrapperFactory.getEcloudWrapper());
        engine.putHostObject("jdbcWrapper", wrapperFactory.getJdbcWrapper());
        engine.putHostObject("ocrWrapper", wrapperFactory.getOcrWrapper());
        engine.putHostObject("storageWrapper", wrapperFactory.getStorageWrapper());
        engine.putHostObject("observeEvents", wrapperFactory.getObserveEvents());
        // Binds the shared UIFunc rather than a wrapper from the factory, so scripts and
        // refreshUiEngines work on the same instance.
        engine.putHostObject("uiWrapper", getUiFunc());
        engine.putHostObject("socketWrapper", wrapperFactory.getSocketWrapper());
    }

    public void setCallback(TaskEntity.CloudTask callback) {
        this.callback = callback;
        // Clearing the callback also drops the last cloud message.
        if (callback == null) {
            CloudUtils.lastMessage = null;
        }
    }

    public void runUiScript(byte[] uiScript) {
        String scriptPath = ScriptPaths.layoutDir + "/" + ScriptPaths.uiScript;
        // A missing script is only logged; no error window is shown.
        if (uiScript == null) {
            Log.e("ScriptEngineManager", "读取UI " + scriptPath + "内容失败");
            AppLog.log("w", "读取UI " + scriptPath + "内容失败");
            return;
        }
        String msg = "解析UI " + scriptPath + "文件";
        DebugLog.debug("ScriptEngineManager", msg);
        AppLog.log("i", msg);
        try {
            // Decodes the bytes with the platform default charset.
            this.scriptScope.evalScript(scriptPath, new String(uiScript));
            AppLog.log("i", "执行UI成功");
            LogWindowManager.getInstance().hide();
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains(ScriptAbortMarker.MARKER))
                return;
            String errMsg = "执行UI错误:" + e.getLocalizedMessage();
            LogWindowManager.getInstance().show(errMsg);
            ErrorReporter.getInstance().report(errMsg);
            AppLog.log("e", "执行UI错误:" + errMsg);
        }
    }

    public synchronized boolean startScript(final ScriptStatusListener listener) {
        // Any registered thread blocks a new run; stopScript or a completion callback must empty
        // the list first.
        if (runningThreads.size() > 0) {
            return false;
        }
        ScriptThread scriptThread = new ScriptThread();
        runningThreads.add(scriptThread);

        scriptThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable throwable) {
                // Crash path: reports the throwable, then notifies the listener with its message,
                // which may be null.
                CrashReporter.getInstance().report(throwable);
                scriptThread.interrupt();
                if (listener != null)
                    listener.onScriptFail("", throwable.getMessage());
                ScriptEngineManager.this.setCallback(null);
                runningThreads.remove(scriptThread);
            }
        });
        scriptThread.setCallback(new ScriptRunCallback() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onScriptStartExec("");
                // Reads the callback field when the thread starts, so setCallback must be called
                // before startScript for the start to be reported.
                if (callback != null)
                    dispatchCallback(callback);
            }

            @Override
            public void onFail(String error) {
                if (listener != null)
                    listener.onScriptFail("", error);
                CloudUtils.uploadLogAsync("脚本执行失败");

                // finishTask runs before setCallback(null) so it still receives the current task.
                CommandDispatcher.getInstance().finishTask(callback);
                ScriptEngineManager.this.setCallback(null);
                runningThreads.remove(scriptThread);
            }

            @Override
            public void onEnd(String result) {
                if (listener != null)
                    listener.onScriptEndExec("", result);

                CommandDispatcher.getInstance().finishTask(callback);
                ScriptEngineManager.this.setCallback(null);
                runningThreads.remove(scriptThread);
            }
        });
        try {
            // As a daemon, the thread does not keep the process alive on its own.
            scriptThread.setDaemon(true);
            // hasRunningScript inspects this name for the text "interrupt".
            scriptThread.setName(System.currentTimeMillis() + "main-script-thread");
            scriptThread.start();
        } catch (Exception ignore) {
        }
        return true;
    }

    public void loadCachedUi() {
        String scriptPath = ScriptPaths.layoutDir + "/" + ScriptPaths.uiScript;
        byte[] uiScript = PkgManager.getInstance(App.getContext()).readResource(scriptPath);
        // Without a cached UI script, fall back to the compiled UI dex
        if (uiScript != null && uiScript.length > 0) {
            runUiScript(uiScript);
        } else {
            loadUiDex();
        }
    }

    public synchronized void stopScript() {
        System.out.println("stopScript => " + runningThreads + "  ");
        if (runningThreads != null && runningThreads.size() > 0) {
            // The end callback fires once per stop, before any thread is interrupted.
            if (getEndCallback() != null)
                getEndCallback().onScriptEnd();
            for (ScriptThread runningThread : runningThreads) {
                try {
                    if (runningThread != null)
                        runningThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Emptying the list lets startScript accept a new run right away, even before
            // interrupted threads have exited.
            runningThreads.clear();
        }
    }

    public synchronized UIFunc getUiFunc() {
        if (this.uiFunc == null) {
            // Created with a main-looper Handler so UI work posted through it runs on the main
            // thread.
            this.uiFunc = new UIFunc(new Handler(Looper.getMainLooper()));
        }
        return this.uiFunc;
    }

    public void recreateUiFunc() {
        // Replaces the instance unconditionally; the "uiWrapper" bound earlier still points at the
        // old one until bindGlobals runs again.
        this.uiFunc = new UIFunc(new Handler(Looper.getMainLooper()));
    }

    public TaskEntity.CloudTask getCallback() {
        return callback;
    }

    public boolean hasRunningScript() {
        // A thread counts as running unless its name contains "interrupt"; a name of the form
        // <millis>main-script-thread counts as running.
        for (ScriptThread runningThread : runningThreads) {
            if (runningThread == null)
                continue;
            if (!runningThread.getName().contains("interrupt"))
                return true;
        }
        return false;
    }

    public void loadUiDex() {
        String uiJar = ScriptPaths.uiJarDir + "/" + ScriptPaths.uiJarFile;
        ScriptFiles.Record record = new ScriptFiles.Record();
        record.setPath(uiJar);
        File finalUi = new File(App.getContext().getFilesDir(), "ui.dex");
        PkgManager pkgManager = PkgManager.getInstance(App.getContext());
        // Extracts the UI jar to files/ui.dex and returns early, without logging, if extraction
        // yields nothing.
        File uiDex = pkgManager.extractTo(record.getPath(), finalUi.getAbsolutePath());
        if (uiDex == null) {
            return;
        }
        File dexCacheDir = new File(uiDex.getParentFile(), "optaui");
        // Wiping the optimisation directory first keeps stale output built from an earlier dex
        // from being reused.
        FileUtils.deleteRecursively(dexCacheDir);
        if (!dexCacheDir.exists()) {
            dexCacheDir.mkdirs();
        }
        DexClassLoader dexClassLoader;
        try {
            // The same directory serves as both the optimised-output and the native-library path,
            // and the parent loader is this class's, so loaded code can see app classes.
            dexClassLoader = new DexClassLoader(uiDex.getAbsolutePath(), dexCacheDir.getAbsolutePath(), dexCacheDir.getAbsolutePath(), this.getClass().getClassLoader());
        } catch (Exception e) {
            AppLog.log("e", "加载UI dex失败:" + e.getLocalizedMessage());
            return;
        }
        String clazzName = "com.js.ui";
        AppLog.log("i", "执行 ui class: " + clazzName);
        runScriptClass(clazzName, dexClassLoader);
    }

    public ScriptExceptionCallback getExceptionCallback() {
        return exceptionCallback;
    }

}
