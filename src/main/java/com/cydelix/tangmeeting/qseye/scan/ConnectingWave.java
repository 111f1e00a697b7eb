/*
 * Draws a faint ring with a slightly smaller filled disc inside it, centred in the view and sized
 * to its shorter side; new paints are built on every draw.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class ConnectingWave extends View {

    private Context mContext;

    public ConnectingWave(Context context) {
        super(context);
        init(context);
    }

    public ConnectingWave(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConnectingWave(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);

        // The alpha of 1 here is replaced by setAlpha(76) below, so the disc is drawn at about 30%
        // opacity (76/255).
        int fillColor = Color.argb(1, 255, 246, 229);

        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w,h)/2f;
        float centerX = w/2f;
        float centerY = h/2f;

        paint.setColor(ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary));
        // Pulling the radius in by 3 pixels keeps the stroke, which is centred on the circle's
        // edge, inside the view bounds.
        radius = radius-3;

        paint.setAlpha(76);
        paint.setStrokeWidth(CommonUtil.getPixelFromDp(mContext, 0.5f));
        canvas.drawCircle(centerX, centerY, radius, paint);


        paint2.setColor(fillColor);
        paint2.setAlpha(76);
        // The disc is 0.5dp smaller than the ring, so it fills the inside without covering the
        // ring's 0.5dp stroke.
        canvas.drawCircle(centerX, centerY,
                radius - CommonUtil.getPixelFromDp(mContext, 0.5f), paint2);
    }

}
