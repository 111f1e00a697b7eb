/*
 * Lets callJs be called from any thread. A call made off the main thread is posted to a
 * main-looper Handler, which runs callJs again on the main thread, and that second pass reaches
 * the base implementation. getInstance returns a new object on every call.
 */
package com.torrelix.android.web.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.WebView;

public class JsEntraceAccessImpl extends BaseJsEntraceAccess {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private JsEntraceAccessImpl(WebView webView) {

        super(webView);
        this.mWebView = webView;
    }

    public static JsEntraceAccessImpl getInstance(WebView webView) {

        return new JsEntraceAccessImpl(webView);
    }


    private void callSafeCallJs(final String method, final ValueCallback<String> callback) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JsEntraceAccessImpl.this.callJs(method, callback);
            }
        });
    }

    @Override
    public void callJs(String method, ValueCallback<String> callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            callSafeCallJs(method, callback);
        } else {
            super.callJs(method, callback);
        }
    }
}
