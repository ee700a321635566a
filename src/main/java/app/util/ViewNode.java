/*
 * One element of a page layout: its tag, its attributes by local name as written (a null map when
 * it has none) and its child elements (never null).
 */
package app.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

public class ViewNode {
    private final String tag;
    private final Map<String, String> attributes;
    private final List<ViewNode> children = new ArrayList<>();

    public ViewNode(String tag, Map<String, String> attributes) {
        this.tag = tag;
        this.attributes = attributes;
    }

    /**
     * Builds the tree from an element of a case-keeping XML parse; "android:text" becomes "text".
     */
    public static ViewNode from(Element element) {
        Map<String, String> attrs = null;
        for (Attribute a : element.attributes()) {
            if (attrs == null) {
                attrs = new LinkedHashMap<>();
            }
            String key = a.getKey();
            attrs.put(key.substring(key.indexOf(':') + 1), a.getValue());
        }
        ViewNode node = new ViewNode(element.tagName(), attrs);
        for (Element child : element.children()) {
            node.children.add(from(child));
        }
        return node;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public List<ViewNode> getChildren() {
        return children;
    }
}
