/*
 * A way of walking a node tree for the nodes a rule matches, at most max of them.
 */
package app.util;

import java.util.List;

public interface LineDecoder {
    List<NodeInfoWrap> findMatches(NodeInfoWrap root, DecodeRule rule, int max);
}
