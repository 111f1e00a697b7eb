/*
 * Caches child views of one view by id, so repeated getView calls skip findViewById.
 */
package com.gardevik.statusview;

import android.util.SparseArray;
import android.view.View;

/**
 * 状态视图的控件缓存
 */
public class ViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A null lookup result is stored too, but because get then returns null again, the
            // lookup repeats on the next call.
            views.put(viewId, view);
        }
        return (T) view;
    }
}
