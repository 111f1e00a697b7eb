/*
 * A vertical LinearLayout that wraps a SlidingDrawer inflated from a layout and reports its state
 * to one listener. When the drawer opens it calls onSelected(false), and when it closes it calls
 * onSelected(true). Touching the widget closes the drawer on the right half and opens it on the
 * left half, posted through a Handler. setOnSelectedChangeListener stores the listener and sets
 * the starting state.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.gardevik.im.view.R;

/**
 * 滑动控件--伪拖动
 */
public class SlidingWidget extends LinearLayout  {

	private SlidingDrawer mSlidingDrawer;
	private OnSelectedChangeListener mOnSelectedChangeListener;

	public interface OnSelectedChangeListener {
		public abstract void onSelected(boolean attributes);
	}

	public SlidingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);

		View slidingdrawerLayout = LayoutInflater.from(context).inflate(
				R.layout.slidingdrawer, null, false);
		addView(slidingdrawerLayout);

		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);

		// The listener is called without a null check, so setOnSelectedChangeListener must run
		// before the drawer changes state.
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mOnSelectedChangeListener.onSelected(false);
			}
		});
		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mOnSelectedChangeListener.onSelected(true);
			}
		});
		mSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

			@Override
			public void onScrollStarted() {

			}

			@Override
			public void onScrollEnded() {

			}
		});
	}

	/**
	 * isopen true closes the drawer and false opens it. Because the listener is stored first, the
	 * state change this triggers reaches the new listener.
	 */
	public void setOnSelectedChangeListener(
			OnSelectedChangeListener onSelectedChangeListener, boolean isopen) {
		this.mOnSelectedChangeListener = onSelectedChangeListener;
		if (isopen)
			mSlidingDrawer.close();
		else
			mSlidingDrawer.open();
	}

	/**
	 * Posting defers the open or close until after the current touch dispatch finishes.
	 */
	private void invalidate(final SlidingDrawer slidingDrawer, final boolean temp) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (temp)
					slidingDrawer.close();
				else
					slidingDrawer.open();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check uses integer halving. With a width of 720, a touch at x 400 is past 360, so
		// the drawer is closed.
		boolean temp = event.getX() > getWidth() / 2;
		invalidate(mSlidingDrawer , temp);
		return super.onTouchEvent(event);
	}

}
