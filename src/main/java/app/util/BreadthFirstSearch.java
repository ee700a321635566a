/*
 * Walks a NodeInfoWrap tree breadth-first and collects the nodes that the rule matches, in level
 * order, stopping once max matches are found. A non-matching node other than root is recycled
 * after its children are queued. Matched nodes and root go back to the caller unrecycled.
 */
package app.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class BreadthFirstSearch implements LineDecoder {

    @Override
    public List<NodeInfoWrap> findMatches(NodeInfoWrap root, DecodeRule rule,int max) {
        List<NodeInfoWrap> matches = new ArrayList<>();
        Deque<NodeInfoWrap> queue = new ArrayDeque<>();
        boolean match;
        queue.add(root);

        while (!queue.isEmpty()) {
            NodeInfoWrap node = queue.poll();
            match = rule.matches(node);
            if (match) {
                matches.add(node);
                // When the limit is hit, the nodes still queued are recycled and the children of
                // the last match are never fetched. A max of 0 or less stops at the first match.
                if(matches.size()>=max){
                    for (NodeInfoWrap rest : queue) {
                        rest.recycle();
                    }
                    break;
                }
            }

            for (int i = 0; i < node.getChildCount(); i++) {
                NodeInfoWrap child = node.getChild(i);
                if (child != null) {
                    queue.add(child);
                }
            }
            if(!match){
                if(node!=root){
                    node.recycle();
                }
            }
        }
        return matches;
    }

}
