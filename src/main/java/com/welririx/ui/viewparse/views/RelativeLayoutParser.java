/*
 * Inflates a RelativeLayout from a ViewNode and gives each child RelativeLayout.LayoutParams. The
 * inherited group parsing creates the container and parses the children, calling the
 * generateLayoutParams override here once per child. That method converts the base params into the
 * RelativeLayout type and passes them to RelativeLayoutParamsAdapter together with the child's
 * attributes. After the children are in place, GravityAttributeSetter applies the container's own
 * attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AttributeHandler;
import app.util.GravityAttributeSetter;
import app.util.LayoutParamsApplier;
import app.util.RelativeLayoutParamsAdapter;
import app.util.ViewNode;

public class RelativeLayoutParser extends ViewGroupParser {

    private AttributeHandler attributeApplier = new GravityAttributeSetter();
    private LayoutParamsApplier<RelativeLayout.LayoutParams> relativeLayoutParamsApplier = new RelativeLayoutParamsAdapter();

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(Context ctx, ViewNode parent, ViewGroup parentViewGroup) {
        // parent is the child node; parentViewGroup is the RelativeLayout receiving it.
        ViewGroup.LayoutParams toBeModified = super.generateLayoutParams(ctx, parent, parentViewGroup);

        // With no attributes the base params are returned unconverted.
        if (parent.getAttributes() == null)
            return toBeModified;

        RelativeLayout.LayoutParams relativeLayoutParams = null;
        // RelativeLayout.LayoutParams has a LinearLayout.LayoutParams copy constructor only from
        // API 19. Below that, the margin constructor is used, so only size and margins are copied.
        if (toBeModified instanceof LinearLayout.LayoutParams)
            if (Build.VERSION.SDK_INT >= 19)
                relativeLayoutParams = new RelativeLayout.LayoutParams((LinearLayout.LayoutParams) toBeModified);
            else
                relativeLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) toBeModified);
        else if (toBeModified instanceof ViewGroup.MarginLayoutParams)
            relativeLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) toBeModified);
        else
            relativeLayoutParams = new RelativeLayout.LayoutParams(toBeModified);

        // The adapter's return value is what the child receives.
        return relativeLayoutParamsApplier.marginDelegate(ctx, parent.getAttributes(), relativeLayoutParams, parentViewGroup);
    }

    protected RelativeLayout createRelativeLayout(Context ctx) {
        return new RelativeLayout(ctx);
    }

    public RelativeLayout parseRelativeLayout(ViewNode parent, Context ctx) {
        // Children are attached by ViewGroupParser.parseViewGroup before the container attributes
        // are applied below.
        RelativeLayout me = (RelativeLayout) super.parseViewGroup(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;

    }

    @Override
    protected View createView(Context ctx) {
        return createRelativeLayout(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseRelativeLayout(parent, ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        return parseRelativeLayout(parent, ctx);
    }

}
