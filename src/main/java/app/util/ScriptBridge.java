/*
 * The ImportLib bound as ecImporter: it knows its engine, so it can bind modules and plugins as
 * host objects and tell the script's current source position.
 */
package app.util;

import com.welririx.App;
import com.welririx.abtest.js.wrapper.ImportLib;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptStackElement;

import java.io.File;
import java.io.IOException;

public class ScriptBridge extends ImportLib {
    private BaseEngine engine;
    private int port;

    public void setEngine(BaseEngine engine) {
        this.engine = engine;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Binds a new instance of the class of that name (found through the DexLoader, bare names in
     * this package or the wrapper package) under the same name.
     */
    @Override
    public boolean addLocalModule(String moduleName) {
        String[] names = {moduleName, "app.util." + moduleName, "com.welririx.abtest.js.wrapper." + moduleName};
        for (String name : names) {
            try {
                Class<?> clazz = Class.forName(name, true, DexLoader.getInstance());
                engine.putHostObject(moduleName, clazz.getDeclaredConstructor().newInstance());
                return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return false;
    }

    /**
     * Loads the package's plugin jar of that name and binds an instance of its class under the
     * name.
     */
    @Override
    public boolean addLocalPlugin(String pluginName) {
        try {
            File jar = PkgManager.getInstance(App.getContext()).extractPlugin(pluginName);
            if (jar == null) {
                return false;
            }
            Class<?> clazz = DexLoader.getInstance().loadJarFile(jar);
            if (clazz == null) {
                return false;
            }
            engine.putHostObject(pluginName, clazz.getDeclaredConstructor().newInstance());
            return true;
        } catch (IOException | ReflectiveOperationException | LinkageError e) {
            return false;
        }
    }

    /**
     * "source:line" of the script statement now running, or null outside a script.
     */
    @Override
    public String getFileNameAndLine() {
        if (Context.getCurrentContext() == null) {
            return null;
        }
        ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
        return stack.length == 0 ? null : stack[0].fileName + ":" + stack[0].lineNumber;
    }
}
