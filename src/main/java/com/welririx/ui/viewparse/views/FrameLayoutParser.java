/*
 * Parses FrameLayout and is the base of the one-child containers; children's layout_gravity is
 * honoured.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.GravityParser;
import app.util.ViewNode;

public class FrameLayoutParser extends ViewGroupParser {

    protected FrameLayout createFrameLayout(Context ctx) {
        return new FrameLayout(ctx);
    }

    @Override
    protected View createView(Context ctx) {
        return createFrameLayout(ctx);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(Context ctx, ViewNode parent, ViewGroup parentViewGroup) {
        ViewGroup.LayoutParams base = super.generateLayoutParams(ctx, parent, parentViewGroup);
        FrameLayout.LayoutParams lp = base instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) base) : new FrameLayout.LayoutParams(base);
        if (parent.getAttributes() != null && parent.getAttributes().containsKey("layout_gravity")) {
            lp.gravity = GravityParser.parseGravity(parent.getAttributes().get("layout_gravity"));
        }
        return lp;
    }
}
