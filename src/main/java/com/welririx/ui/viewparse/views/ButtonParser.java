/*
 * Parses Button: a TextView parser whose view is a Button.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.ViewNode;

public class ButtonParser extends TextViewParser {

    protected Button createButton(Context ctx) {
        return new Button(ctx);
    }

    public Button parseButton(ViewNode parent, Context ctx) {
        return (Button) super.parseTextView(parent, ctx);
    }

    @Override
    protected View createView(Context ctx) {
        return createButton(ctx);
    }

    @Override
    protected TextView createTextView(Context ctx) {
        return createButton(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseButton(parent, ctx);
    }

    @Override
    public TextView parseTextView(ViewNode parent, Context ctx) {
        return parseButton(parent, ctx);
    }
}
