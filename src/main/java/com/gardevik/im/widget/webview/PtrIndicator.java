/*
 * Holds pull-to-refresh state in pixels: the header height, the current pull distance, and a ratio
 * that turns the header height into the distance at which refresh is triggered.
 */
package com.gardevik.im.widget.webview;

/**
 * 下拉刷新的位置：头部高度、当前下拉距离和触发刷新的距离
 */
public class PtrIndicator {

	private int mHeaderHeight;
	private int mCurrentPos;
	private float mRatioOfHeaderHeightToRefresh = 1.2f;
	private float mResistance = 1.7f;

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	void setHeaderHeight(int height) {
		mHeaderHeight = height;
	}

	public int getCurrentPosY() {
		return mCurrentPos;
	}

	void setCurrentPos(int pos) {
		// Negative positions are clamped to 0, so a pull pushed past the top still counts as the
		// start position.
		mCurrentPos = Math.max(pos, 0);
	}

	void setRatioOfHeaderHeightToRefresh(float ratio) {
		mRatioOfHeaderHeightToRefresh = ratio;
	}

	float getResistance() {
		return mResistance;
	}

	void setResistance(float resistance) {
		mResistance = resistance;
	}

	/** 触发刷新的下拉距离 */
	public int getOffsetToRefresh() {
		// The result is truncated: with the default ratio 1.2 and a 100 px header, the refresh
		// distance is 120 px.
		return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
	}

	/** 已拉过触发刷新的距离 */
	public boolean isOverOffsetToRefresh() {
		return mCurrentPos >= getOffsetToRefresh();
	}

	public boolean isInStartPosition() {
		return mCurrentPos == 0;
	}
}
