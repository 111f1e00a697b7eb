/*
 * Each lifecycle callback asks PresenterLifecycle to start or stop the presenter, and only the
 * callback pair matching getMode() acts. For MODE_RESUME the presenter starts in onResume() and
 * stops in onPause(). getPresenter() and getMode() are read again on every callback, so they must
 * return the same presenter and mode for the whole lifetime, or a start may go unmatched by its
 * stop. One wait dialog is kept and reused across showDialog() calls.
 */
package com.cydelix.core.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * Meeting-module fragment: the subclass builds its view through initData(), getViews(),
 * setViewsValue() and setListeners(); getPresenter() is started and stopped as getMode() says
 * (PresenterLifecycle). A wait dialog and the soft keyboard are at hand.
 */
public abstract class BaseFragment extends Fragment {
    protected LayoutInflater mInflater;
    /**
     * Null until the first showDialog(). ScreenTools creates it then and hands the same one back
     * afterwards.
     */
    private ProgressDialog waitDialog;

    protected abstract void initData();

    protected abstract void getViews();

    protected abstract void setViewsValue();

    protected abstract void setListeners();

    protected abstract int getMode();

    protected abstract IPresenter getPresenter();

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MODE_CREATE presenters start here, after the host activity has been created, and stop in
        // onDestroy().
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_RESUME);
    }

    @Override
    public void onPause() {
        // Stops run before the super call, the mirror of starts, which run after it.
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_RESUME);
        super.onPause();
    }

    @Override
    public void onStop() {
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_START);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The dialog goes before the presenter stops, so no wait dialog outlives the fragment.
        cancelDialog();
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_CREATE);
        super.onDestroy();
    }

    public void showDialog() {
        waitDialog = ScreenTools.showDialog(getActivity(), waitDialog);
    }

    public void cancelDialog() {
        ScreenTools.cancelDialog(waitDialog);
    }

    public void showInputMethodPanel() {
        ScreenTools.showInputMethodPanel(getActivity());
    }

    public void hideInputMethodPanel() {
        ScreenTools.hideInputMethodPanel(getActivity());
    }

    public void showToast(String msg) {
        // getActivity() is null while the fragment is detached; the toast is then dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
