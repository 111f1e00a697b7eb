/*
 * Draws a round badge sized to the view's shorter side. It first paints a solid circle in the wave
 * colour, then paints the same circle again with a radial gradient that stays white near the
 * centre and shades toward the wave colour. The colour comes from the gnet_waveColor attribute
 * when inflated from XML, falling back to the app's primary colour.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

public class AnimWave extends View {
    private Context mContext;
    private Paint borderPaint;
    private int waveColor;
    private Paint gradientPaint;
    private int[] colors;
    private float[] stops;

    public AnimWave(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AnimWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // 自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GnetAnimWave);
        waveColor = ta.getColor(R.styleable.GnetAnimWave_gnet_waveColor, ContextCompat.getColor(context, R.color.gnet_appColorPrimary));
        ta.recycle();
        init();
    }

    /**
     * Builds both paints from waveColor, so it must run after the attribute is read; the stops
     * keep white from the centre to 40% of the gradient radius, then blend to waveColor at 100%.
     */
    private void init() {
        colors = new int[]{0xFFFFFFFF, 0xFFFFFFFF, waveColor};
        stops = new float[]{0.0f, 0.4f, 1.0f};

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(waveColor);
        borderPaint.setStrokeWidth(CommonUtil.getPixelFromDp(mContext, 1.0f));
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = this.getWidth();
        float h = this.getHeight();

        float radius = Math.min(w, h) / 2;
        float centerCircleX = w / 2;
        float centerCircleY = h / 2;

        // Drawn 3 px inside the half-size radius, leaving room for the stroke drawn around the
        // outline.
        canvas.drawCircle(centerCircleX, centerCircleY, radius - 3, borderPaint);

        // The gradient radius is the full width, not the circle radius, so the rim reaches only
        // part of the ramp: in a 200 px square view the rim is 100 px out, stop 0.5, one sixth of
        // the way from white at 0.4 to waveColor at 1.0.
        RadialGradient radialGradient = new RadialGradient(centerCircleX, centerCircleY, w, colors, stops,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(radialGradient);

        canvas.drawCircle(centerCircleX, centerCircleY, radius - 3, gradientPaint);
    }
}
