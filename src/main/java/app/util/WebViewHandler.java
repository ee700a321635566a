/*
 * Keeps one process-wide instance that stores a single WebViewCallback for console messages,
 * request interception and URL-loading decisions.
 */
package app.util;

import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebView 控制台消息和请求拦截处理器
 */
public class WebViewHandler {
    private static WebViewHandler instance;
    private WebViewCallback callback;

    public interface WebViewCallback {
        boolean onConsoleMessage(ConsoleMessage consoleMessage);
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private WebViewHandler() {}

    /**
     * Synchronized, so that concurrent first calls cannot create two instances.
     */
    public static synchronized WebViewHandler getInstance() {
        if (instance == null) {
            instance = new WebViewHandler();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; getCallback returns null until one is set.
     */
    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public WebViewCallback getCallback() {
        return callback;
    }
}
