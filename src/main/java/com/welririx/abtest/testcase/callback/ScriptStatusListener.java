package com.welririx.abtest.testcase.callback;

/**
 * Told when a script starts, ends or fails.
 */
public interface ScriptStatusListener {
    void onScriptStartExec(String id);

    void onScriptEndExec(String id, String result);

    void onScriptFail(String id, String error);
}
