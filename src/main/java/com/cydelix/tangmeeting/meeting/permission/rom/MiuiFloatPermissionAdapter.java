/*
 * Detects MIUI by a non-empty ro.miui.ui.version.name system property. In the base adapter's
 * applyBeforeM step, it opens the MIUI app permission editor for this app's package through
 * startSafely.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Overlay permission on Xiaomi's MIUI: its app permission editor.
 */
public class MiuiFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        startSafely(context, intent);
    }
}
