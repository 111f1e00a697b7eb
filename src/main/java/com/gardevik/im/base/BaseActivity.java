/*
 * Base class for screens that supply a layout id and an init hook. onCreate stores the activity in
 * mContext, optionally switches the window to resize when the keyboard opens, inflates getLayout()
 * and then calls initEventAndData. The findView helpers and initTitlebar cover view lookup, click
 * wiring and a title bar whose back view closes the screen.
 */
package com.gardevik.im.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardevik.im.view.R;
import com.zenbetro.filepicker.bean.Event;

/**
 * 界面基类：设置布局后调用 initEventAndData 初始化
 */
public abstract class BaseActivity extends Activity {

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Subclasses return true from isAdjustWebView to make the window resize when the soft
		// keyboard opens.
		if (isAdjustWebView()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(getLayout());
		// Called after setContentView, so view lookups inside initEventAndData find the inflated
		// layout.
		initEventAndData();
	}

	/** 界面布局 */
	protected abstract int getLayout();

	/** 初始化控件和数据 */
	protected abstract void initEventAndData();

	/** 输入法弹出时是否调整网页大小 */
	public boolean isAdjustWebView() {
		return false;
	}

	/** EventBus 事件，由注册了 EventBus 的子类处理 */
	public void onEventBusCome(Event event) {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// Unchecked cast to the caller's expected type; a wrong type throws ClassCastException
		// where the result is assigned.
		return (T) findViewById(id);
	}

	protected <T extends View> T findView(int id, View.OnClickListener listener) {
		T view = findView(id);
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return view;
	}

	/**
	 * @功能 设置标题栏的标题，返回按钮关闭本界面
	 */
	protected void initTitlebar(Context context, String title) {
		// Both title bar views are optional; a layout without them is left untouched.
		TextView titleView = findView(R.id.head_name);
		if (titleView != null) {
			titleView.setText(title);
		}
		View back = findView(R.id.head_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
