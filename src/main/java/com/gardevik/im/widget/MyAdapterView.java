/*
 * Base class for horizontally scrolling views that build their items from an Adapter; subclasses
 * supply the adapter handling and scroll-to-position, and forward item clicks through
 * performItemClick.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * 按适配器显示各项、可点击各项的横向列表的基类
 */
public abstract class MyAdapterView<T extends Adapter> extends HorizontalScrollView {

	private OnItemClickListener mOnItemClickListener;

	public MyAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnItemClickListener {
		void onItemClick(MyAdapterView<?> parent, View view, int position, long id);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** 把第 position 项显示到可见区域的开头 */
	public abstract void setSelection(int position);

	/** 通知点击了第 position 项 */
	public boolean performItemClick(View view, int position, long id) {
		// Returns false when no listener is set, so callers can tell whether the click was
		// handled.
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
