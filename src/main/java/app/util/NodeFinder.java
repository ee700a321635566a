/*
 * Abstract base for node lookups that also builds and caches a jsoup Document of the accessibility
 * tree for each device id. getDocument takes root snapshots, one per window when the multi-window
 * flag is on, and turns each into a Document through DocumentBuilder. It then grafts the first
 * node of every later Document under the first Document's hierarchy element. loadDocument stores
 * the result so that later getDocument calls return it, and removeDocument and clearCache drop
 * entries.
 */
package app.util;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.welririx.mb.NodeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 查找节点的基类
 */
public abstract class NodeFinder
{
	/**
	 * Source of root nodes and windows; getDocument always reads its snapshots from this provider.
	 */
	protected ScreenContext windowProvider;
	public NodeFinder(ScreenContext windowProvider)
	{
		this.windowProvider = windowProvider;
	}
	/**
	 * 按照文本查找控件
	 */
	public abstract List<NodeInfo> findNodesByText(String contentDescription, String text)
	/**
	 * 按照id查找控件
	 */
    ;public abstract List<NodeInfo> findNodesById(String contentDescription, String id);
	/**
	 * 按照类名查找控件
	 */
    ;public abstract List<NodeInfo> findNodesByClass(String contentDescription, String className);
	/**
	 * 按照label查找控件
	 */
    ;public abstract List<NodeInfo> findNodesByDesc(String contentDescription, String label);
	/**
	 * 按照index路径查找控件
	 */
    ;public abstract List<NodeInfo> findNodesByPath(String contentDescription, String path, JsonQuery json, int e);
    ;public abstract NodeInfo findNodeAt(String contentDescription, String pathOfSnapshot, int depth);
    ;public abstract NodeInfo findNode(String contentDescription, String idPath);
    ;public abstract NodeInfoWrap findSnapshot(String contentDescription, String idPath);

	public abstract List<NodeInfoWrap> findSnapshotsByJson(String path, JSONArray json, int flags);

	/**
	 * @return 各窗口根节点的快照
	 */
    public List<NodeInfoWrap> getSnapshots(ScreenContext context)
	{
		// With the flag on, a null window list gives a null result. Otherwise the list holds
		// exactly one snapshot, which may be null.
		if(FeatureFlags2.isMultiWindowEnabled())
		{
			return getWindowSnapshots(context);
		}
		List<NodeInfoWrap> ret=new ArrayList<NodeInfoWrap>();
		ret.add(createSnapshot(context));
		return ret;
	}
	/**
	 * 创建一个快照
	 */
	private NodeInfoWrap createSnapshot(ScreenContext windowProvider)
	{
		if (windowProvider == null)
		{
			return null;
		}
		AccessibilityNodeInfo info = windowProvider.getRootNode();
		if (info == null)
		{
			return null;
		} else
		{
			// A single-root snapshot always gets layer 0, because it does not come from a window.
			NodeInfoWrap ret = NodeInfoWrap.obtain(0, 0, 0, info);
			// getDrawingOrder exists from API 24 (Android N), so older devices keep the wrapper's
			// default drawing order.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && info != null)
			{
				ret.setDrawingOrder(info.getDrawingOrder());
			}
			return ret;
		}
	}

    public Document getDocument(String deviceId) {
		DocumentCacheHolder.CacheEntry entry = documentCache.get(deviceId);

		// Only an entry that loadDocument marked loaded is reused. Otherwise the tree is rebuilt
		// on every call, and getDocument itself never caches the result.
		if (entry != null && entry.loaded && entry.document != null) {
			return entry.document;
		}
		List<NodeInfoWrap> rootNodes = getSnapshots(windowProvider);
        List<Document> documents = new ArrayList<>();
		if (rootNodes != null) {
            for (NodeInfoWrap rootNode : rootNodes) {

                if (rootNode == null) continue;

				int windowLayer = rootNode.getLayer();
				AccessibilityNodeInfo node = rootNode.getNodeInfo();

				if (node == null)
                    continue;
                Document document = DocumentBuilder.build(deviceId, windowProvider,
						node, windowLayer);
				documents.add(document);
			}
		}
        if (documents.isEmpty()) {
            return null;
        }

        try {
			Document ret = documents.get(0);
			if (ret == null) return null;
			Elements hierarchy,nodes;
			// For three windows, the first node element of the second and third Documents is moved
			// under the first Document's hierarchy element, in window order. Only that first node
			// element of each later Document is carried over.
			for (int i = 1; i < documents.size(); i++) {
                Document doc = documents.get(i);
				hierarchy = ret.getElementsByTag("hierarchy");
				// A first Document without a hierarchy element aborts the whole merge with null.
				if (hierarchy == null || hierarchy.first() == null) {
					return null;
				}
				Element root = doc.getElementsByTag("node").first();
				if (root != null) {
					root.appendTo(hierarchy.first());
				}
			}
			nodes = ret.getElementsByTag("node");
			if (nodes == null || nodes.isEmpty()) {
				System.gc();
				return null;
			}
			System.gc();
			return ret;
		} catch (Exception e) {}
		return null;
    }
	public boolean loadDocument(String deviceId) {
		if (deviceId == null) return false;
        DocumentCacheHolder.CacheEntry entry = documentCache.get(deviceId);
		// An already loaded entry returns true without rebuilding, so callers must call
		// removeDocument or clearCache to see a fresh screen.
		if (entry != null && entry.loaded) {
			return true;
		}
        entry = new DocumentCacheHolder.CacheEntry();
		Document document = getDocument(deviceId);
		// A failed build stores nothing, so the next call tries again.
		if (document == null)
		{
			return false;
		}
		entry.document = document;
		entry.loaded = true;
		documentCache.put(deviceId, entry);
		return true;
	}
    public boolean removeDocument(String deviceId) {
		if (deviceId == null) return false;
        if (documentCache == null) return false;
		documentCache.remove(deviceId);
		return true;
	}
    public void clearCache() {
        try {
            if (documentCache != null)
                documentCache.clear();
        } catch (Exception e) {

        }
    }
	 public List<NodeInfoWrap> getWindowSnapshots(ScreenContext windowProvider)
	{
		if (windowProvider == null)
		{
			return null;
		}
		List<AccessibilityWindowInfo> windows = windowProvider.getWindows();
		if (windows == null)
		{
			return null;
		}
		List<NodeInfoWrap> ret=new ArrayList<NodeInfoWrap>();
		int size;
		// An empty window list falls back to the single root snapshot, which can add null when the
		// provider has no root node.
		if(windows!=null&&(size=windows.size())>0)
		{
			for(int i=0;i<size;i++)
			{
				AccessibilityWindowInfo winInfo=windows.get(i);
				AccessibilityNodeInfo info=winInfo.getRoot();
				if(info==null)
				{
					continue;
				}
				NodeInfoWrap wrap=NodeInfoWrap.obtain(winInfo.getLayer(), 0, 0, info);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && info != null)
				{
					wrap.setDrawingOrder(info.getDrawingOrder());
				}
				ret.add(wrap);
			}
		}
		else
		{
			ret.add(createSnapshot(windowProvider));
		}
		return ret;
	}
    /**
     * Keyed by device id. As an instance field initializer, it is ready before any method runs,
     * despite its position.
     */
    private final Map<String, DocumentCacheHolder.CacheEntry> documentCache = new ConcurrentHashMap<String, DocumentCacheHolder.CacheEntry>();
}
