/*
 * Notified by FloatWindowManager with success once overlay permission is granted, and passed on to
 * the float views it creates.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

public interface IFloatWindowCallback {
    void success();
    void viewClick(Context context);
}
