/*
 * Where the screen's accessibility nodes come from: the active window's root, or all windows.
 */
package app.util;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;

public interface ScreenContext {
    AccessibilityNodeInfo getRootNode();

    List<AccessibilityWindowInfo> getWindows();
}
