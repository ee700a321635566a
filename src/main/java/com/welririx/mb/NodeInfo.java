package com.welririx.mb;

import android.graphics.Rect;

import org.jsoup.nodes.Element;

/**
 * A screen node as scripts see it, read from a node element of the node document.
 */
public class NodeInfo {
    public String id;
    public String text;
    public String desc;
    public String className;
    public String pkg;
    public String indexPath;
    public int index;
    public int depth;
    public boolean clickable;
    public boolean checked;
    public boolean enabled;
    public boolean selected;
    public Rect bounds;

    public static NodeInfo from(Element e) {
        NodeInfo n = new NodeInfo();
        n.id = e.attr("resource-id");
        n.text = e.attr("text");
        n.desc = e.attr("content-desc");
        n.className = e.attr("class");
        n.pkg = e.attr("package");
        n.indexPath = e.attr("index-path");
        n.index = parse(e.attr("index"));
        n.depth = parse(e.attr("depth"));
        n.clickable = Boolean.parseBoolean(e.attr("clickable"));
        n.checked = Boolean.parseBoolean(e.attr("checked"));
        n.enabled = Boolean.parseBoolean(e.attr("enabled"));
        n.selected = Boolean.parseBoolean(e.attr("selected"));
        String[] b = e.attr("bounds").replaceAll("[\\[\\]]", " ").trim().split("[ ,]+");
        n.bounds = b.length == 4 ? new Rect(parse(b[0]), parse(b[1]), parse(b[2]), parse(b[3])) : new Rect();
        return n;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
