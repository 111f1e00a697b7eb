/*
 * Wraps a page layout so it can switch between its content, an error tip and an empty-data tip.
 * The constructor adds both tips as full-size hidden TextViews. init then moves the activity's
 * layout into a new StatusView underneath them and puts the StatusView where the layout was.
 * config attaches the retry click listeners from a StatusViewBuilder, and each show method leaves
 * just one of the three views visible.
 */
package com.gardevik.statusview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 页面状态：在内容、出错和空数据之间切换。init 把给定的布局放进本控件，出错/空数据时在其上显示提示，点击提示重试
 */
public class StatusView extends FrameLayout {
    private View contentView;
    private final TextView errorView;
    private final TextView emptyView;

    public StatusView(Context context) {
        super(context);
        errorView = createTip(context, "网络异常，点击重试");
        emptyView = createTip(context, "暂无数据，点击重试");
    }

    private TextView createTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.DKGRAY);
        tip.setBackgroundColor(Color.WHITE);
        tip.setVisibility(GONE);
        // The tips are added during construction, before any content, so they end up after it in
        // child order.
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tip;
    }

    /**
     * 用状态视图包住 activity 中 id 为 rootId 的布局
     */
    public static StatusView init(Activity activity, int rootId) {
        View root = activity.findViewById(rootId);
        StatusView statusView = new StatusView(activity);
        // The root must exist and have a ViewGroup parent, or this line throws.
        ViewGroup parent = (ViewGroup) root.getParent();
        int index = parent.indexOfChild(root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        parent.removeView(root);
        statusView.contentView = root;
        // Index 0 keeps the content below both tips, since a FrameLayout draws later children on
        // top.
        statusView.addView(root, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reusing the old index and layout params puts the wrapper exactly where the root was.
        parent.addView(statusView, index, params);
        return statusView;
    }

    public void config(StatusViewBuilder builder) {
        errorView.setOnClickListener(builder.getErrorRetryClickListener());
        emptyView.setOnClickListener(builder.getEmptyRetryClickListener());
    }

    public void showContentView() {
        show(contentView);
    }

    public void showErrorView() {
        show(errorView);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    private void show(View shown) {
        if (contentView != null) {
            // Content is made INVISIBLE rather than GONE, so it keeps its layout while a tip
            // covers it. It is skipped when no content was set through init.
            contentView.setVisibility(shown == contentView ? VISIBLE : INVISIBLE);
        }
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
    }
}
