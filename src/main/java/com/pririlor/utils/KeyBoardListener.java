/*
 * Shrinks the activity's content to the visible window height when the soft keyboard takes up part
 * of the screen. init finds the first child of the content frame and hooks a global layout
 * listener to it. On each layout pass, possiblyResizeChildOfContent compares the visible height
 * with the root view height and either sets an explicit height or restores MATCH_PARENT.
 */
package com.pririlor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏网页界面弹出输入法时把内容区缩到可见高度，使输入框不被遮住
 */
public class KeyBoardListener {
    private final Activity activity;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        // Each call makes a new, separate listener; nothing is shared between calls.
        return new KeyBoardListener(activity);
    }

    public void init() {
        // init must run after the activity's layout is set; with no child it returns and nothing
        // is watched.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The child's layout params must be FrameLayout.LayoutParams, or this cast throws.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // This is the height of the window area not covered by system UI or the keyboard.
        int usableHeightNow = r.bottom - r.top;
        // The last height is remembered, so the extra layout pass that requestLayout causes sees
        // no change and stops.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap of more than a quarter of the root height counts as a keyboard. For example,
            // with a root of 2000 and a visible height of 1100, the gap is 900, which is more than
            // 500, so the height becomes 1100.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
