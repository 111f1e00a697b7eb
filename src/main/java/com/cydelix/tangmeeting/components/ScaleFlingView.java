/*
 * Adds a centred FIT_CENTER ImageView for the annotation image to the zoomable container. It sizes
 * that view from the image's pixel size and the container size so it keeps the image's aspect
 * ratio; setDrawableSize has to come before updateImageViewLayoutParams for the ratio to apply.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 桌面共享的标注层：一个显示标注图片的 ImageView(交给 SDK 绘制)，
 * 缩放、拖动和点击同 ScaleFlingSurfaceView；setSlide 指定随之缩放的标注视图。
 */
public class ScaleFlingView extends ScaleFlingSurfaceView {

    private final ImageView imageView;
    /**
     * Pixel size of the image. While either value is 0, updateImageViewLayoutParams uses the
     * container size as given.
     */
    private int drawableWidth;
    private int drawableHeight;

    public ScaleFlingView(Context context) {
        this(context, null);
    }

    public ScaleFlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * 标注图片的原始像素大小(与共享桌面一致)
     */
    public void setDrawableSize(int width, int height) {
        this.drawableWidth = width;
        this.drawableHeight = height;
    }

    /**
     * 按容器大小和图片宽高比设置 ImageView 的大小，图片居中铺满容器的一边
     */
    public void updateImageViewLayoutParams(float width, float height) {
        int w = (int) width;
        int h = (int) height;
        if (drawableWidth > 0 && drawableHeight > 0 && width > 0 && height > 0) {
            // The smaller factor fits the whole image: a 1080x1920 container with a 1920x1080
            // image gives min(0.5625, 1.78) = 0.5625, so the view is 1080x607.
            float ratio = Math.min(width / drawableWidth, height / drawableHeight);
            w = (int) (drawableWidth * ratio);
            h = (int) (drawableHeight * ratio);
        }
        // CENTER gravity splits the leftover space evenly along the other axis.
        LayoutParams lp = new LayoutParams(w, h, android.view.Gravity.CENTER);
        imageView.setLayoutParams(lp);
    }
}
