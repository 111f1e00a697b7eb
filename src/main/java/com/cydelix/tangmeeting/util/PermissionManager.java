/*
 * Sends every permission check to a single adapter, chosen once when the class is initialized. The
 * static block asks the vendor adapters, in the fixed order Huawei, Meizu, Miui, Qiku, whether the
 * device runs their custom ROM and keeps the first that answers yes. If none does,
 * CommonPermissionAdapter is used. Each public check method passes the Activity and callback to
 * that adapter unchanged, so the caller learns the result only through the TangCallback.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;

import com.cydelix.sdk.TangCallback;
import com.cydelix.tangmeeting.util.rom.CommonPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.HuaweiPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.IPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.MeizuPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.MiuiPermissionAdapter;
import com.cydelix.tangmeeting.util.rom.QikuPermissionAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private volatile static PermissionManager instance;

    /**
     * Assigned only in the static initializer; the common fallback means it is non-null once
     * initialization finishes.
     */
    private static IPermissionAdapter currentPermissionAdapter;

    private static final String TAG = "PermissionManager";

    static {
        List<IPermissionAdapter> permissionAdapterlist = new ArrayList<IPermissionAdapter>();

        permissionAdapterlist.add(new HuaweiPermissionAdapter());
        permissionAdapterlist.add(new MeizuPermissionAdapter());
        permissionAdapterlist.add(new MiuiPermissionAdapter());
        permissionAdapterlist.add(new QikuPermissionAdapter());

        // The list order decides the winner: if more than one adapter reported a custom ROM, the
        // earliest in the list is used.
        for (int i = 0, size = permissionAdapterlist.size(); i < size; i++) {
            IPermissionAdapter permissionAdapter = permissionAdapterlist.get(i);
            if (permissionAdapter.isCustomRom() == true) {
                currentPermissionAdapter = permissionAdapter;
                break;
            }
        }

        if (currentPermissionAdapter == null) {
            currentPermissionAdapter = new CommonPermissionAdapter();
        }
    }

    /**
     * No argument checks are done here; what happens with a null Activity or callback depends on
     * the selected adapter.
     */
    public static void checkContactsPermission(Activity context, TangCallback<Boolean> grantedCallback) {
        currentPermissionAdapter.checkContactsPermission(context, grantedCallback);
    }

    public static void checkCameraPermission(Activity context, TangCallback<Boolean> grantedCallback) {
        currentPermissionAdapter.checkCameraPermission(context, grantedCallback);
    }

    public static void checkCallPermission(Activity context, TangCallback<Boolean> grantedCallback) {
        currentPermissionAdapter.checkCallPermission(context, grantedCallback);
    }

    public static void checkWriteContactPermission(Activity context, TangCallback<Boolean> grantedCallback) {
        currentPermissionAdapter.checkWriteContactPermission(context, grantedCallback);
    }

    public static void checkRecordAudioPermission(Activity context, TangCallback<Boolean> grantedCallback) {
        currentPermissionAdapter.checkRecordAudioPermission(context, grantedCallback);
    }
}
