/*
 * Matches devices whose manufacturer check passes for either "qiku" or "360". For applyBeforeM, it
 * opens the overlay settings activity of the stock settings package by explicit component, with no
 * extra naming this app.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on 360 (Qiku) phones: the settings' overlay page.
 */
public class QihuFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        return manufacturerIs("qiku") || manufacturerIs("360");
    }

    @Override
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        startSafely(context, intent);
    }
}
