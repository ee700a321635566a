/*
 * Runs a script fragment the remote debugger sends (the command's "data" text) in a fresh engine
 * with the host objects bound, on a thread of its own; errors go to the log.
 */
package app.util;

import android.content.Context;

import org.json.JSONObject;

public class FragmentRunner {

    public static void run(Context context, JSONObject command) {
        String source = command.optString("data");
        Thread t = new Thread(() -> {
            ScriptEngineManager manager = ScriptEngineManager.getInstance();
            BaseEngine engine = manager.createScriptScope(true);
            try {
                engine.init(null);
                manager.bindGlobals(engine);
                engine.evalScript("fragment.js", source);
            } catch (RuntimeException e) {
                AppLog.log("e", "代码片段执行错误: " + ScriptThread.describeError(e));
            } finally {
                engine.disposeHostObjects();
                engine.exitContext();
            }
        }, "fragment-script-thread");
        t.setDaemon(true);
        t.start();
    }
}
