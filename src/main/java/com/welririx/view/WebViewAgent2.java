/*
 * A WebView that handles the back key by going back in its own history.
 */
package com.welririx.view;

import android.content.Context;
import android.webkit.WebView;

public class WebViewAgent2 extends WebView {

    public WebViewAgent2(Context context) {
        super(context);
    }

    /**
     * Goes back one page; false when there is none.
     */
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
