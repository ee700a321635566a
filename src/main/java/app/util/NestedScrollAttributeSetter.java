/*
 * NestedScrollView attributes: fillViewport and scrollbars="none".
 */
package app.util;

import android.view.View;
import android.widget.ScrollView;

import java.util.Map;

public class NestedScrollAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // The view must be a ScrollView or a subclass, or the cast throws ClassCastException.
        ScrollView sv = (ScrollView) view;
        if (a.containsKey("fillViewport")) {
            // Any value other than "true", case ignored, turns fillViewport off.
            sv.setFillViewport(Boolean.parseBoolean(a.get("fillViewport")));
        }
        if ("none".equals(a.get("scrollbars"))) {
            // Only "none" hides the vertical scroll bar; other values leave its current setting.
            sv.setVerticalScrollBarEnabled(false);
        }
    }
}
