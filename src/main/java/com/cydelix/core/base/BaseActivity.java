package com.cydelix.core.base;

import android.app.Activity;
import android.os.Bundle;

import com.cydelix.tangmeeting.util.ActivityManager;

/**
 * Meeting-module activity kept on ActivityManager's stack from onCreate until onDestroy, so
 * ActivityManager only has to finish it.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate(). Each add is balanced by the remove in onDestroy().
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy(), so the stack drops the activity before it is torn
        // down.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
