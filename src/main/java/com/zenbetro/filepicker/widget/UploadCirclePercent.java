/*
 * Progress ring view: setPercentData animates mPercent toward a clamped target, and each frame
 * invalidates so onDraw repaints a grey full circle, a blue arc from 12 o'clock covering mPercent
 * of 360 degrees, and the whole-number percentage centred.
 */
package com.zenbetro.filepicker.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传进度圆环：灰色底环上按百分比画蓝色弧，中间显示百分数
 */
public class UploadCirclePercent extends View {
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;
    private ValueAnimator mAnimator;

    public UploadCirclePercent(Context context) {
        this(context, null);
    }

    public UploadCirclePercent(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        // Both strokes are 8 dp, for example 16 px at density 2; onDraw reads this width to size
        // the ring.
        mBackPaint.setStrokeWidth(8 * density);
        mBackPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(8 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * 以动画过渡到 percent（0-100）
     */
    public void setPercentData(float percent, TimeInterpolator interpolator) {
        if (mAnimator != null) {
            // Cancelling stops two animators writing mPercent; the new one starts from wherever
            // the old one reached.
            mAnimator.cancel();
        }
        // The target is clamped to 0-100: from 40, a call with 150 animates from 40 to 100 over
        // 300 ms.
        mAnimator = ValueAnimator.ofFloat(mPercent, Math.max(0, Math.min(percent, 100)));
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(interpolator);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBackPaint.getStrokeWidth();
        // The stroke is centred on the path, so shrinking the square by one stroke width keeps it
        // inside the view: 200x120 px with stroke 16 gives size 104, left 48, top 8.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mRect.set(left, top, left + size, top + size);
        canvas.drawArc(mRect, 0, 360, false, mBackPaint);
        // -90 degrees is the top; 25 percent sweeps 90 degrees clockwise.
        canvas.drawArc(mRect, -90, 360 * mPercent / 100, false, mArcPaint);
        // The value is truncated, so 99.9 shows "99%"; subtracting half of ascent plus descent
        // puts the text's vertical middle on the view's centre.
        canvas.drawText((int) mPercent + "%", getWidth() / 2f,
                getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
