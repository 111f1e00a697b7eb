/*
 * Lets this FrameLayout zoom and pan one chosen child view with a two-finger pinch and a
 * one-finger drag, and reports single and double taps to its own click listener. Every touch is
 * intercepted from the children and fed to a ScaleGestureDetector (only while gestures are
 * enabled) and to a GestureDetector. Pinch steps multiply the running scale, which setScale clamps
 * to 1–4; translate then re-clamps the child's offset so the scaled child still covers its
 * original bounds. The scale field and the child's scale and translation are kept in step, and
 * reFixTrans resets both when a new child is set or gestures are turned off.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可双指缩放、单指拖动的容器(桌面共享画面)。缩放和平移作用在 setSlide 指定的子视图上，
 * 缩放范围 1-4 倍，拖动不超出容器；单击、双击交给 OnClickListener。
 * setGestureEnabled(false) 时只识别点击。
 */
public class ScaleFlingSurfaceView extends FrameLayout {

    /**
     * Tap callbacks, delivered whether or not gestures are enabled.
     */
    public interface OnClickListener {
        void onSingleClick();

        void onDoubleClick();
    }

    /**
     * Upper bound of the zoom factor; the lower bound of 1 is fixed in setScale.
     */
    private static final float MAX_SCALE = 4f;

    private View slide;
    /**
     * Current zoom factor, mirrored into the slide's scaleX and scaleY.
     */
    private float scale = 1f;
    private boolean gestureEnabled = true;
    private OnClickListener clickListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScaleFlingSurfaceView(Context context) {
        this(context, null);
    }

    public ScaleFlingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors are relative to the previous step, so they multiply: scale 2 with
                // a factor of 1.1 gives 2.2.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets GestureDetector go on to report scrolls and
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging pans only when zoomed in. distanceX and distanceY are old position
                // minus new, so they are subtracted from the current translation.
                if (gestureEnabled && slide != null && scale > 1f) {
                    translate(slide.getTranslationX() - distanceX, slide.getTranslationY() - distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /**
     * Resets zoom and offsets on the new child so the scale field matches it.
     */
    public void setSlide(View slide) {
        this.slide = slide;
        reFixTrans();
    }

    /**
     * Turning gestures off snaps the child back to its original size and position; turning them on
     * changes nothing visible.
     */
    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
        if (!enabled) {
            reFixTrans();
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 恢复原始大小和位置
     */
    public void reFixTrans() {
        scale = 1f;
        if (slide != null) {
            slide.setScaleX(1f);
            slide.setScaleY(1f);
            slide.setTranslationX(0f);
            slide.setTranslationY(0f);
        }
    }

    /**
     * Does nothing while gestures are off or no child is set. The current translation is
     * re-clamped because zooming out shrinks the allowed range: a 1000 px child allows ±1000 px at
     * scale 3 but only ±500 px at scale 2.
     */
    private void setScale(float newScale) {
        if (!gestureEnabled || slide == null) {
            return;
        }
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        slide.setScaleX(scale);
        slide.setScaleY(scale);
        translate(slide.getTranslationX(), slide.getTranslationY());
    }

    private void translate(float x, float y) {
        // Scaling about the view's centre (the default pivot) grows each side by size*(scale-1)/2,
        // the farthest the child can shift before an edge leaves a gap; for example, 800 px wide
        // at scale 1.5 gives ±200.
        float maxX = slide.getWidth() * (scale - 1f) / 2f;
        float maxY = slide.getHeight() * (scale - 1f) / 2f;
        slide.setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        slide.setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so children never receive touches and every event goes to
        // onTouchEvent here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off, the scale detector is not fed. The gesture detector still is, so taps
        // keep working, and onScroll checks the flag itself.
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
