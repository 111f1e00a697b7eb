/*
 * Runs a two-screen binding flow: the user picks SMS or email delivery, a verification code is
 * requested, and the typed code is then sent back for checking. Both requests start from the login
 * parameter list that arrives as a sticky event with code 24. Each request rewrites that list's
 * verification rows through getNewList and runs a RequestAPI on the shared thread pool. RequestAPI
 * reports through onCallback, which forwards results as Messages to mHandler, so dialogs are shown
 * on the main thread. mCurrentMode records which screen is showing, so the back key and the left
 * title button return from the code screen to the selection screen before finishing. An answer
 * other than "1" with what 128 is decrypted, and pressing its dialog button returns it to the
 * caller under extra "key" with result code 129.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for every button on both layouts and as the ThreadCallback for
 * each RequestAPI it starts.
 */
public class CABindActivity extends Activity implements View.OnClickListener, ThreadCallback {
    private ImageView mCabindselect_selectsms_img;
    private ImageView mCabindselect_selectmail_img;
    private EditText mCabindverify_input;
    private RequestAPI mRequestAPI;
    private String mRoot_url;
    /**
     * Delivery channel sent as the "type" row, either "sms" or "email"; it starts as "sms", so the
     * selection screen opens with SMS marked.
     */
    private String mSelectType = "sms";
    /**
     * Holds either "cabindselect" or "cabindverify"; the two layout builders set it, and onClick
     * and onKeyDown read it to decide whether back returns to selection or finishes.
     */
    public String mCurrentMode = "cabindselect";
    /**
     * Login parameter rows, each a map with "input", "id" and "value" keys; first filled from the
     * sticky event, then replaced by each request's rewritten copy.
     */
    private List<Map<String, String>> mLoginUIParams;
    /**
     * Created on the main thread, so handleMessage runs there however onCallback was reached; what
     * 1 is a failure, while 127 and 128 are success codes passed through from RequestAPI.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                default:
                    return;
                case 1:
                    ProgressUtil.dismissProgressDialog();
                    // Failure text is shown as it is, and its default button only closes the
                    // dialog.
                    showDialog(paramMessage.obj.toString(), getString(R.string.login_dialogbutton), null);
                    return;
                case 127:
                    ProgressUtil.dismissProgressDialog();
                    // An answer of "0" gets a fixed message; any other answer is shown itself, or
                    // cabind_dialog_text8 when it is null.
                    if ("0".equals(paramMessage.obj)) {
                        showDialog(getString(R.string.cabind_dialog_text2), getString(R.string.login_dialogbutton), null);
                        return;
                    }
                    showDialog(paramMessage.obj != null ? paramMessage.obj.toString() : getString(R.string.cabind_dialog_text8), getString(R.string.login_dialogbutton), null);
                    return;
                case 128:
                    ProgressUtil.dismissProgressDialog();
                    // An answer of "1" gets a fixed message; anything else is treated as encrypted
                    // text.
                    if ("1".equals(paramMessage.obj)) {
                        showDialog(getString(R.string.cabind_dialog_text3), getString(R.string.login_dialogbutton), null);
                        return;
                    }
                    // Decrypts the answer with a value built from getDeviceId_2, the same device
                    // id that verifyCodeInfo mixes into its encrypt row.
                    String str = DESedeUtil.decryptMode(DESedeUtil.toBase64(getDeviceId_2(), 10), paramMessage.obj.toString());
                    // The cabind_dialog_text5 button label is what makes showDialog return the
                    // decrypted value to the caller, so this label and the check in showDialog
                    // must stay the same string resource.
                    showDialog(getString(R.string.cabind_dialog_text4), getString(R.string.cabind_dialog_text5), str);
                    return;
            }
        }
    };

    /**
     * Rebuilds the selection screen on every entry, so views are looked up again and the marked
     * option is restored from mSelectType instead of defaulting to SMS.
     */
    private void initCabindselect() {
        setContentView(R.layout.cabindselect);
        this.mCurrentMode = "cabindselect";
        this.mCabindselect_selectsms_img = ((ImageView) findViewById(R.id.cabindselect_selectsms_img));
        LinearLayout selectSmsLayout = (LinearLayout) findViewById(R.id.cabindselect_selectsms);
        selectSmsLayout.setOnClickListener(this);
        this.mCabindselect_selectmail_img = ((ImageView) findViewById(R.id.cabindselect_selectmail_img));
        if ((this.mSelectType != null) && (this.mSelectType.equals("sms"))) {
            this.mCabindselect_selectsms_img.setBackgroundResource(R.drawable.staff_statusdialog_acc);
            this.mCabindselect_selectmail_img.setBackgroundResource(R.drawable.staff_status_default);
        } else {
            this.mCabindselect_selectsms_img.setBackgroundResource(R.drawable.staff_status_default);
            this.mCabindselect_selectmail_img.setBackgroundResource(R.drawable.staff_statusdialog_acc);
        }
        LinearLayout selectMailLayout = (LinearLayout) findViewById(R.id.cabindselect_selectmail);
        selectMailLayout.setOnClickListener(this);
        TextView nextView = (TextView) findViewById(R.id.cabindselect_next);
        nextView.setOnClickListener(this);
    }

    /**
     * Swaps in the code-entry layout; mCabindverify_input is valid only after this runs, and the
     * OK handler reads it.
     */
    private void switchVerifyCodeInfo() {
        setContentView(R.layout.cabindverify);
        this.mCurrentMode = "cabindverify";
        this.mCabindverify_input = ((EditText) findViewById(R.id.cabindverify_input));
        TextView regetView = (TextView) findViewById(R.id.cabindverify_reget);
        regetView.setOnClickListener(this);
        TextView okView = (TextView) findViewById(R.id.cabindverify_ok);
        okView.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Selection clicks only swap the two marker images and mSelectType; nothing is sent until
        // Next is pressed.
        if (v.getId() == R.id.cabindselect_selectsms) {
            this.mCabindselect_selectsms_img.setBackgroundResource(R.drawable.staff_statusdialog_acc);
            this.mCabindselect_selectmail_img.setBackgroundResource(R.drawable.staff_status_default);
            this.mSelectType = "sms";
            return;
        }
        if (v.getId() == R.id.cabindselect_selectmail) {
            this.mCabindselect_selectmail_img.setBackgroundResource(R.drawable.staff_statusdialog_acc);
            this.mCabindselect_selectsms_img.setBackgroundResource(R.drawable.staff_status_default);
            this.mSelectType = "email";
            return;
        }
        if (v.getId() == R.id.cabindselect_next) {
            // The request starts before the screen switch and reads mSelectType at that moment;
            // the dialog branch runs only when mSelectType is null.
            if (this.mSelectType != null) {
                getVerifyCode();
                switchVerifyCodeInfo();
                return;
            }
            showDialog(getString(R.string.cabind_dialog_text6), getString(R.string.login_dialogbutton), null);
            return;
        }
        if (v.getId() == R.id.cabindverify_reget) {
            // Requesting again reuses the current mSelectType and the already rewritten
            // mLoginUIParams, whose old type and deviceinfo rows getNewList drops before adding
            // the new ones.
            ProgressUtil.showProgressDialog(this, getString(R.string.cabind_text6), this, 1041);
            getVerifyCode();
            return;
        }
        if (v.getId() == R.id.cabindverify_ok) {
            // Blank or whitespace-only input is refused with a dialog and no request is made;
            // otherwise the untrimmed text is sent.
            if (this.mCabindverify_input.getText().toString().trim().equals("")) {
                showDialog(getString(R.string.cabind_text8), getString(R.string.login_dialogbutton), null);
                return;
            }
            ProgressUtil.showProgressDialog(this, getString(R.string.cabind_text7), this, 1041);
            verifyCodeInfo();
            return;
        }
        // Same back behaviour as onKeyDown: from the code screen go back to selection, otherwise
        // close.
        if (v.getId() == R.id.left_button) {
            if ("cabindverify".equals(this.mCurrentMode)) {
                initCabindselect();
                return;
            }
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Registering delivers any pending sticky event at once, which is how mLoginUIParams gets
        // its first list before any request can run.
        EventBusUtil.register(this);
        // root_url from the launching Intent is passed to every RequestAPI and is not checked
        // here.
        this.mRoot_url = getIntent().getStringExtra("root_url");
        initCabindselect();
        new UpdateUI().setTitleBar(this, R.color.transparent, getString(R.string.talk_titlebar__button), getString(R.string.cabind_title), null, this, null);
    }

    /**
     * Results are only relayed as Messages and never touch views here. 1041 is the code handed to
     * ProgressUtil with this callback, and a success with that code stops the current request
     * through setIsRun(false).
     */
    public void onCallback(Object bean, boolean isSuccess, int what) {
        Message msg = new Message();
        if (isSuccess) {
            switch (what) {
                default:
                    return;
                case 127:
                    msg.obj = bean;
                    msg.what = 127;
                    this.mHandler.sendMessage(msg);
                    return;
                case 128:
                    msg.obj = bean;
                    msg.what = 128;
                    this.mHandler.sendMessage(msg);
                    return;
                case 1041:
                    if (this.mRequestAPI != null) {
                        this.mRequestAPI.setIsRun(false);
                        return;
                    }
                    break;
            }
        } else {
            // Every failure, whatever its what code, is shown through message 1 with the bean's
            // text.
            msg.obj = bean;
            msg.what = 1;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Unregistering first stops further deliveries into the fields that are cleared below.
     */
    protected void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
        this.mCabindselect_selectsms_img = null;
        this.mCabindselect_selectmail_img = null;
        this.mCabindverify_input = null;
        this.mRequestAPI = null;
        this.mRoot_url = null;
        this.mSelectType = null;
        if (this.mLoginUIParams != null) {
            this.mLoginUIParams.clear();
            this.mLoginUIParams = null;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBusCome(Event event) {
        KLog.e(event.getCode());
        if ((event != null) && (event.getCode() == 24)) {
            // Code 24 carries the login parameter list, and other codes are ignored. Because the
            // subscription is sticky and runs on the main thread, the event arrives during
            // register in onCreate if it was already posted.
            this.mLoginUIParams = ((List) event.getData());
        }
    }

    /**
     * Every dialog gets one button, and key is used only when strBtn equals cabind_dialog_text5:
     * pressing it then sets result 129 with extra "key" and finishes. With any other label the
     * press only dismisses.
     */
    public void showDialog(final String msg, final String strBtn, final String key) {
        final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
        TextView textView = (TextView) dialog.findViewById(R.id.login_dialogmessage);
        textView.setText(msg);
        Button button = (Button) dialog.findViewById(R.id.login_dialogbutton);
        button.setText(strBtn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                if (strBtn.equals(getString(R.string.cabind_dialog_text5))) {
                    Intent intent = new Intent();
                    intent.putExtra("key", key);
                    setResult(129, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sends two rows, "type" with mSelectType and "deviceinfo" with getDeviceName().
     * mLoginUIParams must already be set, because getNewList iterates it.
     */
    private void getVerifyCode() {
        Map<String, String> typeMap = new HashMap<String, String>();
        typeMap.put("input", "input");
        typeMap.put("id", "type");
        typeMap.put("value", this.mSelectType);
        Map<String, String> deviceMap = new HashMap<String, String>();
        deviceMap.put("input", "input");
        deviceMap.put("id", "deviceinfo");
        deviceMap.put("value", getDeviceName());
        this.mLoginUIParams = getNewList(typeMap, deviceMap);

        // Each call replaces the previous RequestAPI reference, so onCallback's 1041 branch only
        // stops the latest request.
        this.mRequestAPI = new RequestAPI("getVerifyCode", this, this.mRoot_url, null,this.mLoginUIParams, this);
        ThreadPool.getThreadPool().execute(this.mRequestAPI);
    }

    // Copies the login params without earlier verification entries and inserts the new entries after the password entry
    private List<Map<String, String>> getNewList(Map<String, String> ... newMap){
        // Example: rows with ids user, password and code become user, password, then each new map
        // in argument order, and the old code row is dropped. Rows without an id are kept. If no
        // row has id "password" together with a non-null "input", the new maps are not added at
        // all.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i=0; i<this.mLoginUIParams.size();i++){
            Map<String, String> map = this.mLoginUIParams.get(i);
            if ((map.get("id") == null) || ((map.get("id") != null)
                    && !"type".equals(map.get("id")) && !"code".equals(map.get("id")) && !"encrypt".equals(map.get("id")) && !"deviceinfo".equals(map.get("id"))))
                list.add(map);
            if((map.get("input") != null) && (map.get("id") != null) && "password".equals(map.get("id")))
                for (Map<String, String> newMap1: newMap) {
                    list.add(newMap1);
                }
        }
        return list;

    }

    /**
     * Sends three rows: the raw code, an encrypt row that combines the code with getDeviceId_2
     * through DESedeUtil, and deviceinfo. mCabindverify_input must exist, so this runs only from
     * the code screen.
     */
    private void verifyCodeInfo() {
        Map<String, String> codeMap = new HashMap<String, String>();
        codeMap.put("input", "input");
        codeMap.put("id", "code");
        codeMap.put("value", this.mCabindverify_input.getText().toString());
        Map<String, String> encryptMap = new HashMap<String, String>();
        encryptMap.put("input", "input");
        encryptMap.put("id", "encrypt");
        encryptMap.put("value", DESedeUtil.encryptMode(DESedeUtil.toBase64(this.mCabindverify_input.getText().toString(), 10), getDeviceId_2()));
        Map<String, String> deviceMap = new HashMap<String, String>();
        deviceMap.put("input", "input");
        deviceMap.put("id", "deviceinfo");
        deviceMap.put("value", getDeviceName());
        this.mLoginUIParams = getNewList(codeMap, encryptMap, deviceMap);

        this.mRequestAPI = new RequestAPI("verifyCodeInfo", this, this.mRoot_url, null, this.mLoginUIParams, this);
        ThreadPool.getThreadPool().execute(this.mRequestAPI);
    }

    /**
     * Example: brand Foo, model X1, release 10 and no registered LoginActivity give
     * "Foo_X1_android-10". If a registered LoginActivity's username field holds abc, the result
     * starts with abc in quotes followed by the cabind_text9 string.
     */
    private String getDeviceName() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String OSVersion = Build.VERSION.RELEASE;
        String _name = "";
        LoginActivity loginActivity = (LoginActivity)ActivityManagerUtil.getObject("LoginActivity");
        if(loginActivity != null) {
            String phone_name = loginActivity.mLogin_Username.getText().toString().trim();
            phone_name = "\"" + phone_name + "\"";
            _name = phone_name + getString(R.string.cabind_text9);
        }
        return _name + brand + "_" + model + "_android-" + OSVersion;
    }

    /**
     * Uses the telephony device id and falls back to ANDROID_ID when that is null. It adds a fixed
     * prefix when the lowercased brand contains "mi", then passes the result through
     * DESedeUtil.toBase64 with 3. The result must be the same on every call, because it both
     * encrypts the code and decrypts the answer.
     */
    private String getDeviceId_2() {
        String brand = Build.BRAND;
        String prefix = "";
        if (brand.toLowerCase().contains("mi")) {
            prefix = "XIAOMI_";
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String deviceID;
        if (tm.getDeviceId() == null) {
            deviceID = prefix + Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceID = prefix + tm.getDeviceId();
        }
        return DESedeUtil.toBase64(deviceID, 3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, and from the code screen it returns to selection
        // instead of closing; other keys return false without calling super.
        boolean bool = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("cabindverify".equals(this.mCurrentMode)) {
                initCabindselect();
            } else {
                finish();
            }
            bool = true;
        }
        return bool;
    }
}
