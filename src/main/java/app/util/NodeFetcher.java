/*
 * The remote debugger's node fetch settings and result. Its work is owned by the issue "Debug server and remote debugging".
 */
package app.util;

import java.util.Map;

public class NodeFetcher {
    private static final String OWNER = "Debug server and remote debugging";

    public boolean fetch(int mode, boolean fetchInvisibleNode, boolean fetchNotImportantNode, String algorithm) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Map<String, Object> fetchNodes() {
        throw new UnsupportedOperationException(OWNER);
    }
}
