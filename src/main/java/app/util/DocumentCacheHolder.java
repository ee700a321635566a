/*
 * The node documents NodeFinder keeps per device.
 */
package app.util;

import org.jsoup.nodes.Document;

public class DocumentCacheHolder {

    /**
     * One device's document, and whether loadDocument built it.
     */
    public static class CacheEntry {
        public Document document;
        public boolean loaded;
    }
}
