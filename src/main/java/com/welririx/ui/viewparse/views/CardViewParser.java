/*
 * Builds a CardView through the FrameLayoutParser chain. Every creation hook returns
 * createCardView, which turns on compat padding and corner-overlap prevention at creation. Both
 * parse entry points route to parseCardView, so children and frame settings come first, and
 * CardViewAttributeSetter then applies the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import app.util.AttributeHandler;
import app.util.CardViewAttributeSetter;
import app.util.ViewNode;

public class CardViewParser extends FrameLayoutParser {
    private AttributeHandler attributeApplier = new CardViewAttributeSetter();

    protected CardView createCardView(Context ctx) {
        CardView me = new CardView(ctx);
        // These defaults are set before any attribute is read, so a later setting of the same
        // property from the node's attributes replaces them.
        me.setUseCompatPadding(true);
        me.setPreventCornerOverlap(true);
        return me;
    }

    public CardView parseCardView(ViewNode parent, Context ctx) {
        // super avoids re-entering the parseViewGroup override; the cast depends on createCardView
        // being the only creation path.
        CardView me = (CardView) super.parseViewGroup(parent, ctx);
        if (parent.getAttributes() == null)
            return me;

        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createCardView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseCardView(parent, ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        return parseCardView(parent, ctx);
    }

    @Override
    protected FrameLayout createFrameLayout(Context ctx) {
        return createCardView(ctx);
    }
}
