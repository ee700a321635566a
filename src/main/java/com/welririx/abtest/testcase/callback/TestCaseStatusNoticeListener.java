package com.welririx.abtest.testcase.callback;

/**
 * Told of each script run and of the automation service's state (MainService's notification).
 */
public interface TestCaseStatusNoticeListener {
    void onScriptStartExec(String msg);

    void onScriptEndExec(String reason);

    void onScriptFail(String reason);

    void onServerStatusChange(boolean isOK);
}
