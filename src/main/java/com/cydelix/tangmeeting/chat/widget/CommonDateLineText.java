/*
 * Draws the TextView's centred text first, then strokes a horizontal line in the current text
 * colour from each padding edge to within a small gap of the text.
 */
package com.cydelix.tangmeeting.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The date line of the chat: the date centred, with a thin line to its left and right.
 */
public class CommonDateLineText extends TextView {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;

    public CommonDateLineText(Context context) {
        this(context, null);
    }

    public CommonDateLineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Gap between the text and each line: 8dp converted to pixels, e.g. 24px at density 3.
        gap = 8 * context.getResources().getDisplayMetrics().density;
        // Stroke is half a dp but never thinner than one pixel: density 3 gives 1.5px, density 1
        // gives 1px.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = getText();
        if (text == null || text.length() == 0) {
            return;
        }
        // Read on every draw so the lines follow state-dependent text colours.
        linePaint.setColor(getCurrentTextColor());
        float textWidth = getPaint().measureText(text.toString());
        float y = getHeight() / 2f;
        // Text start and end pushed outward by the gap; e.g. width 300, text 100, gap 24 gives
        // left 76 and right 224.
        float left = (getWidth() - textWidth) / 2f - gap;
        float right = (getWidth() + textWidth) / 2f + gap;
        // Each line is drawn only if room remains inside the padding, so text too wide for the
        // view drops the lines instead of drawing them backwards.
        if (left > getPaddingLeft()) {
            canvas.drawLine(getPaddingLeft(), y, left, y, linePaint);
        }
        if (right < getWidth() - getPaddingRight()) {
            canvas.drawLine(right, y, getWidth() - getPaddingRight(), y, linePaint);
        }
    }
}
