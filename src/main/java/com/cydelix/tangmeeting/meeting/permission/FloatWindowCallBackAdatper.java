/*
 * Empty IFloatWindowCallback whose two methods do nothing, letting a subclass override only the
 * one it needs.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

public class FloatWindowCallBackAdatper implements IFloatWindowCallback {

    @Override
    public void success() {

    }

    @Override
    public void viewClick(Context context) {

    }

}
