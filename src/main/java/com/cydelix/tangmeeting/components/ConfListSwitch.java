/*
 * Draws the outline of a tab shape: two slanted sides that rise from below the bottom edge to a
 * rounded top, joined by a straight top line. It uses a light gray stroke 3 pixels wide. The
 * context is kept only to look up that color.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cydelix.tangmeeting.R;

public class ConfListSwitch extends View{
    private Context mContext;

    public ConfListSwitch(Context context) {
        super(context);
        this.mContext = context;
    }

    public ConfListSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ConfListSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setColor(ContextCompat.getColor(mContext, R.color.gnet_colorLightGray));

        Log.d("tangphone", getWidth() + ", " + getHeight());
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();

        // Each side starts at height+5, beyond the bottom edge, runs to 10 pixels in and 10 down,
        // then curves to 30 pixels in along the top.
        path.moveTo(0, height + 5);
        path.lineTo(10, 10);
        path.quadTo(15, 0, 30, 0);

        path.moveTo(width, height + 5);
        path.lineTo(width - 10, 10);
        path.quadTo(width - 15, 0, width - 30, 0);

        // Continues from the right curve's end (width-30, 0) back to (30, 0); on a 200-wide view
        // this top line spans 140 pixels.
        path.lineTo(30, 0);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
