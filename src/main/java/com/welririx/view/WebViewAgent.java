/*
 * The WebView of script pages: JavaScript on, links kept inside it, and back goes back in its
 * history first.
 */
package com.welririx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewAgent extends WebViewAgent2 {

    public WebViewAgent(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static WebViewAgent makeWeb(Context context) {
        WebViewAgent web = new WebViewAgent(context);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient());
        return web;
    }
}
