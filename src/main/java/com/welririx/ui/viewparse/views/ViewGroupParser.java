/*
 * Base for container parsers. parseViewGroup creates the container through the base parser, then
 * parses each child node with the parser the factory picks for its tag. It builds the child's
 * layout params with generateLayoutParams, which subclasses override to produce their own params
 * type, and adds the child to the container.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.util.DefaultLayoutParamsApplier;
import app.util.LayoutParamsApplier;
import app.util.ViewNode;
import app.util.ViewParserFactory;

public abstract class ViewGroupParser extends BaseViewParser {

    protected LayoutParamsApplier<ViewGroup.LayoutParams> layoutParamsApplier = new DefaultLayoutParamsApplier();

    protected ViewGroup.LayoutParams generateLayoutParams(Context ctx, ViewNode parent, ViewGroup parentViewGroup) {

        // Default when a child has no attributes: fill the container in both directions.
        ViewGroup.LayoutParams result = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (parent.getAttributes() == null)
            return result;

        // The node here is the child whose params are being built, not the container.
        return layoutParamsApplier.marginDelegate(ctx, parent.getAttributes(), result, parentViewGroup);

    }

    @Override
    protected abstract View createView(Context ctx);

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseViewGroup(parent, ctx);
    }

    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        ViewGroup me = (ViewGroup) super.parseView(parent, ctx);

        // Children are processed in list order, which is also their add order and so their default
        // drawing and layout order.
        for (ViewNode child : parent.getChildren()) {
            View childView = ViewParserFactory.parserFor(child.getTag()).parseView(child, ctx);
            // Called on this, so a subclass override decides the params type even though the loop
            // lives here.
            ViewGroup.LayoutParams myLayoutParams = generateLayoutParams(ctx, child, me);
            childView.setLayoutParams(myLayoutParams);
            // Params are set on the child and also passed to addView, so the child ends up with
            // these params whether or not addView replaces them.
            me.addView(childView, myLayoutParams);
        }

        return me;
    }

}
