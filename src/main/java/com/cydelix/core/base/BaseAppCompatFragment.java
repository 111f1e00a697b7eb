package com.cydelix.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.core.viewhelp.VaryViewHelperController;

import org.greenrobot.eventbus.EventBus;

/**
 * Meeting-module fragment whose view is the layout getContentViewLayout() (kept in rootView) and
 * is set up by initViewsAndEvents(); like BaseFragment it starts and stops getPresenter() as
 * getMode() says, and registers with EventBus while alive when isBindEventBusHere().
 */
public abstract class BaseAppCompatFragment extends BaseFragment {
    /**
     * Kept across onCreateView() calls, so the layout is inflated and set up once per fragment
     * instance.
     */
    protected View rootView;
    /** Swaps getLoadingTargetView() for a loading, empty or error layout; null without a target. */
    protected VaryViewHelperController viewHelperController;

    protected abstract int getContentViewLayout();

    /** The part of the view that loading, empty and error layouts stand in for (none: null). */
    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * BaseFragment's four build steps stay empty here; initViewsAndEvents() takes their place.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void setViewsValue() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, so events still arrive while the view is gone.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the same view without rerunning
        // initViewsAndEvents().
        if (rootView == null) {
            mInflater = inflater;
            // Not attached here; the fragment manager adds the view to the container itself.
            rootView = inflater.inflate(getContentViewLayout(), container, false);
            // Called before initViewsAndEvents(), so it must find its view from rootView alone.
            if (getLoadingTargetView() != null) {
                viewHelperController = new VaryViewHelperController(getLoadingTargetView());
            }
            initViewsAndEvents();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
