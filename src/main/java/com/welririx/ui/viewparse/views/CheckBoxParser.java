/*
 * Builds a CheckBox by reusing the ButtonParser chain. Every creation hook (createView,
 * createTextView, createButton) returns createCheckBox, and every parse entry point routes to
 * parseCheckBox, so entering at any level yields the same object. parseCheckBox lets ButtonParser
 * configure the view first, then applies CheckBoxBinder to the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.AttributeHandler;
import app.util.CheckBoxBinder;
import app.util.ViewNode;

public class CheckBoxParser extends ButtonParser {
    private AttributeHandler attributeApplier = new CheckBoxBinder();

    @Override
    protected Button createButton(Context ctx) {
        return createCheckBox(ctx);
    }

    @Override
    public Button parseButton(ViewNode parent, Context ctx) {
        return parseCheckBox(parent, ctx);
    }

    protected CheckBox createCheckBox(Context ctx) {
        return new CheckBox(ctx);
    }

    public CheckBox parseCheckBox(ViewNode parent, Context ctx) {
        // super is needed because this.parseButton is overridden to call parseCheckBox and would
        // recurse; the cast holds because every creation hook returns a CheckBox.
        CheckBox me = (CheckBox) super.parseButton(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        // Runs after the button-level settings, so any property set again here takes the value
        // from CheckBoxBinder.
        attributeApplier.applyAttributes(parent.getAttributes(), me);
        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createCheckBox(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseCheckBox(parent, ctx);
    }

    @Override
    protected TextView createTextView(Context ctx) {
        return createCheckBox(ctx);
    }

    @Override
    public TextView parseTextView(ViewNode parent, Context ctx) {
        return parseCheckBox(parent, ctx);
    }
}
