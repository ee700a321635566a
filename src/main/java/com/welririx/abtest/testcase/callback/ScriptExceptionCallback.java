package com.welririx.abtest.testcase.callback;

/**
 * A script's own error hook, called with the error text when its run fails.
 */
public interface ScriptExceptionCallback {
    void onException(String error);
}
