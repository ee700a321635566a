/*
 * The Rhino ContextFactory of the script engines: its application class loader is the shared
 * DexLoader, so scripts reach the classes of loaded plugins.
 */
package app.util;

import android.content.Context;

import org.mozilla.javascript.ContextFactory;

public class ScriptEnvironment extends ContextFactory {

    public ScriptEnvironment(Context context) {
        initApplicationClassLoader(DexLoader.getInstance());
    }
}
