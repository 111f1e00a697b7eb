/*
 * Sizes a whiteboard annotation surface to the aspect ratio of the drawable it covers, fitting it
 * inside the space its parent offers. setDrawableSize must be called before layout for the ratio
 * to apply. Until both drawable sizes are positive, onMeasure takes the full spec size. When
 * layout changes the size, onSizeChanged resizes the base view and asks MainBusiness to refresh
 * the annotations.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.tang.gnettangsdk.WhiteboardBaseView;

public class AnnotationView extends WhiteboardBaseView {
    public AnnotationView(Context c) {
        super(c);
    }

    public AnnotationView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public AnnotationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // Stretches the background to the measured size on every draw, so it follows the fitted
        // size chosen in onMeasure; a background must be set.
        getBackground().setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        super.draw(canvas);
    }

    private int drawableWidth;
    private int drawableHeight;

    /**
     * Only the spec sizes are used, not their modes. Example: a 1000x800 spec and a 1600x900
     * drawable give width 1000 and height round(1000/1.777…) = 563, which fits, so the view
     * measures 1000x563.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int newWidth = widthSize;
        int newHeight = heightSize;
        if (drawableWidth > 0 && drawableHeight > 0) {
            if (drawableWidth > drawableHeight) {
                newWidth = widthSize;
                newHeight = Math.round(widthSize / (drawableWidth * 1.0f / drawableHeight));
                // Too tall after filling the width, so it fills the height instead and derives the
                // width from it, truncating rather than rounding.
                if (newHeight > heightSize) {
                    newHeight = heightSize;
                    newWidth = (int) (newHeight / (drawableHeight * 1.0f / drawableWidth));
                }
            } else {
                // A portrait or square drawable fills the height first. Example: 900x1600 in a
                // 1000x800 spec gives width round(800/1.777…) = 450, which is under 1000, so the
                // view measures 450x800.
                newHeight = heightSize;
                newWidth = Math.round(heightSize / (drawableHeight * 1.0f / drawableWidth));
                if (newWidth > widthSize) {
                    newWidth = widthSize;
                    newHeight = Math.round(widthSize / (drawableWidth * 1.0f / drawableHeight));
                }
            }
        }
        setMeasuredDimension(newWidth, newHeight);
    }

    public void setDrawableSize(int drawableWidth, int drawableHeight) {
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero sizes and the case where no drawable size has been set, so the refresh runs
        // only with a usable ratio.
        if (w > 0 && h > 0 && drawableWidth > 0 && drawableHeight > 0) {
            reSize(w, h);
            MainBusiness.getInstance().refreshAnnotation();
        }
    }
}
