/*
 * Detects the soft keyboard by watching how tall the window's visible area is on every global
 * layout pass. It compares that height with the root view's height and notifies an optional
 * SoftKeyBoardListener when the keyboard appears or goes away.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class AdjustSizeLinearLayout extends LinearLayout {
    /**
     * Starts at -1, so the first pass registers as a change whenever the visible height plus one
     * exceeds a quarter of the root height, e.g. 1201 > 500 for a 2000-pixel root.
     */
    int usableHeightPrevious = -1;
    SoftKeyBoardListener boardListener;

    public AdjustSizeLinearLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdjustSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustSizeLinearLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        int usableHeightSansKeyboard = getRootView().getHeight();

        // Only jumps larger than a quarter of the root height count: with a 2000-pixel root the
        // threshold is 500, so a drop from 1920 to 1100 (820) counts, and the gap of 900 to the
        // root height calls keyBoardShow.
        if (Math.abs(usableHeightNow - usableHeightPrevious) > usableHeightSansKeyboard / 4) {
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (boardListener != null) {
                    boardListener.keyBoardShow();
                }
            } else {
                // Reached when the gap to the root height is at most a quarter, e.g. returning to
                // 1920 leaves a gap of 80.
                if (boardListener != null) {
                    boardListener.keyBoardEnable();
                }
            }
            requestLayout();
            // The baseline moves only after a counted jump, so small layout changes never drift
            // it.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system decorations such as the keyboard.
        return (r.bottom - r.top);
    }

    public void setSoftKeyBoardListener(SoftKeyBoardListener boardListener) {
        // A null listener is allowed; the show and hide notifications are then skipped.
        this.boardListener = boardListener;
    }

    public interface SoftKeyBoardListener {

        void keyBoardShow();

        void keyBoardEnable();
    }
}
