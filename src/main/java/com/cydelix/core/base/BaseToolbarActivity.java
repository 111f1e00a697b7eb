package com.cydelix.core.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cydelix.core.viewhelp.VaryViewHelperController;

import org.greenrobot.eventbus.EventBus;

/**
 * Meeting-module screen with its own title bar in its layout: shows getContentLayoutID(), then
 * initViewsAndEvents(); starts and stops getPresenter() as getMode() says (PresenterLifecycle), and
 * registers with EventBus while alive when isBindEventBusHere(); a wait dialog and the soft
 * keyboard are at hand.
 */
public abstract class BaseToolbarActivity extends BaseActivity {
    /**
     * Returned by getPresenter(). In created mode it must be set by the end of onCreate(), since
     * onPostCreate() starts it.
     */
    protected IPresenter mPresenter;
    /** Swaps getLoadingTargetView() for a loading, empty or error layout; null without a target. */
    protected VaryViewHelperController viewHelperController;
    private ProgressDialog waitDialog;
    /**
     * Never reset, so it stays true for the rest of this instance.
     */
    private boolean backPressed;

    protected abstract int getContentLayoutID();

    protected abstract void initViewsAndEvents();

    /** The part of the screen that loading, empty and error layouts stand in for (none: null). */
    protected View getLoadingTargetView() {
        return null;
    }

    protected int getMode() {
        // By default the presenter runs from onPostCreate() until onDestroy().
        return PresenterLifecycle.MODE_CREATE;
    }

    protected IPresenter getPresenter() {
        return mPresenter;
    }

    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, and unregistered in onDestroy().
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        // A layout id of 0 skips this, so the subclass can set its content itself in
        // initViewsAndEvents().
        if (getContentLayoutID() != 0) {
            setContentView(getContentLayoutID());
        }
        // Asked only after the layout is set, so the target can be found in it.
        if (getLoadingTargetView() != null) {
            viewHelperController = new VaryViewHelperController(getLoadingTargetView());
        }
        initViewsAndEvents();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate() follows onCreate() and onStart(), so initViewsAndEvents() has set
        // mPresenter by now.
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PresenterLifecycle.start(getPresenter(), getMode(), PresenterLifecycle.MODE_RESUME);
    }

    @Override
    protected void onPause() {
        // Stopped before super, mirroring the start in onResume().
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_RESUME);
        super.onPause();
    }

    @Override
    protected void onStop() {
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_START);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse of setup: dialog, then presenter, then EventBus.
        cancelDialog();
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_CREATE);
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marked before super, which may finish the activity, so onPause() and later can see it.
        backPressed = true;
        super.onBackPressed();
    }

    /** Whether the screen is being left with back. */
    protected boolean isBackPressed() {
        return backPressed;
    }

    public void showDialog() {
        waitDialog = ScreenTools.showDialog(this, waitDialog);
    }

    public void cancelDialog() {
        ScreenTools.cancelDialog(waitDialog);
    }

    public void showInputMethodPanel() {
        ScreenTools.showInputMethodPanel(this);
    }

    public void hideInputMethodPanel() {
        ScreenTools.hideInputMethodPanel(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
