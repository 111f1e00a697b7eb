/*
 * Manages the app's overlay windows: typed float views for the ball, stop-share and pointer, plus
 * a separate alert view and tip view. The ball, stop-share and pointer show methods first ask the
 * selected permission adapter whether overlay permission is granted. If it is, they add the view
 * through the application WindowManager and call the callback; if not, they show a confirm dialog
 * whose positive button calls the adapter's apply. Views added by showWindow are kept in
 * floatViewMap by type, so a type is not added twice while it is showing. State lives in a lazily
 * created singleton, though the constructor is also public.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.rom.CommonFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.HuaweiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MeizuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MiuiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.OppoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.QihuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.VivoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.view.QsFloatView;
import com.cydelix.tangmeeting.meeting.view.QsTipFloatView;
import com.cydelix.tangmeeting.meeting.view.SharePointerFloatView;
import com.cydelix.tangmeeting.meeting.view.StopShareFloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局悬浮窗管理类
 */
public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";

    private Dialog dialog;
    /**
     * The alert and tip views are held in single fields outside floatViewMap. Their hide methods
     * remove them only if attached and then clear the field.
     */
    FrameLayout alertView;
    QsTipFloatView qsTipFloatView;


    /**
     * Keys for floatViewMap and cases of the switch in showWindow. Any other value falls to the
     * default branch, which builds the ball view.
     */
    public static final int VIEW_TYPE_BALL = 1;
    public static final int VIEW_TYPE_STOP_SHARE = 2;
    public static final int VIEW_TYPE_POINTER = 3;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built manager.
     */
    private static volatile FloatWindowManager instance;
    /**
     * Fetched lazily from the application context of the first caller, then reused by every show
     * and hide method.
     */
    private WindowManager windowManager = null;
    private Map<Integer, QsFloatView> floatViewMap = new HashMap<>();

    /**
     * Starts as the common adapter and is replaced by the first vendor adapter whose isVaild
     * returns true.
     */
    private IFloatPermissionAdapter currentPermissionAdapter;

    /**
     * After release sets instance to null, the next call builds a new manager and reruns vendor
     * detection.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public FloatWindowManager() {
        // 默认权限适配通用方案
        currentPermissionAdapter = new CommonFloatPermissionAdapter();

        List<IFloatPermissionAdapter> permissionAdapters = new ArrayList<>();
        permissionAdapters.add(new HuaweiFloatPermissionAdapter());
        permissionAdapters.add(new MeizuFloatPermissionAdapter());
        permissionAdapters.add(new MiuiFloatPermissionAdapter());
        permissionAdapters.add(new QihuFloatPermissionAdapter());
        permissionAdapters.add(new VivoFloatPermissionAdapter());
        permissionAdapters.add(new OppoFloatPermissionAdapter());

        // 检测权限适配哪家厂商
        for (int i = 0; i < permissionAdapters.size(); i++) {
            IFloatPermissionAdapter floatPermissionAdapter = permissionAdapters.get(i);
            if (floatPermissionAdapter.isVaild()) {
                currentPermissionAdapter = floatPermissionAdapter;
                break;
            }
        }
    }

    /**
     * The permission check uses the app context, while the dialog uses the passed context. On
     * denial the callback is never called, so the caller must try again after the user grants
     * permission. If the ball is already showing, showWindow returns early but success is still
     * called.
     */
    public void applyOrShowFloatWindow(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_BALL);
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    /**
     * Checks permission only. No view is added here, and success is the caller's signal to show
     * its own view.
     */
    public void requestShowFloatView(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    public void showStopShareWindow(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            // Here success runs before the view is added, unlike the ball and pointer paths.
            callback.success();
            showWindow(context, callback, VIEW_TYPE_STOP_SHARE);
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    public void showPointerWindow(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_POINTER);
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    /**
     * Confirm hands the same context to the adapter's apply. Refusal is only logged, so the
     * calling show method is not retried.
     */
    private void showDialogConfirmToPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    currentPermissionAdapter.apply(context);
                } else {
                    Log.d(TAG, "user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    private void showConfirmDialog(Context context, OnConfirmResult result) {
        showConfirmDialog(context, context.getString(R.string.gnet_system_alert_permission), result);
    }

    /**
     * Dismisses any dialog still showing so only one prompt is on screen. Because the dialog is
     * cancelable, back or an outside tap closes it without calling confirmResult at all.
     */
    private void showConfirmDialog(Context context, String message, final OnConfirmResult result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog =
                new AlertDialog.Builder(context).setCancelable(true).setTitle("").setMessage(message)
                        .setPositiveButton(context.getString(R.string.gnet_system_alert_permission_open),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirmResult(true);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.gnet_system_alert_permission_close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirmResult(false);
                                        dialog.dismiss();
                                    }
                                })
                        .create();
        dialog.show();
    }

    private void showWindow(Context context, IFloatWindowCallback callback, int viewType) {
        // Guard against a second window of the same type: it logs and returns without updating the
        // existing view's params.
        QsFloatView view = floatViewMap.get(viewType);
        if (view != null && view.isShowing()) {
            Log.e(TAG, "view is already added here");
            return;
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        final int screenWidth = size.x;
        final int screenHeight = size.y;

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = screenWidth - dp2px(context, 100);
        mParams.y = screenHeight - dp2px(context, 171);
        QsFloatView floatView;
        switch (viewType) {

            case VIEW_TYPE_STOP_SHARE:
                // Stop-share is a fixed 70dp square at the left edge, 48dp above the bottom. For
                // example, with height 1920px and density 3, y = 1920 - 144 = 1776.
                mParams.width = dp2px(context, 70);
                mParams.height = dp2px(context, 70);
                mParams.x = 0;
                mParams.y = screenHeight - dp2px(context, 48);
                floatView = new StopShareFloatView(context, callback);
                mParams.windowAnimations = R.style.FloatViewAnim_StopShare;
                break;
            case VIEW_TYPE_POINTER:
                mParams.x = dp2px(context, 80);
                mParams.y = screenHeight - dp2px(context, 70);
                floatView = new SharePointerFloatView(context, callback);
                mParams.windowAnimations = R.style.FloatViewAnim_SharePointer;
                break;
            default:
                // The ball sits 60dp from the right and 160dp from the bottom. With 1080x1920px at
                // density 3, x = 1080 - 180 = 900 and y = 1920 - 480 = 1440. Only the ball is
                // anchored to a side.
                mParams.x = screenWidth - dp2px(context, 60);
                mParams.y = screenHeight - dp2px(context, 160);
                floatView = new QsFloatView(context, callback);
                floatView.setAnchorSide(true);
        }
        // From API 26 only TYPE_APPLICATION_OVERLAY is used. Older versions get TYPE_SYSTEM_ERROR
        // here, while the alert and tip windows use TYPE_PHONE.
        mParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        floatView.setParams(mParams);
        // Marked as showing before addView, and stored in the map only after addView returns.
        floatView.setIsShowing(true);

        windowManager.addView(floatView, mParams);
        floatViewMap.put(viewType, floatView);
    }

    /**
     * Has no permission check and no duplicate guard. It adds a centred 150x140dp window, with x
     * and y zero counted from the centre because of Gravity.CENTER.
     */
    public void showAlertWindow(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = dp2px(context, 150);
        mParams.height = dp2px(context, 140);
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.CENTER;
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.x = 0;
        mParams.y = 0;

        alertView = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View floatView = inflater.inflate(R.layout.gnet_start_share_alert_layout, null);
        alertView.addView(floatView);
        windowManager.addView(alertView, mParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideAlert() {
        // isAttachedToWindow exists from API 19, hence the TargetApi annotation. The view is
        // removed only when attached, and then the reference is dropped.
        if (alertView != null && alertView.isAttachedToWindow()) {
            windowManager.removeView(alertView);
            alertView = null;
        }
    }

    /**
     * Adds the tip 150dp from the left and 60dp above the bottom edge, with no permission check.
     */
    public void showTipWindow(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }


        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        final int screenHeight = size.y;

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.packageName = context.getPackageName();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.windowAnimations = R.style.FloatViewAnim_ShareTip;
        mParams.x = dp2px(context, 150);
        mParams.y = screenHeight - dp2px(context, 60);

        qsTipFloatView = new QsTipFloatView(context);
        qsTipFloatView.setParams(mParams);

        windowManager.addView(qsTipFloatView, mParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideTipWindow() {
        if (qsTipFloatView != null && qsTipFloatView.isAttachedToWindow()) {
            windowManager.removeView(qsTipFloatView);
            qsTipFloatView = null;
        }
    }

    public void dismissWindow(int viewType) {

        // Dismissing any type also hides the alert and tip windows. A type that is not showing is
        // only logged and leaves everything else in place.
        QsFloatView view = floatViewMap.get(viewType);
        if (view != null && view.isShowing()) {
            view.setIsShowing(false);
            if (windowManager != null && view != null) {
                windowManager.removeViewImmediate(view);
            }
            floatViewMap.remove(viewType);
            hideAlert();
            hideTipWindow();
        } else {
            Log.e(TAG, "window can not be dismiss cause it has not been added");
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 100dp at density 2.625 gives 262.5 + 0.5 = 263.
     */
    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Removes every float view still showing and drops the singleton, so the next getInstance
     * builds a fresh manager. The alert and tip windows are not touched here.
     */
    public void release() {
        for (QsFloatView view : floatViewMap.values()) {
            if (view != null && view.isShowing() && windowManager != null) {
                windowManager.removeViewImmediate(view);
            }
        }
        instance = null;
    }
}
