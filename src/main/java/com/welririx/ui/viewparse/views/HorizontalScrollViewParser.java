/*
 * Builds a HorizontalScrollView through the FrameLayoutParser chain. Every creation hook,
 * including createFrameLayout, returns createHorizontalScrollView, and both parse entry points
 * route to parseHorizontalScrollView. Children and frame settings therefore come from
 * FrameLayoutParser, and HorizontalScrollAttributeSetter then applies the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import app.util.AttributeHandler;
import app.util.HorizontalScrollAttributeSetter;
import app.util.ViewNode;

public class HorizontalScrollViewParser extends FrameLayoutParser {
    private AttributeHandler attributeApplier = new HorizontalScrollAttributeSetter();

    protected HorizontalScrollView createHorizontalScrollView(Context ctx) {
        return new HorizontalScrollView(ctx);
    }

    public HorizontalScrollView parseHorizontalScrollView(ViewNode parent, Context ctx) {
        // super prevents recursion into the parseViewGroup override below; the cast holds because
        // every creation hook returns a HorizontalScrollView.
        HorizontalScrollView me = (HorizontalScrollView) super.parseViewGroup(parent, ctx);
        if (parent.getAttributes() == null)
            return me;

        // Applied after children are added, and only when the node has an attribute map.
        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createHorizontalScrollView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseHorizontalScrollView(parent, ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        return parseHorizontalScrollView(parent, ctx);
    }

    @Override
    protected FrameLayout createFrameLayout(Context ctx) {
        return createHorizontalScrollView(ctx);
    }
}
