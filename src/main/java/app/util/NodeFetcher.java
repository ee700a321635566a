/*
 * The remote debugger's node fetch settings: the mode (1 takes every window), whether invisible
 * and not-important nodes are taken, and the search algorithm; kept for the whole app.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class NodeFetcher {
    private static volatile int mode;
    private static volatile boolean fetchInvisibleNode;
    private static volatile boolean fetchNotImportantNode;
    private static volatile String algorithm = "bfs";

    public boolean fetch(int mode, boolean fetchInvisibleNode, boolean fetchNotImportantNode, String algorithm) {
        NodeFetcher.mode = mode;
        FeatureFlags2.setMultiWindowEnabled(mode == 1);
        NodeFetcher.fetchInvisibleNode = fetchInvisibleNode;
        NodeFetcher.fetchNotImportantNode = fetchNotImportantNode;
        NodeFetcher.algorithm = algorithm == null || algorithm.isEmpty() ? "bfs" : algorithm;
        return true;
    }

    public Map<String, Object> fetchNodes() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("mode", mode);
        info.put("fetchInvisibleNode", fetchInvisibleNode);
        info.put("fetchNotImportantNode", fetchNotImportantNode);
        info.put("algorithm", algorithm);
        return info;
    }
}
