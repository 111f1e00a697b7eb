package com.cydelix.core.viewhelp;

import android.content.Context;
import android.view.View;

/**
 * Contract for swapping a view's displayed content for another layout and back; getView returns
 * the original view, getCurrentLayout whatever is shown now.
 */
public interface IVaryViewHelper {

    /**
     * 显示设置好的布局
     * @param view
     */
    public void showLayout(View view);

    /**
     * 恢复为原来的布局
     */
    public void restoreView();

    /**
     * 加载传进来的layoutId布局
     * @param layoutId
     * @return
     */
    public View inflate(int layoutId);

    /**
     * 返回原来的View视图
     * @return
     */
    public View getView();

    /**
     * 返回当前显示的View视图
     */
    public View getCurrentLayout();

    /**
     * 获取Context
     * @return
     */
    public Context getContext();
}
