/*
 * The node finder the app uses: the screen's nodes come from the accessibility service in "acc"
 * mode and from the agent (its node XML) in "agent" mode. The searches run over the node document
 * of the device id given (each a jsoup query on the node attributes); the snapshot searches walk
 * the live tree.
 */
package app.util;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.welririx.abtest.testcase.service.AutoAccessibilityService;
import com.welririx.mb.NodeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class ScreenNodeFinder extends NodeFinder {

    public ScreenNodeFinder(ScreenContext windowProvider) {
        super(windowProvider);
    }

    /**
     * The finder over this device's screen in the running mode.
     */
    public static ScreenNodeFinder forApp() {
        return new ScreenNodeFinder(new ScreenContext() {
            @Override
            public AccessibilityNodeInfo getRootNode() {
                AutoAccessibilityService s = AutoAccessibilityService.getInstance();
                return s == null ? null : s.getRootInActiveWindow();
            }

            @Override
            public List<AccessibilityWindowInfo> getWindows() {
                AutoAccessibilityService s = AutoAccessibilityService.getInstance();
                return s == null ? null : s.getWindows();
            }
        });
    }

    @Override
    public Document getDocument(String deviceId) {
        if (AppController.getInstance().isAgentMode()) {
            String xml = ApiClient.getInstance().route("/nodes").getString(null);
            return xml == null ? null : Jsoup.parse(xml, "", Parser.xmlParser());
        }
        return super.getDocument(deviceId);
    }

    private List<NodeInfo> select(String deviceId, Predicate<Element> test, int limit) {
        List<NodeInfo> found = new ArrayList<>();
        Document doc = getDocument(deviceId);
        if (doc == null) {
            return found;
        }
        for (Element e : doc.getElementsByTag("node")) {
            if (test.test(e)) {
                found.add(NodeInfo.from(e));
                if (limit > 0 && found.size() >= limit) {
                    break;
                }
            }
        }
        return found;
    }

    private static boolean sameName(String value, String name) {
        return value.equals(name) || value.endsWith(":id/" + name) || value.endsWith("." + name);
    }

    @Override
    public List<NodeInfo> findNodesByText(String deviceId, String text) {
        return select(deviceId, e -> e.attr("text").equals(text), 0);
    }

    @Override
    public List<NodeInfo> findNodesById(String deviceId, String id) {
        return select(deviceId, e -> !e.attr("resource-id").isEmpty() && sameName(e.attr("resource-id"), id), 0);
    }

    @Override
    public List<NodeInfo> findNodesByClass(String deviceId, String className) {
        return select(deviceId, e -> sameName(e.attr("class"), className), 0);
    }

    @Override
    public List<NodeInfo> findNodesByDesc(String deviceId, String label) {
        return select(deviceId, e -> e.attr("content-desc").equals(label), 0);
    }

    private static boolean matches(JSONObject query, Element e) {
        for (Iterator<String> keys = query == null ? null : query.keys(); keys != null && keys.hasNext(); ) {
            String k = keys.next();
            if (!e.attr(k).equals(query.optString(k))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The nodes under the index path (such as "0/1") whose attributes have the query's values, at
     * most limit of them (all when limit is 0).
     */
    @Override
    public List<NodeInfo> findNodesByPath(String deviceId, String path, JsonQuery query, int limit) {
        return select(deviceId, e -> e.attr("index-path").startsWith(path) && matches(query, e), limit);
    }

    /**
     * The deepest node, no deeper than depth, whose bounds hold the point "x,y".
     */
    @Override
    public NodeInfo findNodeAt(String deviceId, String point, int depth) {
        String[] xy = point.split(",");
        int x = Integer.parseInt(xy[0].trim()), y = Integer.parseInt(xy[1].trim());
        NodeInfo best = null;
        for (NodeInfo n : select(deviceId, e -> true, 0)) {
            if (n.bounds.contains(x, y) && (depth < 0 || n.depth <= depth) && (best == null || n.depth >= best.depth)) {
                best = n;
            }
        }
        return best;
    }

    @Override
    public NodeInfo findNode(String deviceId, String indexPath) {
        List<NodeInfo> found = select(deviceId, e -> e.attr("index-path").equals(indexPath), 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The live node at the index path, from the active window's root.
     */
    @Override
    public NodeInfoWrap findSnapshot(String deviceId, String indexPath) {
        AccessibilityNodeInfo root = windowProvider.getRootNode();
        NodeInfoWrap node = root == null ? null : NodeInfoWrap.obtain(0, 0, 0, root);
        String[] steps = indexPath.split("/");
        for (int i = 1; node != null && i < steps.length; i++) {
            node = node.getChild(Integer.parseInt(steps[i]));
        }
        return node;
    }

    /**
     * The live nodes under the index path that match any of the JSON queries, breadth first, at
     * most max of them.
     */
    @Override
    public List<NodeInfoWrap> findSnapshotsByJson(String path, JSONArray queries, int max) {
        NodeInfoWrap root = findSnapshot(null, path);
        if (root == null) {
            return new ArrayList<>();
        }
        return new BreadthFirstSearch().findMatches(root, node -> {
            AccessibilityNodeInfo info = node.getNodeInfo();
            for (int i = 0; i < queries.length(); i++) {
                JSONObject q = queries.optJSONObject(i);
                Element e = new Element("node").attr("text", String.valueOf(info.getText() == null ? "" : info.getText()))
                        .attr("resource-id", String.valueOf(info.getViewIdResourceName() == null ? "" : info.getViewIdResourceName()))
                        .attr("class", String.valueOf(info.getClassName() == null ? "" : info.getClassName()))
                        .attr("content-desc", String.valueOf(info.getContentDescription() == null ? "" : info.getContentDescription()));
                if (matches(q, e)) {
                    return true;
                }
            }
            return false;
        }, max <= 0 ? Integer.MAX_VALUE : max);
    }
}
