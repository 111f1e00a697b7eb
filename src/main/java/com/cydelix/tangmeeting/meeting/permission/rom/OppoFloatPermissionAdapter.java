/*
 * Matches Oppo devices by manufacturer. For the base adapter's applyBeforeM step, it opens the
 * ColorOS security centre's floating-window list by explicit component. No package extra is
 * passed, so the page is not told which app asks.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Oppo's ColorOS: its security centre's floating-window list.
 */
public class OppoFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return manufacturerIs("oppo");
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        startSafely(context, intent);
    }
}
