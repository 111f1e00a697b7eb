/*
 * Decides where the app goes on launch and hands off to that screen. onCreate calls
 * checkShowWelcome, which first stores any files shared into the app and then chooses one of four
 * routes: bring an already running main tab instance forward, open FingerActivity, show a
 * four-page welcome pager on first run, or call initParam. initParam ends any live session, closes
 * the older screens, copies login data from the launch intent into the "im" preferences and opens
 * LoginActivity. The preferences handle is created lazily by each helper and set back to null in
 * onDestroy.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtils;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页Activity，在这里做一些初始化工作
 * 用来判断账号是否可以自动登录，
 * 以及导航页
 */
public class StartActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Set only when the first-run welcome pager is shown; on other routes it stays null.
	 */
	private ViewPager mviewPager;
	/**
	 * Holds the inflated welcome pages; the adapter's page count and onPageSelected's test for the
	 * last page both come from its size.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Opened on first use by whichever method needs it, and reset to null in onDestroy.
	 */
	private SharedPreferences mSharedPreferences;
	private Button goButton;
	/**
	 * Builds the per-user fingerprint preference key, so a stored username u1 gives the key
	 * u1_finger.
	 */
	private StringBuffer fingerTag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KLog.e("通知——startactivity");
		// Routing runs before registration, so the subscriber is still registered when routing has
		// already called finish(); onDestroy unregisters it.
		checkShowWelcome();//判断显示输入密码首页还是指纹识别首页
		EventBusUtil.register(this);
		Constants.isStart = true;
	}

	/**
	 * Each preference key is written only when its extra is present. The name and password extras
	 * win over userName and userPwd, and the password is stored DESede-encrypted with the key from
	 * localKey. A launch with no extras writes nothing.
	 */
	private void setValue(Intent it, String versionName) {
		Bundle bundle = it.getExtras();
		String name = "";
		String password = "";
		String server_adress = "";
		String server_port = "";
		String cabind_key = "";
		String userName = "";
		String userPwd = "";

		if (bundle != null) {
			name = bundle.getString("name");
			bundle.getString("");
			password = bundle.getString("password");
			server_adress = bundle.getString("server_adress");
			server_port = bundle.getString("port");
			cabind_key = bundle.getString("cabind_key");
			userName = bundle.getString("userName");
			userPwd = bundle.getString("userPwd");

			if (name != null) {
				saveState("login_username", name);
			} else if (userName != null) {
				saveState("login_username", userName);
			}
			if (password != null) {
				saveState("login_password",
						DESedeUtil.encryptMode(DESedeUtil.localKey(StartActivity.this), password));
			} else if (userPwd != null) {
				saveState("login_password",
						DESedeUtil.encryptMode(DESedeUtil.localKey(StartActivity.this), userPwd));
			}
			if (server_adress != null) {
				saveState("server_adress", server_adress);
			}
			if (server_port != null) {
				saveState("server_port", server_port);
			}
			if (cabind_key != null) {
				saveState("cabind_key", cabind_key);
			}
			// The saved-password flag needs at least one username extra and at least one password
			// extra.
			if (((name != null) || (userName != null))
					&& ((password != null) || (userPwd != null))) {
				saveState("login_savepassword", "1");
			}
			// Auto-login also needs address and port: for example, name, password and
			// server_adress without port set only login_savepassword and leave autologin
			// unchanged.
			if (((name != null) || (userName != null))
					&& ((password != null) || (userPwd != null))
					&& (server_adress != null) && (server_port != null)) {
				saveAutologinState("autologin", true);
			}
			// Any one login-related extra records the current version name under naviChange.
			if ((name != null) || (userName != null) || (password != null)
					|| (userPwd != null) || (server_adress != null)
					|| (server_port != null) || (cabind_key != null)) {
				saveState("naviChange", versionName);
			}
		}
	}

	// 保存自动登录状态
	private void saveAutologinState(String type, boolean is_autologin) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(type, is_autologin);
		// commit() writes synchronously, so the flag is already stored when later code in this
		// launch reads it.
		editor.commit();
	}

	// 获取自动登录状态
	private boolean getState(String state) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		// A key that has never been saved reads as false.
		return mSharedPreferences.getBoolean(state, false);
	}

	// 保存用户名和密码等信息到SharedPreferences中
	private void saveState(String type, String state) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(type, state);
		editor.commit();
	}

	protected void onDestroy() {
		EventBusUtil.unregister(this);
		mSharedPreferences = null;
		super.onDestroy();
	}

	// 把登录状态的判断都集中在这里，来实现启动页的跳转或者隐藏
	public void checkShowWelcome() {
		// Shared files are captured first, so their sticky event is posted on every route, even
		// when this activity then finishes.
		getShareFile();
		// 0)如果获取到正在运行的实例
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		// A registered MainTabActivity means the app is already running, so startup closes itself
		// and brings the existing task forward, skipping login and the welcome pages.
		if (mainTabActivity != null) {// 1.当前存activity生命周期结束
			finish();
			ActivityManagerUtil.setTopApp(getApplicationContext());// 显示上一个activity
		} else {
			if (mSharedPreferences == null) {
				mSharedPreferences = getSharedPreferences("im", MODE_PRIVATE);
			}
		    fingerTag = new StringBuffer();
			fingerTag.append((String) SharePreferenceUtils.get(getApplicationContext(), "login_username", ""));
			fingerTag.append("_");
			fingerTag.append("finger");
			
			//获取是否打开指纹的开关
			boolean isFinger = (Boolean) SharePreferenceUtils.get(this, 
					fingerTag.toString(), false);
			//因为autologin==finger，所以两个值保持一样
			if(isFinger){
				// Turning fingerprint on forces autologin on, so the two settings stay in step.
				SharePreferenceUtils.put(this, "autologin", true);
			}
			//保存自动登录的开关
			boolean isAutoLogin = getState("autologin");
			
			//判断得到的密码是否为空
			String password = (String) SharePreferenceUtils.get(this, 
					"login_password", "");
			boolean isSavePassword;
			// Both an empty string and "0" count as no saved password.
			if("".equals(password)||"0".equals(password)){
				isSavePassword = false;
			} else {
				isSavePassword = true;
			}
			KLog.e(String.valueOf(isAutoLogin));
			
			//如果没有找到密码，直接不自动登录
			if(!isSavePassword){
				// This only affects later launches, because isAutoLogin for this launch was
				// already read above.
				SharePreferenceUtils.put(this, "autologin", false);
			}
			
			//如果打开自动登录，打开了指纹，并且密码不为空，跳转到指纹界面
			if (isAutoLogin && isFinger && isSavePassword){
				Intent intent = new Intent();
				// 跳转到指纹界面
				intent.setClass(this, FingerActivity.class);
				
				startActivity(intent);
				finish();
			} else {
				boolean isFirst = mSharedPreferences.getBoolean("isfirstcomein",
						true);
				if (isFirst) {// 是否第一次进入，如果是，加载四个引导页
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					// The first-run flag is cleared before the guide is shown, so leaving midway
					// still means the guide is not shown again.
					editor.putBoolean("isfirstcomein", false);// 将第一次进入变成false
					editor.commit();
					setContentView(R.layout.activity_welcome);
					initWelcomeUi();
				} else {
					initParam();
				}
			}
		}
	}

	/**
	 * 初始化首次进入引导页面
	 */
	public void initWelcomeUi() {
		mviewPager = (ViewPager) findViewById(R.id.first_start_viewpager);
		views.add(getLayoutInflater().inflate(R.layout.start_welcome1, null));
		views.add(getLayoutInflater().inflate(R.layout.start_welcome2, null));
		views.add(getLayoutInflater().inflate(R.layout.start_welcome3, null));
		views.add(getLayoutInflater().inflate(R.layout.start_welcome4, null));
		// The button comes from the activity layout, not from the pages, so its starting
		// visibility is set by that layout.
		goButton = (Button) findViewById(R.id.go);

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initParam();
			}
		});
		// 设置监听
		mviewPager.addOnPageChangeListener(this);
		// 初始化adapter
		mviewPager.setAdapter(new ViewPagerAdapter());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * With four pages, only position 3 shows the enter button; every other page hides it.
	 */
	public void onPageSelected(int position) {
		// 如果滑动到第四个界面显示"进入程序"Button
		if (position == views.size() - 1) {
			goButton.setVisibility(View.VISIBLE);
		} else {
			goButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 定义当前页面适配器
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key, which matches the identity check in
			// isViewFromObject.
			View v = views.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

	/**
	 * 完善初始页面工作
	 */
	public void initParam() {
		// 1)如果已经登录，断开连接并登出
		EmployeeService employeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		// Logout happens only when the service is registered and the global login flag is true;
		// both flags are cleared before the socket is closed.
		if (employeeService != null) {
			boolean login = Constants.currentLoginState;
			if (login) {
				Constants.currentLoginState = false;
				Constants.socketConnected = false;
				
				employeeService.clientClose();
				employeeService.logout();
			}
		}
		// 2)销毁不同用户登陆的页面
		LoginActivity loginActivity = (LoginActivity) ActivityManagerUtil
				.getObject("LoginActivity");
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		if (loginActivity != null) {
			loginActivity.finish();
		}
		if (mainTabActivity != null) {
			mainTabActivity.finish();
		}
		// 3)销毁stack中其他实例
		ActivityManagerUtil.finishActivity();

		String versionName = NetworkUtil.getVersionName(this);
		if (getIntent() != null) {
			// Preferences are written before LoginActivity starts, so it sees the credentials
			// passed in by the launching app.
			setValue(getIntent(), versionName);
		}

		// 4)跳转到LoginActivity
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TOP, together with the zero transition below, opens login without
		// animation and on top of a cleared task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * 提取共享文件的路径 可以获取多张图片
	 */
	public void getShareFile() {
		Intent itnIn = getIntent();
		Bundle bundle = itnIn.getExtras();
		String action = itnIn.getAction();

		// Only SEND or SEND_MULTIPLE intents that carry EXTRA_STREAM are handled; every other
		// launch skips this step.
		if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE
				.equals(action))
				&& bundle
						.containsKey(android.content.Intent.EXTRA_STREAM)) {
			// The single-Uri path is tried first; any exception it throws falls through to reading
			// the extra as a list of Uris.
			try {
				// 获取单张文件
				Uri uri = (Uri) bundle
						.getParcelable(android.content.Intent.EXTRA_STREAM);
				String filePath = FileUtils.getRealPathFromURI(this, uri);
				KLog.e(filePath);
				List<File> lf = new ArrayList<File>();
				lf.add(new File(filePath));
				// Clearing and then setting replaces earlier shares, and the sticky event 12 still
				// reaches subscribers that register after it is posted.
				DataService.getShareFiles().clear();
				DataService.setShareFiles(lf);
				EventBusUtil.sendStickyEvent(new Event(12));
			} catch (Exception e) { // 未获取到，获取多张文件
				KLog.e(e.getMessage() + e.toString());
				ArrayList<Uri> imageUris = itnIn
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				List<File> lf = new ArrayList<File>();
				for (Uri uri : imageUris) {
					String filePath = FileUtils.getRealPathFromURI(this, uri);
					lf.add(new File(filePath));
				}
				DataService.getShareFiles().clear();
				DataService.setShareFiles(lf);
				EventBusUtil.sendStickyEvent(new Event(12));
				KLog.e(imageUris.size());
			}
		}
	}

	// 接收消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusCome(Event event) {
	}
}
