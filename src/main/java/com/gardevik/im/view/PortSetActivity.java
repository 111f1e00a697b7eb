/*
 * Screen for editing the server address and port. On creation it registers with EventBus and
 * colours the status bar. It records itself and a shared EmployeeService in ActivityManagerUtil
 * and fills the two fields from the "im" preferences. Save posts an EventMess tagged "portset"
 * carrying an EventPort, then closes. Request 1023 arriving in onCallback ends the session and
 * hands the payload to mHandler, which shows the force-quit dialog. onDestroy undoes the
 * registration, the stored reference and the page marker.
 */
package com.gardevik.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.EventMess;
import com.gardevik.im.bean.EventPort;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 地址和端口设置界面
 * 
 * */
public class PortSetActivity extends Activity implements View.OnClickListener,
		ThreadCallback {

	FragmentManager mFragmentManager;
	/**
	 * Despite the login naming, this field holds the server address and mLogin_Password holds the
	 * port; both are filled from preferences in initEditView and read on save.
	 */
	public EditText mLogin_Username = null;
	private EditText mLogin_Password = null;
	/**
	 * Shared through ActivityManagerUtil under "EmployeeService", so an instance left by another
	 * screen is reused rather than replaced.
	 */
	private EmployeeService mEmployeeService;
	private android.widget.LinearLayout accountLayout;
	private android.widget.LinearLayout passwordLayout;
	private android.widget.ImageButton mLogin_ClearUserName = null;
	private android.widget.ImageButton mLogin_ClearPassword = null;
	private Button bt_save;

	// 文件存储
	private SharedPreferences mSharedPreferences;

	// android消息内部消息处理
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, before the switch looks at its
			// code.
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
			case 4:
				String object = (String) msg.obj;
				// The reason taken from the payload must parse as an int; a non-numeric value
				// makes parseInt throw on this thread.
				int flag = Integer.parseInt(Util.getReason(object));
				DialogUtil.showForceQuitDialog(PortSetActivity.this, flag);
				break;
			default:;
			}
		}
	};

	// android 生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first so the unregister in onDestroy always has a match; EventBus
		// accepts the registration because handleEvent carries @Subscribe.
		rigistEventBus(true);
		Window window = getWindow();
		// Clearing the translucent flag and adding the bar-background flag are both needed for
		// setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21, so older devices keep their default bar
		// colour.
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getResources().getColor(
					R.color.login_buttoncolor));
		}
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_port);
		UpdateUI updateUI = new UpdateUI();
		updateUI.setTalkTitleBar(PortSetActivity.this, "服务器设置", -1,
				PortSetActivity.this, null);
		// Marks this screen as the current page; onDestroy sets the marker back to
		// "MainTabActivity".
		Constants.currentPage = "PortSetActivity";
		ActivityManagerUtil.putObject("PortSetActivity", PortSetActivity.this);
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		initView();
	}

	public void initView() {
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
		accountLayout = (android.widget.LinearLayout) findViewById(R.id.accountlayout);
		passwordLayout = (android.widget.LinearLayout) findViewById(R.id.passwordlayout);
		mLogin_ClearUserName = (android.widget.ImageButton) findViewById(R.id.login_clearusername);
		mLogin_ClearPassword = (android.widget.ImageButton) findViewById(R.id.login_clearpassword);
		mLogin_ClearUserName.setOnClickListener(this);
		mLogin_ClearPassword.setOnClickListener(this);
		mLogin_Username = (EditText) findViewById(R.id.login_username);
		mLogin_Username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							accountLayout
									.setBackgroundResource(R.drawable.editsharp);
						}
						// The gray border returns only when the field loses focus while empty; a
						// focused empty field keeps the highlighted border.
						if (mLogin_Username.getText().toString().equals("")
								&& !hasFocus) {
							accountLayout
									.setBackgroundResource(R.drawable.editsharpgray);
						}
					}
				});
		mLogin_Username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The trimmed text decides, so a value of only spaces counts as empty and hides
				// the clear button.
				if (mLogin_Username != null
						&& mLogin_Username.getText() != null
						&& !mLogin_Username.getText().toString().trim()
								.equals("")) {
					accountLayout.setBackgroundResource(R.drawable.editsharp);
					mLogin_ClearUserName.setVisibility(View.VISIBLE);

				} else {
					mLogin_ClearUserName.setVisibility(View.INVISIBLE);
					// An emptied field that still has focus keeps its highlighted border.
					if (!mLogin_Username.hasFocus()) {
						accountLayout
								.setBackgroundResource(R.drawable.editsharpgray);
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		android.widget.LinearLayout mLogo = (android.widget.LinearLayout) findViewById(R.id.login_image);
		mLogin_Username.requestFocus();
		mLogin_Password = (EditText) findViewById(R.id.login_password);
		mLogin_Password
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							passwordLayout
									.setBackgroundResource(R.drawable.editsharp);
						}
						if (mLogin_Password.getText().toString().equals("")
								&& !hasFocus) {
							passwordLayout
									.setBackgroundResource(R.drawable.editsharpgray);
						}
					}
				});
		mLogin_Password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (mLogin_Password != null && mLogin_Password.getText() != null
						&& !mLogin_Password.getText().toString().trim().equals("")) {
					passwordLayout.setBackgroundResource(R.drawable.editsharp);
					mLogin_ClearPassword.setVisibility(View.VISIBLE);

				} else {
					if (!mLogin_Password.hasFocus()) {
						passwordLayout
								.setBackgroundResource(R.drawable.editsharpgray);
					}
					mLogin_ClearPassword.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs after the text watchers are attached, so writing the stored values also fires
		// onTextChanged and sets the borders.
		initEditView();

	}

	// 按钮监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_clearusername:
			mLogin_Username.setText("");
			break;
		case R.id.login_clearpassword:
			mLogin_Password.setText("");
			break;
		case R.id.bt_save:
			String server_adress = mLogin_Username.getText().toString();
			String server_port = mLogin_Password.getText().toString();
			// Both strings must be non-empty before the event is posted; they are not trimmed
			// here, so a value of spaces passes this check.
			if (!server_adress.equals("") && !server_port.equals("")) {
				EventBus.getDefault().post(
						new EventMess("portset", new EventPort(server_adress, server_port)));
				finish();
			} else {
				DialogUtil.showToast(PortSetActivity.this,
						getString(R.string.iporport_notnull));
			}
			break;
		// The title bar's left area closes the screen without posting anything.
		case R.id.title_left_layout:
			finish();
			break;
		}
	}

	@Override
	public void onCallback(Object object, boolean status, int requestID) {
		// For request 1023 the steps run in order. MainTabActivity's request flag is cleared if it
		// is registered. The session is then torn down through the service: auto-login is deleted,
		// the client is closed and the user is logged out. The MainTabActivity entry is removed,
		// and finally the payload goes to mHandler as message 4 for the force-quit dialog.
		if (mHandler != null) {
			// MainTabActivity may no longer be stored under that name.
			MainTabActivity activity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (requestID) {
			case 1023:
				if (activity != null)
					activity.mNetRequest = false;
				mEmployeeService.deleteAutoLogin(PortSetActivity.this);
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			default:		}
		}
	}

	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key; other keys return false, so they are
		// reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	// 数据回收
	protected void onDestroy() {
		mEmployeeService = null;
		ActivityManagerUtil.remove("PortSetActivity");
		Constants.currentPage = "MainTabActivity";
		// Unregistering before super.onDestroy keeps events from reaching a destroyed activity.
		rigistEventBus(false);
		super.onDestroy();
	}

	class ViewPagetOnPagerChangedLisenter implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public void initEditView() {
		// getState returns an empty string for a missing key, so on first use both fields start
		// empty.
		mLogin_Username.setText(getState("server_adress"));
		mLogin_Password.setText(getState("server_port"));
		
		// Applies the watchers' visibility rule directly, so the clear buttons match the loaded
		// values.
		if (mLogin_Username != null
				&& mLogin_Username.getText() != null
				&& !mLogin_Username.getText().toString().trim()
						.equals("")) {
			mLogin_ClearUserName.setVisibility(View.VISIBLE);
		} else {
			mLogin_ClearUserName.setVisibility(View.INVISIBLE);
		}
		
		if (mLogin_Password != null && mLogin_Password.getText() != null
				&& !mLogin_Password.getText().toString().trim().equals("")) {
			mLogin_ClearPassword.setVisibility(View.VISIBLE);
		} else {
			mLogin_ClearPassword.setVisibility(View.INVISIBLE);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEvent(EventMess eventMess) {
	}

	private void portSet(EventPort object) {
		
		// Copies an EventPort's address and port into the two fields.
		mLogin_Username.setText(object.getAddress());
		mLogin_Password.setText(object.getPort());
	}
	
	/**
	 * true registers and false unregisters; onCreate and onDestroy each make one call.
	 */
	public void rigistEventBus(boolean isRig) {
		if (isRig) {
			EventBus.getDefault().register(this);
		} else {
			EventBus.getDefault().unregister(this);
		}
	}
	
	public static void start(Context activity) {
        Intent intent = new Intent(activity, PortSetActivity.class);
        activity.startActivity(intent);

    }
	
	/**
	 * Opens the private "im" preferences on first use and reuses them; absent keys yield "".
	 */
	private String getState(String key) {

		if (mSharedPreferences == null) {

			mSharedPreferences = getSharedPreferences("im",
					MODE_PRIVATE);

		}

		return mSharedPreferences.getString(key, "");
	}
	
}
