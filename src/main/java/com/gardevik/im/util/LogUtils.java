/*
 * Sends error logs through KLog and enlarges a view's touch area through a TouchDelegate on its
 * parent.
 */
package com.gardevik.im.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.socks.library.KLog;

/**
 * 日志及控件点击区域
 */
public class LogUtils {

	/** 日志前缀 */
	public static final String VERSION_LOG = "GardevikIM: ";

	public static void Loge(String tag, String message) {
		KLog.e(tag, message);
	}

	/**
	 * @功能 把 view 的点击区域向上、下、左、右各扩大给定的像素
	 */
	public static void addDefaultScreenArea(final View view, final int top, final int bottom, final int left, final int right) {
		if (view == null || !(view.getParent() instanceof View)) {
			return;
		}
		final View parent = (View) view.getParent();
		// Posted so the work runs after layout, when getHitRect returns the view's real position
		// in its parent.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				// A parent holds one TouchDelegate, so enlarging a second child of the same parent
				// replaces the first child's.
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
