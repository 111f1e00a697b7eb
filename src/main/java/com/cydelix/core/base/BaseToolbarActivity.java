package com.cydelix.core.base;

import android.os.Bundle;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

/**
 * Meeting-module screen with its own title bar in its layout: shows getContentLayoutID(), then
 * initViewsAndEvents(); starts and stops getPresenter() as getMode() says (PresenterLifecycle), and
 * registers with EventBus while alive when isBindEventBusHere().
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    protected abstract int getContentLayoutID();

    protected abstract void initViewsAndEvents();

    protected int getMode() {
        return PresenterLifecycle.MODE_CREATE;
    }

    protected IPresenter getPresenter() {
        return null;
    }

    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        if (getContentLayoutID() != 0) {
            setContentView(getContentLayoutID());
        }
        initViewsAndEvents();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
        PresenterLifecycle.stop(getPresenter(), getMode(), PresenterLifecycle.MODE_CREATE);
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
