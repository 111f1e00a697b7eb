/*
 * Matches Vivo devices by manufacturer. For applyBeforeM, it opens the floating-window manager of
 * the i-manager package by explicit component, passing this app's package name under the
 * "packagename" extra before handing the intent to startSafely.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Vivo's Funtouch OS: its i-manager floating-window page.
 */
public class VivoFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return manufacturerIs("vivo");
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
        intent.putExtra("packagename", context.getPackageName());
        startSafely(context, intent);
    }
}
