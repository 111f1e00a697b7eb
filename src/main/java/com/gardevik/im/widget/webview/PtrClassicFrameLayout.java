/*
 * Pull-to-refresh layout that uses a centered TextView as its header and updates that text from
 * its own UI callbacks as the pull moves through prepare, release, refreshing and complete. When a
 * key has been set, the time of the last completed refresh is stored in SharedPreferences and
 * shown under the prompt.
 */
package com.gardevik.im.widget.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 带文字头部的下拉刷新布局：头部显示"下拉刷新"/"松开刷新"/"正在刷新"/"刷新完成"和上次刷新时间
 */
public class PtrClassicFrameLayout extends PtrFrameLayout implements PtrUIHandler {

	private static final String SHARED_PREFERENCE_NAME = "ptr_classic_last_update";
	private TextView mHeaderText;
	private String mLastUpdateTimeKey;

	public PtrClassicFrameLayout(Context context) {
		super(context);
		// The header is added as a child in the constructor, before any inflated children, so it
		// becomes child 0.
		initHeader();
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	private void initHeader() {
		mHeaderText = new TextView(getContext());
		mHeaderText.setGravity(Gravity.CENTER);
		int pad = (int) (15 * getResources().getDisplayMetrics().density);
		mHeaderText.setPadding(0, pad, 0, pad);
		mHeaderText.setText("下拉刷新");
		setHeaderView(mHeaderText);
		// Registers itself so the parent's status changes update the header text.
		addPtrUIHandler(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Makes the text view the header again and takes the last other child as content, whatever
		// the parent's child-index choice picked.
		mHeaderView = mHeaderText;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mHeaderText) {
				mContent = getChildAt(i);
			}
		}
	}

	/** 上次刷新时间按此对象的类名保存 */
	public void setLastUpdateTimeRelateObject(Object object) {
		// The key is the class name, so every object of the same class shares one stored time.
		mLastUpdateTimeKey = object.getClass().getName();
	}

	private String lastUpdateText() {
		if (mLastUpdateTimeKey == null) {
			return "";
		}
		// −1 marks a key that was never stored, and in that case no time line is shown.
		long last = getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, 0).getLong(mLastUpdateTimeKey, -1);
		if (last < 0) {
			return "";
		}
		return "\n上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		mHeaderText.setText("下拉刷新" + lastUpdateText());
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		mHeaderText.setText("下拉刷新" + lastUpdateText());
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mHeaderText.setText("正在刷新…");
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		mHeaderText.setText("刷新完成");
		if (mLastUpdateTimeKey != null) {
			SharedPreferences.Editor editor = getContext().getSharedPreferences(SHARED_PREFERENCE_NAME, 0).edit();
			// The time is stored when the refresh completes; apply writes it in the background.
			editor.putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
		}
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
		// The prompt changes only while the finger is still down in the prepare state, so the text
		// says whether releasing now would refresh.
		if (status == PTR_STATUS_PREPARE && isUnderTouch) {
			mHeaderText.setText((indicator.isOverOffsetToRefresh() ? "松开刷新" : "下拉刷新") + lastUpdateText());
		}
	}
}
