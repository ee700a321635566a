/*
 * Turns a window's accessibility tree into a node document. Its work is owned by the issue
 * "Accessibility nodes: snapshot, document and search".
 */
package app.util;

import android.view.accessibility.AccessibilityNodeInfo;

import org.jsoup.nodes.Document;

public class DocumentBuilder {

    public static Document build(String deviceId, ScreenContext screen, AccessibilityNodeInfo root, int windowLayer) {
        throw new UnsupportedOperationException("Accessibility nodes: snapshot, document and search");
    }
}
