/*
 * Draws a static ripple of four concentric circles, each a stroked ring in the app's primary color
 * with a filled disc inside, sized from the view's smaller side. init fixes each layer's opacity,
 * radius fraction and stroke width once, and onDraw reads the four arrays by the same index, from
 * the outermost layer to the innermost.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.CommonUtil;

/**
 * 添加eye设备 扫描水波
 */
public class ScanWave extends View {

    private Paint borderPaint, fillPaint;
    private int[] fillColors;
    private int[] alphas;
    private int[] borderWidths;

    private float[] widthPercents;// 扩散宽度比例


    private Context mContext;
    public ScanWave(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public ScanWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Each color's own alpha of 1 is replaced when onDraw calls setAlpha after setColor, so
        // only the RGB parts matter.
        fillColors = new int[]{Color.argb(1, 255, 246, 229), Color.argb(1, 255, 250, 239),Color.argb(1, 255, 250, 239), Color.argb(1, 255, 239, 202)};

        //边框 填充的不透明度
        alphas = new int[]{76, 153, 255, 255};

        //每一层波纹占据外圈的直径比例
        widthPercents = new float[]{1.0f, 0.73f,0.43f, 0.15f};

        //每一层波纹环的宽度
        borderWidths = new int[]{CommonUtil.getPixelFromDp(context, 2.0f),CommonUtil.getPixelFromDp(context, 0.5f), CommonUtil.getPixelFromDp(context, 0.5f), CommonUtil.getPixelFromDp(context, 0.5f)};

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Example: a 200x300 view gives r = 100 (reduced to 97 below), center (100, 135), and
        // circle radii of about 97, 71, 42 and 15.
        float r = Math.min(w, h) / 2;
        float cx = w / 2;
        float cy = h * 0.45f;

        borderPaint.setColor(ContextCompat.getColor(mContext, R.color.gnet_appColorPrimary));
        // Pulls the outermost circle 3 px inward, keeping most of its stroke inside the view.
        r = r -3;
        // Drawn outer to inner, so each smaller ring and disc paints over the larger ones.
        for (int i = 0; i < 4; i++) {
            borderPaint.setAlpha(alphas[i]);
            borderPaint.setStrokeWidth(borderWidths[i]);
            canvas.drawCircle(cx, cy, r * widthPercents[i], borderPaint);

            // draw fill.
            fillPaint.setColor(fillColors[i]);
            fillPaint.setAlpha(alphas[i]);
            // The fill radius is shrunk by the ring's stroke width so the disc sits inside its
            // ring.
            canvas.drawCircle(cx, cy, r * widthPercents[i] - borderWidths[i], fillPaint);
        }
    }
}
