/*
 * Checks runtime permissions and reports each outcome as a BaseResp through a TangCallback. Every
 * check method goes through checkPermission: below Android 6, or when the permission is already
 * granted, it answers true at once; otherwise it adds a headless RequestFragment to the activity.
 * The fragment asks the system, delivers the user's answer and then removes itself. ROM-specific
 * subclasses override isCustomRom and may replace single checks.
 */
package com.cydelix.tangmeeting.util.rom;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;

/**
 * 通用的运行时权限检查：已授予直接回调 true；否则弹系统授权框，用户选择后回调结果。
 * 各 ROM 的适配器继承它，只改 isCustomRom 或个别检查。
 */
public class CommonPermissionAdapter implements IPermissionAdapter {

    private static final String FRAGMENT_TAG = "gnet_permission_request";

    @Override
    public boolean isCustomRom() {
        // The plain adapter matches no custom ROM.
        return false;
    }

    @Override
    public void checkContactsPermission(Activity activity, TangCallback<Boolean> callback) {
        checkPermission(activity, Manifest.permission.READ_CONTACTS, callback);
    }

    @Override
    public void checkWriteContactPermission(Activity activity, TangCallback<Boolean> callback) {
        checkPermission(activity, Manifest.permission.WRITE_CONTACTS, callback);
    }

    @Override
    public void checkCameraPermission(Activity activity, TangCallback<Boolean> callback) {
        checkPermission(activity, Manifest.permission.CAMERA, callback);
    }

    @Override
    public void checkCallPermission(Activity activity, TangCallback<Boolean> callback) {
        checkPermission(activity, Manifest.permission.CALL_PHONE, callback);
    }

    @Override
    public void checkRecordAudioPermission(Activity activity, TangCallback<Boolean> callback) {
        checkPermission(activity, Manifest.permission.RECORD_AUDIO, callback);
    }

    protected void checkPermission(Activity activity, String permission, TangCallback<Boolean> callback) {
        // Before API 23, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            deliver(callback, true);
            return;
        }
        // A finishing activity cannot show the dialog, so the answer is false without asking.
        if (activity == null || activity.isFinishing()) {
            deliver(callback, false);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.permission = permission;
        fragment.callback = callback;
        // Permission and callback are passed in plain fields rather than arguments.
        // commitAllowingStateLoss lets the request go ahead even after the activity's state was
        // saved.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    static void deliver(TangCallback<Boolean> callback, boolean granted) {
        // With a null callback the result is dropped.
        if (callback != null) {
            BaseResp<Boolean> resp = new BaseResp<>();
            resp.setReturn(granted, granted);
            callback.onCallback(resp);
        }
    }

    /**
     * 请求一次权限，拿到结果后回调并移除自己
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x51;
        String permission;
        TangCallback<Boolean> callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment that the system rebuilt after recreation has no permission or callback,
            // so it only removes itself.
            if (permission == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Called on the fragment, so the system sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{permission}, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty grantResults, as with an interrupted request, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            deliver(callback, granted);
            // Cleared so the callback is reached at most once.
            callback = null;
            // Removes itself only while still attached; a detached fragment has no manager to
            // commit through.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 读系统属性(android.os.SystemProperties 是隐藏接口)，取不到时为 null
     */
    protected String getSystemProperty(String key) {
        try {
            // Protected so ROM adapters can probe their own properties; any reflection failure
            // returns null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
