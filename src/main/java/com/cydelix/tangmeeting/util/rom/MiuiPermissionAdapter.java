/*
 * Reuses CommonPermissionAdapter's permission checks but detects the ROM itself: it reports a
 * custom ROM when the system property ro.miui.ui.version.name is non-empty.
 */
package com.cydelix.tangmeeting.util.rom;

import android.text.TextUtils;

public class MiuiPermissionAdapter extends CommonPermissionAdapter {

    private static final String TAG = "MiuiFloatPermissionAdapter";


    @Override
    public boolean isCustomRom() {
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty property gives false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

}
