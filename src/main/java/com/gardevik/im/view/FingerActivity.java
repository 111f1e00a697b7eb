/*
 * Fingerprint unlock screen: onCreate builds the views, then initFinger checks for sensor hardware
 * and enrolled fingerprints and, after a 2 second delay, starts identification with
 * MAX_AVAILABLE_TIMES attempts. A match opens LoginActivity through StartFromFinger and closes
 * this screen; lockout or a start blocked by a locked device falls back to passwordLogin, which
 * clears the stored password and auto-login flags and opens the normal login. Identification is
 * cancelled in onPause and onDestroy and resumed in onResume, and the bottom sheet's only item
 * also leads to passwordLogin.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.widget.BottomDialogFragment;
import com.socks.library.KLog;
import com.thl.fingerlib.FingerprintIdentify;
import com.thl.fingerlib.base.BaseFingerprint;

public class FingerActivity extends Activity implements View.OnClickListener, BottomDialogFragment.ButtomDialogListener{

    private TextView tv_version;
    private Button bt_more;
    private ImageView iv_finger;
    private FingerprintIdentify mFingerprintIdentify;
    /**
     * Attempt count given to startIdentify; onNotMatch reports how many remain.
     */
    private static final int MAX_AVAILABLE_TIMES = 3;
    private BottomDialogFragment bottomFragment;
    /**
     * Index 0 here is the position handled as case 0 in onClick(int).
     */
    private String items[] = {"密码登录"};
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger);
        initUi();
        getUserInfo();

    }

    //初始化控件
    public void initUi(){
    	// Kept so the anonymous identify listener can pass this activity to
    	// LoginActivity.StartFromFinger.
    	activity = this;
        bt_more = (Button) findView(R.id.tv_more);
        tv_version = (TextView) findView(R.id.tv_version);
        iv_finger = (ImageView) findView(R.id.iv_finger);
        iv_finger.setOnClickListener(this);
        bt_more.setOnClickListener(this);
        bottomFragment = BottomDialogFragment.newInstance(items,this);
    }

    private void getUserInfo() {
        initFinger();
    }

    private void initFinger(){
        mFingerprintIdentify = new FingerprintIdentify(this, null);
        // With no sensor or no enrolled fingerprint only a toast is shown and identification never
        // starts; the bottom sheet's password login is then the way out.
        if(mFingerprintIdentify.isHardwareEnable() == true){
            if(!mFingerprintIdentify.isRegisteredFingerprint()){
                //提示没有录入指纹
                Toast.makeText(FingerActivity.this, "请先录入指纹",Toast.LENGTH_SHORT).show();
            } else {
                // Identification starts 2000 ms after onCreate rather than immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFinger();
                    }
                },2000);

            }
        } else Toast.makeText(FingerActivity.this,"硬件不支持",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_finger:
                // Tapping the fingerprint image only shows a dialog; it does not start or restart
                // identification.
                showFingerDialog(this);
                break;
            case R.id.tv_more:
                bottomFragment.show(getFragmentManager(),"finger");
                break;
        }

    }

    private void startFinger(){
        // All four listener outcomes end on this screen except onNotMatch: success finishes after
        // opening login, and the two failure callbacks hand off to passwordLogin, which also
        // finishes.
        mFingerprintIdentify.startIdentify(MAX_AVAILABLE_TIMES, new BaseFingerprint.FingerprintIdentifyListener() {
            @Override
            public void onSucceed() {
                Toast.makeText(getApplicationContext(), "指纹验证通过！", Toast.LENGTH_SHORT).show();
                LoginActivity.StartFromFinger(activity);
                finish();
            }

            @Override
            public void onNotMatch(int availableTimes) {
                Toast.makeText(getApplicationContext(), "指纹错误，还可以尝试" + availableTimes + "次", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                //验证已停止，改用密码登录
                Toast.makeText(getApplicationContext(), "指纹已锁定，请使用密码登录！", Toast.LENGTH_SHORT).show();
                passwordLogin();
                KLog.e("isDeviceLocked");
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                //第一次调用startIdentify失败，因为设备被锁定了
                KLog.e("onStartFailedByDeviceLocked");
                passwordLogin();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFingerprintIdentify != null) {
            // Paired with resumeIdentify in onResume so the sensor is released while the screen is
            // in the background.
            mFingerprintIdentify.cancelIdentify();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.resumeIdentify();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
    }

    protected <T extends View> T findView(int id){
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // result is assigned.
        return (T)findViewById(id);
    }

    @Override
    public void onClick(int position) {
        switch(position){
            case 0:
                passwordLogin();
                break;
        }
    }

    public void showFingerDialog(Activity context){
        View contentView = context.getLayoutInflater().inflate(R.layout.dialog_finger,null);
        final Dialog dialog = DialogUtil.showDialog(context, contentView,"");
        contentView.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button only dismisses the dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void passwordLogin(){
        // Stores "0" for the saved password and its save flag and false for auto-login before
        // opening LoginActivity, then logs the auto-login value read back.
        SharePreferenceUtils.put(this,"login_password","0");
        SharePreferenceUtils.put(this,"autologin",false);
        SharePreferenceUtils.put(this, "login_savepassword","0");
        KLog.e(SharePreferenceUtils.get(this,"autologin",false));
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
