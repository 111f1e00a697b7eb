/*
 * Contract for per-ROM permission adapters: each reports whether the device runs its custom ROM
 * and checks contacts, write-contacts, camera, call and record-audio permissions for an Activity,
 * delivering a Boolean result through a TangCallback.
 */
package com.cydelix.tangmeeting.util.rom;

import android.app.Activity;

import com.cydelix.sdk.TangCallback;

public interface IPermissionAdapter {
    boolean isCustomRom();

    void checkContactsPermission(Activity activity, TangCallback<Boolean> callback);

    void checkWriteContactPermission(Activity activity, TangCallback<Boolean> callback);

    void checkCameraPermission(Activity activity, TangCallback<Boolean> callback);

    void checkCallPermission(Activity activity, TangCallback<Boolean> callback);

    void checkRecordAudioPermission(Activity activity, TangCallback<Boolean> callback);
}
