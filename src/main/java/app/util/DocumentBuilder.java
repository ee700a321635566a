/*
 * Turns a window's accessibility tree into a node document: one <hierarchy> element holding the
 * nested <node> elements, each with the node's attributes (as a uiautomator dump names them, plus
 * its depth, index path, window layer and drawing order).
 */
package app.util;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Builds a jsoup document mirroring an accessibility tree. build creates the hierarchy root
 * carrying the device id and hands the root node to append. append writes one node element and
 * recurses into each child. Depth grows by one per level, the index path joins child indexes with
 * slashes starting from "0", and the window layer is copied unchanged to every node.
 */
public class DocumentBuilder {

    public static Document build(String deviceId, ScreenContext screen, AccessibilityNodeInfo root, int windowLayer) {
        Document doc = new Document("");
        // A null device id is written as an empty attribute rather than the text "null".
        Element hierarchy = doc.appendElement("hierarchy").attr("device", deviceId == null ? "" : deviceId);
        append(hierarchy, root, 0, 0, "0", windowLayer);
        return doc;
    }

    /**
     * Accessibility getters can return null for text, id, class, package and description; this
     * turns those into empty strings so every attribute is present.
     */
    private static String text(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    private static void append(Element parent, AccessibilityNodeInfo info, int index, int depth, String path, int layer) {
        // A fresh Rect per node receives the screen bounds, written below as
        // [left,top][right,bottom], e.g. [0,0][1080,2340].
        Rect r = new Rect();
        info.getBoundsInScreen(r);
        Element node = parent.appendElement("node")
                .attr("index", String.valueOf(index))
                .attr("depth", String.valueOf(depth))
                .attr("index-path", path)
                .attr("layer", String.valueOf(layer))
                .attr("drawing-order", String.valueOf(info.getDrawingOrder()))
                .attr("text", text(info.getText()))
                .attr("resource-id", text(info.getViewIdResourceName()))
                .attr("class", text(info.getClassName()))
                .attr("package", text(info.getPackageName()))
                .attr("content-desc", text(info.getContentDescription()))
                .attr("checkable", String.valueOf(info.isCheckable()))
                .attr("checked", String.valueOf(info.isChecked()))
                .attr("clickable", String.valueOf(info.isClickable()))
                .attr("enabled", String.valueOf(info.isEnabled()))
                .attr("focusable", String.valueOf(info.isFocusable()))
                .attr("focused", String.valueOf(info.isFocused()))
                .attr("scrollable", String.valueOf(info.isScrollable()))
                .attr("long-clickable", String.valueOf(info.isLongClickable()))
                .attr("password", String.valueOf(info.isPassword()))
                .attr("selected", String.valueOf(info.isSelected()))
                .attr("visible-to-user", String.valueOf(info.isVisibleToUser()))
                .attr("bounds", "[" + r.left + "," + r.top + "][" + r.right + "," + r.bottom + "]");
        // Null children are skipped but the loop index still advances, so later siblings keep
        // their true position. E.g. the root's third child gets index 2, depth 1 and index-path
        // 0/2 even if the second child was null.
        for (int i = 0; i < info.getChildCount(); i++) {
            AccessibilityNodeInfo child = info.getChild(i);
            if (child != null) {
                append(node, child, i, depth + 1, path + "/" + i, layer);
            }
        }
    }
}
