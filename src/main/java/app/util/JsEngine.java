/*
 * The engine for current scripts: Rhino at its ES6 level.
 */
package app.util;

import org.mozilla.javascript.Context;

public class JsEngine extends BaseEngine {
    @Override
    protected int languageVersion() {
        return Context.VERSION_ES6;
    }
}
