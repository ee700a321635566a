/*
 * The Rhino ContextFactory of the script engines: its application class loader is the shared
 * DexLoader, so scripts reach the classes of loaded plugins. A script whose thread was stopped
 * ("-interrupt" in its name, see ScriptThread) ends at its next instructions, as ImportLib.sleep
 * ends it: the contexts count instructions, which catches a loop that never calls the app, and
 * check again as each call into Java returns, which catches a script that stopped itself.
 */
package app.util;

import android.content.Context;

import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

public class ScriptEnvironment extends ContextFactory {

    public ScriptEnvironment(Context context) {
        initApplicationClassLoader(DexLoader.getInstance());
    }

    @Override
    protected org.mozilla.javascript.Context makeContext() {
        org.mozilla.javascript.Context cx = super.makeContext();
        cx.setInstructionObserverThreshold(10000);
        cx.setWrapFactory(new WrapFactory() {
            @Override
            public Object wrap(org.mozilla.javascript.Context cx, Scriptable scope, Object obj, Class<?> staticType) {
                endIfStopped();
                return super.wrap(cx, scope, obj, staticType);
            }
        });
        return cx;
    }

    @Override
    protected void observeInstructionCount(org.mozilla.javascript.Context cx, int instructionCount) {
        endIfStopped();
    }

    private static void endIfStopped() {
        if (Thread.currentThread().getName().endsWith("-interrupt")) {
            throw new ScriptAbortMarker();
        }
    }
}
