/*
 * A fragment that animates a dimming mask view and a content view together: the mask fades its
 * alpha between 0 and 1, and the content slides along translationY, both over 300 ms with
 * deceleration. The mask view must be set before the content view is first laid out, because that
 * layout records the content height and at once starts the show animation, which needs the mask
 * animator. A mask click runs the hide animation once, and when the content hide animation ends,
 * onMaskViewClicked lets subclasses react. Content animators are built lazily from the measured
 * height unless setContentAnimator supplies them.
 */
package com.cydelix.tangmeeting.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

/**
 * Description: 通用蒙层子类
 */
public class MaskFragment extends Fragment {
    public static final int CONTENT_ANIMATE_FROM_BOTTOM = 1;
    public static final int CONTENT_ANIMATE_FROM_TOP = 2;

    private static final int ANIMATION_DURATION = 300;

    /**
     * Blocks repeat mask clicks; it is set on click and cleared only when the content hide
     * animation ends.
     */
    private boolean animationRunning = false;
    private int contentAnimateMode = CONTENT_ANIMATE_FROM_BOTTOM;

    private View maskView;
    private View contentView;

    private int mContentHeight;
    private ObjectAnimator maskShowAnimator;
    private ObjectAnimator maskHideAnimator;
    private ObjectAnimator contentShowAnimator;
    private ObjectAnimator contentHideAnimator;
    /**
     * Shared by built and supplied hide animators so that either one reports its end the same way.
     */
    private final AnimatorListenerAdapter hideEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            animationRunning = false;
            onMaskViewClicked();
        }
    };

    public void setContentAnimateMode(int contentAnimateMode) {
        this.contentAnimateMode = contentAnimateMode;
    }

    private void initContentAnimator() {
        // From the bottom, content 200 tall starts at translationY 200, slides to 0, and hides
        // from 0 back to 200. From the top, with a mask 1000 tall, the offset is -(500 + 100) =
        // -600, so the content enters from above. Any other mode leaves all four values at 0 and
        // the content does not move.
        int showBeginProperty = 0, showEndProperty = 0, hideBeginProperty = 0, hideEndProperty = 0;
        switch (contentAnimateMode) {
            case CONTENT_ANIMATE_FROM_BOTTOM:
                showBeginProperty = mContentHeight;
                hideEndProperty = mContentHeight;
                break;

            case CONTENT_ANIMATE_FROM_TOP:
                showBeginProperty = -(maskView.getHeight() / 2 + mContentHeight / 2);
                hideEndProperty = -(maskView.getHeight() / 2 + mContentHeight / 2);
                break;
        }

        contentShowAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                showBeginProperty, showEndProperty);
        contentShowAnimator.setDuration(ANIMATION_DURATION);
        contentShowAnimator.setInterpolator(new DecelerateInterpolator());

        contentHideAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                hideBeginProperty, hideEndProperty);
        contentHideAnimator.setDuration(ANIMATION_DURATION);
        contentHideAnimator.setInterpolator(new DecelerateInterpolator());
        contentHideAnimator.addListener(hideEndListener);
    }

    private void initMaskAnimator() {
        maskShowAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1f);
        maskShowAnimator.setDuration(ANIMATION_DURATION);
        maskShowAnimator.setInterpolator(new DecelerateInterpolator());

        maskHideAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0);
        maskHideAnimator.setDuration(ANIMATION_DURATION);
        maskHideAnimator.setInterpolator(new DecelerateInterpolator());
    }

    public void setContentAnimator(ObjectAnimator contentShowAnimator, ObjectAnimator contentHideAnimator) {
        this.contentShowAnimator = contentShowAnimator;
        this.contentHideAnimator = contentHideAnimator;
        // A null hide animator leaves the field empty, so startHideAnimation builds the default
        // pair instead.
        if (contentHideAnimator != null) {
            contentHideAnimator.addListener(hideEndListener);
        }
    }

    /**
     * 设置动画内容
     *
     * @param view 菜单View
     */
    public void setContentView(View view) {
        contentView = view;
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name before API 16. Removing the listener
                // first means the height is captured and the show animation starts only once per
                // setContentView call.
                if (Build.VERSION.SDK_INT < 16) {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mContentHeight = contentView.getHeight();
                startShowAnimation();
            }
        });
    }

    public void setMaskView(View view) {
        maskView = view;
        if (maskView != null) {
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!animationRunning) {
                        animationRunning = true;
                        startHideAnimation();
                    }
                }
            });

            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning false lets the touch go on to the click listener above.
                    return false;
                }
            });
            initMaskAnimator();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again replays the show animation; becoming hidden starts no animation
        // here.
        if (!hidden) {
            startShowAnimation();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 蒙层点击后隐藏动画结束时的回调方法，可以在子类重载
     */
    public void onMaskViewClicked() {
    }

    /**
     * 显示动画
     */
    public void startShowAnimation() {
        maskShowAnimator.start();
        // Built on first use, after the layout callback has stored mContentHeight, and then
        // reused.
        if (contentShowAnimator == null) {
            initContentAnimator();
        }
        contentShowAnimator.start();
    }

    /**
     * 隐藏动画
     */
    public void startHideAnimation() {
        maskHideAnimator.start();
        if (contentHideAnimator == null) {
            initContentAnimator();
        }
        contentHideAnimator.start();
    }
}
