/*
 * Builds a NestedScrollView through the FrameLayoutParser chain. Every creation hook, including
 * createFrameLayout, returns createNestedScrollView, and parseView and parseViewGroup both route
 * to parseNestedScrollView. Children and frame-level settings therefore come from
 * FrameLayoutParser, and NestedScrollAttributeSetter then applies the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import app.util.AttributeHandler;
import app.util.NestedScrollAttributeSetter;
import app.util.ViewNode;

public class NestedScrollViewParser extends FrameLayoutParser {
    private AttributeHandler attributeApplier = new NestedScrollAttributeSetter();

    protected NestedScrollView createNestedScrollView(Context ctx) {
        return new NestedScrollView(ctx);
    }

    public NestedScrollView parseNestedScrollView(ViewNode parent, Context ctx) {
        // super avoids recursing into this class's parseViewGroup override; the cast needs every
        // creation hook to return a NestedScrollView.
        NestedScrollView me = (NestedScrollView) super.parseViewGroup(parent, ctx);
        if (parent.getAttributes() == null)
            return me;

        // Runs after children have been added by the inherited group parsing.
        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createNestedScrollView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseNestedScrollView(parent, ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        return parseNestedScrollView(parent, ctx);
    }

    @Override
    protected FrameLayout createFrameLayout(Context ctx) {
        return createNestedScrollView(ctx);
    }
}
