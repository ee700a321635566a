/*
 * Builds a WebViewAgent from a ViewNode: the base parser configures the object created by
 * WebViewAgent.makeWeb, then UrlLoadHandler applies the node's attributes to it.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;

import com.welririx.view.WebViewAgent;

import app.util.AttributeHandler;
import app.util.UrlLoadHandler;
import app.util.ViewNode;

public class WebViewParser extends BaseViewParser {

    private AttributeHandler attributeApplier = new UrlLoadHandler();

    protected WebViewAgent createWebView(Context ctx) {
        return WebViewAgent.makeWeb(ctx);
    }

    public WebViewAgent parseWebView(ViewNode parent, Context ctx) {
        // super.parseView is required, since this class's parseView delegates back here; the cast
        // depends on createView returning a WebViewAgent.
        WebViewAgent me = (WebViewAgent) super.parseView(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        // Skipped when the node has no attribute map, leaving only the base setup.
        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

    @Override
    protected View createView(Context ctx) {
        return createWebView(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseWebView(parent, ctx);
    }
}
