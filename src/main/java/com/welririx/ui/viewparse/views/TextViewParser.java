/*
 * Builds a TextView from a ViewNode: the base parser does the common view setup on the object from
 * createTextView, then GravityParser applies the node's attributes to it.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.AttributeHandler;
import app.util.GravityParser;
import app.util.ViewNode;

public class TextViewParser extends BaseViewParser {

    private AttributeHandler attributeApplier = new GravityParser();

    @Override
    protected View createView(Context ctx) {
        return createTextView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseTextView(parent, ctx);
    }

    /**
     * Subclasses such as the button parsers override this hook to return their own TextView
     * subtype.
     */
    protected TextView createTextView(Context ctx) {
        return new TextView(ctx);
    }

    public TextView parseTextView(ViewNode parent, Context ctx) {

        // The cast assumes the base parseView returned the view created by createView.
        TextView tv = (TextView) super.parseView(parent, ctx);

        if (parent.getAttributes() == null)
            return tv;

        attributeApplier.applyAttributes(parent.getAttributes(), tv);

        return tv;
    }

}
