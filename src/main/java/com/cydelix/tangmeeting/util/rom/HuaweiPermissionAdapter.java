/*
 * Recognises its ROM by a non-empty ro.build.version.emui property; every permission check is
 * inherited unchanged.
 */
package com.cydelix.tangmeeting.util.rom;

import android.text.TextUtils;

public class HuaweiPermissionAdapter extends CommonPermissionAdapter {

    /**
     * 华为 EMUI 有 ro.build.version.emui 属性
     */
    @Override
    public boolean isCustomRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }
}
