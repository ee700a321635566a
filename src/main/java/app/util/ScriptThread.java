/*
 * The thread that runs the stored package's main script in its own engine, reporting start, end
 * and failure to its callback. interrupt marks the thread's name with "-interrupt" first, which is
 * how ImportLib.sleep and ScriptEngineManager tell a stopped script.
 */
package app.util;

import org.mozilla.javascript.RhinoException;

/**
 * The callback is optional; every report below checks it for null, so without one a run still logs
 * failures but tells no listener of start, end or stop.
 */
public class ScriptThread extends Thread {
    private ScriptRunCallback callback;

    public void setCallback(ScriptRunCallback callback) {
        this.callback = callback;
    }

    /**
     * A script error as "message (source#line)"; other exceptions by their message.
     */
    public static String describeError(Exception e) {
        Throwable t = e;
        if (t instanceof RhinoException) {
            RhinoException re = (RhinoException) t;
            return re.details() + " (" + re.sourceName() + "#" + re.lineNumber() + ")";
        }
        // A message-less exception, such as a bare NullPointerException, falls back to toString,
        // which gives at least its class name.
        return t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString();
    }

    @Override
    public void interrupt() {
        // The check keeps a second interrupt from appending the suffix twice, so endsWith stays
        // true for every later check.
        if (!getName().endsWith("-interrupt")) {
            setName(getName() + "-interrupt");
        }
        // The name is marked before the interrupt, so a thread woken from a blocking wait already
        // carries the suffix when it looks at its own name.
        super.interrupt();
    }

    @Override
    public void run() {
        ScriptEngineManager manager = ScriptEngineManager.getInstance();
        BaseEngine engine = manager.createScriptScope(true);
        try {
            engine.init(null);
            manager.bindGlobals(engine);
            String source = PkgManager.getInstance(com.welririx.App.getContext()).readMainJs();
            // A missing main script goes through the catch below, so onFail gets the message and
            // onStart is never called.
            if (source == null) {
                throw new IllegalStateException("脚本包中没有 " + ScriptPaths.mainScript);
            }
            if (callback != null) {
                callback.onStart();
            }
            Object result = engine.evalScript(ScriptPaths.mainScript, source);
            if (callback != null) {
                // String.valueOf turns a null result into the text "null".
                callback.onEnd(String.valueOf(result));
            }
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            // A stopped script is found by the marker text in the message and ends quietly:
            // onEnd("stopped"), with no log entry and no exception callback.
            if (msg != null && msg.contains(ScriptAbortMarker.MARKER)) {
                if (callback != null) {
                    callback.onEnd("stopped");
                }
                return;
            }
            String error = describeError(e);
            AppLog.log("e", "脚本执行异常: " + error);
            LogWindowManager.getInstance().appendLog(error, "e");
            if (manager.getExceptionCallback() != null) {
                manager.getExceptionCallback().onException(error);
            }
            if (callback != null) {
                callback.onFail(error);
            }
        } finally {
            try {
                // The nested finally runs exitContext even when disposeHostObjects throws.
                engine.disposeHostObjects();
            } finally {
                engine.exitContext();
            }
        }
    }
}
