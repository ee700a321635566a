package com.welririx.abtest.testcase.callback;

/**
 * A script's own stop hook, called when its run is stopped.
 */
public interface ScriptEndCallback {
    void onScriptEnd();
}
