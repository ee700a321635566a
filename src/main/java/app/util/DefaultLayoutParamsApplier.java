/*
 * layout_width and layout_height (match_parent, wrap_content or a dimension) and the layout_margin
 * attributes, as MarginLayoutParams.
 */
package app.util;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Builds a new MarginLayoutParams from a view's string attributes. Width and height fall back to
 * the incoming params when absent, and margins come from applyMargins, which the flexbox adapter
 * also reuses. Every size passes through size, which maps the parent keywords and wrap_content to
 * platform constants and converts anything else from density units to pixels.
 */
public class DefaultLayoutParamsApplier implements LayoutParamsApplier<ViewGroup.LayoutParams> {

    /**
     * A null value returns fallback unchanged, so an absent attribute keeps the existing size;
     * e.g. "8dp" at density 2.0 gives 16.
     */
    static int size(Context ctx, String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return DimensionUtils.dpToPx(ctx, DimensionUtils.parseDimension(value));
    }

    static void applyMargins(Context ctx, Map<String, String> a, ViewGroup.MarginLayoutParams lp) {
        // The shorthand margin is set first so the side-specific attributes below override it;
        // each side falls back to its current margin when absent.
        if (a.containsKey("layout_margin")) {
            int m = size(ctx, a.get("layout_margin"), 0);
            lp.setMargins(m, m, m, m);
        }
        lp.leftMargin = size(ctx, a.get("layout_marginLeft"), lp.leftMargin);
        lp.topMargin = size(ctx, a.get("layout_marginTop"), lp.topMargin);
        lp.rightMargin = size(ctx, a.get("layout_marginRight"), lp.rightMargin);
        lp.bottomMargin = size(ctx, a.get("layout_marginBottom"), lp.bottomMargin);
    }

    @Override
    public ViewGroup.LayoutParams marginDelegate(Context ctx, Map<String, String> a, ViewGroup.LayoutParams params, ViewGroup parent) {
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                size(ctx, a.get("layout_width"), params.width), size(ctx, a.get("layout_height"), params.height));
        applyMargins(ctx, a, lp);
        return lp;
    }
}
