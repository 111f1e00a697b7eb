/*
 * WebView that reports whether its content is scrolled to the top, meaning the vertical scroll is
 * 0 or less.
 */
package com.gardevik.im.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可判断是否已滚动到顶部的 WebView（用于下拉刷新）
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 网页内容是否在顶部 */
	public boolean isTop() {
		return getScrollY() <= 0;
	}
}
