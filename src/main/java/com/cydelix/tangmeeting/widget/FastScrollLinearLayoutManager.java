/*
 * A LinearLayoutManager whose smooth scroll uses its own LinearSmoothScroller with less time per
 * pixel, so long jumps finish sooner. All other layout behaviour is inherited.
 */
package com.cydelix.tangmeeting.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * smoothScrollToPosition 滚得更快的 LinearLayoutManager(参会人列表跳到很远的位置时用)
 */
public class FastScrollLinearLayoutManager extends LinearLayoutManager {

    /** 每英寸像素滚动所用的毫秒数，系统默认 25 */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public FastScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is 5 ms divided by the screen dpi: at 480 dpi, 4800 px take 50 ms
                // instead of the 250 ms the default of 25 would give.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        // This manager's startSmoothScroll drives the scroller built above toward position.
        startSmoothScroll(scroller);
    }
}
