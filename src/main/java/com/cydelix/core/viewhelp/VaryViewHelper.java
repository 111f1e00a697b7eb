/*
 * The parent, index and layout parameters are read from the original view on the first
 * showLayout() and reused for every later swap. So the original view must sit in a parent at that
 * moment. restoreView() is simply a swap back to the original, and currentView records what fills
 * the slot.
 */
package com.cydelix.core.viewhelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps a view for another layout in the same place of its parent (same index and layout
 * parameters) and back.
 */
public class VaryViewHelper implements IVaryViewHelper {
    private final View view;
    private ViewGroup parentView;
    private int viewIndex;
    private ViewGroup.LayoutParams params;
    private View currentView;

    public VaryViewHelper(View view) {
        this.view = view;
        this.currentView = view;
    }

    private void init() {
        params = view.getLayoutParams();
        parentView = (ViewGroup) view.getParent();
        // Later swaps reuse this index as it is, so the parent's children before it must stay the
        // same between swaps.
        viewIndex = parentView.indexOfChild(view);
    }

    @Override
    public void showLayout(View layout) {
        if (parentView == null) {
            init();
        }
        currentView = layout;
        // Showing the view already in the slot does nothing.
        if (parentView.getChildAt(viewIndex) != layout) {
            // A view can have only one parent, so the layout is detached from its old one before
            // it is added here.
            ViewGroup oldParent = (ViewGroup) layout.getParent();
            if (oldParent != null) {
                oldParent.removeView(layout);
            }
            parentView.removeViewAt(viewIndex);
            parentView.addView(layout, viewIndex, params);
        }
    }

    @Override
    public void restoreView() {
        showLayout(view);
    }

    @Override
    public View inflate(int layoutId) {
        // Inflated without a parent, so its own root layout parameters are not applied.
        // showLayout() gives it the original view's parameters instead.
        return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public View getCurrentLayout() {
        return currentView;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }
}
