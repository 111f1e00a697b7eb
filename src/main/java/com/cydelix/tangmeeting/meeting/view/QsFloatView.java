/*
 * Touch handling moves the window itself. ACTION_DOWN records the finger's raw position and the
 * window's x/y. Moves beyond the touch slop shift params and push them to the WindowManager.
 * ACTION_UP either counts as a tap or snaps to an edge. The owner must set params and isShowing
 * before dragging has any effect. initContent runs from the constructor as the face hook that
 * subclasses override.
 */
package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The floating ball shown over other apps while the meeting is minimised (added to the
 * WindowManager by FloatWindowManager). It can be dragged; a tap hands on to the callback's
 * viewClick, and with an anchor side it snaps to the nearer screen edge when let go.
 */
public class QsFloatView extends FrameLayout {
    protected final IFloatWindowCallback callback;
    protected WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private boolean isShowing;
    private boolean anchorSide;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean moved;
    private final int touchSlop;

    public QsFloatView(Context context, IFloatWindowCallback callback) {
        super(context);
        this.callback = callback;
        // The application context's WindowManager is used for every later layout update of this
        // window.
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initContent(context);
    }

    /**
     * The ball's face: the meeting icon.
     */
    protected void initContent(Context context) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.gnet_ic_launcher);
        addView(icon);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setIsShowing(boolean showing) {
        this.isShowing = showing;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setAnchorSide(boolean anchorSide) {
        this.anchorSide = anchorSide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Without params the drag starts from 0,0, though nothing moves until params are
                // set.
                downX = params != null ? params.x : 0;
                downY = params != null ? params.y : 0;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Until the finger leaves the slop square the gesture still counts as a tap, so a
                // slightly shaky tap opens the meeting.
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                // Once moved, the gesture stays a drag even if the finger returns to where it
                // started.
                moved = true;
                if (params != null && isShowing) {
                    // Positions derive from the DOWN values, not step by step, so rounding does
                    // not accumulate. For example, a down at raw 100,200 with the window at 30,40,
                    // then the finger at 160,190, puts the window at 90,30.
                    params.x = downX + (int) dx;
                    params.y = downY + (int) dy;
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (callback != null) {
                        callback.viewClick(getContext());
                    }
                } else if (anchorSide && params != null && isShowing) {
                    Point size = new Point();
                    windowManager.getDefaultDisplay().getSize(size);
                    // Only x snaps and y is kept. For example, with a 1080 screen and a 120 view,
                    // x=400 gives a centre of 460, below 540, so x becomes 0; x=500 gives 560, so
                    // x becomes 960.
                    params.x = params.x + getWidth() / 2 < size.x / 2 ? 0 : size.x - getWidth();
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, fall to the default handling and do not
                // snap or click.
                return super.onTouchEvent(event);
        }
    }
}
