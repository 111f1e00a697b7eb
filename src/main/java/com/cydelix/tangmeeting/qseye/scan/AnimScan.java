/*
 * Draws one still frame of a radar-style sweep: a line from a centre point out to the right, plus
 * a quarter-circle pie wedge filled with a colour gradient. The centre sits at 45% of the height,
 * the same proportion HardwareContainer uses for its camera ring, so the two line up when stacked.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class AnimScan extends View {

    private Context mContext;
    private Paint borderPaint;
    private Paint gradientPaint;

    public AnimScan(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AnimScan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init(){
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary));
        borderPaint.setStrokeWidth(CommonUtil.getPixelFromDp(mContext, 1));
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The sweep fits the shorter side: a 400x600 view gives radius 200 and centre (200, 270).
        float radius = Math.min(w,h)/2f;
        float centerX = w/2f;
        float centerY = h*0.45f;


        canvas.drawLine(centerX, centerY, centerX+radius, centerY, borderPaint);

        borderPaint.setAlpha(123);
        radius = radius - CommonUtil.getPixelFromDp(mContext, 4);
        RectF oval = new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
        // The gradient runs from a point below and right of the centre to the centre itself, so
        // the wedge goes from full primary colour to translucent; CLAMP holds the end colours past
        // that segment.
        LinearGradient linearGradient = new LinearGradient(oval.right-0.2f*radius, centerY + 0.4f * radius, centerX, centerY,
                ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary), ContextCompat.getColor(mContext, R.color.gnet_color_translucent), Shader.TileMode.CLAMP);
        borderPaint.setShader(linearGradient);
        // Arc angles run clockwise from three o'clock, so start 270 with sweep 90 fills twelve to
        // three o'clock, and useCenter true closes it into a pie slice.
        canvas.drawArc(oval,270, 90, true, borderPaint);
    }
}
