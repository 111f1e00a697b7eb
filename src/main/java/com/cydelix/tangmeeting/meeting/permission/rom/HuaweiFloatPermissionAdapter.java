/*
 * Huawei devices keep the stock check and the Android 6+ settings page. Before Android 6 the
 * adapter opens the phone manager's screen by explicit component, and startSafely covers the case
 * where that component is absent.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;

/**
 * Overlay permission on Huawei's EMUI: its phone manager's floating-window list.
 */
public class HuaweiFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return manufacturerIs("huawei");
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        startSafely(context, intent);
    }
}
