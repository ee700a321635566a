/*
 * Base of the view parsers: creates the view and applies the attributes every view takes (id,
 * padding, background, visibility, alpha, enabled). An id is kept as the view's tag, and the view
 * gets a generated numeric id so relative rules can point at it.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Map;

import app.util.DimensionUtils;
import app.util.PkgManager;
import app.util.ViewNode;

public abstract class BaseViewParser {

    protected abstract View createView(Context ctx);

    public View parseView(ViewNode node, Context ctx) {
        View view = createView(ctx);
        if (node.getAttributes() != null) {
            applyCommon(node.getAttributes(), view, ctx);
        }
        return view;
    }

    /**
     * The name an id attribute gives: "@+id/name", "@id/name" and "name" all give "name".
     */
    public static String idName(String id) {
        return id == null ? null : id.substring(id.indexOf('/') + 1);
    }

    private static int px(Context ctx, String value) {
        return DimensionUtils.dpToPx(ctx, DimensionUtils.parseDimension(value));
    }

    private void applyCommon(Map<String, String> a, View view, Context ctx) {
        if (a.containsKey("id")) {
            view.setTag(idName(a.get("id")));
            view.setId(View.generateViewId());
        }
        if (a.containsKey("padding")) {
            int p = px(ctx, a.get("padding"));
            view.setPadding(p, p, p, p);
        }
        int left = a.containsKey("paddingLeft") ? px(ctx, a.get("paddingLeft")) : view.getPaddingLeft();
        int top = a.containsKey("paddingTop") ? px(ctx, a.get("paddingTop")) : view.getPaddingTop();
        int right = a.containsKey("paddingRight") ? px(ctx, a.get("paddingRight")) : view.getPaddingRight();
        int bottom = a.containsKey("paddingBottom") ? px(ctx, a.get("paddingBottom")) : view.getPaddingBottom();
        view.setPadding(left, top, right, bottom);
        String bg = a.get("background");
        if (bg != null) {
            if (bg.startsWith("#")) {
                view.setBackgroundColor(Color.parseColor(bg));
            } else {
                android.graphics.Bitmap bmp = PkgManager.getInstance(ctx).decodeResBitmap(bg.replace("@drawable/", ""));
                if (bmp != null) {
                    view.setBackground(new BitmapDrawable(ctx.getResources(), bmp));
                }
            }
        }
        String visibility = a.get("visibility");
        if ("gone".equals(visibility)) {
            view.setVisibility(View.GONE);
        } else if ("invisible".equals(visibility)) {
            view.setVisibility(View.INVISIBLE);
        }
        if (a.containsKey("alpha")) {
            view.setAlpha(Float.parseFloat(a.get("alpha")));
        }
        if (a.containsKey("enabled")) {
            view.setEnabled(Boolean.parseBoolean(a.get("enabled")));
        }
    }
}
