/*
 * The app's accessibility service, the automation service of "acc" mode: while it is connected
 * the app can read and act on the screen.
 */
package com.welririx.abtest.testcase.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class AutoAccessibilityService extends AccessibilityService {
    private static volatile AutoAccessibilityService instance;
    /**
     * The package/class of the window last shown.
     */
    public static volatile String currentActivity = "";

    /**
     * The connected service, or null.
     */
    public static AutoAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getClassName() != null) {
            currentActivity = event.getPackageName() + "/" + event.getClassName();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
