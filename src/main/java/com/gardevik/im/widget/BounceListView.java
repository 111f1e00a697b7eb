/*
 * A ListView that follows a drag past its top or bottom end by shifting its content half the drag
 * distance, then animates back to rest on release. onTouchEvent records the start y and computes
 * the overscroll. On up or cancel it posts the view itself as a Runnable. run() then moves
 * mDistance toward zero in steps that grow every 10 ms, until it crosses zero.
 */
package com.gardevik.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BounceListView extends ListView implements Runnable{

	/**
	 * 0 means no drag is being tracked, so a touch that starts at exactly y = 0 is not recorded.
	 */
	private float mLastDownY = 0;
    private int mDistance = 0;
    private int mStep = 1;
    private boolean mPositive = false;
	
	public BounceListView(Context context) {
		super(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mLastDownY == 0 && mDistance == 0) {
                mLastDownY = ev.getY();
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastDownY != 0) {
                // Positive means the finger moved up, which pulls past the bottom; negative means
                // a pull past the top.
                mDistance = (int)(mLastDownY - ev.getY());
                if (getChildAt(0) != null &&
                    (mDistance < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0 ||
                    mDistance > 0 && getLastVisiblePosition() == getCount() - 1
                    && getChildAt(getChildCount() - 1).getBottom() <= getHeight())) {
                    // Halving makes the content lag the finger; for example, a 60 px pull shifts
                    // it by 30 px.
                    mDistance /= 2;
                    scrollTo(0, mDistance);
                    return true;
                }
            }
            mDistance = 0;
            mLastDownY = 0;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mDistance != 0) {
                mStep = 1;
                // Records which side of zero the offset started on, so that run() can detect when
                // it crosses zero.
                mPositive = mDistance < 0 ? false : true;
                post(this);
                return true;
            }
            else {
                mLastDownY = 0;
                mDistance = 0;
            }
            break;
			}
		return super.onTouchEvent(ev);
	}
	
	public void run() {
		// Each step moves the offset toward zero; with mStep starting at 1 and growing by 10, the
		// steps are 1, 11, 21 and so on.
		mDistance += mDistance > 0 ? -mStep : mStep;
        scrollTo(0, mDistance);
        
        // Stops once the offset reaches or passes zero, and snaps to 0 so that an overshoot is
        // never left on screen.
        if (mPositive && mDistance <= 0 || !mPositive && mDistance >= 0) {
            scrollTo(0, 0);
            mDistance = 0;
            mLastDownY = 0;
        }
        else {
            mStep += 10;
            postDelayed(this, 10);
        }
		
	}
}
