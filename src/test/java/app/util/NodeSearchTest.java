/*
 * Builds a fixed accessibility tree with Robolectric shadows: a root FrameLayout holding a
 * LinearLayout with two buttons, plus a TextView. The tree is wrapped in a ScreenNodeFinder
 * through a ScreenContext whose root is that tree and whose window list is null. The tests check
 * the jsoup document built from the tree and the finder's searches by text, id, class, index path,
 * point and JSON query. They also check the match limit of BreadthFirstSearch and how cancellation
 * spreads along a CancellableChain.
 */
package app.util;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.welririx.mb.NodeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The node document and the searches over an accessibility tree built here.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeSearchTest {

    /**
     * Only nodes given text become clickable, which makes exactly three clickable nodes: the two
     * buttons and the title. Bounds are left, top, right, bottom.
     */
    private static AccessibilityNodeInfo node(String cls, String text, String id, int l, int t, int r, int b) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setClassName(cls);
        n.setText(text);
        n.setViewIdResourceName(id);
        n.setBoundsInScreen(new Rect(l, t, r, b));
        n.setPackageName("demo.app");
        n.setClickable(text != null);
        return n;
    }

    /**
     * Each call builds a new tree. Index paths run root 0, list 0/0, ok button 0/0/0, cancel
     * button 0/0/1, title 0/1.
     */
    private static ScreenNodeFinder finder() {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null, 0, 0, 100, 200);
        AccessibilityNodeInfo list = node("android.widget.LinearLayout", null, "demo.app:id/list", 0, 0, 100, 100);
        shadowOf(root).addChild(list);
        shadowOf(list).addChild(node("android.widget.Button", "确定", "demo.app:id/ok", 0, 0, 50, 40));
        shadowOf(list).addChild(node("android.widget.Button", "取消", "demo.app:id/cancel", 50, 0, 100, 40));
        shadowOf(root).addChild(node("android.widget.TextView", "标题", "demo.app:id/title", 0, 100, 100, 200));
        return new ScreenNodeFinder(new ScreenContext() {
            @Override
            public AccessibilityNodeInfo getRootNode() {
                return root;
            }

            @Override
            public List<AccessibilityWindowInfo> getWindows() {
                return null;
            }
        });
    }

    @Test
    public void documentHoldsTheNodesWithTheirAttributes() {
        Document doc = finder().getDocument("dev1");
        assertEquals(1, doc.getElementsByTag("hierarchy").size());
        // The five nodes are the root, the list, the two buttons and the title, all under a single
        // hierarchy element.
        assertEquals(5, doc.getElementsByTag("node").size());
        Element ok = doc.getElementsByAttributeValue("text", "确定").first();
        assertEquals("android.widget.Button", ok.attr("class"));
        // Bounds are written as "[left,top][right,bottom]", and index-path lists the child index
        // at each level from the root.
        assertEquals("[0,0][50,40]", ok.attr("bounds"));
        assertEquals("0/0/0", ok.attr("index-path"));
        assertEquals("true", ok.attr("clickable"));
    }

    @Test
    public void searchesFindThePlantedNodes() throws Exception {
        ScreenNodeFinder f = finder();
        assertEquals("demo.app:id/ok", f.findNodesByText("dev1", "确定").get(0).id);
        // The short id "cancel" is enough to find the node whose resource name is
        // "demo.app:id/cancel".
        assertEquals("取消", f.findNodesById("dev1", "cancel").get(0).text);
        // "Button" matches both android.widget.Button nodes but not the layouts or the TextView.
        assertEquals(2, f.findNodesByClass("dev1", "Button").size());
        // Searches under the list at 0/0 for nodes whose text matches the JSON query; only the
        // cancel button qualifies.
        assertEquals(1, f.findNodesByPath("dev1", "0/0", new JsonQuery("{\"text\":\"取消\"}"), 0).size());
        // Point (60,10) lies inside the root, the list and the cancel button [50,0][100,40]; the
        // deepest of these, the cancel button, is expected.
        NodeInfo at = f.findNodeAt("dev1", "60,10", -1);
        assertEquals("取消", at.text);
        assertEquals("标题", f.findNode("dev1", "0/1").text);
        assertNotNull(f.findSnapshot("dev1", "0/0/1"));
        // Starting from the root "0", one criteria object with the title text yields a single
        // snapshot, within the limit of 5.
        assertEquals(1, f.findSnapshotsByJson("0", new JSONArray().put(new JSONObject().put("text", "标题")), 5).size());
    }

    @Test
    public void breadthFirstSearchStopsAtItsLimit() {
        NodeInfoWrap root = finder().findSnapshot("dev1", "0");
        // Three nodes are clickable, so the limit caps the result at 2 and then at 1.
        assertEquals(2, new BreadthFirstSearch().findMatches(root, n -> n.getNodeInfo().isClickable(), 2).size());
        assertEquals(1, new BreadthFirstSearch().findMatches(root, n -> n.getNodeInfo().isClickable(), 1).size());
    }

    @Test
    public void cancelledChainReportsCancelled() {
        CancellableChain chain = new CancellableChain();
        CancellableChain next = new CancellableChain();
        chain.chain(next);
        assertFalse(chain.isCancelled());
        // Cancelling a link that was chained on makes the chain it joined report cancelled.
        assertTrue(next.cancel());
        assertTrue("a cancelled link cancels the chain", chain.isCancelled());
        CancellableChain head = new CancellableChain();
        CancellableChain tail = new CancellableChain();
        head.chain(tail);
        // Cancelling the head spreads to the tail, and complete then returns false.
        assertTrue(head.cancel());
        assertTrue(tail.isCancelled());
        assertFalse("a cancelled chain cannot complete", head.complete());
        assertTrue(CancellableChain.CANCELLED.isCancelled());
    }
}
