/*
 * Keeps a singleton map from Android permission names to an explanation, icon and title, and uses
 * it to build a dialog that lists denied permissions. requestPermission asks for permissions
 * through XXPermissions. When the denial callback reports quick as true, it opens that dialog with
 * no callback, so the confirm button leads to the app's permission settings.
 * requestOverlayPermission separately sends the user to the system overlay screen on API 23 and
 * above. initPermissionDialog works with or without a RequestPermission callback and shows the
 * dialog itself only when forced.
 */
package com.gardevik.im.target26;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbetro.filepicker.adapter.MultipleTencentAdapter;
import com.zenbetro.filepicker.bean.MultipleItem;
import com.zenbetro.filepicker.widget.DividerItemDecoration;
import com.gardevik.im.interfaces.RequestPermission;
import com.gardevik.im.view.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    private static volatile PermissionUtils permissionUtils = null;
    /**
     * Keyed by permission name string. READ_CALENDAR and WRITE_CALENDAR share icon and title, so
     * denying both lists two rows with the same title. The camera key is written as a literal but
     * equals Manifest.permission.CAMERA.
     */
    private Map<String, PermissionBean> permissionBeanMap = new HashMap<>();
    /**
     * Passed to startActivityForResult, so the overlay screen's result returns to the activity's
     * onActivityResult with this request code.
     */
    public static final int REQUEST_OVERLAY = 4444;

    private PermissionUtils() {
        //拍照权限
        permissionBeanMap.put("android.permission.CAMERA", new PermissionBean("允许在应用程序中使用相机进行二维码扫描、拍照等功能。", R.drawable.ic_permission_carmera, "照相机权限"));
        //文件存储权限
        permissionBeanMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionBean("聊天记录的本地存储，文件的上传下载、浏览及在线编辑。", R.drawable.ic_permission_storage, "存储权限"));
        //设备状态权限
        permissionBeanMap.put(Manifest.permission.READ_PHONE_STATE, new PermissionBean("应用于设备绑定，消息离线推送。", R.drawable.ic_permission_state, "设备状态权限"));
        //新增日历权限
        permissionBeanMap.put(Manifest.permission.WRITE_CALENDAR, new PermissionBean("应用于工作台--日历模块，日历的新建。", R.drawable.ic_permission_calender, "日历权限"));
        //读取日历权限
        permissionBeanMap.put(Manifest.permission.READ_CALENDAR, new PermissionBean("应用于工作台--日历模块，日历的读取。", R.drawable.ic_permission_calender, "日历权限"));
        //录音权限
        permissionBeanMap.put(Manifest.permission.RECORD_AUDIO, new PermissionBean("允许进行语音聊天以及语音审批", R.drawable.ic_permission_audio, "麦克风权限"));
        //拨打电话权限
        permissionBeanMap.put(Manifest.permission.CALL_PHONE, new PermissionBean("允许在应用程序中拨打电话。", R.drawable.ic_permission_phone, "打电话权限"));
        //发短信权限
        permissionBeanMap.put(Manifest.permission.SEND_SMS, new PermissionBean("允许在应用程序中发送短信。", R.drawable.ic_permission_sms, "发短信权限"));
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * concurrent first calls build only one instance.
     */
    public static PermissionUtils getInstance() {
        if (permissionUtils == null) {
            synchronized (PermissionUtils.class) {
                if (permissionUtils == null) {
                    permissionUtils = new PermissionUtils();
                }
            }
        }
        return permissionUtils;
    }

    public static void requestPermission(Activity activity, String[] permission) {
        XXPermissions.with(activity)
                .permission(permission)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        //当拒绝后，从新请求权限时弹出此alert
                        if (quick) {
                            // isForce true means the dialog is shown at once, and the null
                            // callback makes its confirm button open the settings page.
                            getInstance().initPermissionDialog(activity, "取消", denied, null, true);
                        }
                    }
                });
    }

    public static void requestOverlayPermission(final Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 nothing happens, and no screen opens when the permission is already
            // held.
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, REQUEST_OVERLAY);
            }
        }
    }

    /**
     * Denied permissions with no map entry get no row, and a null or empty denied list leaves the
     * list view unset, so only the hint and buttons appear. The dialog is returned in every case;
     * when isForce is false the caller must show it.
     */
    public Dialog initPermissionDialog(Activity context, String cancleName, List<String> denied, final RequestPermission requestPermission, boolean isForce) {
        if (denied != null) {
            for(int i = 0;i<denied.size();i++ ){
                KLog.e(denied.get(i));
            }
        }

        final Dialog permissionDialog = new Dialog(context, R.style.dialogstyle);
        permissionDialog.setContentView(context.getLayoutInflater().inflate(R.layout.dialog_permission, null));
        permissionDialog.setCancelable(true);
        // The later call wins, so back presses and outside touches cannot close the dialog; only
        // its buttons do.
        permissionDialog.setCancelable(false);
        TextView tv_suggest = (TextView) permissionDialog.findViewById(R.id.tv_suggest);
        TextView tv_cancle = (TextView) permissionDialog.findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) permissionDialog.findViewById(R.id.tv_sure);
        SpannableString spannableString = new SpannableString("您可以在设置>应用>协同平台>权限 允许上述权限");
        ForegroundColorSpan spancolor = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        // Colours characters 4 to 16 of the hint, the settings path, blue; the end index 17 is
        // exclusive, so the trailing text keeps the default colour. Changing the hint string means
        // moving these indices.
        spannableString.setSpan(spancolor, 4, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_suggest.setText(spannableString);

        if (!TextUtils.isEmpty(cancleName)) {
            tv_cancle.setText(cancleName);
        }
        if (denied != null && denied.size() > 0) {
            List<MultipleItem> multipleItems = new ArrayList<>();
            for (int i = 0; i < denied.size(); i++) {
                PermissionBean permissionBean = permissionBeanMap.get(denied.get(i));
                if (permissionBean != null)
                    multipleItems.add(new MultipleItem(4, false, permissionBean));
            }

            RecyclerView mRecyclerView = (RecyclerView) permissionDialog.findViewById(R.id.rv_permission);
            MultipleTencentAdapter multipleItemAdapter = new MultipleTencentAdapter(context, multipleItems);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 0,context.getResources().getColor(R.color.white)));
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(multipleItemAdapter);
        }

        // With a callback, confirm dismisses before notifying, while cancel notifies before
        // dismissing.
        if (requestPermission != null) {
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    requestPermission.clickSure();
                }
            });
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermission.clickCancle();
                    permissionDialog.dismiss();
                }
            });
        } else {
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a callback, confirm opens the app's permission settings page through
                    // XXPermissions and then closes the dialog.
                    XXPermissions.gotoPermissionSettings(context);
                    permissionDialog.dismiss();
                }
            });
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                }
            });
        }
        if (isForce) {
            // Forcing replaces any cancleName the caller passed with the fixed cancel label.
            tv_cancle.setText("取消");
            permissionDialog.show();
        }
        return permissionDialog;
    }
}
