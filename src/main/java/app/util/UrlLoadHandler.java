/*
 * WebView attributes: url, the page it loads.
 */
package app.util;

import android.view.View;
import android.webkit.WebView;

import java.util.Map;

public class UrlLoadHandler implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // Nothing loads without a url key; the cast throws for any view that is not a WebView.
        if (a.containsKey("url")) {
            ((WebView) view).loadUrl(a.get("url"));
        }
    }
}
