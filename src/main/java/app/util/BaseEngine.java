/*
 * One Rhino scripting context and its top-level scope, entered on the thread that calls init and
 * used only there. Host objects are Java objects bound as global names; disposable ones are
 * disposed with the engine.
 */
package app.util;

import com.welririx.abtest.js.wrapper.ImportLib;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEngine {
    private ContextFactory factory;
    private Context context;
    private Scriptable scope;
    private ImportLib importLib;
    private final List<Object> hostObjects = new ArrayList<>();

    /**
     * The language version the context runs.
     */
    protected abstract int languageVersion();

    /**
     * The first factory becomes Rhino's global one, so ImportLib finds the DexLoader through it.
     */
    public void setContextFactory(ScriptEnvironment factory) {
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(factory);
        }
        this.factory = factory;
    }

    public void init(Scriptable parent) {
        context = factory.enterContext();
        context.setLanguageVersion(languageVersion());
        context.setOptimizationLevel(-1);
        scope = context.initStandardObjects();
        if (parent != null) {
            scope.setParentScope(parent);
        }
    }

    public void putHostObject(String name, Object object) {
        if (object == null) {
            return;
        }
        hostObjects.add(object);
        ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
    }

    public void setImportLib(ImportLib importLib) {
        this.importLib = importLib;
    }

    public ImportLib getImportLib() {
        return importLib;
    }

    public Object evalScript(String sourceName, String source) {
        return context.evaluateString(scope, source, sourceName, 1, null);
    }

    public Context getContext() {
        return context;
    }

    public Scriptable getScope() {
        return scope;
    }

    public void disposeHostObjects() {
        for (Object o : hostObjects) {
            if (o instanceof BaseDecoder) {
                ((BaseDecoder) o).dispose();
            }
        }
        hostObjects.clear();
    }

    public void exitContext() {
        if (context != null && Context.getCurrentContext() == context) {
            Context.exit();
        }
        context = null;
    }
}
