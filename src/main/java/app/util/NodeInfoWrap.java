/*
 * An accessibility node with the window layer it was found in, its depth and index, and its
 * drawing order. Children are wrapped on demand, one layer down.
 */
package app.util;

import android.view.accessibility.AccessibilityNodeInfo;

public class NodeInfoWrap {
    private final int layer;
    private final int depth;
    private final int index;
    private final AccessibilityNodeInfo nodeInfo;
    private int drawingOrder = -1;

    private NodeInfoWrap(int layer, int depth, int index, AccessibilityNodeInfo nodeInfo) {
        this.layer = layer;
        this.depth = depth;
        this.index = index;
        this.nodeInfo = nodeInfo;
    }

    public static NodeInfoWrap obtain(int layer, int depth, int index, AccessibilityNodeInfo nodeInfo) {
        return new NodeInfoWrap(layer, depth, index, nodeInfo);
    }

    public int getLayer() {
        return layer;
    }

    public AccessibilityNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public void setDrawingOrder(int drawingOrder) {
        this.drawingOrder = drawingOrder;
    }

    public int getChildCount() {
        return nodeInfo.getChildCount();
    }

    /**
     * The child at i, wrapped; null when the system no longer has it.
     */
    public NodeInfoWrap getChild(int i) {
        AccessibilityNodeInfo child = nodeInfo.getChild(i);
        return child == null ? null : obtain(layer, depth + 1, i, child);
    }

    /**
     * Releases the node; the wrapper is not used after this.
     */
    @SuppressWarnings("deprecation")
    public void recycle() {
        nodeInfo.recycle();
    }
}
