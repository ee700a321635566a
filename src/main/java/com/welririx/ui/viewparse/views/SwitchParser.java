/*
 * Builds a Switch by reusing the ButtonParser chain. createView, createTextView and createButton
 * all return createSwitch, and parseView, parseTextView and parseButton all route to parseSwitch,
 * so every entry level yields one Switch. ButtonParser configures it first, then
 * SwitchAttributeSetter applies the node's attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.util.AttributeHandler;
import app.util.SwitchAttributeSetter;
import app.util.ViewNode;

public class SwitchParser extends ButtonParser {
    private AttributeHandler attributeApplier = new SwitchAttributeSetter();

    @Override
    protected Button createButton(Context ctx) {
        return createSwitch(ctx);
    }

    @Override
    public Button parseButton(ViewNode parent, Context ctx) {
        return parseSwitch(parent, ctx);
    }

    protected Switch createSwitch(Context ctx) {
        return new Switch(ctx);
    }

    public Switch parseSwitch(ViewNode parent, Context ctx) {
        // super is required because this.parseButton is overridden to call parseSwitch and would
        // recurse; the cast holds since every creation hook returns a Switch.
        Switch me = (Switch) super.parseButton(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        // Applied last, so it takes precedence over button-level settings of the same property.
        attributeApplier.applyAttributes(parent.getAttributes(), me);
        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createSwitch(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseSwitch(parent, ctx);
    }

    @Override
    protected TextView createTextView(Context ctx) {
        return createSwitch(ctx);
    }

    @Override
    public TextView parseTextView(ViewNode parent, Context ctx) {
        return parseSwitch(parent, ctx);
    }
}
