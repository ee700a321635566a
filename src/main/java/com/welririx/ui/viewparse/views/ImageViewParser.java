/*
 * Builds an ImageView from a ViewNode: the base parser applies the common view setup to the object
 * from createImageView, then ImageAttributeSetter applies the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.util.AttributeHandler;
import app.util.ImageAttributeSetter;
import app.util.ViewNode;

public class ImageViewParser extends BaseViewParser {

    private AttributeHandler attributeApplier = new ImageAttributeSetter();

    protected ImageView createImageView(Context ctx) {
        return new ImageView(ctx);
    }

    public ImageView parseImageView(ViewNode parent, Context ctx) {

        // super.parseView is needed because parseView here delegates back to this method; the cast
        // relies on createView returning an ImageView.
        ImageView me = (ImageView) super.parseView(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        // Skipped entirely for a node without attributes.
        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createImageView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseImageView(parent, ctx);
    }

}
