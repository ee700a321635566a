/*
 * HorizontalScrollView attributes: fillViewport and scrollbars="none".
 */
package app.util;

import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Map;

public class HorizontalScrollAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        HorizontalScrollView sv = (HorizontalScrollView) view;
        // Boolean.parseBoolean is true only for "true" in any case, so any other given value turns
        // fillViewport off.
        if (a.containsKey("fillViewport")) {
            sv.setFillViewport(Boolean.parseBoolean(a.get("fillViewport")));
        }
        // Only "none" disables the horizontal scroll bar; other values leave its current setting.
        if ("none".equals(a.get("scrollbars"))) {
            sv.setHorizontalScrollBarEnabled(false);
        }
    }
}
