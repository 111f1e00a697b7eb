/*
 * Moves a header and content view down together by the pull offset that PtrIndicator tracks,
 * taking over the vertical drag from the children once a pull starts. Status goes from INIT
 * through PREPARE (pull started) and LOADING (refresh running) to COMPLETE, and back to INIT when
 * the offset returns to 0 while the finger is up. Each position change and status step is reported
 * to every registered PtrUIHandler. The PtrHandler decides whether pulling may begin and receives
 * onRefreshBegin. The caller must call refreshComplete to collapse the header.
 */
package com.gardevik.im.widget.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新布局：内容在顶部时下拉露出头部，拉过刷新距离松手（或 pullToRefresh 时拉过即）开始刷新，
 * 刷新完成（refreshComplete）后头部收起。setIsRefresh(false) 时不能下拉。
 * 子控件：一个时为内容；两个时第一个为头部，第二个为内容。
 */
public class PtrFrameLayout extends ViewGroup {

	public static final byte PTR_STATUS_INIT = 1;
	public static final byte PTR_STATUS_PREPARE = 2;
	public static final byte PTR_STATUS_LOADING = 3;
	public static final byte PTR_STATUS_COMPLETE = 4;

	protected View mHeaderView;
	protected View mContent;
	private final PtrIndicator mPtrIndicator = new PtrIndicator();
	private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
	private PtrHandler mPtrHandler;
	private byte mStatus = PTR_STATUS_INIT;
	/**
	 * False by default, so pulling is disabled until setIsRefresh(true) is called.
	 */
	private boolean mIsRefresh;
	private boolean mPullToRefresh;
	private boolean mKeepHeaderWhenRefresh = true;
	/**
	 * Both durations are in milliseconds: the first returns the header after a release, and the
	 * second collapses it after refreshComplete.
	 */
	private int mDurationToClose = 200;
	private int mDurationToCloseHeader = 1000;
	private float mLastY;
	private float mDownY;
	private boolean mUnderTouch;
	private boolean mDragging;
	/**
	 * Only one position animation exists at a time; it is cancelled on touch down and before any
	 * new animation starts.
	 */
	private ValueAnimator mAnimator;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The roles come from child order in the XML: with two or more children, the first is the
		// header and the second is the content.
		if (getChildCount() >= 2) {
			mHeaderView = getChildAt(0);
			mContent = getChildAt(1);
		} else if (getChildCount() == 1) {
			mContent = getChildAt(0);
		}
		if (mHeaderView != null) {
			// bringToFront draws the header above the content and also moves it to the end of the
			// child order.
			mHeaderView.bringToFront();
		}
	}

	/** 设置头部（替换已有的头部） */
	public void setHeaderView(View header) {
		// Removes an existing different header before adding the new one, so only one header child
		// remains.
		if (mHeaderView != null && header != null && mHeaderView != header) {
			removeView(mHeaderView);
		}
		mHeaderView = header;
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(header);
		// If no content is set yet, the last child other than the header is taken as content.
		if (mContent == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != header) {
					mContent = getChildAt(i);
				}
			}
		}
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		// The same handler is never added twice, so it receives each callback once.
		if (!mUIHandlers.contains(handler)) {
			mUIHandlers.add(handler);
		}
	}

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	/** 是否允许下拉刷新 */
	public void setIsRefresh(boolean isRefresh) {
		mIsRefresh = isRefresh;
	}

	public void setResistance(float resistance) {
		mPtrIndicator.setResistance(resistance);
	}

	public void setRatioOfHeaderHeightToRefresh(float ratio) {
		mPtrIndicator.setRatioOfHeaderHeightToRefresh(ratio);
	}

	public void setDurationToClose(int duration) {
		mDurationToClose = duration;
	}

	public void setDurationToCloseHeader(int duration) {
		mDurationToCloseHeader = duration;
	}

	/** true：拉过刷新距离即刷新，不等松手 */
	public void setPullToRefresh(boolean pullToRefresh) {
		mPullToRefresh = pullToRefresh;
	}

	public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
		mKeepHeaderWhenRefresh = keepOrNot;
	}

	public boolean isRefreshing() {
		return mStatus == PTR_STATUS_LOADING;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView) {
				// The header is measured with no height limit to get its natural height, which
				// PtrIndicator uses as the header height.
				measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mPtrIndicator.setHeaderHeight(child.getMeasuredHeight());
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = mPtrIndicator.getCurrentPosY();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (mHeaderView != null) {
			// The header sits directly above the content; for example, with a 60 px header, offset
			// 0 puts it at −60 (hidden) and offset 60 makes it fully visible.
			int headerTop = top + offset - mHeaderView.getMeasuredHeight();
			mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(),
					headerTop + mHeaderView.getMeasuredHeight());
		}
		if (mContent != null) {
			mContent.layout(left, top + offset, left + mContent.getMeasuredWidth(),
					top + offset + mContent.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// With pulling disabled, disabled views or a missing header or content, events go through
		// normal dispatch.
		if (!mIsRefresh || mContent == null || mHeaderView == null || !isEnabled()) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mUnderTouch = true;
			mDragging = false;
			mDownY = mLastY = e.getY();
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// The down event still reaches the children, but returning true keeps the rest of the
			// gesture coming here.
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			mLastY = e.getY();
			boolean canPullDown = mPtrHandler == null
					|| mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
			boolean pulling = mPtrIndicator.getCurrentPosY() > 0;
			// A pull starts on a downward move below the down point when the handler allows it,
			// and continues while the header is out unless a refresh is running.
			if ((dy > 0 && canPullDown && e.getY() > mDownY) || (pulling && mStatus != PTR_STATUS_LOADING)) {
				if (!mDragging) {
					mDragging = true;
					// The children get a single cancel when the pull takes over, so they stop
					// handling the gesture.
					MotionEvent cancel = MotionEvent.obtain(e);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// The finger movement is divided by the resistance; for example, 30 px at
				// resistance 2 moves the header 15 px.
				movePos(dy / mPtrIndicator.getResistance());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUnderTouch = false;
			if (mDragging) {
				mDragging = false;
				onRelease();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	private void movePos(float deltaY) {
		// The position never goes below 0, so pushing up past the top only closes the header.
		int to = Math.max(0, (int) (mPtrIndicator.getCurrentPosY() + deltaY));
		if (mStatus == PTR_STATUS_INIT && to > 0) {
			mStatus = PTR_STATUS_PREPARE;
			for (PtrUIHandler handler : mUIHandlers) {
				handler.onUIRefreshPrepare(this);
			}
		}
		setPos(to);
		// In pull-to-refresh mode the refresh starts during the drag as soon as the threshold is
		// passed.
		if (mPullToRefresh && mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
			startRefresh();
		}
	}

	private void setPos(int pos) {
		mPtrIndicator.setCurrentPos(pos);
		for (PtrUIHandler handler : mUIHandlers) {
			handler.onUIPositionChange(this, mUnderTouch, mStatus, mPtrIndicator);
		}
		requestLayout();
		// Returning to 0 with the finger up outside a refresh ends the cycle and resets the status
		// to INIT.
		if (pos == 0 && !mUnderTouch && mStatus != PTR_STATUS_LOADING) {
			reset();
		}
	}

	private void onRelease() {
		// A release past the threshold starts the refresh; during a refresh the header goes to its
		// full height or to 0; otherwise it collapses.
		if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
			startRefresh();
		} else if (mStatus == PTR_STATUS_LOADING) {
			animateTo(mKeepHeaderWhenRefresh ? mPtrIndicator.getHeaderHeight() : 0, mDurationToClose);
		} else {
			animateTo(0, mDurationToClose);
		}
	}

	private void startRefresh() {
		mStatus = PTR_STATUS_LOADING;
		for (PtrUIHandler handler : mUIHandlers) {
			handler.onUIRefreshBegin(this);
		}
		// While the finger is still down the header stays where it is; onRelease moves it once the
		// finger lifts.
		if (!mUnderTouch) {
			animateTo(mKeepHeaderWhenRefresh ? mPtrIndicator.getHeaderHeight() : 0, mDurationToClose);
		}
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	/** 刷新完成：收起头部 */
	public void refreshComplete() {
		// Calls outside a running refresh are ignored.
		if (mStatus != PTR_STATUS_LOADING) {
			return;
		}
		mStatus = PTR_STATUS_COMPLETE;
		for (PtrUIHandler handler : mUIHandlers) {
			handler.onUIRefreshComplete(this);
		}
		// When the collapse reaches 0, setPos calls reset, which returns the status to INIT and
		// tells the handlers.
		animateTo(0, mDurationToCloseHeader);
	}

	private void reset() {
		if (mStatus != PTR_STATUS_INIT) {
			mStatus = PTR_STATUS_INIT;
			for (PtrUIHandler handler : mUIHandlers) {
				handler.onUIReset(this);
			}
		}
	}

	private void animateTo(int to, int duration) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		int from = mPtrIndicator.getCurrentPosY();
		// Calling setPos even when nothing moves still lets reset run at position 0.
		if (from == to) {
			setPos(to);
			return;
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPos((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children without their own parameters fill the layout.
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Only margin parameters are accepted; other parameters are converted by
		// generateLayoutParams.
		return p instanceof MarginLayoutParams;
	}
}
