/*
 * WebView that calls showNaviBar on the listener each time a touch ends on the page, then lets
 * WebView handle the event as usual.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 内置浏览器的 WebView：用户点按网页时通知显示导航栏
 */
public class WebBrowser extends WebView {

	private OnTouchListeners mOnTouchListeners;

	public WebBrowser(Context context) {
		super(context);
	}

	public WebBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTouchListeners {
		void showNaviBar();
	}

	public void setOnTouchListeners(OnTouchListeners listener) {
		mOnTouchListeners = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP also ends scroll and fling gestures, so those show the bar as well, not only
		// taps.
		if (event.getAction() == MotionEvent.ACTION_UP && mOnTouchListeners != null) {
			mOnTouchListeners.showNaviBar();
		}
		return super.onTouchEvent(event);
	}
}
