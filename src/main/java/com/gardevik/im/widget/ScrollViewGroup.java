/*
 * Paged horizontal container: each child is measured to the full width and placed side by side,
 * and the view scrolls by whole pages. Dragging moves the content directly with scrollBy. On
 * release, a fling faster than SNAP_VELOCITY moves one page, and otherwise the view snaps to the
 * nearest page, with a Scroller animating the move through computeScroll. scrollToScreen updates
 * mCurrentPageNumber and notifies both listeners, while setCurrentPageNumber jumps without
 * animation or notification.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页控件：每个子控件占一屏，左右滑动翻页，翻页后通知当前页号
 */
public class ScrollViewGroup extends ViewGroup {

	/**
	 * Horizontal fling speed in pixels per second, as given by computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private int mCurrentPageNumber;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	private OnScreenChangeListener mOnScreenChangeListener;
	private OnScrollListener mOnScrollListener;

	public ScrollViewGroup(Context context) {
		this(context, null);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 翻到新的一页 */
	public interface OnScreenChangeListener {
		void onScreenChange(int currentPage);
	}

	/** 滑动结束，当前页号 */
	public interface OnScrollListener {
		void onSroll(int currentPage);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mOnScreenChangeListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public int getCurrentPageNumber() {
		return mCurrentPageNumber;
	}

	/** 直接显示第 page 页 */
	public void setCurrentPageNumber(int page) {
		// The page is clamped to the range from 0 to the last child, and to 0 when there are no
		// children.
		mCurrentPageNumber = Math.max(0, Math.min(page, Math.max(getChildCount() - 1, 0)));
		scrollTo(mCurrentPageNumber * getWidth(), 0);
	}

	/** 滑动到第 whichScreen 页 */
	public void scrollToScreen(int whichScreen) {
		// With no children the inner min gives −1, which the outer max raises to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation lasts 2 ms per pixel; for example, one page of 480 px takes 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// The screen-change listener fires only when the page actually differs, but the scroll
		// listener fires on every call, including snaps back to the same page.
		boolean changed = whichScreen != mCurrentPageNumber;
		mCurrentPageNumber = whichScreen;
		invalidate();
		if (changed && mOnScreenChangeListener != null) {
			mOnScreenChangeListener.onScreenChange(whichScreen);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onSroll(whichScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is forced to the exact parent width, which is what makes one child fill
			// one page.
			child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
					heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// With an exact height, the size that super.onMeasure set is kept; otherwise the height is
		// that of the tallest child.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (changed) {
			// After a size change the scroll position is realigned so the current page stays in
			// view at the new width.
			scrollTo(mCurrentPageNumber * (r - l), 0);
		}
	}

	@Override
	public void computeScroll() {
		// Called on each frame while the Scroller runs; postInvalidate requests the next frame
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// If a page animation is still running, the gesture is intercepted at once so the
			// touch can stop it.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the touch slop takes the gesture from the children;
			// vertical movement leaves it with them.
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls the content toward
			// later pages.
			int deltaX = (int) (mLastMotionX - event.getX());
			mLastMotionX = event.getX();
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so the view goes back one page.
			if (velocityX > SNAP_VELOCITY && mCurrentPageNumber > 0) {
				scrollToScreen(mCurrentPageNumber - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentPageNumber < getChildCount() - 1) {
				scrollToScreen(mCurrentPageNumber + 1);
			} else if (getWidth() > 0) {
				// Snaps to the nearest page; for example, width 480 and scrollX 700 give (700 +
				// 240) / 480 = page 1.
				scrollToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker is released on each up or cancel, and a new one is obtained on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
