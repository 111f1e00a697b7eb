/*
 * Draws a thin horizontal progress bar across the top of the web view while a page loads, and
 * passes each page title it receives to one optional callback. The constructor builds the bar and
 * installs a plain WebViewClient and a WebChromeClient; the chrome client's progress hook drives
 * the bar and its title hook drives the callback. The title hook reads the callback field at each
 * event, so setCallback can be called at any time.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView；页面标题变化时通过 ChromeClienCallback 通知
 */
public class ProgressWebView extends WebView {

    public interface ChromeClienCallback {
        void onReceiveTtile(String title);
    }

    private final ProgressBar progressBar;
    private ChromeClienCallback callback;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Bar height is 3 dp turned into pixels. At density 2.0 that is (int)(3 * 2.0) = 6 px; the
        // cast truncates, so at density 1.5 it is (int)4.5 = 4 px.
        addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * context.getResources().getDisplayMetrics().density)));
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again for any lower value,
                // so a later page load brings it back.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onReceiveTtile(title);
                }
            }
        });
    }

    public void setCallback(ChromeClienCallback callback) {
        this.callback = callback;
    }
}
