/*
 * The engine for older scripts: Rhino at JavaScript 1.8.
 */
package app.util;

import org.mozilla.javascript.Context;

public class JsEngineAlt extends BaseEngine {
    @Override
    protected int languageVersion() {
        return Context.VERSION_1_8;
    }
}
