/*
 * Parses LinearLayout (and any tag no other parser takes): orientation and gravity on the layout,
 * layout_weight and layout_gravity on its children.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

import app.util.GravityParser;
import app.util.ViewNode;

public class LinearLayoutParser extends ViewGroupParser {

    @Override
    protected View createView(Context ctx) {
        return new LinearLayout(ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        LinearLayout me = (LinearLayout) super.parseViewGroup(parent, ctx);
        Map<String, String> a = parent.getAttributes();
        if (a != null) {
            me.setOrientation("horizontal".equals(a.get("orientation")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            if (a.containsKey("gravity")) {
                me.setGravity(GravityParser.parseGravity(a.get("gravity")));
            }
        } else {
            me.setOrientation(LinearLayout.VERTICAL);
        }
        return me;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(Context ctx, ViewNode parent, ViewGroup parentViewGroup) {
        ViewGroup.LayoutParams base = super.generateLayoutParams(ctx, parent, parentViewGroup);
        LinearLayout.LayoutParams lp = base instanceof ViewGroup.MarginLayoutParams
                ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) base) : new LinearLayout.LayoutParams(base);
        Map<String, String> a = parent.getAttributes();
        if (a != null && a.containsKey("layout_weight")) {
            lp.weight = Float.parseFloat(a.get("layout_weight"));
        }
        if (a != null && a.containsKey("layout_gravity")) {
            lp.gravity = GravityParser.parseGravity(a.get("layout_gravity"));
        }
        return lp;
    }
}
