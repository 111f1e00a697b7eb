/*
 * Builds status views (network error, error, empty, loading) and passes them to an
 * IVaryViewHelper, which shows them in place of the wrapped view until restore() puts the original
 * back. The listener-taking methods and showEmpty() inflate the shared gnet_layout_view_helper
 * layout, then either attach the caller's listener to its reload_btn or hide that button. The int
 * overloads inflate any layout the caller names, and the View overloads show a ready-made view as
 * is. Which view is showing is tracked by the helper, not here.
 */
package com.cydelix.core.viewhelp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * 1.封装一些通用的布局
 *
 * 2.本类核心思想是view的拼接组装
 */
public class VaryViewHelperController {

    /**
     * Receives every inflate, show and restore call; the controller keeps no view state of its
     * own.
     */
    private IVaryViewHelper helper;

    /**
     * Wraps the given view in a VaryViewHelper, so callers need not build a helper themselves.
     */
    public VaryViewHelperController(View view) {
        this(new VaryViewHelper(view));
    }

    public VaryViewHelperController(IVaryViewHelper helper) {
        this.helper = helper;
    }

    /**
     * 显示网络错误布局
     * @param onClickListener
     */
    public void showNetworkError(View.OnClickListener onClickListener) {
        //1.将网络加载失败的布局添加进来
        View layout = helper.inflate(R.layout.gnet_layout_view_helper);
        TextView messageInfo = (TextView) layout.findViewById(R.id.message_info);
        //2.比如 点击之后 重新加载的事件 这里把事件处理派发出去 解耦性
        if (onClickListener != null) {
            // With a null listener the reload button stays visible, but no click handler is
            // attached to it.
            layout.findViewById(R.id.reload_btn).setOnClickListener(onClickListener);
        }
        //3.显示
        helper.showLayout(layout);
    }

    /**
     * 显示错误布局
     */
    public void showError(View.OnClickListener onClickListener) {
        //1.将加载失败的布局添加进来
        View layout = helper.inflate(R.layout.gnet_layout_view_helper);
        TextView messageInfo = (TextView) layout.findViewById(R.id.message_info);
        ImageView messageIcon = (ImageView) layout.findViewById(R.id.message_icon);
        //2.比如 点击之后 重新加载的事件 这里把事件处理派发出去 解耦性
        if (onClickListener != null) {
            layout.findViewById(R.id.reload_btn).setOnClickListener(onClickListener);
        }
        //3.显示
        helper.showLayout(layout);
    }

    /**
     * 空数据只需要显示这个布局，不需要处理点击
     */
    public void showEmpty() {
        //1.将布局添加进来
        View layout = helper.inflate(R.layout.gnet_layout_view_helper);
        // Unlike the error views, the reload button in this layout is set to GONE, so it is hidden
        // and takes no space.
        TextView messageInfo = (TextView) layout.findViewById(R.id.message_info);
        ImageView messageIcon = (ImageView) layout.findViewById(R.id.message_icon);
        //2.不需要点击事件

        layout.findViewById(R.id.reload_btn).setVisibility(View.GONE);
        //3.显示
        helper.showLayout(layout);
    }

    /**
     * 根据id 显示相应的布局
     * @param layoutId
     */
    public void showEmpty(int layoutId) {
        // Any layout id works here; the inflated view replaces the current one through showLayout.
        View inflate = helper.inflate(layoutId);
        helper.showLayout(inflate);
    }

    /**
     * Shows a view the caller already built, skipping inflation.
     */
    public void showEmpty(View view) {
        helper.showLayout(view);
    }


    /**
     * 根据id 显示loading布局
     * @param layoutId
     */
    public void showLoading(int layoutId) {
        View inflate = helper.inflate(layoutId);
        helper.showLayout(inflate);
    }

    public void showLoading(View view) {
        helper.showLayout(view);
    }

    /**
     * 复原
     */
    public void restore() {
        // Asks the helper to bring back the original view in place of whichever status view is
        // showing.
        helper.restoreView();
    }


}
