/*
 * Fits a document page into its container and centers it, sizing the view to match the page and
 * keeping the drawing surface in step. The fit is worked out by updateSize(Point), which rewrites
 * the given point in place; the other methods supply the page size from MainBusiness or from a
 * background bitmap's size, then apply the result as centered FrameLayout params. onDraw sets
 * updateSizeInvoked the first time both the page and the container sizes are non-zero, and from
 * then on onMeasure reports the fitted page size instead of the default measurement. A page size
 * of zero clears that flag, so the next non-zero page is fitted again.
 */
package com.cydelix.tangmeeting.meeting.doc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.WhiteboardBaseView;

public class DocumentImageView extends WhiteboardBaseView {
    private static final String TAG = "DocumentImageView";

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Selects the scaling rule in updateSize: 3 fits to the container width, and any other value
     * fits the page's longer side.
     */
    private int showingType = 3;
    /**
     * Container bounds, set only through updateSize(int, int); they stay 0 until that is called.
     */
    private int containerWidth = 0;
    private int containerHeight = 0;
    /**
     * The view size last accepted by onSizeChanged; onDraw resets it to 0 whenever the page size
     * reads zero.
     */
    private int currentImageWidth;
    private int currentImageHeight;
    private OnDrawListener onDrawListener;
    private boolean updateSizeInvoked = false;
    private Context mContext;

    public DocumentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public DocumentImageView(Context context) {
        this(context, null);
    }

    public DocumentImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setShowingType(int type) {
        this.showingType = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once onDraw has triggered a fit, the measured size comes from the page size, not from
        // the parent's measure specs.
        if (updateSizeInvoked) {
            Point p = MainBusiness.getInstance().getPageSize();
            updateSize(p);
            setMeasuredDimension(p.x, p.y);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Pages smaller than half the container in both dimensions grow until their longer side is
     * half the container; otherwise they are scaled to fill it. For a 1000x800 container and a
     * 300x200 page: rate = 500/300, giving 500x333.
     */
    public void updateSize(Point p) {
        int width = p.x;
        int height = p.y;
        int cwidth = containerWidth;
        int cheight = containerHeight;
        LogUtil.i(TAG, "--> width:" + width + ", height:" + height + ", cwidth:" + cwidth + ", cheight:" + cheight);
        // A zero page dimension leaves the point unchanged, which also avoids dividing by zero
        // below.
        if (width != 0 && height != 0) {
            if (width < cwidth /2 && height < cheight/2) {
                if (width > height) {
                    float rate = cwidth/2.0f / width;
                    width = cwidth / 2;
                    height = (int) (height * rate);
                } else {
                    float rate = cheight/2.0f / height;
                    height = cheight/2;
                    width = (int) (width * rate);
                }
            }else {
                if (showingType == 3) {
                    // The multiplication runs before the float division. A 1200x900 page in a
                    // 1000x800 container gives 900*1000/1200 = 750, so the result is 1000x750. A
                    // zero container width gives 0x0.
                    height = (int) (height * cwidth * 1.0f / width);
                    width = cwidth;
                } else {
                    float widthRate = width * 1.0f / cwidth;
                    float heightRate = height * 1.0f / cheight;
                    // Landscape pages are fitted to the width and portrait pages to the height. A
                    // 600x1200 page in a 1000x800 container gives heightRate 1.5, so the result is
                    // 400x800.
                    if (width > height) {
                        width = cwidth;
                        height = (int) (height / widthRate);
                    } else {
                        width = (int) (width / heightRate);
                        height = cheight;
                    }
                }
            }
            p.x = width;
            p.y = height;
            LogUtil.i(TAG, "--> new width:" + width + ", height:" + height);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Only bitmap backgrounds resize the view; other drawables keep the current layout.
        if (background != null && background instanceof BitmapDrawable) {
            BitmapDrawable drawable = (BitmapDrawable) background;
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null) {
                LogUtil.i(TAG, "update size from setBackground");
                updateSizeWithBitmapSize(bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    public void updateSizeWithBitmapSize(int w, int h) {
        LogUtil.i(TAG, "--> bitmap width:" + w + ", height:" + h);
        Point p = new Point(w, h);
        updateSize(p);
        // The cast requires the parent to be a FrameLayout, and the layout params must already be
        // set.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        param.gravity = Gravity.CENTER;
        param.width = p.x;
        param.height = p.y;
        setLayoutParams(param);
        // reSize receives the raw bitmap dimensions, while the layout params get the fitted size.
        reSize(w, h);
        setScaleX(1.0f);
        setScaleY(1.0f);
        MainBusiness.getInstance().docSessionUpdate();
    }

    public void updateSize(int cwidth,int cheight) {
        containerWidth = cwidth;
        containerHeight = cheight;
        // Without a background, only the container size is stored; the fit is applied later from
        // onDraw or onSizeChanged.
        if (getBackground() != null) {
            Point p = MainBusiness.getInstance().getPageSize();
            updateSize(p);
            int width = p.x;
            int height = p.y;
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
            param.gravity = Gravity.CENTER;
            param.width = width;
            param.height = height;
            setLayoutParams(param);
            reSize(width, height);
            setScaleX(1.0f);
            setScaleY(1.0f);
            MainBusiness.getInstance().docSessionUpdate();
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "size changed, oldwidth: " + oldw + ", oldHeight: " + oldh + ", width: " + w + ", height: " + h
                + ", currentw:" + currentImageWidth + ", currenth:" + currentImageHeight);
        // Reacts only when the previous size matches the last recorded image size and both
        // dimensions changed. Because the recorded size starts at 0, the first non-zero layout
        // qualifies.
        if (oldw == currentImageWidth && oldh == currentImageHeight &&
                w != currentImageWidth && h != currentImageHeight) {
            LogUtil.i(TAG, "size changed update size");
            currentImageWidth = w;
            currentImageHeight = h;
            // The fit is posted rather than run here, so its setLayoutParams call runs after the
            // current layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    updateSize(containerWidth, containerHeight);
                }
            });
        }
        if (onDrawListener != null) {
            onDrawListener.onDrawableSizeChanged();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() != null) {
            Point p = MainBusiness.getInstance().getPageSize();
            int width = p.x;
            int height = p.y;
            LogUtil.i(TAG, "view onDraw() width: " + width + ", height: " + height);
            if (width == 0 || height == 0) {
                currentImageHeight = currentImageWidth = 0;
                updateSizeInvoked = false;
            }
            // The fit runs once per non-zero page, and only after the container size is known.
            if (width > 0 && height > 0 && !updateSizeInvoked && containerWidth > 0 && containerHeight >
                    0) {
                updateSizeInvoked = true;
                LogUtil.i(TAG, "invoke updateSize from onDraw()");
                updateSize(containerWidth, containerHeight);
            }
            if (width > 0 && height > 0 && onDrawListener != null) {
                onDrawListener.onDrawed();
            }
        }
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public static interface OnDrawListener {
        void onDrawed();

        void onDrawableSizeChanged();
    }
}
