/*
 * Runs the login screen. It resolves the configured server, then walks a chain of asynchronous
 * stages: server list, socket link, validation code, login form parameters, credential check and
 * account login. On success it fills the global Constants session and opens MainTabActivity. Each
 * stage runs off the main thread and reports to onCallback with a numeric call id, and anything
 * that touches views is posted to mHandler on the main thread. Shared flags (httpConnected,
 * isConnecting, isRestartLogin and the static Constants.socketConnected, mRoot_url and
 * mMsg_server) record how far the chain has got, so every login entry point resumes at the first
 * missing stage; a one-second Timer ends a stalled attempt, and a cached login lets a returning
 * user go straight to the main screen.
 */
package com.gardevik.im.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.zenbetro.filepicker.bean.ConfingBean;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SingleLoginUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.EventMess;
import com.gardevik.im.bean.EventPort;
import com.gardevik.im.bean.ScanMess;
import com.gardevik.im.interfaces.RequestPermission;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.PushService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.target26.PermissionUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.AppToastMgr;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.PhoneUtils;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.google.zxing.activity.CaptureActivity;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the click listener for the form controls and as the ThreadCallback for RequestAPI
 * and EmployeeService calls, so onClick and onCallback are the two central dispatchers.
 */
public class LoginActivity extends Activity implements OnClickListener, ThreadCallback {
    /**
     * Set to this in onCreate and used where listeners need the Activity, such as when building
     * the permission dialog.
     */
    public Activity mActivity;
    public EditText mLogin_Username = null;
    private EditText mLogin_Password = null;
    private ImageButton mLogin_SavePassword = null;
    private ImageButton mLogin_AutoLogin = null;
    private ImageButton mLogin_ClearUserName = null;
    private ImageButton mLogin_ClearPassword = null;
    private TextView mLogin_LoginSet = null;
    private View mScanLoginSet;
    private LinearLayout layout_SavePassword = null;
    private LinearLayout layout_AutoLogin = null;
    private Button login_login;
    /**
     * Form fields sent by the server for call 121; a map may carry the keys id, input, value and
     * sessionID. loginVerify and case 1013 write values into it before verifyLoginInfo sends it,
     * and verifyCAInfo replaces it with a rebuilt list.
     */
    private List<Map<String, String>> mLoginUIParams;
    private RequestAPI mRequestAPI;
    /**
     * Code received with call 129; verifyCAInfo appends it to the device id.
     */
    private String mRandomCode;
    private EmployeeService mEmployeeService;
    /**
     * Mode extra of the starting intent; autoLogin skips verification when it equals
     * ConversationActivity.
     */
    private String mMode;
    private int reconnectTimes = 2;
    private NetworkListener mNetworkListener;
    /**
     * Set to 1 when the server list arrives, to 2 before credential verification, to -1 when the
     * prefetch stops at the form parameters, and to 0 on create and destroy.
     */
    public int mRequestNum;
    /**
     * True once the form parameters (call 121) have arrived while the socket flag was set;
     * together with Constants.socketConnected it tells the dispatch that only verification is
     * left.
     */
    public boolean httpConnected;
    /**
     * True while a chain stage is in flight; the dispatch then only restarts the timer and waits,
     * instead of launching a second request.
     */
    private boolean isConnecting;
    /**
     * When true, the chain goes on from the form parameters into loginVerify; when false, as in
     * the prefetch started by onCreate, it stops there and waits for the user.
     */
    private boolean isRestartLogin;
    /**
     * Guards the Enter key against a second submission. It is set when Enter starts a login and
     * cleared on dialog dismiss, timeout, failure or success.
     */
    private boolean mDialogstate;
    /**
     * Call id of the most recently started request: 119, 120, 121, 122 or 132.
     */
    private int currentQuest;
    /**
     * Taken from the isfinger extra that StartFromFinger sets; this path hides the form and goes
     * straight to autoLoginToMainTab.
     */
    private boolean isFromFinger = false;
    /**
     * Built at the end of onCreate, so onResume, which always runs after onCreate, can call
     * isShowing on it without a null check.
     */
    public Dialog permissionDialog;
    /**
     * Read from the isfirstlogin preference and stored as false after a successful login. While
     * false, progress and error dialogs are skipped and the cached session path is used;
     * initAutoLayout and a login press set it back to true.
     */
    private boolean isFirstLogin = true;
    /**
     * Set when the socket link fails in initCommLayer.
     */
    private boolean isRestartApp = false;

    /**
     * Checked as one group in onCreate and onResume; if any of the four is missing, autologin is
     * switched off and a permission request is started.
     */
    public String[] permission = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Runs on every return to the screen. It asks for missing permissions unless the permission
     * dialog is already up; otherwise it derives Constants.deviceMac from the device id. A pending
     * login dialog is dismissed and rebuilt from mDialogMsg, with mDialogstate cleared first.
     */
    @Override
    public void onResume() {
        if (!permissionDialog.isShowing() && !XXPermissions.isHasPermission(this, permission)) {
            KLog.e("isHasPermission");
            requestPermission(this);
        } else if (XXPermissions.isHasPermission(this, permission)) {
            // Same derivation as the all-granted branch in requestPermission.
            Constants.deviceMac = SingleLoginUtils.toBase64(SystemUtil.getDeviceId(getApplicationContext()));
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            mDialogstate = false;
            // showDialog stores the new Dialog in mDialog again, so the message survives further
            // pauses.
            showDialog(mDialogMsg);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper. The Timer, the request threads and onCallback post here for every step that touches
     * views. onDestroy sets it to null, and every sender checks for null first.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure path for every stage. It shows the message, hides the progress dialog
                // unless the autologin screen is up, returns to the full form through
                // initAutoLayout and stops the timer, which also ends the repeated timeout posts.
                case 0:
                    KLog.e("服务器连接失败");
                    if (ProgressUtil.isShow() || !isFirstLogin) {
                        showDialog(msg.obj.toString());
                    }

                    if (autologinlayout.getVisibility() == View.GONE) {
                        ProgressUtil.dismissProgressDialog();
                    }
                    // initAutoLayout sets isFirstLogin back to true, so dialogs for later failures
                    // are shown.
                    initAutoLayout();
                    cancelTimer();
                    break;

                // Arrives 1000 ms after onCreate. It builds the form views, fills saved values and
                // may start autologin.
                case 1:
                    showLoginUI();
                    KLog.e("showLoginUI");
                    break;

                // Network error dialog whose button closes the activity.
                case 2:
                    showDialog(getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    break;

                // Turns autologin off in the im preferences and on the toggle icon. It is posted
                // on timeout, on a server-reported failure, and when showLoginUI does not
                // autologin.
                case 3:
                    saveAutologinState("autologin", false);
                    if (mLogin_AutoLogin != null) {
                        mLogin_AutoLogin.getDrawable().setLevel(0);
                    }
                    break;

                // Reruns the login after certificate binding (sent from onActivityResult). The
                // branches pick the first missing stage: with no server addresses, fetch them;
                // with addresses but no socket, connect; with a socket but no form parameters,
                // fetch the validation code; with everything ready, verify; with a stage already
                // running, only restart the timer. Each branch sets isRestartLogin so the chain
                // runs on into verification.
                case 4:
                    if (isFirstLogin) {
                        ProgressUtil.showProgressDialog(LoginActivity.this, getString(R.string.login_dialog_wait), LoginActivity.this, 1041);
                    }
                    if ((Constants.mRoot_url == null || Constants.mMsg_server == null) && !isConnecting) {
                        isRestartLogin = true;
                        beginTimer();
                        getServerList();
                    } else if (Constants.mRoot_url != null && Constants.mMsg_server != null && !Constants.socketConnected && !isConnecting) {
                        isRestartLogin = true;
                        beginTimer();
                        initCommLayer();
                    } else if (Constants.mRoot_url != null && Constants.socketConnected && !httpConnected && !isConnecting) {
                        isRestartLogin = true;
                        beginTimer();
                        getValidateList();
                    } else if (Constants.mRoot_url != null && httpConnected && Constants.socketConnected && !isConnecting) {
                        isRestartLogin = true;
                        beginTimer();
                        loginVerify();
                    } else if (isConnecting) {
                        isRestartLogin = true;
                        beginTimer();
                    }
                    break;

                // The server requires certificate binding and no key is stored. This stops the
                // timer, drops the progress dialog when the form is visible and offers the binding
                // dialog with its default text.
                case 129:
                    cancelTimer();
                    if (login_bg_layout.getVisibility() == View.VISIBLE) {
                        ProgressUtil.dismissProgressDialog();
                    }
                    String key = msg.obj.toString();
                    if ("bind".equals(key)) {
                        showCABindConfirm(null);
                    }
                    break;

                // Binding-related message from call 130, shown as the text of the binding dialog.
                case 130:
                    showCABindConfirm(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Resets the tick count along with the Timer, so the next beginTimer counts from zero; does
     * nothing when no timer exists.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mSeconds = 0;
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shows each clear button only when its field holds text that is not blank after trim. The
     * text watchers in showLoginUI keep this up to date after this first call.
     */
    public void initEditView() {
        if (mLogin_Username != null && mLogin_Username.getText() != null && !mLogin_Username.getText().toString().trim().equals("")) {
            mLogin_ClearUserName.setVisibility(View.VISIBLE);
        } else {
            mLogin_ClearUserName.setVisibility(View.INVISIBLE);
        }

        if (mLogin_Password != null && mLogin_Password.getText() != null && !mLogin_Password.getText().toString().trim().equals("")) {
            mLogin_ClearPassword.setVisibility(View.VISIBLE);
        } else {
            mLogin_ClearPassword.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set by parseServerIP on the getServerList thread; showLoginUI only autologins once it is
     * true.
     */
    private boolean isParseIpSucceed;

    /**
     * Resolves the saved server_adress through NetworkUtil.getServerIP. On success it builds
     * Constants.GETSERVERLIST_URL from the saved address and port; the URL uses the saved name,
     * not the resolved ip. When resolution fails it returns false and leaves the URL unchanged.
     */
    private boolean parseServerIP() {
        boolean flag = true;
        String ip = NetworkUtil.getServerIP(getState("server_adress"));
        if (ip != null) {
            isParseIpSucceed = true;
            Constants.GETSERVERLIST_URL = "http://" + getState("server_adress") + ":" + getState("server_port") + "/Services/AccessGate/?tag/im";
        } else {
            isParseIpSucceed = false;
            flag = false;
        }
        return flag;
    }

    /**
     * Timeout clock for the login chain; mSeconds counts its one-second ticks.
     */
    private Timer mTimer;
    private int mSeconds;

    //开启计时器
    private void beginTimer() {
        // Starts a fresh timeout: any old timer is cancelled and mSeconds reset first, so repeated
        // login presses restart the count. The task first runs after 1000 ms and then every 1000
        // ms. Ticks 1 to 20 raise mSeconds from 0 to 20, and tick 21, about 21 seconds in, finds
        // 20 and reports the failure.
        KLog.e("beginTimer");
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mSeconds >= 20) {
                    if (currentQuest == 119 && currentQuest == 120 && currentQuest == 121) {
                        httpConnected = false;
                    }
                    // Clears the chain flags so that the next login press starts a new request
                    // instead of waiting on the stalled one. The task keeps firing every second
                    // until handler case 0 cancels the timer.
                    isConnecting = false;
                    mDialogstate = false;
                    isRestartLogin = false;
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    // Runs on the Timer thread, so both the autologin reset and the error go
                    // through mHandler.
                    sendMessage(0, getString(R.string.shortcut_neterror));
                } else
                    mSeconds++;
            }
        }, 1000, 1000);
    }

    /**
     * Views switched between the full form, the finger screen and the autologin screen;
     * initAutoLayout restores the form.
     */
    LinearLayout login_bg_layout;
    RelativeLayout finger_layout;
    View autologinlayout;

    /**
     * Sets up the screen and clears any previous connection state in Constants, so every chain
     * starts from the server list. If a server address and port are stored and the network is up,
     * it prefetches with isRestartLogin false, which stops the chain after the form parameters.
     * The form itself is built one second later by handler message 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in onDestroy, so handleEvent receives port, scan and
        // finger events only while this activity exists.
        rigistEventBus(true);
        mDialogstate = false;
        mActivity = this;
        NotificationManager localnotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        localnotificationManager.cancelAll();
        mRequestNum = 0;
        httpConnected = false;
        Constants.socketConnected = false;
        Constants.mRoot_url = null;
        Constants.mMsg_server = null;
        isRestartLogin = false;
        // Watches connectivity changes so the connection flags reset when the network drops;
        // unregistered in onDestroy.
        IntentFilter localintentFilter = new IntentFilter();
        localintentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkListener = new NetworkListener();
        registerReceiver(mNetworkListener, localintentFilter);
        Constants.currentPage = "LoginActivity";
        final LinearLayout login_parent_layout1 = (LinearLayout) findViewById(R.id.login_parent_layout1);
        isFromFinger = getIntent().getBooleanExtra("isfinger", false);
        // Defaults to true, so the first run shows the full form with progress and error dialogs.
        isFirstLogin = (boolean) SharePreferenceUtils.get(this, "isfirstlogin", true);
        login_bg_layout = (LinearLayout) findViewById(R.id.login_parent_layout);
        finger_layout = (RelativeLayout) findViewById(R.id.fingerLayout);
        autologinlayout = findViewById(R.id.autologinlayout);
        // Without all permissions autologin is switched off, so showLoginUI will not start it.
        if (!XXPermissions.isHasPermission(this, permission)) {
            saveAutologinState("autologin", false);//关闭自动登录
        }
        // Any touch on the background hides the keyboard; returning false lets the touch continue
        // to the views below.
        login_parent_layout1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        UpdateUI.newInstance().setUIBg(this, R.drawable.login_layout_bg1, null, login_parent_layout1);
        // One EmployeeService is shared through the ActivityManagerUtil registry. A new one is
        // created, and its SDK set up, only when none is registered, so re-entering the screen
        // reuses the existing service.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        ActivityManagerUtil.putObject("LoginActivity", this);
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
            //初始化SDK
            initSDK();
        }
        // Finger path: shows progress, hides the form and tries the cached session.
        // autoLoginToMainTab does nothing while isFirstLogin is true.
        if (isFromFinger) {
            ProgressUtil.showProgressDialog(LoginActivity.this, getString(R.string.login_dialog_wait), this, 1041);
            login_bg_layout.setVisibility(View.GONE);
            finger_layout.setVisibility(View.VISIBLE);
            autoLoginToMainTab();//指纹登录
        } else if (!isFirstLogin && getAutologinState("autologin")) {
            //自动登录
            autoLoginToMainTab();//免登录
            // Cached autologin for a returning user; the autologin screen stays up while the
            // cached session opens the main screen.
            autologinlayout.setVisibility(View.VISIBLE);
        }
        String ip = getState("server_adress");
        String port = getState("server_port");
        // Unset settings read as 0, so only a configured server is prefetched.
        if (!ip.equals("0") && !port.equals("0")) {
            if (NetworkUtil.isAvailable(this, null)) {
                // Marks the chain busy before the thread starts, so a login press in the meantime
                // waits on this prefetch instead of starting another.
                isConnecting = true;
                getServerList();
            } else {
                AppToastMgr.shortToast(this, getResources().getString(R.string.no_net));
                KLog.e("网络不可用");
            }
        }
        // Builds the form one second later through handler case 1.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        // First dialog, with no denied list, built so onResume and requestPermission can call
        // isShowing. requestPermission replaces it with one that lists the denied permissions.
        permissionDialog = PermissionUtils.getInstance().initPermissionDialog(mActivity, "", null, null, false);
    }

    public void initConfig() {
        String glk_config = (String) SharePreferenceUtils.get(getApplicationContext(), "glk-config", "");
        KLog.e("配置文件地址" + glk_config);
        if (!StringUtil.isEmpty(glk_config)) {
            ConfingBean bean = GsonUtils.GsonToBean(glk_config, ConfingBean.class);
            String address = bean.getData().getGongWen().split("/gongwen")[0];
            String[] prots = address.split("http://")[1].split(":");
            Constants.service_address_config = prots[0];
            Constants.service_port_config = prots[1];
            // All five URLs share that base, so a change of server in the config moves every
            // upload and page target together.
            OkGoUtils.GWUPLOAD_URL = address + "/gongwen/ShouWen/List/DraftFromLocal";
            OkGoUtils.UPLOAD_URL = address + "/pan/FileStorage/FileStorage/UploadFiles";
            OkGoUtils.SELECT_PATH = address + "/pan/index.html#/gotoPan/mobile";
            OkGoUtils.GW_PATH = address + "/gongwen/mobile/ShouWen/index.html?redirect_route=%2Fmuban";
            OkGoUtils.BURY_PATH = address + "/pan/collect/collect/CreateCollectBizInfo";
        }
    }

    /**
     * Runs the SDK setup off the main thread and brackets it with the initSDK flag: false while
     * running, true after. portSet and the server dialog rerun it only when the flag shows it has
     * not completed.
     */
    private void initSDK() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                saveAutologinState("initSDK", false);
                mEmployeeService.initSDK();
                saveAutologinState("initSDK", true);
            }
        }.start();
    }

    //获取所有的数据
    private void getWebData(Context context, long userID) {
        // Fetches and caches all web data for the user on its own thread; nothing is returned.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Util.GetAllWebDataNoReturn(context, userID);
            }
        }.start();
    }

    /**
     * Resolves the server name on a background thread, then queues the server list request (call
     * 119) on the thread pool. If resolution fails, the busy flags are cleared and nothing is
     * reported, so only a running timer ends the attempt.
     */
    public void getServerList() {
        new Thread() {
            public void run() {
                super.run();
                if (parseServerIP()) {
                    isConnecting = true;
                    currentQuest = 119;
                    // RequestAPI gets this activity both as context and as ThreadCallback, so the
                    // result comes back to onCallback with call id 119.
                    mRequestAPI = new RequestAPI("getServerList", LoginActivity.this, Constants.GETSERVERLIST_URL, null, null, LoginActivity.this);
                    ThreadPool.getThreadPool().execute(mRequestAPI);
                } else {
                    httpConnected = false;
                    isConnecting = false;
                }
            }
        }.start();
    }

    /**
     * Verifies at once when every stage is ready and the mode is not ConversationActivity.
     * Otherwise it only sets isRestartLogin, so a running prefetch goes on into verification when
     * its form parameters arrive.
     */
    private void autoLogin() {
        if (Constants.mRoot_url != null && httpConnected && Constants.socketConnected && !isConnecting) {
            if (!"ConversationActivity".equals(mMode)) {
                loginVerify();
            }
        } else {
            isRestartLogin = true;
        }
    }

    /**
     * Fills the server's form with the typed credentials and sends it as call 122; mLoginUIParams
     * from call 121 is required. The entry with id username gets the trimmed user name. The
     * password entry gets the password encrypted with a key derived from the sessionID seen so
     * far, so an entry carrying sessionID must come at or before the password entry.
     */
    private void loginVerify() {
        String sessionID = null;
        for (int i = 0; i < mLoginUIParams.size(); i++) {
            Map<String, String> map = mLoginUIParams.get(i);
            // If several entries carry a sessionID, the last one found before each use applies.
            if (map.get("sessionID") != null) {
                sessionID = map.get("sessionID").toString();
            }
            if (map.get("input") != null && "username".equals(map.get("id"))) {
                mLoginUIParams.get(i).put("value", mLogin_Username.getText().toString().trim());
            } else if (map.get("input") != null && "password".equals(map.get("id"))) {
                mLoginUIParams.get(i).put("value", DESedeUtil.encryptMode(DESedeUtil.toBase64(sessionID, 5), mLogin_Password.getText().toString()));
            }
        }
        mRequestNum = 2;
        verifyLoginInfo();
    }

    private LinearLayout passwordLayout;
    private LinearLayout accountLayout;

    /**
     * Binds all form controls, fills saved credentials and decides whether to autologin. It runs
     * once, from handler message 1, and must come before any code that reads mLogin_Username or
     * the toggle icons, such as case 1015.
     */
    private void showLoginUI() {
        accountLayout = (LinearLayout) findViewById(R.id.accountlayout);
        passwordLayout = (LinearLayout) findViewById(R.id.passwordlayout);
        LinearLayout login_bg_layout = (LinearLayout) findViewById(R.id.login_parent_layout);
        // The finger path keeps the form hidden.
        if (!isFromFinger) {
            login_bg_layout.setVisibility(View.VISIBLE);
        } else {
            login_bg_layout.setVisibility(View.GONE);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mLogin_SavePassword = (ImageButton) findViewById(R.id.login_savepassword);
        layout_SavePassword = (LinearLayout) findViewById(R.id.layout_savepassword);
        mLogin_ClearUserName = (ImageButton) findViewById(R.id.login_clearusername);
        mLogin_ClearPassword = (ImageButton) findViewById(R.id.login_clearpassword);
        mLogin_LoginSet = (TextView) findViewById(R.id.login_loginset);
        mScanLoginSet = (View) findViewById(R.id.scan_loginset);
        mScanLoginSet.setOnClickListener(this);
        mLogin_Username = (EditText) findViewById(R.id.login_username);
        mLogin_Username.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Keeps the clear button in step with the user name text on every edit.
        mLogin_Username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mLogin_Username != null && mLogin_Username.getText() != null && !mLogin_Username.getText().toString().trim().equals("")) {
                    mLogin_ClearUserName.setVisibility(View.VISIBLE);
                } else {
                    mLogin_ClearUserName.setVisibility(View.INVISIBLE);
                    if (!mLogin_Username.hasFocus()) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        LinearLayout login_image = (LinearLayout) findViewById(R.id.login_image);
        // Focus starts in the user name field.
        mLogin_Username.requestFocus();
        mLogin_Password = (EditText) findViewById(R.id.login_password);
        mLogin_Password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!mLogin_Password.getText().toString().equals("")) {
                    if (hasFocus) {
                    }
                } else {
                    if (!hasFocus) {
                    }
                }
            }
        });

        // Same rule as the user name watcher: the clear button shows only for text that is not
        // blank.
        mLogin_Password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mLogin_Password != null && mLogin_Password.getText() != null && !mLogin_Password.getText().toString().trim().equals("")) {
                    mLogin_ClearPassword.setVisibility(View.VISIBLE);
                } else {
                    if (!mLogin_Password.hasFocus()) {
                    }
                    mLogin_ClearPassword.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        initEditView();
        // Enter in the password field runs the same stage dispatch as login(View), but without
        // checking the server settings. The listener always returns false, so the key event is
        // passed on as well.
        mLogin_Password.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key triggers login
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Ignores Enter while a progress dialog is showing or an earlier Enter is
                    // still being processed.
                    if (ProgressUtil.isShow() || mDialogstate) {
                        return false;
                    }
                    if (NetworkUtil.isAvailable(LoginActivity.this, null)) {
                        mDialogstate = true;
                        hideKeyboard(v);
                        // The password is checked untrimmed, so a password of only spaces counts
                        // as entered, while the user name must not be blank after trim.
                        if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Password != null && mLogin_Password.getText() != null && !mLogin_Username.getText().toString().trim().equals("") && !mLogin_Password.getText().toString().equals("")) {
                            if (isFirstLogin) {
                                ProgressUtil.showProgressDialog(LoginActivity.this, getString(R.string.login_dialog_wait), LoginActivity.this, 1041);
                            }
                            // Resumes at the first missing stage, with the same branches as
                            // handler case 4.
                            if ((Constants.mRoot_url == null || Constants.mMsg_server == null) && !isConnecting) {
                                isRestartLogin = true;
                                beginTimer();
                                getServerList();
                            } else if (Constants.mRoot_url != null && Constants.mMsg_server != null && !Constants.socketConnected && !isConnecting) {
                                KLog.e(Constants.mMsg_server + "__" + Constants.mRoot_url);
                                isRestartLogin = true;
                                beginTimer();
                                initCommLayer();
                            } else if (Constants.mRoot_url != null && Constants.socketConnected && !httpConnected && !isConnecting) {
                                isRestartLogin = true;
                                beginTimer();
                                getValidateList();
                            } else if (Constants.mRoot_url != null && httpConnected && Constants.socketConnected && !isConnecting) {
                                isRestartLogin = true;
                                beginTimer();
                                loginVerify();
                            } else if (isConnecting) {
                                isRestartLogin = true;
                                beginTimer();
                            }
                        } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().trim().equals("") && mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().equals("")) {
                            // The case of both fields empty is checked first, then each field on
                            // its own.
                            showDialog(getString(R.string.login_usernamepwd_notnull));
                        } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().equals("")) {
                            showDialog(getString(R.string.login_username_notnull));
                        } else if (mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().equals("")) {
                            showDialog(getString(R.string.login_password_notnull));
                        }
                    } else {
                        showDialog(getString(R.string.login_dialog_text1));
                    }

                }
                return false;
            }
        });
        mLogin_LoginSet.setOnClickListener(this);
        mLogin_SavePassword.setOnClickListener(this);
        layout_SavePassword.setOnClickListener(this);
        mLogin_AutoLogin = (ImageButton) findViewById(R.id.login_autologin);
        // The autologin icon uses drawable levels, 1 for on and 0 for off. Without network,
        // autologin is forced off and the full form is shown.
        if (NetworkUtil.isAvailable(this, null)) {
            if (getAutologinState("autologin")) {
                mLogin_AutoLogin.getDrawable().setLevel(1);
            }
        } else {
            initAutoLayout();
            saveAutologinState("autologin", false);
        }
        layout_AutoLogin = (LinearLayout) findViewById(R.id.layout_autologin);
        mLogin_AutoLogin.setOnClickListener(this);
        layout_AutoLogin.setOnClickListener(this);
        mLogin_ClearUserName.setOnClickListener(this);
        mLogin_ClearPassword.setOnClickListener(this);
        login_login = (Button) findViewById(R.id.login_login);
        login_login.setOnClickListener(this);
        LinearLayout parent = (LinearLayout) login_image.getParent().getParent();
        //填充已保存的用户名和密码
        if (!getState("login_username").equals("0")) {
            // Unset settings read as 0, so 0 means no saved user name.
            mLogin_Username.setText(getState("login_username"));
        }

        if (!getState("login_password").equals("0") && !getState("login_savepassword").equals("0")) {
            // The saved password is restored only when save password is also set;
            // DESedeUtil.localKey supplies the decryption key.
            mLogin_Password.setText(DESedeUtil.decryptMode(DESedeUtil.localKey(LoginActivity.this), getState("login_password")));
        }
        if (!getState("login_savepassword").equals("0")) {
            // Save password level 1 means the option was on at the last successful login.
            mLogin_SavePassword.getDrawable().setLevel(1);
        }
        mMode = getIntent().getStringExtra("mode");
        //自动登录
        if (getAutologinState("autologin") && isParseIpSucceed) {
            // Autologin needs the stored autologin flag and a resolved server. The timer limits
            // the attempt to about twenty seconds.
            if (isFirstLogin) {
                ProgressUtil.showProgressDialog(this, getString(R.string.login_dialog_wait), this, 1041);
            }
            beginTimer();
            autoLogin();
        } else {
            // No autologin: message 3 switches the autologin flag and icon off.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Reads a per-user flag. The key is the name plus an underscore plus the current user id, for
     * example remind_push_42 for user 42, matching saveState(String, boolean). A missing key reads
     * false.
     */
    private boolean getState(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences("im", Context.MODE_PRIVATE);
        return preferences.getBoolean(name + "_" + Constants.currentUserid, false);
    }

    /**
     * Clears the registered objects, removes the device token, and closes and logs out the
     * employee service. The process is ended unless remind_push is on for the user and the
     * communication layer finished its setup; in that case only the activity finishes.
     */
    public void killProcess() {
        String androidID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        ActivityManagerUtil.clearDataAll();
        mEmployeeService.clearMobileDeviceToken(androidID);
        mEmployeeService.clientClose();
        mEmployeeService.logout();
        if (getState(this, "remind_push") && getAutologinState("initCommLayer")) {
            finish();
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Handles every control registered in showLoginUI. The two toggles keep one rule: turning
     * autologin on also turns save password on, and turning save password off also turns autologin
     * off. Any view without its own branch, such as the login button, starts a login.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_savepassword) {
            if (mLogin_SavePassword.getDrawable().getLevel() == 0) {
                mLogin_SavePassword.getDrawable().setLevel(1);
            } else {
                mLogin_SavePassword.getDrawable().setLevel(0);
                mLogin_AutoLogin.getDrawable().setLevel(0);
            }
        } else if (v.getId() == R.id.login_clearusername) {
            mLogin_Username.setText("");
        } else if (v.getId() == R.id.login_clearpassword) {
            mLogin_Password.setText("");
        } else if (v.getId() == R.id.login_loginset) {
            showServerAdressDialog();
        }
        //二维码扫码
        else if (v.getId() == R.id.scan_loginset) {
            // Opens the code scanner with isscan true and isForWeb false.
            Intent intent = new Intent(LoginActivity.this, CaptureActivity.class);
            intent.putExtra("isscan", true);
            intent.putExtra("isForWeb", false);
            startActivity(intent);
        } else if (v.getId() == R.id.login_autologin) {
            if (mLogin_AutoLogin.getDrawable().getLevel() == 0) {
                mLogin_AutoLogin.getDrawable().setLevel(1);
                mLogin_SavePassword.getDrawable().setLevel(1);
            } else {
                mLogin_AutoLogin.getDrawable().setLevel(0);
            }
        } else if (v.getId() == R.id.layout_savepassword) {
            if (mLogin_SavePassword.getDrawable().getLevel() == 0) {
                mLogin_SavePassword.getDrawable().setLevel(1);
            } else {
                mLogin_SavePassword.getDrawable().setLevel(0);
                mLogin_AutoLogin.getDrawable().setLevel(0);
            }
        } else if (v.getId() == R.id.layout_autologin) {
            if (mLogin_AutoLogin.getDrawable().getLevel() == 0) {
                mLogin_AutoLogin.getDrawable().setLevel(1);
                mLogin_SavePassword.getDrawable().setLevel(1);
            } else {
                mLogin_AutoLogin.getDrawable().setLevel(0);
            }
        }
        //点击登录时重置 重置登陆
        else {
            // A login press resets isFirstLogin, so progress and dialogs appear for this attempt.
            KLog.e("点击登录");
            isFirstLogin = true;
            login(v);
        }

    }

    /**
     * Hides the soft keyboard for the window of the given view, but only while the input method is
     * active.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //得到InputMethodManager的实例
        if (inputMethodManager.isActive()) {
            //如果开启
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            //关闭软键盘
        }
    }

    /**
     * Last login dialog message, kept so onResume can rebuild the dialog; cleared when its button
     * is pressed.
     */
    private String mDialogMsg;
    private Dialog mDialog;

    /**
     * Shows an informational login dialog only when isFirstLogin is true; otherwise nothing is
     * shown. Its button clears the stored dialog, the message and mDialogstate, which lets Enter
     * start a new login.
     */
    private void showDialog(String msg) {
        if (isFirstLogin) {
            mDialogMsg = msg;
            mDialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
            TextView login_dialogmessage = (TextView) mDialog.findViewById(R.id.login_dialogmessage);
            login_dialogmessage.setText(msg);
            Button login_dialogbutton = (Button) mDialog.findViewById(R.id.login_dialogbutton);
            login_dialogbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    mDialog = null;
                    mDialogMsg = null;
                    mDialogstate = false;
                    if (isRestartApp) {
                    }
                }
            });
        }
    }

    /**
     * Lets the user edit the server address and port. OK with both fields filled stops the push
     * service, drops every connection flag and address so the chain must start again, saves the
     * values, reruns the SDK setup if it did not finish, and fetches the new server list when
     * online. Cancel ends the app when no server is stored yet, because every login path needs
     * one.
     */
    private void showServerAdressDialog() {
        String ip = getState("server_adress");
        String port = getState("server_port");
        final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.server_adress_dialog, null), "");
        final EditText adressEditText = (EditText) dialog.findViewById(R.id.server_adress);
        final EditText portEditText = (EditText) dialog.findViewById(R.id.server_port);
        Button serveradress_ok = (Button) dialog.findViewById(R.id.serveradress_ok);
        if (!ip.equals("0")) {
            adressEditText.setText(ip);
        }
        if (!port.equals("0")) {
            portEditText.setText(port);
        }
        serveradress_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String server_adress = adressEditText.getText().toString().trim();
                String server_port = portEditText.getText().toString().trim();
                if (!server_adress.equals("") && !server_port.equals("")) {
                    PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
                    if (pushService != null) {
                        pushService.onDestroys();
                    }
                    httpConnected = false;
                    Constants.socketConnected = false;
                    isRestartLogin = false;
                    Constants.mMsg_server = null;
                    Constants.mRoot_url = null;
                    Constants.T6_SERVER = null;
                    saveState("server_adress", server_adress);
                    saveState("server_port", server_port);
                    dialog.dismiss();
                    if (!getAutologinState("initSDK")) {
                        //初始化SDK
                        initSDK();
                    }
                    if (NetworkUtil.isAvailable(LoginActivity.this, null)) {
                        getServerList();
                    }
                } else {
                    DialogUtil.showToast(LoginActivity.this, getString(R.string.iporport_notnull));
                }
            }
        });

        Button serveradress_cancel = (Button) dialog.findViewById(R.id.serveradress_cancel);
        serveradress_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String adress = getState("server_adress");
                String port = getState("server_port");
                if (adress.equals("0") || port.equals("0")) {
                    PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
                    if (pushService != null) {
                        pushService.onDestroys();
                    }
                    killProcess();
                }
            }
        });
    }

    /**
     * Dialog whose button closes this activity; used for the network error in handler case 2.
     */
    public void showDialog(String message, String button) {
        final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
        TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setText(button);
        login_dialogbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginActivity.this.finish();
            }
        });
    }

    /**
     * Stores a string under its plain key in the im preferences. It commits synchronously, so a
     * value saved just before leaving is already written.
     */
    private void saveState(String name, String value) {
        KLog.e(name);
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        Editor editor = mSharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Stores a flag scoped to the current user. The key gets an underscore and
     * Constants.currentUserid appended, matching getState(Context, String).
     */
    private void saveState(String name, boolean value) {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(name + "_" + Constants.currentUserid, value);
        editor.commit();
    }

    /**
     * Stores a flag under its plain key. Where a flag is per user, the caller builds the user id
     * into the name, as with islogin_ plus the id.
     */
    private void saveAutologinState(String name, boolean value) {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Reads a plain-key flag; a missing key reads false.
     */
    private boolean getAutologinState(String name) {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean(name, false);
    }

    /**
     * Reads a string setting; a missing key reads 0, which every caller treats as unset.
     */
    private String getState(String name) {
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getString(name, "0");
    }

    private SharedPreferences mSharedPreferences;

    /**
     * Nulls mHandler first, so results that arrive later are dropped by the null checks in
     * onCallback and sendMessage. It then stops the timer and the network receiver and clears the
     * static server addresses, so a new login screen starts from the server list.
     */
    @Override
    protected void onDestroy() {
        // Posts event id 11 with an empty payload while this activity is still registered.
        EventBusUtil.sendEvent(new Event<String>(11, ""));
        rigistEventBus(false);
        mHandler = null;
        cancelTimer();
        unregisterReceiver(mNetworkListener);
        mLogin_Username = null;
        mLogin_Password = null;
        mLogin_SavePassword = null;
        mLogin_AutoLogin = null;
        mSharedPreferences = null;
        mRequestAPI = null;
        if (mLoginUIParams != null) {
            mLoginUIParams.clear();
            mLoginUIParams = null;
        }
        Constants.mRoot_url = null;
        Constants.mMsg_server = null;
        mEmployeeService = null;
        mMode = null;
        mNetworkListener = null;
        mRequestNum = 0;
        mDialogstate = false;
        mTimer = null;
        mSeconds = 0;
        httpConnected = false;
        isRestartLogin = false;
        isConnecting = false;
        currentQuest = 0;
        mDialog = null;
        isParseIpSucceed = false;
        super.onDestroy();
    }

    /**
     * Builds the device id used for login and certificate binding. It takes the telephony device
     * id, or ANDROID_ID when that is null, and adds a fixed prefix when the lowercased Build.BRAND
     * contains mi anywhere.
     */
    private String getDeviceId_2() {
        String deviceBrand = Build.BRAND;
        String tag = "";
        if (deviceBrand.toLowerCase().contains("mi")) {
            tag = "XIAOMI_";
        }
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String s_deviceID = "";
        if (tm.getDeviceId() == null) {
            String android_id = Settings.Secure.getString(this.getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            s_deviceID = tag + android_id;
        } else {
            s_deviceID = tag + tm.getDeviceId();
        }
        return s_deviceID;
    }

    /**
     * Opens the socket link to mMsg_server on a background thread; the value must be host:port,
     * and the port is parsed as an int. On success it marks the socket up and chains the
     * validation request, call 120. On failure it clears the busy flag and posts the network
     * error. The initCommLayer flag is false while connecting and true once the attempt returns,
     * whatever the result; killProcess reads it.
     */
    private void initCommLayer() {
        KLog.e("initCommLayer");
        new Thread() {
            public void run() {
                if (mEmployeeService != null) {
                    saveAutologinState("initCommLayer", false);
                    boolean temp = mEmployeeService.initCommLayer(Constants.mMsg_server.split(":")[0], Integer.parseInt(Constants.mMsg_server.split(":")[1]));
                    KLog.e(temp);
                    saveAutologinState("initCommLayer", true);
                    if (temp) {
                        Constants.socketConnected = true;
                        currentQuest = 120;
                        mRequestAPI = new RequestAPI("getValidateList", LoginActivity.this, Constants.mRoot_url, null, null, LoginActivity.this);
                        ThreadPool.getThreadPool().execute(mRequestAPI);
                    } else {
                        Constants.socketConnected = false;
                        isConnecting = false;
                        isRestartApp = true;
                        sendMessage(0, getString(R.string.shortcut_neterror));
                    }
                }
            }
        }.start();
    }

    /**
     * Call 120; its result is the code passed to getLoginUIParams.
     */
    private void getValidateList() {
        currentQuest = 120;
        mRequestAPI = new RequestAPI("getValidateList", this, Constants.mRoot_url, null, null, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * Call 121; the server returns the form parameter list for the given code.
     */
    private void getLoginUIParams(String randomCode) {
        currentQuest = 121;
        mRequestAPI = new RequestAPI("getLoginUIParams", this, Constants.mRoot_url, randomCode, null, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * Call 122 posts the filled mLoginUIParams; the result is the token passed to login.
     */
    private void verifyLoginInfo() {
        currentQuest = 122;
        mRequestAPI = new RequestAPI("verifyLoginInfo", this, Constants.mRoot_url, null, mLoginUIParams, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * Call 132 fetches the tab configuration JSON from a fixed path under the root URL. It runs
     * alongside initCommLayer, and case 132 only stores its result.
     */
    private void getTabSettings() {
        currentQuest = 132;
        mRequestAPI = new RequestAPI("getTabSettings", this, Constants.mRoot_url + "/Common/Mobile/GLKMP/MobileConfig.json", null, mLoginUIParams, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * Logs into the account on a new thread with the trimmed user name, the token from call 122
     * and the device id, using an empty string when the id is null. The service reports back to
     * onCallback.
     */
    private void login(final String token, final String androidID) {
        new Thread() {
            public void run() {
                mEmployeeService.login(mLogin_Username.getText().toString().trim(), token, androidID == null ? "" : androidID, LoginActivity.this);
            }
        }.start();
    }

    /**
     * Posts a message to the main thread; it is dropped once onDestroy has cleared mHandler.
     */
    private void sendMessage(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Asks whether to bind a certificate; msg replaces the default text when it is given. OK hands
     * mLoginUIParams over as sticky event 24 and starts CABindActivity for a result, which
     * onActivityResult handles.
     */
    private void showCABindConfirm(String msg) {
        final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.logout_confirm, null, false), "");
        Button okButton = (Button) dialog.findViewById(R.id.loginconfirm_ok);
        TextView loginconfirm_msg = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
        loginconfirm_msg.setText(getString(R.string.cabind_dialog_text1));
        if (msg != null) {
            loginconfirm_msg.setText(msg);
        }
        Button cancelButton = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
        okButton.setText(getString(R.string.login_dialogbutton));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("root_url", Constants.mRoot_url);
                // Posted sticky, so a subscriber that registers after this post still receives the
                // list.
                EventBusUtil.sendStickyEvent(new Event<List>(24, mLoginUIParams));
                intent.setClass(LoginActivity.this, CABindActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        cancelButton.setText(getString(R.string.login_cancel));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies mLoginUIParams without any entry whose id is encrypt, and inserts map right after the
     * password input entry. For example, the entries sessionID, username, password, encrypt become
     * sessionID, username, password, map. The list holds the same map objects as the source.
     */
    private List<Map<String, String>> getNewList(Map<String, String> map) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < mLoginUIParams.size(); i++) {
            Map<String, String> param = mLoginUIParams.get(i);
            if (param.get("id") == null || (param.get("id") != null && !"encrypt".equals(param.get("id")))) {
                list.add(param);
            }
            if (param.get("input") != null && param.get("id") != null && "password".equals(param.get("id"))) {
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Adds an encrypt input whose value is the device id (passed through DESedeUtil.toBase64), a
     * pipe and mRandomCode, encrypted with the stored binding key. It then sends the rebuilt list
     * as the verifyCAInfo request. mRandomCode from call 129 must already be set.
     */
    private void verifyCAInfo(String key) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("input", "input");
        map.put("id", "encrypt");
        map.put("value", DESedeUtil.encryptMode(key, DESedeUtil.toBase64(getDeviceId_2(), 3) + "|" + mRandomCode));
        mLoginUIParams = getNewList(map);
        mRequestAPI = new RequestAPI("verifyCAInfo", this, Constants.mRoot_url, null, mLoginUIParams, this);
        ThreadPool.getThreadPool().execute(mRequestAPI);
    }

    /**
     * CABindActivity reports success with result code 129 and a key. The key is stored as
     * cabind_key and message 4 reruns the login, so the next call 129 finds a key and verifies
     * instead of asking to bind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && 129 == resultCode) {
            String key = data.getStringExtra("key");
            saveState("cabind_key", key);
            mHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Single entry for all asynchronous results, usually on a worker thread; each call id is one
     * stage. Successes move the chain on, and failures reset the busy flags and post an error to
     * mHandler. Every result is ignored once onDestroy has nulled mHandler.
     */
    @Override
    public void onCallback(Object result, boolean success, int callid) {
        KLog.e(callid);
        if (mHandler == null) {
            return;
        }
        if (success) {
            switch (callid) {
                case 119:
                    String ips = (String) result;
                    // The server list result is the message server and the root URL joined by &.
                    // For a:9000&r, mMsg_server is a:9000, mRoot_url and T6_SERVER are r, and the
                    // video call server is host a, port 9000. A result with fewer than two parts
                    // is treated as a network error.
                    if (ips != null && !ips.equals("") && ips.split("&").length > 1) {
                        Constants.mMsg_server = ips.split("&")[0];
                        Constants.mRoot_url = ips.split("&")[1];
                        Constants.T6_SERVER = Constants.mRoot_url;
                        //视频会议IP地址
                        if (Constants.mMsg_server != null && Constants.mMsg_server.split(":").length > 1) {
                            Constants.videocallserver_ip = Constants.mMsg_server.split(":")[0];
                            Constants.videocallserver_port = Integer.parseInt(Constants.mMsg_server.split(":")[1]);
                            // Tab settings and the socket link start together; only the socket
                            // path continues the login chain.
                            mRequestNum = 1;
                            getTabSettings();
                            initCommLayer();
                        }
                    } else {
                        httpConnected = false;
                        isConnecting = false;
                        sendMessage(0, getString(R.string.shortcut_neterror));
                    }
                    break;

                case 120:
                    // The chain only goes on while the socket flag is still set; NetworkListener
                    // clears it when the network drops.
                    if (Constants.socketConnected) {
                        getLoginUIParams((String) result.toString());
                    } else {
                        httpConnected = false;
                        isConnecting = false;
                        sendMessage(0, getString(R.string.shortcut_neterror));
                    }
                    break;

                // Form parameters arrive and HTTP is marked ready. A user-started login goes on
                // into loginVerify. The onCreate prefetch stops here: it ends any timer and the
                // busy state, so the next press verifies at once.
                case 121:
                    if (Constants.socketConnected) {
                        httpConnected = true;
                        mLoginUIParams = (List<Map<String, String>>) result;
                        if (isRestartLogin) {
                            loginVerify();
                        } else {
                            cancelTimer();
                            isConnecting = false;
                            mRequestNum = -1;
                        }
                    } else {
                        httpConnected = false;
                        isConnecting = false;
                        sendMessage(0, getString(R.string.shortcut_neterror));
                    }
                    break;

                // Credentials accepted; the result is the token for the account login.
                case 122:
                    KLog.e("VERIFYLOGININFO");
                    if (Constants.socketConnected) {
                        String token = result.toString();
                        final String androidID = getDeviceId_2();
                        login(token, androidID);
                    } else {
                        KLog.e("shortcut_neterror");
                        httpConnected = false;
                        isConnecting = false;
                        sendMessage(0, getString(R.string.shortcut_neterror));
                    }
                    break;

                // Detailed profile of the user, requested from case 1015. Copying it into
                // Constants is the last step, after which this activity finishes.
                case 1010://获取当前人员的详细信息
                    KLog.e("人员的详细信息");
                    Employee employee = (Employee) result;
                    KLog.json(GsonUtils.GsonString(employee));
                    Constants.usercode = employee.getUsercode();
                    Constants.currentMobliePhone = employee.getMobilePhone();
                    Constants.currentWorkPhone = employee.getWorkphone();
                    Constants.currentWorkMail = employee.getWorkemail();
                    Constants.currentDepName = employee.getDepartmentname();
                    finish();
                    break;

                // Account login succeeded. The Employee result is cached as JSON for
                // autoLoginToMainTab, the session globals and per-user table names are set,
                // preferences are saved, and MainTabActivity is started.
                case 1015:
                    KLog.e("登录成功！" + getDeviceId_2());
                    SharePreferenceUtils.put(getApplicationContext(), "loginsucess", GsonUtils.GsonString(result));
                    Constants.isForceQuit = false;
                    cancelTimer();
                    isConnecting = false;
                    Constants.currentLoginState = true;
                    Constants.socketConnected = true;
                    mDialogstate = false;
                    Employee employee1 = (Employee) result;
                    Intent intent = new Intent();
                    KLog.e(employee1.getUserid());
                    Constants.currentUserid = employee1.getUserid() + "";
                    Constants.currentUsercode = mLogin_Username.getText().toString().trim();
                    Constants.currentPassword = mLogin_Password.getText().toString();
                    Constants.currentUsername = employee1.getUsername();
                    Constants.currentSex = employee1.getSex();
                    Constants.currentPlatid = employee1.getPlatid();
                    Constants.isLimitedVPN = employee1.isLimitedVPN();
                    // Table names end with the user id, for example conversation_42 for user 42,
                    // so each account keeps its own tables.
                    Constants.table_conversation = "conversation_" + Constants.currentUserid;
                    Constants.table_conversation_bak = "conversation_bak_" + Constants.currentUserid;
                    Constants.table_talkhistory = "talkhistory_" + Constants.currentUserid;
                    Constants.table_talkhistory_bak = "talkhistory_bak_" + Constants.currentUserid;
                    Constants.table_message = "message_" + Constants.currentUserid;
                    Constants.table_broadcast = "broadcast_" + Constants.currentUserid;
                    Constants.table_broadcast_bak = "broadcast_bak_" + Constants.currentUserid;
                    Constants.table_systemmessage = "systemmessage_" + Constants.currentUserid;
                    Constants.table_systemmessage_bak = "systemmessage_bak_" + Constants.currentUserid;
                    Constants.table_filelist = "filelist_" + Constants.currentUserid;
                    Constants.table_shortcut = "shortcut_" + Constants.currentUserid;
                    Constants.table_shortcut_bak = "shortcutbak_" + Constants.currentUserid;
                    Constants.table_office = "office_" + Constants.currentUserid;
                    Constants.table_grouptype = "grouptype_" + Constants.currentUserid;
                    Constants.table_groupxml = "groupxml_" + Constants.currentUserid;
                    Constants.table_groupapprove = "groupapprove_" + Constants.currentUserid;
                    Constants.table_groupAnnouncementCache = "groupAnnouncementCache_" + Constants.currentUserid;
                    Constants.table_userimage = "userimage_" + Constants.currentUserid;

                    // Creates the shared TalkService only when none is registered.
                    if (ActivityManagerUtil.getObject("TalkService") == null) {
                        TalkService ts = new TalkService(this);
                        ActivityManagerUtil.putObject("TalkService", ts);
                    }
                    // First login of this user on this device: sound, notification and push
                    // reminders start switched on.
                    if (!getAutologinState("islogin_" + Constants.currentUserid)) {
                        saveAutologinState("remind_sound_" + Constants.currentUserid, true);

                        saveState("remind_notification", true);
                        saveState("remind_push", true);

                        saveAutologinState("islogin_" + Constants.currentUserid, true);
                    }
                    saveState("login_username", mLogin_Username.getText().toString().trim());
                    // With save password on, the password is stored encrypted with the local key;
                    // with it off, both entries are set to the 0 marker.
                    if (mLogin_SavePassword.getDrawable().getLevel() == 1) {
                        saveState("login_savepassword", "1");
                        saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(LoginActivity.this), mLogin_Password.getText().toString()));
                    } else {
                        saveState("login_savepassword", "0");
                        saveState("login_password", "0");
                    }
                    if (mLogin_AutoLogin.getDrawable().getLevel() == 1) {
                        saveAutologinState("autologin", true);
                    } else {
                        saveAutologinState("autologin", false);
                    }

                    //获取当前人员的详细信息
                    mEmployeeService.getUserDetailInfo(Constants.currentPlatid, Integer.parseInt(Constants.currentUserid), this);
                    //登录成功就缓存网页数据
                    if (Constants.currentUserid == null || Constants.currentUserid.isEmpty() == true)
                        ;
                    else
                        getWebData(this, Integer.parseInt(Constants.currentUserid));

                    // These SharePreferenceUtils values are written whatever the toggles show:
                    // autologin true, saved password 1, the user code and an empty password.
                    KLog.e("登录成功不跳转");
                    SharePreferenceUtils.put(this, "autologin", true);
                    SharePreferenceUtils.put(this, "login_savepassword", "1");
                    SharePreferenceUtils.put(this, "currentUsercode", Constants.currentUsercode);
                    SharePreferenceUtils.put(this, "currentPassword", "");
                    intent.setClass(this, MainTabActivity.class);
                    // CLEAR_TOP closes any activities above an existing MainTabActivity in its
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The database helper is set up after the per-user table names above are
                    // assigned.
                    DBOpenHelper.getDBOpenHelper(this).init();
                    if (autologinlayout.getVisibility() == View.GONE) {
                        ProgressUtil.dismissProgressDialog();
                    }
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Later launches then take the cached path in onCreate.
                    if (isFirstLogin) {
                        SharePreferenceUtils.put(this, "isfirstlogin", false);
                    }
                    break;

                // Certificate binding is needed, and the result is a random code. With a stored
                // cabind_key the device is verified at once; otherwise the user is asked to bind.
                case 129:
                    String mRandomCodes = (String) result;
                    mRandomCode = mRandomCodes;
                    String key = getState("cabind_key");
                    if (!"0".equals(key)) {
                        verifyCAInfo(key);
                    } else {
                        sendMessage(129, "bind");
                    }
                    break;

                case 130:
                    if (autologinlayout.getVisibility() == View.GONE) {
                        ProgressUtil.dismissProgressDialog();
                    }
                    String msg = (String) result;
                    sendMessage(130, msg);
                    break;

                // The tab JSON is kept only when it is longer than 15 characters.
                case 132:
                    Constants.TABSETTINGSJSON = (String) result;
                    if (Constants.TABSETTINGSJSON != null && !Constants.TABSETTINGSJSON.equals("") && Constants.TABSETTINGSJSON.length() > 15) {
                        saveState("tabSettings", Constants.TABSETTINGSJSON);
                    }
                    break;

                // Refills the form from the current fields and sends verification again, as
                // loginVerify does, but without trimming the user name or changing mRequestNum.
                case 1013:
                    String sessionID = null;
                    for (int i = 0; i < mLoginUIParams.size(); i++) {
                        Map<String, String> map = mLoginUIParams.get(i);
                        if (map.get("sessionID") != null) {
                            sessionID = map.get("sessionID");
                        }
                        if (map.get("input") != null && "username".equals(map.get("id"))) {
                            mLoginUIParams.get(i).put("value", mLogin_Username.getText().toString());
                        } else if (map.get("input") != null && "password".equals(map.get("id"))) {
                            mLoginUIParams.get(i).put("value", DESedeUtil.encryptMode(DESedeUtil.toBase64(sessionID, 5), mLogin_Password.getText().toString()));
                        }
                    }
                    verifyLoginInfo();
                    break;

                // Call 1041, the id given to the progress dialog, stops the running request and
                // the timer and clears the busy flag.
                case 1041:
                    if (mRequestAPI != null) {
                        mRequestAPI.setIsRun(false);
                    }
                    cancelTimer();
                    isConnecting = false;
                    break;
            }
        } else {
            if (callid == 119 && callid == 120 && callid == 121) {
                httpConnected = false;
            }
            // Every failure resets the busy flag, the Enter guard and the restart flag.
            isConnecting = false;
            mDialogstate = false;
            isRestartLogin = false;
            // A server message from a later stage is shown as it is and also turns autologin off.
            // A failure of the first three stages, or a missing result, shows the generic network
            // error.
            if (result != null && !getString(R.string.shortcut_neterror).equals(result) && callid != 119 && callid != 120 && callid != 121) {
                mHandler.sendEmptyMessage(3);//停止自动登录
                sendMessage(0, result.toString());
            } else {
                sendMessage(0, getString(R.string.shortcut_neterror));
            }
        }
    }

    /**
     * Back ends the app through killProcess instead of returning to a previous screen. Other keys
     * return false without the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            killProcess();
            back = true;
        }
        return back;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Item 0 opens the server dialog and item 1 ends the app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case 0:
                showServerAdressDialog();
                break;
            case 1:
                killProcess();
                break;
            default:
                status = super.onContextItemSelected(item);
                break;
        }
        return status;
    }

    /**
     * When connectivity is lost, the socket and HTTP flags drop but the server addresses stay, so
     * the next login resumes at initCommLayer.
     */
    class NetworkListener extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                if (!NetworkUtil.isAvailable(LoginActivity.this, "LoginActivity")) {
                    httpConnected = false;
                    Constants.socketConnected = false;
                    isRestartLogin = false;
                }
            }
        }
    }

    /**
     * Handles EventBus messages on the main thread. portset applies a new server; scanmess may set
     * the server, fill the fields and log in; fingerstart returns to the full form on the finger
     * or cached path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventMess eventMess) {
        if (eventMess.getEventType().equals("portset")) {
            EventPort eventPort = (EventPort) eventMess.getObject();
            String server_address = eventPort.getAddress();
            String server_port = eventPort.getPort();
            KLog.e(server_address);
            portSet(server_address, server_port);
        } else if (eventMess.getEventType().equals("scanmess")) {
            ScanMess scanMess = (ScanMess) eventMess.getObject();
            // The server is changed only when the scan carries both address and port.
            if (!isEmpty(scanMess.getServeAddress()) && !isEmpty(scanMess.getServePort())) {
                KLog.e(scanMess.getServePort());
                portSet(scanMess.getServeAddress(), scanMess.getServePort());
            }
            // With both account and password scanned, the fields are filled and a login starts, as
            // if the login button had been pressed.
            if (!isEmpty(scanMess.getAccount()) && !isEmpty(scanMess.getPassword())) {
                mLogin_Username.setText(scanMess.getAccount());
                mLogin_Password.setText(scanMess.getPassword());
                login(login_login);
            }
            if (!isEmpty(scanMess.getAccount())) {
                mLogin_Username.setText(scanMess.getAccount());
            }
        } else if (eventMess.getEventType().equals("fingerstart")) {
            if (isFromFinger || !isFirstLogin) {
                initAutoLayout();
            }
        }
    }


    /**
     * Registers on true and unregisters on false; onCreate and onDestroy pair the two calls.
     */
    public void rigistEventBus(boolean flag) {
        if (flag) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Does the same reset as the OK button of the server dialog, except that the push service is
     * stopped with stopSelf and any exception is only logged.
     */
    public void portSet(String server_adress, String server_port) {
        KLog.e(server_adress + server_port + StringUtil.isEmpty(server_adress) + StringUtil.isEmpty(server_port));
        try {
            PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
            if (pushService != null) {
                pushService.stopSelf();
            }
            httpConnected = false;
            Constants.socketConnected = false;
            isRestartLogin = false;
            Constants.mMsg_server = null;
            Constants.mRoot_url = null;
            Constants.T6_SERVER = null;
            saveState("server_adress", server_adress);
            saveState("server_port", server_port);
            if (!getAutologinState("initSDK")) {
                //初始化SDK
                initSDK();
            }
            if (NetworkUtil.isAvailable(LoginActivity.this, null)) {
                getServerList();
            }
        } catch (Exception e) {
            KLog.e(e.getMessage());
        }
    }

    /**
     * Main login entry. It checks the network and the stored server, validates the fields and runs
     * the stage dispatch, showing progress only when isFirstLogin is true. Without network it
     * shows a toast and, on the finger or cached path, falls back to the full form.
     */
    public void login(View v) {
        KLog.e("点击登录");
        if (!PhoneUtils.isNetworkConnected(getApplicationContext())) {
            AppToastMgr.shortToast(this, getResources().getString(R.string.no_net));//还没打开网络
            if (isFromFinger || !isFirstLogin) {
                initAutoLayout();
            }
        } else {
            if (v != null) {
                hideKeyboard(v);
            }
            if (NetworkUtil.isAvailable(LoginActivity.this, null)) {
                // Both server settings must be stored; 0 marks a setting as unset.
                if (!getState("server_adress").equals("0") && !getState("server_port").equals("0")) {
                    getState("server_port");
                    if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Password != null && mLogin_Password.getText() != null && !mLogin_Username.getText().toString().trim().equals("") && !mLogin_Password.getText().toString().equals("")) {
                        if (isFirstLogin) {
                            ProgressUtil.showProgressDialog(this, getString(R.string.login_dialog_wait), this, 1041);
                        }
                        // Resumes at the first missing stage; each branch starts the timer, so a
                        // stalled stage ends after about twenty seconds.
                        if ((Constants.mRoot_url == null || Constants.mMsg_server == null) && !isConnecting) {
                            KLog.e();
                            isRestartLogin = true;
                            beginTimer();
                            getServerList();
                        } else if (Constants.mRoot_url != null && Constants.mMsg_server != null && !Constants.socketConnected && !isConnecting) {
                            KLog.e();
                            isRestartLogin = true;
                            beginTimer();
                            initCommLayer();
                        } else if (Constants.mRoot_url != null && Constants.socketConnected && !httpConnected && !isConnecting) {
                            KLog.e();
                            isRestartLogin = true;
                            beginTimer();
                            getValidateList();
                        } else if (Constants.mRoot_url != null && httpConnected && Constants.socketConnected && !isConnecting) {
                            KLog.e();
                            isRestartLogin = true;
                            beginTimer();
                            loginVerify();
                        } else if (isConnecting) {
                            KLog.e();
                            isRestartLogin = true;
                            beginTimer();
                        }
                    } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().trim().equals("") && mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().equals("")) {
                        showDialog(getString(R.string.login_usernamepwd_notnull));
                    } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().trim().equals("")) {
                        showDialog(getString(R.string.login_username_notnull));
                    } else if (mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().trim().equals("")) {
                        showDialog(getString(R.string.login_password_notnull));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请设置服务器地址！", Toast.LENGTH_LONG).show();
                }
            } else {
                showDialog(getString(R.string.login_dialog_text1));
            }
        }
    }

    /**
     * Returns to the full form and stores isfirstlogin as true, so the next start shows the form
     * with dialogs instead of taking the cached path.
     */
    public void initAutoLayout() {
        login_bg_layout.setVisibility(View.VISIBLE);
        finger_layout.setVisibility(View.GONE);
        autologinlayout.setVisibility(View.GONE);
        isFirstLogin = true;
        SharePreferenceUtils.put(this, "isfirstlogin", true);
    }

    /**
     * Same as login(View), but without keyboard handling and without the no-network toast.
     */
    public void login() {
        KLog.e("点击登录");
        if (!PhoneUtils.isNetworkConnected(getApplicationContext())) {
            if (isFromFinger || !isFirstLogin) {
                initAutoLayout();
            }
        } else {
            if (NetworkUtil.isAvailable(LoginActivity.this, null)) {
                if (!getState("server_adress").equals("0") && !getState("server_port").equals("0")) {
                    getState("server_port");
                    if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Password != null && mLogin_Password.getText() != null && !mLogin_Username.getText().toString().trim().equals("") && !mLogin_Password.getText().toString().equals("")) {
                        if (isFirstLogin) {
                            ProgressUtil.showProgressDialog(this, getString(R.string.login_dialog_wait), this, 1041);
                        }
                        if ((Constants.mRoot_url == null || Constants.mMsg_server == null) && !isConnecting) {
                            isRestartLogin = true;
                            beginTimer();
                            getServerList();
                        } else if (Constants.mRoot_url != null && Constants.mMsg_server != null && !Constants.socketConnected && !isConnecting) {
                            isRestartLogin = true;
                            beginTimer();
                            initCommLayer();
                        } else if (Constants.mRoot_url != null && Constants.socketConnected && !httpConnected && !isConnecting) {
                            isRestartLogin = true;
                            beginTimer();
                            getValidateList();
                        } else if (Constants.mRoot_url != null && httpConnected && Constants.socketConnected && !isConnecting) {
                            isRestartLogin = true;
                            beginTimer();
                            loginVerify();
                        } else if (isConnecting) {
                            isRestartLogin = true;
                            beginTimer();
                        }
                    } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().trim().equals("") && mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().equals("")) {
                        showDialog(getString(R.string.login_usernamepwd_notnull));
                    } else if (mLogin_Username != null && mLogin_Username.getText() != null && mLogin_Username.getText().toString().trim().equals("")) {
                        showDialog(getString(R.string.login_username_notnull));
                    } else if (mLogin_Password != null && mLogin_Password.getText() != null && mLogin_Password.getText().toString().trim().equals("")) {
                        showDialog(getString(R.string.login_password_notnull));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请设置服务器地址！", Toast.LENGTH_LONG).show();
                }
            } else {
                showDialog(getString(R.string.login_dialog_text1));
            }
        }
    }


    /**
     * True for null or the empty string.
     */
    public boolean isEmpty(String ss) {
        return ss == null || ss.equals("");
    }

    /**
     * Opens the login screen on the finger path.
     */
    public static void StartFromFinger(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isfinger", true);
        context.startActivity(intent);
    }

    /**
     * Restores a session from the Employee JSON cached by case 1015 and opens MainTabActivity,
     * without any network call. It runs only when isFirstLogin is false and that cache exists;
     * otherwise nothing happens.
     */
    public void autoLoginToMainTab() {
        if (!isFirstLogin) {
            KLog.e("autoLoginToMainTab");
            String loginSucess = (String) SharePreferenceUtils.get(getApplicationContext(), "loginsucess", "");
            if (!StringUtil.isEmpty(loginSucess)) {
                Constants.isForceQuit = false;
                cancelTimer();
                isConnecting = false;
                Constants.currentLoginState = true;
                Constants.socketConnected = true;
                mDialogstate = false;
                Employee employee1 = (Employee) GsonUtils.GsonToBean(loginSucess, Employee.class);
                Constants.currentToken = employee1.getCurrentToken();
                Intent intent = new Intent();
                KLog.e(employee1.getUserid());
                Constants.currentUserid = employee1.getUserid() + "";
                Constants.currentUsercode = (String) SharePreferenceUtils.get(this, "currentUsercode", "");
                // A saved password is decrypted with the local key. Otherwise the stored
                // currentPassword is taken once and then cleared.
                String savedPassword = getState("login_password");
                if (!"0".equals(savedPassword)) {
                    Constants.currentPassword = DESedeUtil.decryptMode(DESedeUtil.localKey(LoginActivity.this), savedPassword);
                } else {
                    Constants.currentPassword = (String) SharePreferenceUtils.get(this, "currentPassword", "");
                    SharePreferenceUtils.put(this, "currentPassword", "");
                }
                Constants.currentUsername = employee1.getUsername();
                Constants.currentSex = employee1.getSex();
                Constants.currentPlatid = employee1.getPlatid();
                Constants.table_conversation = "conversation_" + Constants.currentUserid;
                Constants.table_conversation_bak = "conversation_bak_" + Constants.currentUserid;
                Constants.table_talkhistory = "talkhistory_" + Constants.currentUserid;
                Constants.table_talkhistory_bak = "talkhistory_bak_" + Constants.currentUserid;
                Constants.table_message = "message_" + Constants.currentUserid;
                Constants.table_broadcast = "broadcast_" + Constants.currentUserid;
                Constants.table_broadcast_bak = "broadcast_bak_" + Constants.currentUserid;
                Constants.table_systemmessage = "systemmessage_" + Constants.currentUserid;
                Constants.table_systemmessage_bak = "systemmessage_bak_" + Constants.currentUserid;
                Constants.table_filelist = "filelist_" + Constants.currentUserid;
                Constants.table_shortcut = "shortcut_" + Constants.currentUserid;
                Constants.table_shortcut_bak = "shortcutbak_" + Constants.currentUserid;
                Constants.table_office = "office_" + Constants.currentUserid;
                Constants.table_grouptype = "grouptype_" + Constants.currentUserid;
                Constants.table_groupxml = "groupxml_" + Constants.currentUserid;
                Constants.table_groupapprove = "groupapprove_" + Constants.currentUserid;
                Constants.table_groupAnnouncementCache = "groupAnnouncementCache_" + Constants.currentUserid;
                Constants.table_userimage = "userimage_" + Constants.currentUserid;

                if (ActivityManagerUtil.getObject("TalkService") == null) {
                    TalkService ts = new TalkService(this);
                    ActivityManagerUtil.putObject("TalkService", ts);
                }

                if (!getAutologinState("islogin_" + Constants.currentUserid)) {
                    saveAutologinState("remind_sound_" + Constants.currentUserid, true);
                    saveState("remind_notification", true);
                    saveState("remind_push", true);
                    saveAutologinState("islogin_" + Constants.currentUserid, true);
                }
                // Saves the user name again, along with the password encrypted with the local key,
                // and sets autologin on.
                saveState("login_username", Constants.currentUsercode);
                saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(LoginActivity.this), Constants.currentPassword));
                saveAutologinState("autologin", true);

                intent.setClass(this, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DBOpenHelper.getDBOpenHelper(this).init();
                if (autologinlayout.getVisibility() == View.GONE) {
                    ProgressUtil.dismissProgressDialog();
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Reports whether INTERNET is granted to the caller or to this app; the logged list is always
     * empty.
     */
    public static boolean hasPermission(Context context) {
        List<String> pers = new ArrayList<String>();
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        KLog.e(pers);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    //权限请求
    public void requestPermission(final Activity activity) {
        // 申请权限
        XXPermissions.with(activity)
                .permission(permission)
                .request(new OnPermission() {
                    // All requested permissions granted: derives Constants.deviceMac, as onResume
                    // does.
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            Constants.deviceMac = SingleLoginUtils.toBase64(SystemUtil.getDeviceId(getApplicationContext()));
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Only a permanent denial shows the dialog, and only when none is showing.
                        // Cancel closes the login screen; confirm opens the app's permission
                        // settings.
                        if (quick) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            if (!permissionDialog.isShowing()) {
                                permissionDialog = PermissionUtils.getInstance().initPermissionDialog(mActivity, "", denied, new RequestPermission() {
                                    @Override
                                    public void clickCancle() {
                                        finish();
                                    }

                                    @Override
                                    public void clickSure() {
                                        //跳转授权界面
                                        XXPermissions.gotoPermissionSettings(getApplicationContext());
                                    }
                                }, false);
                                permissionDialog.show();
                            }
                        }
                    }
                });

    }

    //阿里云推送
    private void bindAccount() {
        // Registers getDeviceId_2 as an alias with the cloud push service; a failure is only
        // logged.
        KLog.e("阿里云推送" + getDeviceId_2());
        CloudPushService mPushService = PushServiceFactory.getCloudPushService();
        mPushService.addAlias(getDeviceId_2(), new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                KLog.e("阿里云推送" + errorMsg);
            }
        });
    }

}
