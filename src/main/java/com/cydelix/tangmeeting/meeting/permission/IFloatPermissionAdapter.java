/*
 * A strategy for overlay permission: isVaild selects it on the device, check tests the grant and
 * apply asks for it.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

public interface IFloatPermissionAdapter {
    boolean isVaild();

    boolean check(Context context);

    void apply(Context context);
}
