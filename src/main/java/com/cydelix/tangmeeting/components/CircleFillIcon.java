/*
 * Draws a filled circle behind the image and can add a red dot in one corner. The fill comes from
 * the gnet_fillColor attribute, or the primary app color if it is absent. Both the circle and the
 * dot are painted before super.onDraw, so the image sits on top of them. showDot and setFillColor
 * only change fields, so a redraw has to be requested separately for them to show. With the
 * one-argument constructor, fillColor stays 0, which is fully transparent.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydelix.tangmeeting.R;

public class CircleFillIcon extends ImageView {
    private DotType dotType = DotType.rightTop;
    private int dotColor = Color.RED;
    private int fillColor;
    private boolean isShowDot = false;
    /**
     * Dot radius and corner inset, in pixels.
     */
    private int radius = 10;
    private int margin = 5;

    public enum DotType {
        leftTop, rightTop, leftBottom, rightBottom
    }

    public CircleFillIcon(Context context) {
        super(context);
    }

    public CircleFillIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GnetCircleFillIcon);
        fillColor = ta.getColor(R.styleable.GnetCircleFillIcon_gnet_fillColor, ContextCompat.getColor(context, R.color.gnet_appColorPrimary));
        ta.recycle();
    }

    public void showDot(boolean isShow) {
        isShowDot = isShow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the width minus 3 pixels, so a 100-wide view gets a circle of radius
        // 47 centred at (50, 50); the height is used only for the centre.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 3, paint);
        if (isShowDot) {
            drawDot(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawDot(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        // Each corner places the centre radius+margin in from the edges; on a 100-wide view
        // rightTop is (85, 15). The bottom positions are also measured from the width.
        int cx = radius, cy = radius;
        switch (dotType) {
            case leftTop:
                cx = radius + margin;
                cy = radius + margin;
                break;
            case rightTop:
                cx = getWidth() - radius - margin;
                cy = radius + margin;
                break;
            case leftBottom:
                cx = radius + margin;
                cy = getWidth() - radius - margin;
                break;
            case rightBottom:
                cx = getWidth() - radius - margin;
                cy = getWidth() - radius - margin;
                break;
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
