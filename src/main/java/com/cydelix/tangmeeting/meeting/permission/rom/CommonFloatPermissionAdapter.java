/*
 * Answers whether the app may draw overlay windows and opens a page where the user can grant that.
 * isVaild is true here, so this adapter fits any device. The subclasses narrow isVaild through
 * manufacturerIs or getSystemProperty and override only applyBeforeM, keeping check and the
 * Android 6+ page. Failures are logged or swallowed, not thrown: checkOp gives false,
 * getSystemProperty gives null and startSafely only logs.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cydelix.tangmeeting.meeting.permission.IFloatPermissionAdapter;

import java.lang.reflect.Method;

/**
 * Overlay permission on a stock ROM: Settings.canDrawOverlays from Android 6, the
 * SYSTEM_ALERT_WINDOW app-op (24) before, and the system's overlay settings page to grant it.
 * The vendor adapters reuse the check and open their own permission page on older ROMs.
 */
public class CommonFloatPermissionAdapter implements IFloatPermissionAdapter {
    private static final String TAG = "FloatPermission";
    /**
     * AppOpsManager has no public name for this op before Android 6, so the raw number is passed
     * to the hidden checkOp.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    @Override
    public boolean isVaild() {
        return true;
    }

    @Override
    public boolean check(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    @Override
    public void apply(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A "package:" URI opens the page for this app rather than the list of all apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            startSafely(context, intent);
        } else {
            applyBeforeM(context);
        }
    }

    /**
     * Before Android 6 a stock ROM grants overlays at install; vendors override this.
     */
    protected void applyBeforeM(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        startSafely(context, intent);
    }

    protected boolean checkOp(Context context, int op) {
        // AppOpsManager exists only from Android 4.4, so earlier versions count as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // This int, int, String overload is hidden and is therefore found by reflection. Any
            // exception, such as the method missing on a modified ROM, is logged and the result is
            // false.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "checkOp failed: " + e);
        }
        return false;
    }

    protected void startSafely(Context context, Intent intent) {
        // NEW_TASK lets the page start from a context that is not an activity, such as the
        // application or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A vendor page may not exist on a given device, so an exception such as
            // ActivityNotFoundException is logged instead of crashing the app.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "no page for " + intent + ": " + e);
        }
    }

    protected static String getSystemProperty(String name) {
        try {
            // android.os.SystemProperties is hidden and is reached by reflection. Any failure
            // gives null, which callers must handle.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    protected static boolean manufacturerIs(String name) {
        // Lower-cases the manufacturer and checks whether it contains the name, so "HUAWEI"
        // matches "huawei"; callers therefore pass lower-case names.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }
}
