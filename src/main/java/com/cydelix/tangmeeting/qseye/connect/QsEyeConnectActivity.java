/*
 * Collects the Wi-Fi name and password a camera should join, then passes both to
 * QrCodeScanActivity and relays its result back to the caller. The SSID field is prefilled from
 * the current connection and locked when a name is known, or cleared and made editable otherwise.
 * Two receivers watch connectivity and hotspot broadcasts: they refresh the field, toggle the
 * network error tip, enable the next button and may show the hotspot dialog. On Android 8.1 and
 * above the SSID is read only after location permission is granted and the GPS provider is
 * enabled. Receivers are unregistered exactly once, in onPause when finishing or else in
 * onDestroy.
 */
package com.cydelix.tangmeeting.qseye.connect;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.ErrorTipNew;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.WifiApSetDialog;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.widget.AdjustSizeLinearLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Desc : 连接Wi-Fi界面
 */
public class QsEyeConnectActivity extends BaseToolbarActivity {

    private LinearLayout mContentView;
    private View nextBtn;
    private View topView;
    private AppBar appBar;
    private ErrorTipNew mErrorTip;
    private EditText ssidText;
    private EditText pwdText;
    private WifiStateReceiver wifiStateReceiver;
    private ConnectionChangeReceiver connectionChangeReceiver;

    private static final String TAG = "QsEyeConnect";

    /**
     * Set in onPause and cleared in onResume; the Wi-Fi receiver uses it to skip the "network
     * changed" toast while the screen is not in front.
     */
    private boolean isPaused = false;

    /**
     * Last SSID seen; the Wi-Fi receiver compares each new SSID with it so the toast fires only on
     * a real change.
     */
    private String preSSID="";

    /**
     * Set when onPause has already unregistered both receivers, so onDestroy does not unregister
     * them a second time, which would throw IllegalArgumentException.
     */
    private boolean hasUnregisted = false;

    private TextView wifiTip1;
    private LinearLayout wifiApTip;

    /**
     * Created by showDialogRunnable only when no dialog is showing, and hidden again once the
     * hotspot turns on or Wi-Fi connects.
     */
    private WifiApSetDialog wifiApSetDialog;

    /**
     * Shared by the permission request and the location-settings launch; both paths end in
     * setSSID. onRequestPermissionsResult checks the same value as the literal 101.
     */
    private static final int LOCAL_REQUEST_CODE = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_qs_eye_connect;
    }

    private AdjustSizeLinearLayout contentViewCtn;

    /**
     * Views must be found before updateSSIDEditable runs, because it toggles wifiTip1 and
     * wifiApTip. The text watcher is added only after that first update, so clearing the field
     * there does not call checkValid. Receivers are registered last, once every view their
     * handlers touch exists.
     */
    @Override
    protected void initViewsAndEvents() {
        contentViewCtn = (AdjustSizeLinearLayout) findViewById(R.id.gnet_qs_eye_connect_ctn);
        topView = findViewById(R.id.gnet_qs_eye_connect_top_view);
        mContentView = (LinearLayout) findViewById(R.id.gnet_qs_eye_connect_layout);
        appBar = (AppBar) findViewById(R.id.gnet_qs_eye_connect_appbar);
        mErrorTip = (ErrorTipNew) findViewById(R.id.gnet_qs_eye_connect_error_tip);

        // When the keyboard is dismissed, focus moves to the container and the IME is hidden. The
        // focus listener below then slides the content back down.
        contentViewCtn.setSoftKeyBoardListener(new AdjustSizeLinearLayout.SoftKeyBoardListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardEnable() {
                contentViewCtn.requestFocus();
                hideInputMethodPanel();
            }
        });
        // The container gaining focus restores the content; losing it, for example to an EditText,
        // slides the content up by the top view's height to make room for the keyboard.
        contentViewCtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    downToShow();
                } else {
                    upToDismiss();
                }
            }
        });


        nextBtn = findViewById(R.id.gnet_qs_eye_connect_next);
        // throttleFirst keeps only the first tap in each one-second window, so a double tap does
        // not launch the scanner twice. Request code 256 is matched in onActivityResult.
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent(QsEyeConnectActivity.this, QrCodeScanActivity.class);
                        intent.putExtra("ssid", ssidText.getText().toString());
                        intent.putExtra("pwd", pwdText.getText().toString());
                        startActivityForResult(intent, 256);
                    }
                });

        ssidText = (EditText) findViewById(R.id.gnet_qs_eye_connect_ssid);
        pwdText = (EditText) findViewById(R.id.gnet_qs_eye_connect_pwd);
        // Initial read of the SSID. On 8.1 and above it may be read again after the location
        // checks at the end of this method.
        preSSID = NetworkUtil.getWiFiSSID(this);
        setSSIDText(preSSID);

        wifiTip1 = (TextView)findViewById(R.id.gnet_qseye_connect_tip_1);
        wifiTip1.setText(R.string.gnet_qseye_connect_limit_tip);
        TextView tip2 = (TextView) findViewById(R.id.gnet_qseye_connect_tip_2);
        tip2.setText(R.string.gnet_qseye_connect_no_pwd_tip);
        TextView tip3 = (TextView)findViewById(R.id.gnet_qseye_connect_wifiap_tip_1);
        tip3.setText(R.string.gnet_qseye_connect_wifiap_tip1);
        TextView tip4 = (TextView)findViewById(R.id.gnet_qseye_connect_wifiap_tip_2);
        tip4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        // Underlines the tip that opens the wireless settings screen, so it reads as a link.
        wrapUnderline(tip4);
        wifiApTip = (LinearLayout)findViewById(R.id.gnet_qseye_connect_wifiap_tip);
        updateSSIDEditable();
        ssidText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to the SSID re-evaluates whether the next button is enabled.
                checkValid();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // This receiver handles both connectivity changes, which refresh the SSID, and hotspot
        // state changes, which use reflection.
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(SYSTEM_WIFI_AP_STATE_CHANGE);
        registerReceiver(wifiStateReceiver, intentFilter);

        // A second receiver on the same connectivity action tracks only connected or disconnected,
        // for the error tip and the next button.
        IntentFilter intentFilter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionChangeReceiver,intentFilter1);

        // Only on 8.1 and above: if fine location is missing, a request is sent and
        // onRequestPermissionsResult calls setSSID later. Otherwise setSSID runs now and may show
        // the GPS prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if(!checkPermissionLocal()) {

            } else {
                setSSID();
            }
        }
    }

    /**
     * Always clears the password first. It then chooses hints and tips for hotspot mode or normal
     * Wi-Fi mode, and finally decides whether the SSID field is locked or cleared and editable.
     */
    private void updateSSIDEditable() {

        pwdText.setText("");

        if(NetworkUtil.isWifiApOpen(this)) {
            ssidText.setHint(R.string.gnet_qseye_connect_wifiap_name_hint);
            pwdText.setHint(R.string.gnet_qseye_connect_wifiap_pwd_hint);
            wifiTip1.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wifiApTip.setVisibility(View.VISIBLE);
            } else {
                wifiApTip.setVisibility(View.GONE);
            }
        } else {
            ssidText.setHint(R.string.gnet_qseye_connect_wifi_hint);
            pwdText.setHint(R.string.gnet_qseye_connect_pwd_wifi_hint);
            wifiApTip.setVisibility(View.GONE);
            wifiTip1.setVisibility(View.VISIBLE);
        }

        // Locked when a non-empty SSID is shown while on Wi-Fi, or when the hotspot is open below
        // Android O. Example: hotspot open on Android 9, so the right-hand test fails. If the
        // device is also not on Wi-Fi, the left-hand test fails too, so the field is cleared and
        // the user types the hotspot name.
        if((!TextUtils.isEmpty(ssidText.getText().toString()) && NetworkUtil.isWifi(this)) || (NetworkUtil.isWifiApOpen(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            ssidText.setInputType(InputType.TYPE_NULL);
            ssidText.setFocusable(false);
            ssidText.setFocusableInTouchMode(false);
        } else {
            // Clearing here also disables the next button through the text watcher once it is
            // attached.
            setSSIDText("");
            ssidText.setInputType(InputType.TYPE_CLASS_TEXT);
            ssidText.setFocusableInTouchMode(true);
            ssidText.setFocusable(true);
        }

    }

    /**
     * Maps the "<unknown ssid>" placeholder to an empty string. The empty-field checks in
     * checkValid and updateSSIDEditable then treat it as having no SSID.
     */
    private void setSSIDText(String ssid) {

        if(TextUtils.equals("<unknown ssid>",ssid)) {
            ssid = "";
        }

        ssidText.setText(ssid);
    }

    private void wrapUnderline(TextView textView) {
        // setFlags replaces all paint flags with underline only, which drops antialiasing; the
        // next line adds it back.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //防止字体锯齿
        textView.getPaint().setAntiAlias(true);
    }

    /**
     * Moves the content up by the top view's measured height over 100 ms. Before layout that
     * height is 0, so nothing moves.
     */
    private void upToDismiss() {
        mContentView.animate().translationY(-topView.getHeight()).setDuration(100).start();
    }

    private void downToShow() {
        mContentView.animate().translationY(0).setDuration(100).start();
    }


    private boolean isNetworkAvailable;

    /**
     * The next button needs both a live connection, reported by ConnectionChangeReceiver, and a
     * non-empty SSID.
     */
    private void checkValid() {

        if(isNetworkAvailable && !TextUtils.isEmpty(ssidText.getText().toString())) {
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }

    }

    /**
     * Puts one bullet span over the whole current text, with an 8 px gap in the grey text colour.
     */
    private void wrapBulletSpan(TextView textView) {
        SpannableString spannableString = new SpannableString(textView.getText());
        spannableString.setSpan(new BulletSpan(8, ContextCompat.getColor(this, R.color.gnet_base_text_color_grey)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    @Override
    public void finish() {
        // Hides the IME before the window goes away.
        hideInputMethodPanel();
        super.finish();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        // When finishing, the receivers are dropped early so no broadcast reaches views that are
        // being torn down. Any pending dialog check is cancelled as well.
        if(isFinishing()) {
            unregisterReceiver(wifiStateReceiver);
            unregisterReceiver(connectionChangeReceiver);
            hasUnregisted = true;
            mContentView.removeCallbacks(showDialogRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when onPause did not already unregister, for example when the activity is
        // destroyed without finishing first.
        if(!hasUnregisted) {
            unregisterReceiver(wifiStateReceiver);
            unregisterReceiver(connectionChangeReceiver);
        }
        mContentView.removeCallbacks(showDialogRunnable);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(CameraOnlineEvent event) {
        // 不用本地监测
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10 from the scanner is forwarded to this screen's caller and closes it;
        // any other result leaves the user here.
        if(requestCode == 256) {
            if(resultCode == 10) {
                setResult(resultCode, data);
                finish();
            }
        } else if(requestCode == LOCAL_REQUEST_CODE) {
            // Returning from location settings re-runs setSSID. If GPS is still off, the prompt
            // appears again.
            setSSID();
        }

    }

    private final static String SYSTEM_WIFI_AP_STATE_CHANGE = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Runs 2 s after being posted and checks the state again at that moment. The dialog appears
     * only if the device is on neither Wi-Fi nor a hotspot and no dialog is already showing.
     * Posting it several times therefore still yields one dialog.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if(!NetworkUtil.isWifi(QsEyeConnectActivity.this)) {
                if(!NetworkUtil.isWifiApOpen(QsEyeConnectActivity.this)) {
                    if(wifiApSetDialog == null || !wifiApSetDialog.isShowing()) {
                        wifiApSetDialog = new WifiApSetDialog(QsEyeConnectActivity.this);
                        wifiApSetDialog.show();
                        wifiApSetDialog.showContentView();
                    }
                }
            }



        }
    };

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 监听wifi是否可用，包括用户手动连接wifi
                ConnectivityManager connMgr = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
                // 获取网络连接管理的对象
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    //获取当前wifi名称
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    LogUtil.i(TAG, "wifi changed: " + wifiInfo.getSSID());
                    String ssid = NetworkUtil.getWiFiSSID(context);
                    // preSSID is updated even while paused, so a change that happened in the
                    // background is not toasted on return.
                    if(!TextUtils.equals(ssid, preSSID)) {
                        if(!isPaused) {
                            QsToast.show(QsEyeConnectActivity.this, getString(R.string.gnet_qseye_connect_info_changed));
                        }
                        preSSID = ssid;
                    }
                    // The SSID is read again and written to the field. updateSSIDEditable may then
                    // clear it if the device is not on Wi-Fi.
                    setSSIDText(NetworkUtil.getWiFiSSID(QsEyeConnectActivity.this));
                    updateSSIDEditable();
                }
            } else if(TextUtils.equals(SYSTEM_WIFI_AP_STATE_CHANGE, action)) {
                try {
                    //wifi热点状态变化广播
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // getWifiApState and WIFI_AP_STATE_ENABLED are looked up by reflection on the
                    // WifiManager class. If a lookup fails, the exception is only printed and the
                    // broadcast is otherwise ignored.
                    Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
                    int state = (int) method.invoke(wifiManager);
                    Field field = wifiManager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
                    int value = (int) field.get(wifiManager);
                    LogUtil.i(TAG, "wifi ap state: " + state);
                    // Hotspot enabled: refresh the SSID and its editability, and hide any hotspot
                    // dialog.
                    if (state == value) {
                        setSSIDText(NetworkUtil.getWiFiSSID(QsEyeConnectActivity.this));
                        updateSSIDEditable();
                        if(wifiApSetDialog != null) {
                            wifiApSetDialog.hide();
                        }

                    } else if(state == 11) {
                        // When the reflected state equals 11, a delayed dialog check is scheduled.
                        showWifiApSetDialog();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Off Wi-Fi, it schedules showDialogRunnable 2 s later, and that runnable decides whether to
     * show the dialog. On Wi-Fi, any dialog is hidden.
     */
    private void showWifiApSetDialog() {
        if(!NetworkUtil.isWifi(QsEyeConnectActivity.this)) {
            mContentView.postDelayed(showDialogRunnable, 2000);
        } else {
            if(wifiApSetDialog != null) {
                wifiApSetDialog.hide();
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectionChanged(NetworkUtil.isConnected(context));
        }
    }

    /**
     * Stores the connection flag that checkValid reads. When connected, it hides the error tip and
     * runs the hotspot-dialog check; when not, it shows the no-network tip.
     */
    private void onConnectionChanged(boolean isConnected) {
        this.isNetworkAvailable = isConnected;
        if(isConnected) {
            mErrorTip.hide();
            showWifiApSetDialog();
        } else {
            mErrorTip.showNetworkDisableTip();
        }
        checkValid();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 is fine location and index 1 is coarse, matching the array requested in
        // checkPermissionLocal; either grant is enough to read the SSID.
        if(requestCode == 101) {
            if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                setSSID();
            }
        }
    }


    /**
     * Same gating as the end of initViewsAndEvents, except that below 8.1 setSSID is called
     * directly.
     */
    public void initSSID() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if(!checkPermissionLocal()) {

            } else {
                setSSID();
            }
        } else {
            setSSID();
        }
    }

    /**
     * With GPS on, reads the SSID into both preSSID and the field, but does not recompute whether
     * the field is locked. With GPS off, shows a dialog that cannot be dismissed by back or an
     * outside touch; its positive button opens location settings for a result.
     */
    public void setSSID() {
        // 判断是否开启定位功能
        if (isGPSOpen()) {
            preSSID = NetworkUtil.getWiFiSSID(this);
            setSSIDText(preSSID);
        } else {
            // 提示是否需要使用定位服务
            QsAlertDialog qsAlertDialog = new QsAlertDialog.Builder(this)
                    .setMessage(getString(R.string.gnet_qseye_get_ssid_tip))
                    .setNegativeButton(getString(R.string.gnet_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.gnet_qseye_enter_hotspot_set), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //启动定位设置
                            gotoGPSSetting();
                            dialog.dismiss();
                        }
                    }).create();
            qsAlertDialog.setCancelable(false);
            qsAlertDialog.setCanceledOnTouchOutside(false);
            qsAlertDialog.show();
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it requests fine and
     * coarse location and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissionLocal() {
        boolean isPermission = checkPermissions(this, ACCESS_FINE_LOCATION);
        if(!isPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                    LOCAL_REQUEST_CODE);
        } else {
            return true;
        }
        return false;
    }

    public boolean isGPSOpen() {

        LocationManager locationManager
                = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts, so a device with only network location enabled is treated
        // as off. A null LocationManager also yields false.
        return locationManager != null ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
    }

    private void gotoGPSSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, LOCAL_REQUEST_CODE);
    }

    public static boolean checkPermissions(Context context, String permission) {
        // A null context or an empty permission name returns false. Otherwise the package
        // manager's answer is compared with 0, the value of PackageManager.PERMISSION_GRANTED.
        if (context != null && !permission.equals("") && !permission.equals("")) {
            PackageManager pm = context.getPackageManager();
            boolean hasAllPermission = (pm.checkPermission(permission, context.getPackageName()) == 0);
            return hasAllPermission;
        } else {
            return false;
        }
    }

}
