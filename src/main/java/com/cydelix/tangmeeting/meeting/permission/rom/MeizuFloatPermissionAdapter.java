/*
 * A non-empty Flyme version property or a Meizu manufacturer makes this adapter apply. Before
 * Android 6 it sends the security app's action, with this app's package name as an extra.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Overlay permission on Meizu's Flyme: its security centre's app permission page.
 */
public class MeizuFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.flyme.version")) || manufacturerIs("meizu");
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        startSafely(context, intent);
    }
}
