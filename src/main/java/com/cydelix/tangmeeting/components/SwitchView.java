/*
 * Draws a pill-shaped toggle: the track is in the on or off colour, and a white knob sits at the
 * right when on and at the left when off, 48x28 dp by default. A tap does not flip the state when
 * a listener is set; it asks the listener via toggleToOn or toggleToOff. The listener then calls
 * toggleSwitch, so a refused change leaves the view as it was. Without a listener, the tap flips
 * the state directly.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关。点击(ACTION_UP)时不直接改状态，而是通知监听者 toggleToOn/toggleToOff，
 * 由监听者调用 toggleSwitch 确认；没有监听者时直接切换。setOpened 只改状态不通知。
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    /**
     * Drawn state, changed only by setOpened or toggleSwitch, or by a tap when no listener is set.
     */
    private boolean opened;
    private int stateOnColor = 0xFF1E88E5;
    private int stateOffColor = 0xFFDDDDDD;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void toggleSwitch(boolean open) {
        setOpened(open);
    }

    public void setStateOnColor(int color) {
        this.stateOnColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves the touch to the parent.
            return false;
        }
        // Acts on release only. Every event of the gesture is consumed, so the release still
        // counts even if the finger has moved off the view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener == null) {
                setOpened(!opened);
            } else if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 48x28 dp unless the parent's spec forces or caps it; at density 3 that
        // is 144x84 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(opened ? stateOnColor : stateOffColor);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob leaves a margin of h/14: with h = 84 px, r = 42 - 6 = 36.
        float r = h / 2 - h / 14;
        // The knob is centred on the centre of the chosen round end.
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
