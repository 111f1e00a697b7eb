/*
 * Drives sign-in to a configured server and hands off to MainTabActivity. On create it resets the
 * connection state held in Constants, registers a connectivity receiver and EventBus, and posts
 * handler message 1, which builds the form. A login runs as a chain of numbered requests: server
 * list (119), socket setup through EmployeeService, validate list (120), login UI params (121),
 * verify (122), then EmployeeService.login. Each result comes back through onCallback keyed by
 * callid, and 1015 carries the signed-in Employee. The flags isConnecting, httpConnected,
 * Constants.socketConnected and isRestartLogin decide which step a new attempt resumes from, and a
 * 20-second timer reports a network error if the chain stalls. The "im" preferences hold the
 * server address, saved credentials and auto-login flags, and a cached login result lets later
 * launches skip the network.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.zenbetro.filepicker.bean.ConfingBean;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.EventMess;
import com.gardevik.im.bean.EventPort;
import com.gardevik.im.bean.ScanMess;
import com.gardevik.im.service.DBOpenHelper;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.PushService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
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

public class LoginActivityss extends Activity implements OnClickListener,ThreadCallback{
	public EditText mLogin_Username = null;
	private EditText mLogin_Password = null;
	private ImageButton mLogin_SavePassword = null;
	private ImageButton mLogin_AutoLogin = null;
	private ImageButton mLogin_ClearUserName = null;
	private ImageButton mLogin_ClearPassword = null;
	private TextView mLogin_LoginSet = null;
	private Button login_login ;
	private LinearLayout layout_SavePassword = null;
	private LinearLayout layout_AutoLogin = null;
	/**
	 * Callid of the request most recently sent: 119, 120, 121, 122 or 132; onDestroy resets it to
	 * 0.
	 */
	private int currentQuest;
	private SharedPreferences mSharedPreferences;
	/**
	 * Form description received with callid 121: a list of maps keyed "id", "input", "value" and
	 * "sessionID", filled in by loginVerify and posted by verifyLoginInfo.
	 */
	private List<Map<String,String>> mLoginUIParams;
	private RequestAPI mRequestAPI;
	private EmployeeService mEmployeeService;
	private String mMode;
	private NetworkListener mNetworkListener;
	/**
	 * Set to 1 after the server list arrives, 2 when a verify is sent and -1 when params arrive
	 * with no login pending; onCreate and onDestroy reset it to 0.
	 */
	public int mRequestNum;
	/**
	 * When true, the arrival of login params (121) goes straight on to loginVerify; every login
	 * attempt sets it, and failures, loss of network and a server change clear it.
	 */
	private boolean isRestartLogin;
	/**
	 * True while the server-list chain is running; the login dispatch only restarts the timer in
	 * that case instead of sending a second request.
	 */
	private boolean isConnecting;
	/**
	 * Only one error dialog exists at a time; mDialogMsg keeps its text so onResume can rebuild
	 * it, and while mDialogstate is true the Enter key does not start a login.
	 */
	private Dialog mDialog ;
	private String mDialogMsg;
	private boolean mDialogstate;
	/**
	 * Stall timer and its one-second tick count; beginTimer and cancelTimer manage both together.
	 */
	private Timer mTimer;
	private int mSeconds;
	/**
	 * Becomes true only once login params (121) arrive while the socket is up.
	 */
	public boolean httpConnected;
	LinearLayout login_bg_layout;
	RelativeLayout finger_layout;
	View autologinlayout;
	private int reconnectTimes =2;
	private boolean isFromFinger=false;
	/**
	 * Set by parseServerIP; showLoginUI starts auto-login only when this is true.
	 */
	private boolean isParseIpSucceed;
	/**
	 * Read from the "isfirstlogin" preference and set false after a successful login; while false,
	 * progress dialogs are skipped and autoLoginToMainTab goes to the main tab from the cache.
	 */
	private boolean isFirstLogin =true;
	private static final int REQUEST_OVERLAY = 4444;
	private LinearLayout accountLayout ;
	private LinearLayout passwordLayout ;
	private View mScanLoginSet;
	/**
	 * Random code delivered with callid 129 and joined into the value that verifyCAInfo encrypts.
	 */
	private String mRandomCode;


	@Override
	public void onResume() {
		// The dialog is rebuilt from mDialogMsg on return; it must be dismissed and nulled first,
		// because showDialog builds nothing while mDialog is set (and also nothing unless
		// isFirstLogin).
		if(mDialog !=null){
			mDialog.dismiss();
			mDialog = null;
			mDialogstate =false;
			showDialog(mDialogMsg);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Zeroing mSeconds here lets the next beginTimer count a fresh 20 ticks.
	 */
	public void cancelTimer() {
		if(mTimer != null) {
			mSeconds=0;
			mTimer.cancel();
			mTimer =null;
		}
	};

	/**
	 * Clear buttons appear only for non-blank text, so a field that holds only spaces keeps its
	 * clear button hidden.
	 */
	public void initEditView() {
		if ((mLogin_Username != null) && (mLogin_Username.getText() != null) && (!mLogin_Username.getText().toString().trim().equals(""))) {
			mLogin_ClearUserName.setVisibility(View.VISIBLE);
		} else {
			mLogin_ClearUserName.setVisibility(View.INVISIBLE);
		}
		if ((mLogin_Password != null) && (mLogin_Password.getText() != null) && (!mLogin_Password.getText().toString().trim().equals(""))) {
			mLogin_ClearPassword.setVisibility(View.VISIBLE);
		} else {
			mLogin_ClearPassword.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 解析IP地址返回是否成功true,false
	 *
	 */
	private boolean parseServerIP(){
		boolean result = true;
		String serverIP = NetworkUtil.getServerIP(getState("server_adress"));
		if(serverIP != null) {
			isParseIpSucceed = true;
			Constants.GETSERVERLIST_URL = "http://"+getState("server_adress")+":"+getState("server_port")+ "/Services/AccessGate/?tag/im";
		} else {
			isParseIpSucceed = false;
			result =false;
		}
		return result;
	}

	/**
	 * 连接timer
	 */
	private void beginTimer() {
		// Cancelling first keeps a single timer alive and restarts the count. The task fires every
		// second after a one-second delay; mSeconds climbs from 0 to 20 across the first 20 runs,
		// so the 21st run, about 21 seconds in, reports the stall.
		cancelTimer();
		mTimer = new Timer();
		mTimer.schedule(
				new TimerTask() {
					public void run() {
						if(mSeconds >= 20) {
							if((currentQuest ==119)&&(currentQuest ==120)&&(currentQuest ==121)){
								httpConnected = false;
							}
							// Runs on the Timer thread, so only flags change here; UI work goes
							// through the handler: message 3 turns auto-login off, and message 0
							// shows the error and cancels this timer.
							isConnecting = false;
							mDialogstate = false;
							isRestartLogin = false;
							// mHandler is nulled in onDestroy, so a local copy keeps the null
							// check and the send on the same object.
							Handler handler = mHandler;
							if(handler != null) {
								handler.sendEmptyMessage(3);
							}
							sendMessage(0,getString(R.string.shortcut_neterror));
						}else{
							mSeconds++;
						}
					}
				}, 1000,1000);
	}
	// 网络状态广播接收
	class NetworkListener extends BroadcastReceiver {
		/**
		 * When connectivity drops, the HTTP and socket flags are cleared, so the next attempt
		 * resumes at initCommLayer (URLs still known) instead of jumping to verify.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (!NetworkUtil.isAvailable(LoginActivityss.this,"LoginActivity")) {
					httpConnected = false;
					Constants.socketConnected = false;
					isRestartLogin = false;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 登录界面启动EvenBus监听
		setContentView(R.layout.activity_login);
		// Registers for handleEvent; onDestroy unregisters.
		rigistEventBus(true);
		mDialogstate = false;
		// 请求权限
		requestOverlayPermission(this);
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		//clears out any notifications currently being displayed by the status bar.
		notificationManager.cancelAll();
        // Resets shared connection state, so each new login screen fetches the server list again
        // rather than reusing URLs from an earlier session.
        mRequestNum=0;
		httpConnected = false;
		Constants.socketConnected = false;
		Constants.mRoot_url = null;
		Constants.mMsg_server = null;
		isRestartLogin = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkListener = new NetworkListener();
		// Unregistered in onDestroy; must stay paired with that call.
		registerReceiver(mNetworkListener, filter);
		Constants.currentPage="LoginActivity";
		LinearLayout login_parent_layout1 = (LinearLayout)this.findViewById(R.id.login_parent_layout1);
        // Set by StartFromFinger; selects the fingerprint layout and a cached login.
        isFromFinger= getIntent().getBooleanExtra("isfinger",false);
        isFirstLogin= (boolean)SharePreferenceUtils.get(this,"isfirstlogin",true);
        login_bg_layout = (LinearLayout)findViewById(R.id.login_parent_layout);
		finger_layout = (RelativeLayout)findViewById(R.id.fingerLayout);
		autologinlayout = (View)findViewById(R.id.autologinlayout);
		// Touching the background hides the keyboard; returning false lets the touch carry on to
		// children and other handlers.
		login_parent_layout1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		UpdateUI.newInstance().setUIBg(this, R.drawable.login_layout_bg1, null, login_parent_layout1);
		// EmployeeService is shared through the ActivityManagerUtil registry, so it is created and
		// its SDK started only when no earlier screen stored one.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		ActivityManagerUtil.putObject("LoginActivity", this);
		if(mEmployeeService ==null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
			// initSDK
			initSDK();
		}

		// Fingerprint entry shows a progress dialog (cancelling it reaches onCallback as 1041),
		// hides the form and tries the cached login; autoLoginToMainTab acts only when
		// isFirstLogin is false.
		if(isFromFinger) {
            ProgressUtil.showProgressDialog(this, getString(R.string.login_dialog_wait), this, 1041);
            login_bg_layout.setVisibility(View.GONE);
			finger_layout.setVisibility(View.VISIBLE);
			autoLoginToMainTab();
		} else {
			// 非第一次登录，过渡
			if (!isFirstLogin && getAutologinState("autologin")) {
				autoLoginToMainTab();
				autologinlayout.setVisibility(View.VISIBLE);
			}
		}

		// getState returns "0" for an unset key, so "0" means the server was never configured.
		String adress = getState("server_adress");
		String port = getState("server_port");
		if(!adress.equals("0")&&!port.equals("0")){
			// 检查网络是否可用
			if(NetworkUtil.isAvailable(this,null)) {
				isConnecting = true;
				getServerList();
			} else {
				KLog.e("网络不可用");
			}
		}
		// Builds the form a second later; by then the server-list worker started above may have
		// set isParseIpSucceed, which showLoginUI reads when deciding on auto-login.
		mHandler.sendEmptyMessageDelayed(1,1000);
	}


	/**
	 * 初始化配置文件
	 */
	public void initConfig() {
		String glk_config = (String) SharePreferenceUtils.get(getApplicationContext(), "glk-config", "");
		KLog.e("配置文件地址"+glk_config);
			if (!StringUtil.isEmpty(glk_config)){
				ConfingBean bean = GsonUtils.GsonToBean(glk_config, ConfingBean.class);
				String address = bean.getData().getGongWen().split("/gongwen")[0];
				String[] prots = address.split("http://")[1].split(":");
				Constants.service_address_config = prots[0];
				Constants.service_port_config = prots[1];

				OkGoUtils.GWUPLOAD_URL = address + "/gongwen/ShouWen/List/DraftFromLocal";
				OkGoUtils.UPLOAD_URL = address + "/pan/FileStorage/FileStorage/UploadFiles";
				OkGoUtils.SELECT_PATH = address + "/pan/index.html#/gotoPan/mobile";
				OkGoUtils.GW_PATH = address + "/gongwen/mobile/ShouWen/index.html?redirect_route=%2Fmuban";
				OkGoUtils.BURY_PATH = address + "/pan/collect/collect/CreateCollectBizInfo";
			}
	}

	/**
	 * The "initSDK" preference stays false until EmployeeService.initSDK returns; if that call
	 * throws, the flag stays false and showServerAdressDialog or portSet runs it again.
	 */
	private void initSDK(){
		new Thread(){
			public void run() {
				//set initSDK as false until it finishes
				saveAutologinState("initSDK", false);
				mEmployeeService.initSDK();
				saveAutologinState("initSDK", true);
			};
		}.start();
	}

	private void getWebData(final Context context,final long currentUserId){
		new Thread(){
			public void run() {
				//获取经典版数据
				Util.GetAllWebDataNoReturn(context,currentUserId);
			};
		}.start();
	}

	/**
	 * Parsing runs on a new thread; on success the request is queued on ThreadPool and its result
	 * returns to onCallback as 119. On failure both flags are cleared, and the stall timer, if
	 * running, reports the error.
	 */
	public void getServerList(){
		new Thread(){
			public void run() {
				if(parseServerIP()){
					isConnecting = true;
					currentQuest = 119;
					mRequestAPI = new RequestAPI("getServerList",LoginActivityss.this,Constants.GETSERVERLIST_URL,null,null,LoginActivityss.this);
					ThreadPool.getThreadPool().execute(mRequestAPI);
				} else {
					httpConnected = false;
					isConnecting = false;
				}
			};
		}.start();
	}

	// Auto Login(Read Cache)
	private void autoLogin(){
		// Verifies at once only when every link is up; otherwise it sets isRestartLogin, so the
		// pending 121 reply carries on into loginVerify. In "ConversationActivity" mode nothing is
		// sent.
		if((Constants.mRoot_url != null) && (httpConnected) && (Constants.socketConnected) && (!isConnecting)) {
			if(!"ConversationActivity".equals(mMode)) {
				loginVerify();
			}
		} else {
			isRestartLogin = true;
		}
	}

	@SuppressWarnings("unchecked")
	private void loginVerify(){
		// Precondition: mLoginUIParams is set (from 121). The sessionID must sit in a map at or
		// before the password entry, because the password is encrypted with a key derived from the
		// sessionID seen so far; without one, null reaches toBase64. The username is stored
		// trimmed, the password untrimmed.
		String sessionID = null;
		for (int i = 0; i < mLoginUIParams.size(); i++) {
			Map<String,String> map = mLoginUIParams.get(i);
			if(map.get("sessionID") != null) {
				sessionID = map.get("sessionID").toString();
			}
			if(map.get("input") != null && "username".equals(map.get("id"))) {
				mLoginUIParams.get(i).put("value",mLogin_Username.getText().toString().trim());
			} else if(map.get("input") != null && "password".equals(map.get("id"))) {
				mLoginUIParams.get(i).put("value",DESedeUtil.encryptMode(DESedeUtil.toBase64(sessionID,5),mLogin_Password.getText().toString()));
			}
		}
		mRequestNum =2;
		verifyLoginInfo();
	}

	private void showLoginUI(){

		accountLayout = (LinearLayout)findViewById(R.id.accountlayout);
		passwordLayout =(LinearLayout)findViewById(R.id.passwordlayout);

		LinearLayout login_bg_layout = (LinearLayout)findViewById(R.id.login_parent_layout);
		// The form stays hidden on the fingerprint path; initAutoLayout shows it again if that
		// path fails.
		if(!isFromFinger) {
			login_bg_layout.setVisibility(View.VISIBLE);
		}else{
			login_bg_layout.setVisibility(View.GONE);
		}
		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mLogin_SavePassword 	= (ImageButton)findViewById(R.id.login_savepassword);
		layout_SavePassword 	= (LinearLayout)findViewById(R.id.layout_savepassword);
		mLogin_ClearUserName 	= (ImageButton)findViewById(R.id.login_clearusername);
		mLogin_ClearPassword 	= (ImageButton)findViewById(R.id.login_clearpassword);
		mLogin_LoginSet 		= (TextView)findViewById(R.id.login_loginset);

		// 登录界面二维码设置服务器地址
		mScanLoginSet  = findViewById(R.id.scan_loginset);
		mScanLoginSet.setOnClickListener(this);

		mLogin_Username = (EditText)findViewById(R.id.login_username);
		mLogin_Username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if ((mLogin_Username != null) && (mLogin_Username.getText() != null)&& (!mLogin_Username.getText().toString().trim().equals(""))) {
					mLogin_ClearUserName.setVisibility(View.VISIBLE);
				} else {
					mLogin_ClearUserName.setVisibility(View.INVISIBLE);
					if(!mLogin_Username.hasFocus()) {
					}
				}
			}
		});

		mLogin_Username.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((mLogin_Username.getText().toString().equals("")) && (!hasFocus)) {
				}
			}
		});
        LinearLayout login_image = (LinearLayout)findViewById(R.id.login_image);
		mLogin_Username.requestFocus();
		mLogin_Password = (EditText)findViewById(R.id.login_password);
        mLogin_Password.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((mLogin_Password.getText().toString().equals("")) && (!hasFocus)) {
				}
			}
		});

		mLogin_Password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if ((mLogin_Password != null) && (mLogin_Password.getText() != null) && (!mLogin_Password.getText().toString().trim().equals(""))) {
					mLogin_ClearPassword.setVisibility(View.VISIBLE);
				} else {
					if(!mLogin_Password.hasFocus()) {
					}
					mLogin_ClearPassword.setVisibility(View.INVISIBLE);
				}
			}
		});

		initEditView();
		// Enter in the password field runs the same checks and dispatch as login(View), except
		// that it is ignored while a progress or error dialog is up, and it sets mDialogstate to
		// block repeats until the error dialog is closed.
		mLogin_Password.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					// 菊花显示或连接服务按钮冻结状态时，不响应回车键
					if((!ProgressUtil.isShow()) && (!mDialogstate)) {
						// 检查网络是否可用
						if(NetworkUtil.isAvailable(LoginActivityss.this,null)) {
							mDialogstate = true;
							LoginActivityss.this.hideKeyboard(v);
							// Username is checked trimmed, password untrimmed.
							if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))
									&&((!mLogin_Username.getText().toString().trim().equals(""))&&(!mLogin_Password.getText().toString().equals("")))) {
							    if(isFirstLogin) {
                                    ProgressUtil.showProgressDialog(LoginActivityss.this, getString(R.string.login_dialog_wait), LoginActivityss.this, 1041);
                                }
								// Resumes the chain at its first missing link: URLs known but no
								// socket gives initCommLayer; socket up but no params gives
								// getValidateList; all up gives loginVerify; a chain already
								// running only restarts the timer, and isRestartLogin makes 121
								// continue to verify; with no URLs it starts from getServerList.
								if(((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)) || (isConnecting)) {
									if((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)&&(!Constants.socketConnected)&&(!isConnecting)){
										isRestartLogin = true;
										beginTimer();
										initCommLayer();
									}else if((Constants.mRoot_url != null)&&(Constants.socketConnected)&&(!httpConnected)&&(!isConnecting)) {
										isRestartLogin = true;
										beginTimer();
										getValidateList();
									} else if((Constants.mRoot_url != null) && (httpConnected) && (Constants.socketConnected) && (!isConnecting)) {
										isRestartLogin = true;
										beginTimer();
										loginVerify();
									} else if(isConnecting) {
										isRestartLogin = true;
										beginTimer();
									}
								} else {
									isRestartLogin = true;
									beginTimer();
									getServerList();
								}
							} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().trim().equals("")
									&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().equals("")))) {
								showDialog(getString(R.string.login_usernamepwd_notnull));
							} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().equals(""))) {
								showDialog(getString(R.string.login_username_notnull));
							} else if(((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().equals(""))) {
								showDialog(getString(R.string.login_password_notnull));
							}
						} else {
							showDialog(getString(R.string.login_dialog_text1));
						}
					}
				}
				// Returning false lets the key event go on to the field's default handling.
				return false;
			}
		});

		mLogin_LoginSet.setOnClickListener(this);
		mLogin_SavePassword.setOnClickListener(this);
		layout_SavePassword.setOnClickListener(this);

		mLogin_AutoLogin = (ImageButton)findViewById(R.id.login_autologin);
        // Drawable level 1 marks the auto-login box as checked; when offline the full form is
        // shown and the stored auto-login flag is cleared.
        if(NetworkUtil.isAvailable(this,null)){
			if (getAutologinState("autologin")) {
				mLogin_AutoLogin.getDrawable().setLevel(1);
			}
		} else{
			initAutoLayout();
			saveAutologinState("autologin", false);
		}

		layout_AutoLogin = (LinearLayout)findViewById(R.id.layout_autologin);
		mLogin_AutoLogin.setOnClickListener(this);
		layout_AutoLogin.setOnClickListener(this);
		mLogin_ClearUserName.setOnClickListener(this);
		mLogin_ClearPassword.setOnClickListener(this);
		login_login =(Button)findViewById(R.id.login_login);
		login_login.setOnClickListener(this);
		LinearLayout parent = (LinearLayout) login_image.getParent().getParent();
		// 设置用户登录上一次登录用户名
		if (!getState("login_username").equals("0")) {
			mLogin_Username.setText(getState("login_username"));
		}
		if ((!getState("login_password").equals("0")) && (!getState("login_savepassword").equals("0"))) {
			mLogin_Password.setText(DESedeUtil.decryptMode(DESedeUtil.localKey(LoginActivityss.this),getState("login_password")));
		}
		if (!getState("login_savepassword").equals("0")) {
			mLogin_SavePassword.getDrawable().setLevel(1);
		}
		mMode = getIntent().getStringExtra("mode");
		// Auto-login needs both the stored flag and a successful IP parse; otherwise message 3
		// clears the flag and unchecks the box.
		if ((getAutologinState("autologin")) && (isParseIpSucceed)) {
			if(isFirstLogin) {
				ProgressUtil.showProgressDialog(this, getString(R.string.login_dialog_wait), this, 1041);
			}
			beginTimer();
			autoLogin();
		} else{
			if(mHandler != null) {
				mHandler.sendEmptyMessage(3);
			}
		}

	}
	/**
	 * Reads per-user boolean keys written by saveState(String,boolean), e.g. "remind_push" with
	 * user id 42 reads "remind_push_42", defaulting to false.
	 */
	private boolean getState(Context context, String name) {
		SharedPreferences sharedPreferences =  context.getSharedPreferences("im", MODE_PRIVATE);
		return sharedPreferences.getBoolean(name+"_"+Constants.currentUserid, false);
	}
	//杀掉进程
	public void killProcess(){
		// ANDROID_ID identifies this device when its push token is cleared on the server side.
		String AndroidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// 清空数据
		ActivityManagerUtil.clearDataAll();
		// 清空设备token
		mEmployeeService.clearMobileDeviceToken(AndroidId);
		// 关闭连接
		mEmployeeService.clientClose();
		// 注销服务
		mEmployeeService.logout();
		// If push reminders are on and the comm layer finished its setup, only the activity
		// finishes, so the process stays alive; otherwise the process kills its own pid after
		// finish.
		boolean remind_push= getState(this,"remind_push");
		// 判断是否需要释放内存
		if(remind_push&&getAutologinState("initCommLayer")){
			// 当开启推送时候,不杀掉进程
			finish();
		}else{
			// 释放内存
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onClick(View v) {
		// Drawable level 0/1 is the checkbox state. Unchecking save-password also unchecks
		// auto-login, and checking auto-login also checks save-password, so auto-login is never on
		// without it; each icon and its row share the same logic.
		if(v.getId() == R.id.login_savepassword) {
			if (mLogin_SavePassword.getDrawable().getLevel() == 0) {
				mLogin_SavePassword.getDrawable().setLevel(1);
			} else {
				mLogin_SavePassword.getDrawable().setLevel(0);
				mLogin_AutoLogin.getDrawable().setLevel(0);
			}
		} else if(v.getId() == R.id.login_clearusername) {
			mLogin_Username.setText("");
		} else if(v.getId() == R.id.login_clearpassword) {
			mLogin_Password.setText("");
		} else if(v.getId() == R.id.login_loginset) {
			showServerAdressDialog();
		} else if(v.getId() == R.id.scan_loginset){
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("isscan",true);
			startActivity(intent);
		} else if(v.getId() == R.id.login_autologin) {
			if (mLogin_AutoLogin.getDrawable().getLevel() == 0) {
				mLogin_AutoLogin.getDrawable().setLevel(1);
				mLogin_SavePassword.getDrawable().setLevel(1);
			} else {
				mLogin_AutoLogin.getDrawable().setLevel(0);
			}
		} else if(v.getId() == R.id.layout_savepassword) {
			if (mLogin_SavePassword.getDrawable().getLevel() == 0) {
				mLogin_SavePassword.getDrawable().setLevel(1);
			} else {
				mLogin_SavePassword.getDrawable().setLevel(0);
				mLogin_AutoLogin.getDrawable().setLevel(0);
			}
		} else if(v.getId() == R.id.layout_autologin) {
			if (mLogin_AutoLogin.getDrawable().getLevel() == 0) {
				mLogin_AutoLogin.getDrawable().setLevel(1);
				mLogin_SavePassword.getDrawable().setLevel(1);
			} else {
				mLogin_AutoLogin.getDrawable().setLevel(0);
			}
		} else {
			// Any other clicked view, the login button among them, counts as an explicit login:
			// isFirstLogin is set true so the progress dialog and navigation to the main tab
			// happen.
			KLog.e("点击登录");
			isFirstLogin = true;
			login(v);
		}
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() checks that an input method is active before asking it to hide.
		if(imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	private void showDialog(String message){
		// Shows at most one dialog, and only while isFirstLogin is true; the message is kept so
		// onResume can rebuild it. Its button clears mDialogstate, which re-enables Enter-key
		// login.
		if(mDialog ==null && isFirstLogin) {
			mDialogMsg = message;
			mDialog = DialogUtil.showDialog(this,getLayoutInflater().inflate(R.layout.login_dialog, null),"");


			TextView login_dialogmessage = (TextView)mDialog.findViewById(R.id.login_dialogmessage);
			login_dialogmessage.setText(message);

			Button login_dialogbutton = (Button)mDialog.findViewById(R.id.login_dialogbutton);
			login_dialogbutton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					mDialog = null;
					mDialogMsg = null;
					mDialogstate = false;
				}
			});
		}
	}

	private void showServerAdressDialog(){
		String adress = getState("server_adress");
		String port = getState("server_port");

        // Prefills stored values unless they are the "0" sentinel.
        final Dialog dialog =DialogUtil.showDialog(this,getLayoutInflater().inflate(R.layout.server_adress_dialog, null),"");

        final EditText adressEditText =(EditText)dialog.findViewById(R.id.server_adress);
        final EditText portEditText = (EditText)dialog.findViewById(R.id.server_port);

        Button serveradress_ok =(Button)dialog.findViewById(R.id.serveradress_ok);

		if(!adress.equals("0")) {
			adressEditText.setText(adress);
		}

		if(!port.equals("0")) {
			portEditText.setText(port);
		}

		serveradress_ok.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        String server_adress = adressEditText.getText().toString().trim();
		        String server_port = portEditText.getText().toString().trim();
		        // Both fields must be non-blank. A new server tears down push, clears every URL
		        // and connection flag so nothing from the old server is reused, saves the values,
		        // reruns initSDK if it never completed and restarts the chain when online.
		        if((!server_adress.equals("")) && (!server_port.equals(""))) {
					// 获取push
					PushService pushService = (PushService)ActivityManagerUtil.getObject("PushService");
					// 销毁push服务
					if(pushService != null){
						pushService.onDestroys();
					}
                    httpConnected = false;
		        	Constants.socketConnected = false;
		        	isRestartLogin = false;
					Constants.mMsg_server = null;
					Constants.mRoot_url = null;
					Constants.T6_SERVER = null;
                    saveState("server_adress",server_adress);
                    saveState("server_port",server_port);
		    		dialog.dismiss();
					// to make sure initSDK
					if(!getAutologinState("initSDK"))
						initSDK();
					// 检查网络是否可用
					if(NetworkUtil.isAvailable(LoginActivityss.this,null)){
						getServerList();
					}
		        } else {
                    DialogUtil.showToast(LoginActivityss.this, getString(R.string.iporport_notnull));
		        }
		    }
		});

		Button serveradress_cancel =(Button)dialog.findViewById(R.id.serveradress_cancel);
		serveradress_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				// Cancelling with no server stored ends the process, because login cannot work
				// without one.
				dialog.dismiss();
				String adress = getState("server_adress");
				String port = getState("server_port");
				if(adress.equals("0") || port.equals("0")) {
                    // 获取push
                    PushService pushService = (PushService)ActivityManagerUtil.getObject("PushService");
                    // 销毁push服务
                    if(pushService != null){
                        pushService.onDestroys();
                    }
                    killProcess();
                }
            }
        });
    }

	/**
	 * 请求错误提示框，点击按钮后关闭界面
	 */
	public void showDialog(String message,String button) {
		Dialog dialog =DialogUtil.showDialog(this,getLayoutInflater().inflate(R.layout.login_dialog, null),"");
		TextView login_dialogmessage = (TextView)dialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button)dialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setText(button);
		login_dialogbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				finish();

			}
		});
	}

	/**
	 * Lazily opens the "im" preferences; commit writes them before returning. String keys are
	 * stored as given, shared by all users.
	 */
	private void saveState(String key,String state) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, state);
		editor.commit();
	}

	/**
	 * Boolean overload appends "_" plus the current user id, so these flags are per user;
	 * getState(Context,String) reads them back.
	 */
	private void saveState(String key,boolean state) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key+"_"+Constants.currentUserid, state);
		editor.commit();
	}

	/**
	 * Boolean keys stored without a user suffix, e.g. "autologin", "initSDK" and "initCommLayer".
	 */
	private void saveAutologinState(String key,boolean state) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		android.content.SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, state);
		editor.commit();
	}

	private boolean getAutologinState(String name) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		return mSharedPreferences.getBoolean(name, false);
	}

	/**
	 * Unset keys return "0", which callers treat as "not set".
	 */
	private String getState(String name) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		return mSharedPreferences.getString(name, "0");
	}

	@Override
	protected void onDestroy() {
		// Nulling mHandler early makes later onCallback and sendMessage calls from running
		// requests do nothing. The URLs in Constants are cleared, so the next login screen fetches
		// them again.
		EventBusUtil.sendEvent(new Event<String>(11, ""));
		rigistEventBus(false);
		mHandler=null;
		cancelTimer();
		unregisterReceiver(mNetworkListener);
		mLogin_Username = null;
		mLogin_Password = null;
		mLogin_SavePassword = null;
		mLogin_AutoLogin = null;
		mSharedPreferences = null;
		mRequestAPI = null;
		if(mLoginUIParams != null){
			mLoginUIParams.clear();
			mLoginUIParams = null;
		}
		Constants.mRoot_url = null;
		Constants.mMsg_server = null;
		mEmployeeService = null;
		mMode = null;
		mNetworkListener = null;
		mRequestNum=0;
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

	private String getDeviceId_2(){
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Prefers the telephony device id and falls back to ANDROID_ID when it is null.
		return telephonyManager.getDeviceId() == null ? Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID) : telephonyManager.getDeviceId();
	}

	private void initCommLayer() {
		new Thread(){
			public void run() {
				if (mEmployeeService != null) {
					//set initComm as false until it finishes
					saveAutologinState("initCommLayer", false);
					boolean temp = mEmployeeService.initCommLayer(Constants.mMsg_server.split(":")[0], Integer.parseInt(Constants.mMsg_server.split(":")[1]));
					saveAutologinState("initCommLayer", true);
					if(temp) {
						Constants.socketConnected = true;
						currentQuest = 120;
						mRequestAPI = new RequestAPI("getValidateList",LoginActivityss.this,Constants.mRoot_url,null,null,LoginActivityss.this);
						ThreadPool.getThreadPool().execute(mRequestAPI);
					} else {
						Constants.socketConnected = false;
						isConnecting = false;
						sendMessage(0,getString(R.string.shortcut_neterror));
					}
				}
			};
		}.start();
	}

	private void getValidateList(){
		currentQuest = 120;
		mRequestAPI = new RequestAPI("getValidateList",this,Constants.mRoot_url,null,null,this);
		ThreadPool.getThreadPool().execute(mRequestAPI);
	}

	/**
	 * The validate-list reply (120) is passed along as this request's parameter string; the reply
	 * comes back as 121.
	 */
	private void getLoginUIParams(String paramsOfget){
		currentQuest = 121;
		mRequestAPI = new RequestAPI("getLoginUIParams",this,Constants.mRoot_url,paramsOfget,null,this);
		ThreadPool.getThreadPool().execute(mRequestAPI);
	}

	/**
	 * Posts the filled mLoginUIParams; the reply (122) carries the ticket for
	 * EmployeeService.login.
	 */
	private void verifyLoginInfo(){
		currentQuest = 122;
		mRequestAPI = new RequestAPI("verifyLoginInfo",this,Constants.mRoot_url,null,mLoginUIParams,this);
		ThreadPool.getThreadPool().execute(mRequestAPI);
	}

	/**
	 * Fetches the mobile config JSON under the root URL; reply 132 is stored only if longer than
	 * 15 characters.
	 */
	private void getTabSettings(){
		currentQuest = 132;
		mRequestAPI = new RequestAPI("getTabSettings",this,Constants.mRoot_url+"/Common/Mobile/GLKMP/MobileConfig.json",null,mLoginUIParams,this);
		ThreadPool.getThreadPool().execute(mRequestAPI);
	}

	/**
	 * Reads the username from the field on a worker thread; a null device id is sent as "".
	 */
	private void login(final String ticket,final String deviceId){
		new Thread(){
			public void run() {
				mEmployeeService.login(mLogin_Username.getText().toString().trim(), ticket, (deviceId == null)?"":deviceId, LoginActivityss.this);
			};
		}.start();
	}
	
	/**
	 * Copies mHandler locally so that a destroy between check and send cannot null it in between.
	 */
	private void sendMessage(int what,String obj) {
		Handler handler = mHandler;
		if(handler == null) {
			return;
		}
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * The given message replaces the default text; OK opens CABindActivity for a result with the
	 * root URL, and onActivityResult picks up the key it returns.
	 */
	private void showCABindConfirm(String msg){
		Dialog dialog =DialogUtil.showDialog(this,getLayoutInflater().inflate(R.layout.logout_confirm, null),"");
		Button okButton =(Button)dialog.findViewById(R.id.loginconfirm_ok);
		TextView loginconfirm_msg  = (TextView)dialog.findViewById(R.id.loginconfirm_msg);
		loginconfirm_msg.setText(getString(R.string.cabind_dialog_text1));
		if(msg!=null){
			loginconfirm_msg.setText(msg);
		}
		Button cancelButton =(Button)dialog.findViewById(R.id.loginconfirm_cancel);
		okButton.setText(getString(R.string.login_dialogbutton));
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("root_url", Constants.mRoot_url);
				intent.setClass(LoginActivityss.this, CABindActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		cancelButton.setText(getString(R.string.login_cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the params, dropping any existing "encrypt" map and inserting newMap right after
	 * the password input. Example: [session, username, password, encrypt(old)] becomes [session,
	 * username, password, encrypt(new)]. With no password input, newMap is not added.
	 */
	private List<Map<String,String>> getNewList(Map<String,String> newMap) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for (int i = 0; i < mLoginUIParams.size(); i++) {
			Map<String,String> map = mLoginUIParams.get(i);
			if((map.get("id") == null) || (map.get("id") != null && !"encrypt".equals(map.get("id")))) {
				list.add(map);
			}
			if(map.get("input") != null && map.get("id") != null && "password".equals(map.get("id"))) {
				list.add(newMap);
			}
		}
		return list;
	}

	private void verifyCAInfo(String cabind_key){
		Map<String,String> map = new HashMap<String,String>();
		map.put("input", "input");
		map.put("id", "encrypt");
		// Encrypts the device id (toBase64 with 3) joined by "|" to the random code from 129,
		// using the stored bind key.
		map.put("value", DESedeUtil.encryptMode(cabind_key,DESedeUtil.toBase64(getDeviceId_2(),3)+"|"+mRandomCode));
		mLoginUIParams = getNewList(map);
		mRequestAPI = new RequestAPI("verifyCAInfo",this,Constants.mRoot_url,null,mLoginUIParams,this);
		ThreadPool.getThreadPool().execute(mRequestAPI);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 129 carries a bind key; saving it and posting message 4 reruns the
		// login dispatch, and the next 129 callback then finds the key.
		if(data!=null){
			if(129 == resultCode) {
				String key = data.getStringExtra("key");
				saveState("cabind_key", key);
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallback(Object content, boolean success,int callid) {
		KLog.e(callid);
		// Once onDestroy has nulled mHandler, every callback is ignored.
		if(mHandler !=null) {
			if(success) {
				switch(callid) {
					case 119:
						String str = (String)content;
						if((str != null)&&(!str.equals(""))&&(str.split("&").length>1)) {
							Constants.mMsg_server = str.split("&")[0];
							Constants.mRoot_url = str.split("&")[1];
							Constants.T6_SERVER=Constants.mRoot_url;
							if((Constants.mMsg_server !=null) && (Constants.mMsg_server.split(":").length>1)){
								Constants.videocallserver_ip=Constants.mMsg_server.split(":")[0];
								Constants.videocallserver_port=Integer.parseInt(Constants.mMsg_server.split(":")[1]);
								mRequestNum=1;
								getTabSettings();
								initCommLayer();
							}
						} else {
							httpConnected = false;
							isConnecting = false;
							sendMessage(0,getString(R.string.shortcut_neterror));
						}
						break;
					case 120:
						if(Constants.socketConnected) {
							// Continues only if the socket is still up, since the NetworkListener
							// may have cleared it meanwhile.
							getLoginUIParams(content.toString());
						} else {
							httpConnected = false;
							isConnecting = false;
							sendMessage(0,getString(R.string.shortcut_neterror));
						}
						break;
					case 121:
						if(Constants.socketConnected) {
							httpConnected = true;
							// Params arrived: verify now if a login is pending, else stop the
							// timer and wait for the user.
							mLoginUIParams = (List<Map<String, String>>)content;
							if(isRestartLogin){
								loginVerify();
							} else {
								cancelTimer();
								isConnecting = false;
								mRequestNum=-1;
							}
						} else {
							httpConnected = false;
							isConnecting = false;
							sendMessage(0,getString(R.string.shortcut_neterror));
						}
						break;
					case 122:
						KLog.e("VERIFYLOGININFO");
						if(Constants.socketConnected) {
							String ticket =  content.toString();
							// The verify reply is the ticket that EmployeeService.login takes with
							// this device's id.
							String deviceId = getDeviceId_2();
							login(ticket,deviceId);
						} else {
							KLog.e("shortcut_neterror");
							httpConnected = false;
							isConnecting = false;
							sendMessage(0, getString(R.string.shortcut_neterror));
						}
						break;
					// Refills the params as loginVerify does and sends the verify again; here the
					// username is not trimmed.
					case 1013:{
						// 重新填充登录参数后再次校验
						String sessionID = null;
						for (int i = 0; i < mLoginUIParams.size(); i++) {
							Map<String,String> map = mLoginUIParams.get(i);
							if(map.get("sessionID") != null) {
								sessionID = map.get("sessionID");
							}
							if(map.get("input") != null && "username".equals(map.get("id"))) {
								mLoginUIParams.get(i).put("value",mLogin_Username.getText().toString());
							} else if(map.get("input") != null && "password".equals(map.get("id"))) {
								mLoginUIParams.get(i).put("value",DESedeUtil.encryptMode(DESedeUtil.toBase64(sessionID,5),mLogin_Password.getText().toString()));
							}
						}
						verifyLoginInfo();
						break;}
					case 1015:
						KLog.e("登录成功！");
						// The Employee is cached as JSON under "loginsucess"; autoLoginToMainTab
						// rebuilds the session from it on later launches.
						SharePreferenceUtils.put(getApplicationContext(),"loginsucess",GsonUtils.GsonString(content));
						KLog.json(GsonUtils.GsonString(content));
						Constants.isForceQuit = false;
						cancelTimer();
						isConnecting = false;
						Constants.currentLoginState = true;
						Constants.socketConnected = true;
						mDialogstate = false;
						Employee employee =  (Employee)content;
						Intent intent = new Intent();
						KLog.e(employee.getUserid()+"");
						Constants.currentUserid=employee.getUserid()+"";
						Constants.currentUsercode =mLogin_Username.getText().toString().trim();
						Constants.currentPassword =mLogin_Password.getText().toString();
						Constants.currentUsername =employee.getUsername();
						Constants.currentSex =employee.getSex();
						Constants.currentPlatid = employee.getPlatid();
					// initialize current user tables
					Constants.table_conversation = "conversation_"+Constants.currentUserid;
					Constants.table_conversation_bak ="conversation_bak_"+Constants.currentUserid;
					Constants.table_talkhistory ="talkhistory_"+Constants.currentUserid;
					Constants.table_talkhistory_bak ="talkhistory_bak_"+Constants.currentUserid;
					Constants.table_message ="message_"+Constants.currentUserid;
					Constants.table_broadcast ="broadcast_"+Constants.currentUserid;
					Constants.table_broadcast_bak ="broadcast_bak_"+Constants.currentUserid;
					Constants.table_systemmessage ="systemmessage_"+Constants.currentUserid;
					Constants.table_systemmessage_bak ="systemmessage_bak_"+Constants.currentUserid;
					Constants.table_filelist ="filelist_"+Constants.currentUserid;
					Constants.table_shortcut ="shortcut_"+Constants.currentUserid;
					Constants.table_shortcut_bak ="shortcutbak_"+Constants.currentUserid;
					Constants.table_office ="office_"+Constants.currentUserid;
					Constants.table_grouptype ="grouptype_"+Constants.currentUserid;
					Constants.table_groupxml ="groupxml_"+Constants.currentUserid;
					Constants.table_groupapprove ="groupapprove_"+Constants.currentUserid;
					Constants.table_groupAnnouncementCache ="groupAnnouncementCache_"+Constants.currentUserid;
					Constants.table_userimage ="userimage_"+Constants.currentUserid;
					// 判断是否已开启Frame TalkService
					if((TalkService)ActivityManagerUtil.getObject("TalkService") == null){
						// 启动Frame TalkService
						ActivityManagerUtil.putObject("TalkService", new TalkService(LoginActivityss.this));
					}
					// On a user's first login, reminder sound, notification and push default to
					// on.
					if(!getAutologinState("islogin_"+Constants.currentUserid)){
						saveAutologinState("remind_sound_"+Constants.currentUserid,true);
						saveState("remind_notification",true);
						saveState("remind_push",true);
						saveAutologinState("islogin_"+Constants.currentUserid,true);
					}
					saveState("login_username", mLogin_Username.getText().toString().trim());
						// Save-password is forced on just before the test, so the encrypted
						// password is stored on every successful login.
						mLogin_SavePassword.getDrawable().setLevel(1);
						if (mLogin_SavePassword.getDrawable().getLevel() == 1) {
							saveState("login_savepassword", "1");
							saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(LoginActivityss.this),mLogin_Password.getText().toString()));
						} else {
							saveState("login_savepassword", "0");
							saveState("login_password", "0");
						}
					saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(LoginActivityss.this),mLogin_Password.getText().toString()));
						if (mLogin_AutoLogin.getDrawable().getLevel() == 1) {
							saveAutologinState("autologin", true);
						} else{
							saveAutologinState("autologin", false);
						}
					// The detail reply arrives as 1010, which fills the contact fields and
					// finishes this activity.
					mEmployeeService.getUserDetailInfo(Constants.currentPlatid,Integer.parseInt(Constants.currentUserid),this);
						if(Constants.currentUserid != null && !Constants.currentUserid.isEmpty()){
							getWebData(this,Integer.parseInt(Constants.currentUserid));
						}
						KLog.e("登录成功不跳转");
						SharePreferenceUtils.put(this,"autologin",true);
						SharePreferenceUtils.put(this,"login_savepassword","1");

						//保存用户输入的登陆信息
						SharePreferenceUtils.put(this,"currentUsercode",Constants.currentUsercode);
						SharePreferenceUtils.put(this,"currentPassword","");

						intent.setClass(this, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						DBOpenHelper.getDBOpenHelper(this).init();
                        // The progress dialog is dismissed only when the auto-login overlay is
                        // hidden.
                        if(autologinlayout.getVisibility()==View.GONE){
                            ProgressUtil.dismissProgressDialog();
                        }
						// Navigates only for an explicit or first login; a cached auto-login
						// already opened the main tab from autoLoginToMainTab.
						if(isFirstLogin){
							startActivity(intent);
							overridePendingTransition(0,0);
						}
						SharePreferenceUtils.put(this,"isfirstlogin",false);
						break;
					case 129:
						String randomCode = (String)content;
						mRandomCode = randomCode;
						// A stored bind key ("0" when none) lets verification go on without
						// asking; otherwise the handler shows the bind prompt.
						String key = getState("cabind_key");
						if(!"0".equals(key)){
							verifyCAInfo(key);
						} else {
							sendMessage(129,"bind");
						}
						break;
					case 130:
						if(autologinlayout.getVisibility()==View.GONE){
							ProgressUtil.dismissProgressDialog();
						}
						String message = (String)content;
						sendMessage(130,message);
						break;
					case 132:
						Constants.TABSETTINGSJSON=(String)content;
						if(Constants.TABSETTINGSJSON!=null&&!Constants.TABSETTINGSJSON.equals("")) {
							if(Constants.TABSETTINGSJSON.length()>15) {
								saveState("tabSettings", Constants.TABSETTINGSJSON);
							}
						}
						break;
					case 1010:
						KLog.e("人员的详细信息");
						Employee employee1 =  (Employee)content;
						KLog.json(GsonUtils.GsonString(employee1));
						Constants.currentMobliePhone=employee1.getMobilePhone();
						Constants.currentWorkPhone=employee1.getWorkphone();
						Constants.currentWorkMail=employee1.getWorkemail();
						Constants.currentDepName=employee1.getDepartmentname();
						finish();
						break;
					// Cancelling the progress dialog stops the running request and the timer and
					// ends the current chain.
					case 1041: 
						if(mRequestAPI !=null){
							mRequestAPI.setIsRun(false);
						}
						cancelTimer();
						isConnecting = false;
						break;
				}
			} else{
				if((callid ==119)&&(callid ==120)&&(callid ==121)){
					httpConnected = false;
				}
				// A failed request clears the connecting and dialog flags and cancels any pending
				// restart.
				isConnecting = false;
				mDialogstate = false;
				isRestartLogin = false;
				// Chain steps and network errors show the generic network error; other failures
				// also turn auto-login off (message 3) and show the server's text.
				if((content == null) || (getString(R.string.shortcut_neterror).equals(content))
						|| (callid ==119)
						|| (callid ==120)
						|| (callid ==121)){
					sendMessage(0,getString(R.string.shortcut_neterror));
				} else{
					mHandler.sendEmptyMessage(3);
					sendMessage(0, content.toString());
				}
			}
		}
	}

	/**
	 * Runs on the main thread and receives work posted from timer and request threads: 0 error, 1
	 * build form, 2 closing error, 3 disable auto-login, 4 retry after binding, 129 and 130 bind
	 * prompts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					showLoginUI();
					KLog.e("showLoginUI");
					break;
				case 0:
					KLog.e("服务器连接失败");
					// The error dialog shows only if a progress dialog is up or this is a cached
					// auto-login; the form is then restored and the timer stopped.
					if(ProgressUtil.isShow()||(!isFirstLogin)) {
						showDialog(msg.obj.toString());
					}
					if(autologinlayout.getVisibility()==View.GONE){
						ProgressUtil.dismissProgressDialog();
					}
					initAutoLayout();
					cancelTimer();
					break;
				case 2:
					showDialog(getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
					break;
				case 3:
					saveAutologinState("autologin", false);
					if(mLogin_AutoLogin != null){
						mLogin_AutoLogin.getDrawable().setLevel(0);
					}
					break;
				case 4:
					// 首次登陆判断，非首次不显示菊花
					if(isFirstLogin) {
						ProgressUtil.showProgressDialog(LoginActivityss.this, getString(R.string.login_dialog_wait), LoginActivityss.this, 1041);
					}
					// Same resume dispatch as login(View), run after the bind key is saved.
					if (((Constants.mRoot_url != null) && (Constants.mMsg_server != null)) || (isConnecting)) {
						if ((Constants.mRoot_url != null) && (Constants.mMsg_server != null) && (!Constants.socketConnected) && (!isConnecting)) {
							isRestartLogin = true;
							beginTimer();
							initCommLayer();
						} else if ((Constants.mRoot_url != null) && (Constants.socketConnected) && (!httpConnected) && (!isConnecting)) {
							isRestartLogin = true;
							beginTimer();
							getValidateList();
						} else if ((Constants.mRoot_url != null) && (httpConnected) && (Constants.socketConnected) && (!isConnecting)) {
							isRestartLogin = true;
							beginTimer();
							loginVerify();
						} else if (isConnecting) {
							isRestartLogin = true;
							beginTimer();
						}
					} else {
						isRestartLogin = true;
						beginTimer();
						getServerList();
					}
					break;
				case 129:
					cancelTimer();
					// Progress is dismissed only while the form is visible; the prompt appears
					// only for the "bind" marker.
					if(login_bg_layout.getVisibility()==View.VISIBLE){
						ProgressUtil.dismissProgressDialog();
					}
					String key = msg.obj.toString();
					if("bind".equals(key)){
						showCABindConfirm(null);
					}
					break;
				case 130:
					showCABindConfirm(msg.obj.toString());
					break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back (key code 4) shuts down via killProcess instead of returning to an earlier screen.
		if (keyCode == 4) {
			killProcess();
			return true;
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				showServerAdressDialog();
				break;
			case 1:
				killProcess();
				break;
			default:
				// Unknown items go to the superclass's context-item handler.
				return super.onContextItemSelected(item);
		}
		return true;

	}

	@Subscribe(threadMode = ThreadMode.MAIN)//相应方法的名字，参数是发布者发布的消息类型
	public void handleEvent(EventMess eventMess){
		// "portset" changes the server; "scanmess" from a scanned code may set the server, fill
		// the fields and, when both credentials are present, log in at once; "fingerstart" brings
		// back the full form.
		if (eventMess.getEventType().equals("portset")) {
			EventPort eventPort = (EventPort) eventMess.getObject();
			String server_address = eventPort.getAddress();
			String server_port = eventPort.getPort();
			portSet(server_address,server_port);
		}else if(eventMess.getEventType().equals("scanmess")){
			ScanMess scanMess = (ScanMess)eventMess.getObject();
			if(!isEmpty(scanMess.getServeAddress())&&!isEmpty(scanMess.getServePort())){
				KLog.e(scanMess.getServePort());
				portSet(scanMess.getServeAddress(),scanMess.getServePort());
			}
			if(!isEmpty(scanMess.getAccount())&&!isEmpty(scanMess.getPassword())){
				mLogin_Username.setText(scanMess.getAccount());
				mLogin_Password.setText(scanMess.getPassword());
				login(login_login);
			}
			if(!isEmpty(scanMess.getAccount())){
				mLogin_Username.setText(scanMess.getAccount());
			}
		} else if(eventMess.getEventType().equals("fingerstart")){
			if(isFirstLogin){
				if(isFromFinger){
					initAutoLayout();
				}
			}else{
				initAutoLayout();
			}
		}
	}

	public void rigistEventBus(boolean isFlag){
		if(isFlag){
			EventBus.getDefault().register(this);
		}else{
			EventBus.getDefault().unregister(this);
		}
	}

	public void portSet(String server_adress, String server_port){
		// Same reset and restart as the server dialog's OK; blank values are ignored.
		if((!server_adress.equals("")) && (!server_port.equals("")))
		{
			// 获取push
			PushService pushService = (PushService)ActivityManagerUtil.getObject("PushService");
			// 销毁push服务
			if(pushService != null){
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
			if(!getAutologinState("initSDK"))
				initSDK();
			// 检查网络是否可用
			if(NetworkUtil.isAvailable(this,null)){
				getServerList();
			}
		}
	};

	public void login(View v){
		KLog.e("点击登录");
		// Without network, only the fingerprint or cached path is dropped back to the full form;
		// no dialog is shown.
		if(!PhoneUtils.isNetworkConnected(getApplicationContext())){
			if(isFromFinger||(!isFirstLogin)){
				initAutoLayout();
			}
		}else{
			if(v != null){
				hideKeyboard(v);
			}
			// 检查网络是否可用
			if(NetworkUtil.isAvailable(this,null)) {
				// A server must be stored before any request is tried.
				if(getState("server_adress").equals("0") ||getState("server_port").equals("0")){
					Toast.makeText(getApplicationContext(),"请设置服务器地址！",Toast.LENGTH_LONG).show();
				}else{
					if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))
					&&((!mLogin_Username.getText().toString().trim().equals(""))&&(!mLogin_Password.getText().toString().equals("")))) {
						if(isFirstLogin) {
							ProgressUtil.showProgressDialog(LoginActivityss.this, getString(R.string.login_dialog_wait), LoginActivityss.this, 1041);
						}
						if(((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)) || (isConnecting)) {
							if((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)&&(!Constants.socketConnected)&&(!isConnecting)){
								isRestartLogin = true;
								beginTimer();
								initCommLayer();
							}else if((Constants.mRoot_url != null)&&(Constants.socketConnected)&&(!httpConnected)&&(!isConnecting)) {
								isRestartLogin = true;
								beginTimer();
								getValidateList();
							} else if((Constants.mRoot_url != null) && (httpConnected) && (Constants.socketConnected) && (!isConnecting)) {
								isRestartLogin = true;
								beginTimer();
								loginVerify();
							} else if(isConnecting) {
								isRestartLogin = true;
								beginTimer();
							}
						} else {
							isRestartLogin = true;
							beginTimer();
							getServerList();
						}
					} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().trim().equals("")
							&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().equals("")))) {
						showDialog(getString(R.string.login_usernamepwd_notnull));
					} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().trim().equals(""))) {
						showDialog(getString(R.string.login_username_notnull));
					} else if(((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().trim().equals(""))) {
						showDialog(getString(R.string.login_password_notnull));
					}
				}
			} else {
				showDialog(getString(R.string.login_dialog_text1));
			}
		}
	};

	/**
	 * Restores the full form and resets isFirstLogin, in memory and in the preference, so the next
	 * launch asks for a real login.
	 */
	public void initAutoLayout(){
		login_bg_layout.setVisibility(View.VISIBLE);
		finger_layout.setVisibility(View.GONE);
		autologinlayout.setVisibility(View.GONE);
		isFirstLogin = true;
		SharePreferenceUtils.put(this,"isfirstlogin",true);
	}

	/**
	 * 普通登录
	 */
	public void login(){
		KLog.e("点击登录");
		if(!PhoneUtils.isNetworkConnected(getApplicationContext())){
			if(isFromFinger||(!isFirstLogin)){
				initAutoLayout();
			}
		}else{
			// 检查网络是否可用
			if(NetworkUtil.isAvailable(this,null)) {
				if(getState("server_adress").equals("0") ||getState("server_port").equals("0")){
					Toast.makeText(getApplicationContext(),"请设置服务器地址！",Toast.LENGTH_LONG).show();
				}else{
					if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))
							&&((!mLogin_Username.getText().toString().trim().equals(""))&&(!mLogin_Password.getText().toString().equals("")))) {
						if(isFirstLogin) {
							ProgressUtil.showProgressDialog(LoginActivityss.this, getString(R.string.login_dialog_wait), LoginActivityss.this, 1041);
						}
						if(((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)) || (isConnecting)) {
							if((Constants.mRoot_url != null)&&(Constants.mMsg_server != null)&&(!Constants.socketConnected)&&(!isConnecting)){
								isRestartLogin = true;
								beginTimer();
								initCommLayer();
							}else if((Constants.mRoot_url != null)&&(Constants.socketConnected)&&(!httpConnected)&&(!isConnecting)) {
								isRestartLogin = true;
								beginTimer();
								getValidateList();
							} else if((Constants.mRoot_url != null) && (httpConnected) && (Constants.socketConnected) && (!isConnecting)) {
								isRestartLogin = true;
								beginTimer();
								loginVerify();
							} else if(isConnecting) {
								isRestartLogin = true;
								beginTimer();
							}
						} else {
							isRestartLogin = true;
							beginTimer();
							getServerList();
						}
					} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().trim().equals("")
							&&((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().equals("")))) {
						showDialog(getString(R.string.login_usernamepwd_notnull));
					} else if(((mLogin_Username !=null)&&(mLogin_Username.getText() !=null))&&(mLogin_Username.getText().toString().trim().equals(""))) {
						showDialog(getString(R.string.login_username_notnull));
					} else if(((mLogin_Password !=null)&&(mLogin_Password.getText() !=null))&&(mLogin_Password.getText().toString().trim().equals(""))) {
						showDialog(getString(R.string.login_password_notnull));
					}
				}
			} else {
				showDialog(getString(R.string.login_dialog_text1));
			}
		}
	}
	/**
	 * 验证是否为空
	 * @param data 待验证的字符串
	 * @return true空数据,false非空数据
	 */
	public boolean isEmpty(String data){
		// Null and "" count as empty; a string of spaces does not.
		if(null == data || data.equals("")){
			return true;
		}
		return false;
	}

	/**
	 * 指纹密码登录入口
	 */
	public static void StartFromFinger(Context context){
		// Opens this screen in fingerprint mode via the "isfinger" extra.
		Intent intent = new Intent(context,LoginActivityss.class);
		intent.putExtra("isfinger",true);
		context.startActivity(intent);
	};

	/**
	 * 悬浮窗
	 */
	private void requestOverlayPermission(Activity context) {

		// Overlay permission exists only from API 23; the settings screen opens only when it is
		// not yet granted.
		if ((Build.VERSION.SDK_INT >= 23) && !Settings.canDrawOverlays(context)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			context.startActivityForResult(intent, REQUEST_OVERLAY);
		}
	}

	public void autoLoginToMainTab(){
		// Needs a cached "loginsucess" value; it rebuilds the session from it with no network call
		// and opens the main tab.
		if(!isFirstLogin){
			KLog.e("autoLoginToMainTab");
			String loginSucess = (String)SharePreferenceUtils.get(getApplicationContext(),"loginsucess","");
			KLog.json(loginSucess);
			if(!StringUtil.isEmpty(loginSucess)){
				Constants.isForceQuit = false;
				cancelTimer();
				isConnecting = false;
				Constants.currentLoginState = true;
				Constants.socketConnected = true;
				mDialogstate = false;
				Employee employee =  GsonUtils.GsonToBean(loginSucess, Employee.class);
				Constants.currentToken = employee.getCurrentToken();
				Intent intent = new Intent();
				KLog.e(employee.getUserid()+"");
				Constants.currentUserid=employee.getUserid()+"";
				Constants.currentUsercode =(String)SharePreferenceUtils.get(this,"currentUsercode","");
				String savedPassword = getState("login_password");
				// The stored password is decrypted with the local key unless it is the "0"
				// sentinel, then encrypted again and saved below.
				String password = "0".equals(savedPassword) ? null : DESedeUtil.decryptMode(DESedeUtil.localKey(LoginActivityss.this), savedPassword);
				Constants.currentPassword = (password == null) ? "" : password;
				SharePreferenceUtils.put(this,"currentPassword","");
				Constants.currentUsername =employee.getUsername();
				Constants.currentSex =employee.getSex();
				Constants.currentPlatid = employee.getPlatid();
				// initialize current user tables
				Constants.table_conversation = "conversation_"+Constants.currentUserid;
				Constants.table_conversation_bak ="conversation_bak_"+Constants.currentUserid;
				Constants.table_talkhistory ="talkhistory_"+Constants.currentUserid;
				Constants.table_talkhistory_bak ="talkhistory_bak_"+Constants.currentUserid;
				Constants.table_message ="message_"+Constants.currentUserid;
				Constants.table_broadcast ="broadcast_"+Constants.currentUserid;
				Constants.table_broadcast_bak ="broadcast_bak_"+Constants.currentUserid;
				Constants.table_systemmessage ="systemmessage_"+Constants.currentUserid;
				Constants.table_systemmessage_bak ="systemmessage_bak_"+Constants.currentUserid;
				Constants.table_filelist ="filelist_"+Constants.currentUserid;
				Constants.table_shortcut ="shortcut_"+Constants.currentUserid;
				Constants.table_shortcut_bak ="shortcutbak_"+Constants.currentUserid;
				Constants.table_office ="office_"+Constants.currentUserid;
				Constants.table_grouptype ="grouptype_"+Constants.currentUserid;
				Constants.table_groupxml ="groupxml_"+Constants.currentUserid;
				Constants.table_groupapprove ="groupapprove_"+Constants.currentUserid;
				Constants.table_groupAnnouncementCache ="groupAnnouncementCache_"+Constants.currentUserid;
				Constants.table_userimage ="userimage_"+Constants.currentUserid;
				// 判断是否已开启Frame TalkService
				if((TalkService)ActivityManagerUtil.getObject("TalkService") == null){
					// 启动Frame TalkService
					ActivityManagerUtil.putObject("TalkService", new TalkService(LoginActivityss.this));
				}
				if(!getAutologinState("islogin_"+Constants.currentUserid)){
					saveAutologinState("remind_sound_"+Constants.currentUserid,true);
					saveState("remind_notification",true);
					saveState("remind_push",true);
					saveAutologinState("islogin_"+Constants.currentUserid,true);
				}
				saveState("login_username", Constants.currentUsercode);

				saveState("login_password", DESedeUtil.encryptMode(DESedeUtil.localKey(LoginActivityss.this),Constants.currentPassword));
				saveAutologinState("autologin", true);

				intent.setClass(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				DBOpenHelper.getDBOpenHelper(this).init();
				if(autologinlayout.getVisibility()==View.GONE){
					ProgressUtil.dismissProgressDialog();
				}
				startActivity(intent);
				overridePendingTransition(0,0);
			}
		}
	}

	/** 用于判断是否具有某项权限 */
	public static boolean hasPermission(Context context) {
		// Reports whether INTERNET is granted to the caller or this app.
		int perm = context.checkCallingOrSelfPermission(
				"android.permission.INTERNET");
		return perm == PackageManager.PERMISSION_GRANTED;
	}
}
