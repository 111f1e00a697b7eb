/*
 * On every global layout pass, sets the height of the activity's content root to the visible area
 * while the soft keyboard is up. assistActivity must run after setContentView, because it watches
 * the first child of android.R.id.content. The registered listener keeps the instance reachable,
 * so callers need not hold a reference to it.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式页面里 adjustResize 不起作用(Android issue 5497)：
 * 软键盘弹出时按可见区域的高度调整内容视图的高度
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // With no content view yet there is nothing to resize, so no listener is added and
        // possiblyResizeChildOfContent never runs.
        if (mChildOfContent == null) {
            frameLayoutParams = null;
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible window height; it shrinks by the keyboard's height while the keyboard is
        // shown.
        int usableHeightNow = r.bottom - r.top;
        // Acts only when the visible height has changed since the last pass, so the requestLayout
        // below does not set off endless layout passes.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Treated as a keyboard only when more than a quarter of the root height is hidden. On
            // a 2000 px root, a visible height of 1200 gives 800 > 500, so the height becomes
            // 1200; a visible height of 1900 gives 100, so the full 2000 is restored.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
