/*
 * Runs the app's main tabbed screen and acts as the hub for its server traffic. Tabs are built
 * from a JSON tab setting stored in the "im" preferences, or a built-in default, and each tab
 * hosts either a native activity or a work_plat web page. Request results come back through
 * onCallback, keyed by call id; anything that touches views is passed to mHandler. Two timers
 * share the login state in Constants: mTimer sends a keep-alive every 30 s while connected, and
 * mAutoLoginTimer retries the server lookup every 30 s while logged out, with NetworkListener
 * starting and stopping them as connectivity changes. The class also drives a companion app's
 * download and install through broadcasts, and handles EventBus events for single sign-on and file
 * sharing.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.zenbetro.filepicker.activity.ShareFileActivity;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.DataService;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.FileUtil;
import com.zenbetro.filepicker.util.OkGoUtils;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Conversation;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.push.ScreenStatusReceiver;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.DownloadApkService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.JNIAPI;
import com.gardevik.im.service.OfficeService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UpdateManager;
import com.gardevik.im.service.UpdateVersionAsyncTask;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DESedeUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.GsonUtils;
import com.gardevik.im.util.NetUtils;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.SharePreferenceUtils;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.gardevik.im.widget.DownloadImageView;
import com.gardevik.im.widget.DownloadProssesListener;
import com.gardevik.im.widget.WebBrowser;
import com.lzy.okgo.model.Response;
import com.pririlor.ResultStringCallback;
import com.socks.library.KLog;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "ToArrayCallWithZeroLengthArrayArgument", "UnusedDeclaration"})
public class MainTabActivity extends TabActivity implements Runnable, ThreadCallback{
	
	// Base URL for the validate, login-UI and verify requests; set by initCommLayer from the part
	// of the server string after "&".
	private String mRoot_url = null;
	private EmployeeService mEmployeeService;
	public RequestAPI mRequestAPI;
	// While false, the auto-login timer may request the server list. Forced logout (1023) clears
	// it and a successful login (1015) sets it again.
	public boolean mNetRequest = true;
	// Login form fields, one map per field, received as call id 121. Handler case 1 fills in their
	// values, and getNewList rebuilds the list for CA verification.
	private List<Map<String, String>> mLoginUIParams;
	// True while a server-list request is in flight; NetworkListener does not restart the
	// auto-login timer while it is set.
	private boolean isConnecting;
	private ImageView mNewImageView;
	private SharedPreferences mSharedPreferences;
	// Registry name of the child activity behind the selected tab. The login-success and heartbeat
	// paths read it so that only the visible list gets refreshed.
	public String mCurrentTab = "";
	private UpdateManager um;
	private Timer mClientReadTimer;
	public List<CollAppInfo> mCollAppInfos = null;
	public boolean isFirst = true;
	// collAppRequest counts the unread-count replies (1026). totalNum is how many replies are
	// expected. When the two are equal, office_num is set and the counter starts over.
	private int collAppRequest;
	private int totalNum;
	public boolean office_num = false;
	private Timer mTimer;
	private Timer mAutoLoginTimer; 
	// Incremented by the group list (1000) and discussion list (10420) results; reset to zero in
	// onCreate and onDestroy.
	private int clientIsReady;
	// Gate for getSingleloginParam. onDestroy clears it so that late callbacks and events do not
	// start new sign-on requests.
	boolean getSingleParam=true;
	private OfficeService mOfficeService;
	DownloadProssesListener downloadProcessListener;
	private DiscussService mDiscussService;
	private GroupService mGroupService;
	WebBrowser mWebView;
	// Makes the cookie reset and login-page load of call id 124 run once per sign-on. Event 22
	// clears it to force another load.
	boolean webviewInitial=false;
	boolean isFromWorkPlat = false;
	// Number of failed single-sign-on page checks; the JavaScript callback retries only while it
	// is below 5.
	int register = 0;
	private TalkService mTalkService;
	private Context mContext;
	// Tab count used by initTab. onCreate counts into its own local variable of the same name
	// instead.
	public int iTabCounts;
	DownloadApkReceiver gmppReceiver;
	// Activity passed to startGMPP. The download failure dialogs open on it when set, otherwise on
	// this activity.
	Activity toGmppContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the device id from getDeviceId_2 as a cloud-push alias before any UI is built.
		bindAccount();
		ReceiverUtils.initReceive(this);
		// Registers the same device id as the JPush alias, with sequence number 0.
		JPushInterface.setAlias(getApplicationContext(), 0, getDeviceId_2());
		/**
		 * 设置透明状态栏
		 * 1、去除flag FLAG_TRANSLUCENT_STATUS
		 * 2、增加addFlag FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
		 * 3、setStatusBarColor 5.0 以上
		 */
		Window window = getWindow();
		// Clearing the translucent flag and requesting system-bar drawing lets setStatusBarColor
		// take effect on API 21 and above.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		//初始化事件总线
		rigistEventBus(true);
		mContext = this;
		// Resets the badge and counter state that the callbacks and onDestroy share.
		isFirst = true;
		collAppRequest = 0;
		office_num=false;
		totalNum=0;
		clientIsReady=0;
		mWebView = new WebBrowser(this);
		um = new UpdateManager(this);
		// Shared services live in the ActivityManagerUtil registry; each one is reused when
		// present, otherwise created and registered for other screens.
		mTalkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
		if(mTalkService==null){
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		
		Constants.currentPage = "MainTabActivity";
		
		// Kept because the contacts-tab handler calls StaffActivity.onCreate again with this
		// bundle.
		mSavedInstanceState = savedInstanceState;
		
		IntentFilter filter=new IntentFilter(); 
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mNetworkListener = new NetworkListener();
		// Watches connectivity for the whole life of the activity; onDestroy unregisters it.
		registerReceiver(mNetworkListener, filter);
		
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService==null){
			// Unlike the other services here, a newly created EmployeeService is not put into the
			// registry.
			mEmployeeService = new EmployeeService();
		}

		//获取相关类
		mGroupService = (GroupService)ActivityManagerUtil.getObject("GroupService");
		if(mGroupService == null){
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		mDiscussService = (DiscussService)ActivityManagerUtil.getObject("DiscussService");
		if(mDiscussService == null){
			mDiscussService = new DiscussService(this);
			ActivityManagerUtil.putObject("DiscussService", mDiscussService);
		}
		mOfficeService = (OfficeService)ActivityManagerUtil.getObject("OfficeService");
		if(mOfficeService == null){
			mOfficeService = new OfficeService(this);
			ActivityManagerUtil.putObject("OfficeService", mOfficeService);
		}
		
		// Registers this activity only when the slot is empty. The forced-logout path and
		// onDestroy remove the entry.
		if(ActivityManagerUtil.getObject("MainTabActivity")==null){
			ActivityManagerUtil.putObject("MainTabActivity", this);
		}
		
		// The custom-title feature has to be requested before setContentView, because Android
		// rejects feature requests once content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 定义Title
		setContentView(R.layout.maintab);

		// Both values fall back to "0" when never saved, the same default that getState uses.
		Constants.service_address = getServerIpOrPort("server_adress");
		Constants.service_port = getState("server_port");
		SystemUtil.initConfig(getApplicationContext());
		// Fetches the remote config asynchronously. On success the response is saved under
		// "glk-config" and initConfig runs again so the fresh config is applied.
		OkGoUtils.getConfig(this, "", new ResultStringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				SharePreferenceUtils.put(getApplicationContext(), "glk-config", sucessMess);
				SystemUtil.initConfig(getApplicationContext());
			}
		});

		KLog.e(Constants.service_address);
		

        mTabHost = getTabHost();
		
		mTabHost.getPaddingBottom();
		// Reduces the host's bottom padding by 30 px from its current value.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(), mTabHost.getPaddingBottom()-30); 
		
		Resources res = getResources();

		// Default tab layout, used when no stored setting exists. Entries with a fileName become
		// local asset web tabs; the two without one become native message and contact tabs.
		String sTabSetting = "{ \"tabSetting\" : " +
				"[{\"title\" : \"消息\"," +
				"\"type\" : \"message\"," +
				"\"image\" : \"message\"}, " +
				"{\"title\" : \"工作台\"," +
							"\"type\" : \"work\"," +
							"\"image\" : \"work\"," +
							"\"fileName\" : \"workDesk.html\"}, " +
				"{\"title\" : \"通讯录\"," +
				"\"type\" : \"contact\"," +
				"\"image\" : \"contact\"}, " +
				"{\"title\" : \"我的\"," +
							"\"type\" : \"mine\"," +
							"\"image\" : \"mine\"," +
							"\"fileName\" : \"mine.html\"}]}";

		// Maps a tab type to its tag. The tags must equal the TAB_* constants that the tab-change
		// listener compares against.
		Map<String, String> tabMap = new HashMap<String, String>();
		tabMap.put("message", "tab_conversation");
		tabMap.put("contact", "tab_staff");
		tabMap.put("mine", "tab_self");
		tabMap.put("work", "tab_work");
		tabMap.put("custom", "tab_news");

		// Supplies the "name" extra for web tabs, using the same strings the tab-change listener
		// passes to ActivityManagerUtil.getObject.
		Map<String, String> activityMap = new HashMap<String, String>();
		activityMap.put("mine", "selfActivity");
		activityMap.put("work", "work_plat");
		activityMap.put("custom", "newsActivity");

		// Keyed by each entry's "image" value. An entry's image must be one of these five keys for
		// its icon lookup to produce a resource id.
		Map<String, Integer> imgMap = new HashMap<String, Integer>();
		imgMap.put("message", R.drawable.tab_conversation);
		imgMap.put("contact", R.drawable.tab_staff);
		imgMap.put("mine", R.drawable.tab_self);
		imgMap.put("work", R.drawable.tab_work);
		imgMap.put("news", R.drawable.tab_gateway);

		// The computed flag is overridden with false just below. So in onCreate, entries with
		// limitType 0 or 1 are shown and entries with limitType 2 are not. initTab keeps the
		// computed value.
		Boolean bNoAuth = "true".equals(Constants.authority.getLimitedViewDeptAndRole("noauthority"));
		// 此处不按无权限配置过滤tab
		bNoAuth = false;
		int iTabCounts=0;
		try {
			Constants.TABSETTINGSJSON = getState("tabSettings");
			JSONObject jObject;
			// A stored setting counts only if it is longer than 15 characters, so the "0" default
			// from getState falls back to the built-in layout.
			if (Constants.TABSETTINGSJSON != null && Constants.TABSETTINGSJSON.length() > 15) {
				jObject = new JSONObject(Constants.TABSETTINGSJSON);
			} else {
				jObject = new JSONObject(sTabSetting);
			}
			KLog.json(jObject.toString());
			JSONArray jArray = jObject.getJSONArray("tabSetting");
			titles = new ArrayList<String>();
			// For each entry, the url starts empty, becomes an asset URL from "fileName", and is
			// replaced by Constants.mRoot_url plus "/" plus "url" when that key exists. Non-empty
			// urls become web tabs. Without a url, only the message and contact types get a native
			// tab; any other type is skipped.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject tabjObject = jArray.getJSONObject(i);
				String title = tabjObject.getString("title");
				titles.add(title);
				String type = tabjObject.getString("type");
				String image = tabjObject.getString("image");
				Integer imgID = imgMap.get(image);
				Drawable img = ResourcesCompat.getDrawable(getResources(), imgID, null);
				String url = "";
				String tabName = tabMap.get(type);
				String activityName = activityMap.get(type);
				Integer nLimitType = 0;
				if (tabjObject.has("limitType")) {
					nLimitType = tabjObject.getInt("limitType");
				}
				if (tabjObject.has("fileName")) {
					String filename = tabjObject.getString("fileName");
					url = "file:////android_asset/" + filename;
				}
				if (tabjObject.has("url")) {
					url = Constants.mRoot_url + "/" + tabjObject.getString("url");
				}

				if (!url.equals("")) {
					// limitType 0 is unrestricted, 1 shows only without the no-authority flag, and
					// 2 shows only with it.
					if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
						if (title.equals("个人中心"))
							mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, PersonalActivity.class)));
						else
							mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, work_plat.class).putExtra("rooturl", Constants.mRoot_url).putExtra("title", title).putExtra("url", url).putExtra("name", activityName)));
						// Positions are 1-based and 0 means absent. With the default layout: 消息=1
						// (consTabNum), 工作台=2 (workTabNum), 通讯录=3, 我的=4, and firstTabNum stays 0.
						iTabCounts++;
						if(title.equals("门户"))
							firstTabNum=iTabCounts;
						else if(title.equals("工作台"))
							workTabNum=iTabCounts;
					}
				} else {
					if (type.equals("message")) {
						if (!bNoAuth) {
							if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
								mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, ConversationActivity.class)));
								iTabCounts++;
								consTabNum=iTabCounts;
							}
						}
					} else if (type.equals("contact")) {
						if (!bNoAuth) {
							if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
								mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, StaffActivity.class)));
								iTabCounts++;
							}
						}
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setPadding(0, 0, 0, 0);
		mTabWidget.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		// Shrinks title text, places it under the icon, and colors the selected tab's title
		// differently from the rest.
		for(int i=0; i<mTabWidget.getChildCount(); i++){
			View view = mTabWidget.getChildAt(i);
			TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
			textView.setTextSize(12);
			ImageView imageView = (ImageView) mTabWidget.getChildAt(i).findViewById(android.R.id.icon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, android.R.id.icon);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lp.topMargin = 5;
			textView.setLayoutParams(lp);
			if(mTabHost.getCurrentTab()==i){
				view.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(getResources().getColor(R.color.tab_select));
			}
			else{
				view.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(getResources().getColor(R.color.tab_text));
			}
		}
		// On each switch, recolors the titles, zooms the new icon, saves the selected title in
		// tittle for the connection title bar, and refreshes the child activity that matches the
		// tab tag.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoomin);
				KLog.e("点击了tab");
				for(int i=0; i<mTabWidget.getChildCount(); i++){
					View view = mTabWidget.getChildAt(i);
					TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
					if(mTabHost.getCurrentTab()==i){
						tittle=textView.getText().toString();
						ImageView imgView = (ImageView) mTabWidget.getChildAt(i).findViewById(android.R.id.icon);
						view.setBackgroundColor(Color.TRANSPARENT);
						textView.setTextColor(getResources().getColor(R.color.tab_select));
						imgView.startAnimation(animation);
					}
					else{
						view.setBackgroundColor(Color.TRANSPARENT);
						textView.setTextColor(getResources().getColor(R.color.tab_text));
					}
				}

				DialogUtil.dismissPopupWindow();
				// Child activities are looked up by registry name. The branches below call them
				// directly, so the matching activity must already be registered when its tab is
				// shown.
				ConversationActivity context = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
				StaffActivity staffActivity = (StaffActivity)ActivityManagerUtil.getObject("StaffActivity");
				if(TAB_MESSAGE.equals(tabId)){
					mCurrentTab = "ConversationActivity";
					context.setTitle();
					context.init();
				}
				else if(TAB_CONTACTS.equals(tabId)){
					mCurrentTab = "StaffActivity";
					staffActivity.setPreviousMode(staffActivity.getCurrentMode());
					// Records the contact view's current mode as the previous one, then re-runs
					// its onCreate with the saved bundle to rebuild the list.
					staffActivity.onCreate(mSavedInstanceState);
					staffActivity.setUserListState();
				}
				else if(TAB_WORK.equals(tabId)){
					mCurrentTab = "work_plat";
					work_plat context2 = (work_plat)ActivityManagerUtil.getObject("work_plat");
					context2.setTitle();
					context2.beginTimer();
				}
				else if(TAB_MINE.equals(tabId)){
					mCurrentTab = "selfActivity";
					// "我的" is a work_plat page unless its title is 个人中心; both register as "selfActivity".
					Object context1 = ActivityManagerUtil.getObject("selfActivity");
					if (context1 instanceof PersonalActivity)
						((PersonalActivity) context1).setTitle();
					else if (context1 instanceof work_plat)
						((work_plat) context1).setTitle();
				}
				else if(TAB_NEWS.equals(tabId)){
					mCurrentTab = "newsActivity";
					work_plat context3 = (work_plat)ActivityManagerUtil.getObject("newsActivity");
					context3.setTitle();
				}
			}
		});
		
		ConversationActivity context = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
		if(context!=null){
			context.setTitle();
		}

		mNewImageView = (ImageView) this.findViewById(R.id.newImageView);
		mOffice_newmsg = (ImageView) this.findViewById(R.id.office_newmsg);

		//获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		//新消息标记对齐到消息tab
		View view =mTabWidget.getChildAt(3);
		LinearLayout parent = (LinearLayout)mNewImageView.getParent();
		parent.setPadding((width/iTabCounts)*consTabNum-(width/iTabCounts)/2+28,0,0,0);


		TalkService talkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
		if(talkService==null){
			talkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", talkService);
		}
		
		BroadcaseService mBService = (BroadcaseService)ActivityManagerUtil.getObject("BroadcaseService");
		if(mBService==null){
			mBService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService", mBService);
		}
		
		SystemMessageService mSystemService = (SystemMessageService)ActivityManagerUtil.getObject("SystemMessageService");
		if(mSystemService==null){
			mSystemService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService", mSystemService);
		}
		
		// Shows the badge when any source reports new items and its stored count for the current
		// platform is positive. Counts use type -1 for broadcasts, -2 for system messages and 0
		// for chats.
		if((mBService.isNewMessage()&&talkService.getCountByType(Constants.currentPlatid, -1)>0)||
				(mSystemService.isNewMessage(!Constants.currentOfflineMsgFin)&&talkService.getCountByType(Constants.currentPlatid, -2)>0)
				||(talkService.isNewMessage()&&talkService.getCountByType(Constants.currentPlatid, 0)>0))
			this.showNewImage();

		MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
		LoginActivity loginActivity = (LoginActivity)ActivityManagerUtil.getObject("LoginActivity");

		//http请求版本更新
		new UpdateVersionAsyncTask(this, NetworkUtil.getVersionName(mainTabActivity), false).execute("");

		// Starts the 1 s / 30 s heartbeat; beginTimer cancels any earlier instance first.
		beginTimer();
		
		// run() is started on its own thread only when the office tab is enabled and the user's
		// stored tab selection is not 2.
		if(Constants.officeTab&&getSysSetTabState("systemset_tabselect_num")!=2)
		{
			Thread thread = new Thread(this);
			thread.start();
		}

		// The user id is parsed as a long here, so it must be numeric whenever it is non-null.
		if(Constants.currentUserid!=null)
			mEmployeeService.getHideConfig(this,Constants.currentPlatid, Constants.currentToken,Long.parseLong(Constants.currentUserid), "0");

		if(Constants.groupMode){
			getGroupList();
		}

		if(Constants.discMode){
			getDiscuList();
		}

		if(Constants.trustMode){
			if(mCurrentTab.equals("ConversationActivity"))
				getTrustPlatsList();
		}

		// Without group, discussion or trust mode, client-ready is sent at once. Otherwise it is
		// deferred 10 s by the local timer, after the list requests above have been issued.
		if((!Constants.groupMode&&!Constants.discMode&&!Constants.trustMode)){
			mEmployeeService.sendClientReadyNotify();
		}else{
			sendClientReadyNotify();
		}
		getSingleloginParam();
		registerBroadcaseReciver();
		// Start tab priority is 门户, then 工作台, then the message tab. The stored positions are
		// 1-based, so each is reduced by 1.
		if(firstTabNum!=0){
			KLog.e("跳转逻辑");
			mTabHost.setCurrentTab(firstTabNum - 1);
		}else if(workTabNum!=0&&firstTabNum==0){
			KLog.e("跳转逻辑");
			mTabHost.setCurrentTab(workTabNum - 1);
		}else{
			mTabHost.setCurrentTab(consTabNum - 1);
		}
		registSreenStatusReceiver();
		KLog.e("跳转逻辑"+workTabNum);
	}

	// Listens for the four download-service actions plus package add and remove. onReceive acts
	// only on the four custom actions.
	public void registerBroadcaseReciver(){
		gmppReceiver = new DownloadApkReceiver();
		IntentFilter gmppIntentFilter = new IntentFilter();
		
		gmppIntentFilter.addAction("com.gardevik.im.downloadapk");
		gmppIntentFilter.addAction("com.gardevik.im.done");
		gmppIntentFilter.addAction("com.gardevik.im.failure");
		gmppIntentFilter.addAction("com.gardevik.im.startdownload");
	    gmppIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
	    gmppIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		registerReceiver(gmppReceiver,gmppIntentFilter);
		
	}
	
	// One-shot task after 10 s. It checks the login state and the service reference when it fires,
	// not when it is scheduled, and cancelClientReadTimer can still stop it.
	private void sendClientReadyNotify(){
		mClientReadTimer = new Timer();
		int delay = 10000;
		mClientReadTimer.schedule(new TimerTask() {
			@Override
			public void run(){
				if(Constants.currentLoginState&&mEmployeeService!=null){
					 mEmployeeService.sendClientReadyNotify();			
				}
			}
		}, delay);
	}
	
	// Builds the sign-on URL with the current token encrypted by DESedeUtil. The reply returns
	// through onCallback as call id 124, and a failed 124 comes back here to try again.
	public void getSingleloginParam(){
		KLog.e("单点登录"+Constants.currentToken);
		if(getSingleParam){
			RequestAPI.newInstance().getSingleloginParam(this, Constants.T6_SERVER+"/Services/Identification/Server/httpRequest.ashx?cmd=3&lang=2052&encAlgo=2&token="+DESedeUtil.encryptToken(Constants.currentToken)+"&ssoProvider=TokenSSO",MainTabActivity.this);
		}
	}

	public void cancelClientReadTimer(){
		if(mClientReadTimer!=null){
			mClientReadTimer.cancel();
			mClientReadTimer = null;
		}
	}
	
	public void getGroupList(){
		if(Constants.currentLoginState){
			mGroupService.getGroupList(Constants.currentPlatid,MainTabActivity.this);
		}
	}

	public void getDiscuList(){
		if(Constants.currentLoginState){
			mDiscussService.getDiscuList(Constants.currentPlatid, this);
		}	
	}
	
	public void getTrustPlatsList(){
		if(Constants.currentLoginState){
			mGroupService.getTrustPlatsList(this);
		}
	}

	// Passes the badge change to mHandler (case 2), so worker-thread callers never touch the view
	// themselves.
	public void showNewImage(){
		mHandler.sendEmptyMessage(2);
	}

	// Changes the view directly, so it must be called on the main thread.
	public void hideNewImage(){
		mNewImageView.setVisibility(View.INVISIBLE);
	}

	public void showNewOfficemsg(){
		mHandler.sendEmptyMessage(22);
	}

	public void hideNewOfficemsg(){
		mHandler.sendEmptyMessage(33);
	}

	// True only when a process with this package's name is listed with foreground importance;
	// false when the system returns no list.
	public boolean isAppOnForeground(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if(appProcesses==null){
			return false;
		}
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.processName.equals(getPackageName()) && appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// Item 0 clears all registry data, removes the device token, closes the client and logs out,
	// then finishes and kills the process.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 0:
			String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			ActivityManagerUtil.clearDataAll();
			mEmployeeService.clearMobileDeviceToken(deviceId);
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	// Passes every key event to the current child activity and always returns true, so the tab
	// host never handles keys itself.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KLog.e("onKeyDown");
		this.getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
		return true;
	}
	// Results arrive from request threads, so view updates are posted to mHandler. A successful
	// result is routed by callid; a failure only clears isConnecting, and for 124 it repeats the
	// sign-on request.
	@Override
	public void onCallback(Object content, boolean result, int callid) {
		
		Message msg = new Message();
		
		KLog.e("MainTabActivity--"+callid);
		
		if(result){
			switch(callid){
			case -1:
				msg.what = callid;
				mHandler.sendMessage(msg);
				break;

			case 120 :
				
				// Call id 120 passes its content as a request parameter to fetch the login form
				// fields; those fields come back as 121.
				mRequestAPI = new RequestAPI("getLoginUIParams", this, mRoot_url, content.toString(), null, this);
				ThreadPool.getThreadPool().execute(mRequestAPI);

				break;

			case 121 :
				// The stored list is completed with credentials and sent for verification by
				// handler case 1.
				mLoginUIParams = (List<Map<String, String>>)content;
				msg.what = 1;
				msg.obj = content;
				mHandler.sendMessage(msg);

				break;

				
            case 124 :
				
				KLog.e("单点登录成功");

				// The cookie session is reset and the login page loaded only on the first success
				// after webviewInitial was cleared.
				if(!webviewInitial){
					CookieSyncManager.createInstance(this);
					CookieSyncManager.getInstance().startSync();
					CookieManager.getInstance().removeSessionCookie();
					webviewInitial = true;
					msg.what = 124;
					msg.obj = content;
					mHandler.sendMessage(msg);
				}

				break;
				
				
				
			case 122 :

				// Call id 122 carries the password; it is used to log in with the current user
				// code and this device's id.
				String passwd = content.toString();
				String clientId = getDeviceId_2(); //获取设备id
				mEmployeeService.login(Constants.currentUsercode, passwd, clientId, this);

				break;
				
				
			case 119 :

				// Call id 119 carries "host:port&rootUrl", which initCommLayer parses on its own
				// thread.
				initCommLayer((String)content);
				
				break;
				
			case 1000:
				
				clientIsReady++;
				
				if(content!=null){
					// Converts the group list into the id map, saves each group's mute flag, then
					// has the conversation screen refresh through its handler message 1.
					List<GroupBean> groupBeans = (List<GroupBean>)content;
					Constants.groupNames= listConverMap(groupBeans,"receivergroupmsg",-3);
				}
				
				ConversationActivity context2 = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
				if(context2!=null){
					context2.mHandler.sendEmptyMessage(1);
				}
				
				break;
				
			case 1015 : 
				KLog.e("登录成功");
				// Login succeeded: state flags are set and the reconnect timer is stopped before
				// the lists are requested again and the heartbeat restarts.
				isConnecting = false;
				Constants.currentLoginState=true;
				Constants.socketConnected = true;
				
				cancelTimer2();

				if(Constants.groupMode){
					getGroupList();
				}
				
				if(Constants.discMode){
					getDiscuList();
				}
				
				if((!Constants.groupMode&&!Constants.discMode)){
					mEmployeeService.sendClientReadyNotify();
				}else{
					sendClientReadyNotify();
				}
				
				mNetRequest = true;  
				
				ProgressUtil.dismissProgressDialog();

				beginTimer();
				
				//显示在线
				ConversationActivity context = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
				StaffActivity staffActivity = (StaffActivity)ActivityManagerUtil.getObject("StaffActivity");
				// Only the tab currently shown refreshes its title and online states.
				if(context!=null&&mCurrentTab.equals("ConversationActivity")){
					context.setTitle(false);
					if(context!=null){
						context.mEmployeeService.setUserListState(context.platids, context.userids, context);
					}
				}else if(staffActivity!=null&&mCurrentTab.equals("StaffActivity")){
					if(staffActivity!=null&&!Constants.trustMode){
						staffActivity.setTitle(true);
						staffActivity.refleshList();
						staffActivity.setUserListState();
					}

				}
				
				msg.what = callid;
				mHandler.sendMessage(msg);
				
				
				break;
				
			case 1023:
				//只注消自动重连
				mNetRequest = false;
				
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				
				msg.what = 6;
				msg.obj = content;
				mHandler.sendMessage(msg);
				
				break;
				
				
			case 1026 :
				
				// Count replies can arrive from several request threads, so updating the counter
				// and the per-app counts is synchronized on this activity.
				synchronized (this) {
					collAppRequest ++;
					
					CollAppInfo collAppInfo = (CollAppInfo)content;
					if(mCollAppInfos!=null){
						for(CollAppInfo info:mCollAppInfos){
							// Copies the returned count onto every stored app with the same
							// non-null module sign.
							if(collAppInfo!=null && collAppInfo.getAppModuleSign()!=null && info.getAppModuleSign()!=null && info.getAppModuleSign().equals(collAppInfo.getAppModuleSign())){
								info.setCount(collAppInfo.getCount());
							}
						}
                    
						showOrHideNewImg();
						if(collAppRequest==totalNum){
							office_num = true;
							collAppRequest=0;
						}
					
						OfficeActivity officeActivity = (OfficeActivity)ActivityManagerUtil.getObject("OfficeActivity");
						if(officeActivity!=null){
							officeActivity.mCollAppInfos = mCollAppInfos;
							officeActivity.isResult = 1;
							officeActivity.updateUI();
						}
					}
				}

				break;
				
				//协同应用
			case 1014:
				
				// Call id 1014 fetches the app list from the server and, when it is non-empty,
				// replaces the stored list. It then reloads type 0 apps from storage and requests
				// their unread counts.
				String root_url = getState("server_adress");
		    	String root_url_port = getState("server_port");
            	
				
				mCollAppInfos = NetworkUtil.getCollAppInfo(this, root_url, root_url_port);

		    	DialogUtil.saveState(this, "office_icon", true);
		    	
		    	if(mCollAppInfos!=null && mCollAppInfos.size()>0){
					if(mOfficeService.getCount()>0){
						mOfficeService.deleteAll();
					}
					mOfficeService.save(mCollAppInfos);
				}

				mCollAppInfos = mOfficeService.getCollAppInfoByType(0);

				if(mCollAppInfos!=null){
					totalNum = mCollAppInfos.size();
					
					batchGetOfficeCount();
				}
				
				break;
				
			case 10420:
				
				clientIsReady++;
				
				if(content!=null){
					List<GroupBean> discussBeans = (List<GroupBean>)content;
					// Same as 1000 but for discussions, with a different mute-flag prefix and
					// group type -5.
					Constants.discuNames = listConverMap(discussBeans,"receiverdiscumsg", -5);
				}

				ConversationActivity context3 = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
				if(context3!=null){
					context3.mHandler.sendEmptyMessage(1);
				}
				
				break;
				
				
			case 129 :
				
				String randomCode = (String) content;
				// The random code is kept for verifyCAInfo. "0" is getState's default, so binding
				// is attempted only when a key has been saved.
				mRandomCode = randomCode;
				
				String key = getState("cabind_key");
				
				if(!"0".equals(key))
				{
					
					//发送绑定请求
					verifyCAInfo(key);
					
				}

				break;
				
			default:
				break;
			}
			
		} else{
			isConnecting = false;//返回连接错误
			if(callid==124){
				getSingleloginParam();
			}
		}
	}
	// 1-based tab positions set while building tabs; 0 means that tab was not added.
	int workTabNum;
	int consTabNum;
	int firstTabNum;
	
	// Only one heartbeat runs at a time. The first run is after 1 s, then every 30 s. While logged
	// in and connected, a hidden status is switched back to online when stealth is not allowed and
	// isBetween holds, and a keep-alive is sent.
	private void beginTimer(){
		 cancelTimer();
		 mTimer = new Timer();
		 
		 mTimer.schedule(new TimerTask() {
			 
			 @Override
			 public void run() {
				if(Constants.currentLoginState && Constants.socketConnected){

					ConversationActivity conversationActivity = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
					StaffActivity staffActivity = (StaffActivity)ActivityManagerUtil.getObject("StaffActivity");
					if(conversationActivity!=null && conversationActivity.imgId==R.drawable.staff_status_hide){
						if(!Constants.authority.isAllowStealth() && Constants.authority.isBetween()){
							conversationActivity.imgId = R.drawable.staff_status_online;
							mEmployeeService.userStateUpdate(1,conversationActivity);
							if(conversationActivity!=null&&mCurrentTab.equals("ConversationActivity")){
								conversationActivity.setTitle(true);
								conversationActivity.mCurrentStateType = "getUserListState";
								conversationActivity.mEmployeeService.setUserListState(conversationActivity.platids, conversationActivity.userids, conversationActivity);
							}else if(staffActivity!=null&&mCurrentTab.equals("StaffActivity")){
								staffActivity.mCurrentStateType = "getUserListState";
								staffActivity.mEmployeeService.getUserListState(staffActivity);
							}
						}
					}
					//保活
					if(Constants.socketConnected){
						JNIAPI.newInstance().sendKeepLiveHeartBeat();
					}

				}
			 }
		 }
		 , 1000, 30000);
	}
	
	// Every 30 s while logged out and not force-quit, requests the server list when the network is
	// up, no request is pending, and the stored address resolves. Once logged in or force-quit,
	// the timer cancels itself.
	public void beginTimer2(){
		KLog.e("调用getServerList");
		 cancelTimer2();
		 mAutoLoginTimer = new Timer();
		 mAutoLoginTimer.schedule(new TimerTask() {
			 @Override
			 public void run() {
				 if(!Constants.currentLoginState && !Constants.isForceQuit){
					 if(isOpenNetWork && !mNetRequest){
						 if(parseServerIP()){
							 isConnecting = true;
							 mRequestAPI = new RequestAPI("getServerList", MainTabActivity.this, Constants.GETSERVERLIST_URL, null, null, MainTabActivity.this);
							 ThreadPool.getThreadPool().execute(mRequestAPI);
						 }
					 }
										 
				 } else {
					 cancelTimer2();
				 }
				 
			 }
		 }
		 , 1000, 30000);
	}
	
	// Resolves the stored address and builds the server-list URL from it and the stored port.
	// Returns false, leaving the URL unchanged, when resolution yields null.
	private boolean parseServerIP(){
		String adress = getState("server_adress");
		adress = NetworkUtil.getServerIP(adress);
		if(adress!=null){
			Constants.GETSERVERLIST_URL = "http://" + adress + ":" + getState("server_port") + "/Services/AccessGate/?tag/im";
		}else{
			return false;
		}
		return true;
	}
	
	public void cancelTimer(){
		 if(mTimer!=null){
			 mTimer.cancel();
			 mTimer = null;
		 }
	}
	
	public void cancelTimer2(){
		if(mAutoLoginTimer!=null){
			mAutoLoginTimer.cancel();
			mAutoLoginTimer = null;
		}
	}
	
	// Sets member type -1 on every group (-3) or discussion (-5) conversation whose id is missing
	// from the comma list, or on all of them when ids is null. Example: ids "12,34" keeps 12 and
	// marks 56. The check is String.contains on the joined list.
	private void updataMembertype(String ids,int grouptype){
		String groupids = ids;
		List<Conversation> listConversations = mTalkService.findConversations(Constants.table_conversation);
		for (Conversation conversation : listConversations) {
			if(conversation.getGrouptype()==-3||conversation.getGrouptype()==-5){
				if(ids==null||!(groupids==null||groupids.contains(conversation.getEmployee_id()+""))){
					mTalkService.updataMembertypeState(conversation.getPlatid(), conversation.getEmployee_id(), conversation.getName(), -1, grouptype);
				}
			}	
		}
	}
	// Returns the beans keyed by id. For each bean it saves a mute flag under key_userId_groupId
	// (false when receiveType is 4, true otherwise) and updates its member type, then marks
	// conversations that are absent from the list.
	private Map<Integer,GroupBean> listConverMap(List<GroupBean> groupBeans,String key,int grouptype){
		Map<Integer,GroupBean> groupBeanMap = new HashMap<Integer,GroupBean>();
		StringBuffer stringBuffer = new StringBuffer();
		for(GroupBean gruopBean : groupBeans){
			//key 为消息免打扰状态键值前缀，群和讨论组分别使用
			groupBeanMap.put(gruopBean.getId(), gruopBean);
			stringBuffer.append(gruopBean.getId()+",");
			if(gruopBean.getReceiveType()==4){
				saveGroupState(key, false, gruopBean.getId());
			}else{
				saveGroupState(key, true, gruopBean.getId());
			}
			//MemberType
			mTalkService.updataMembertypeState(gruopBean.getPlatid(), gruopBean.getId(), gruopBean.getName(),gruopBean.getMemberType(),grouptype);
		}
		// Removes the trailing comma: "7," becomes "7". An empty list passes null, so every
		// conversation of this group type is marked.
		updataMembertype(stringBuffer.length()>1 ? stringBuffer.deleteCharAt(stringBuffer.length()-1).toString() : null,grouptype);
		return groupBeanMap;
	}
	
	private NetworkListener mNetworkListener;
	
	// On a change to an available network, starts the reconnect timer unless a request is pending.
	// On loss, stops both timers and closes the client.
	class NetworkListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KLog.e("网络状态监听");
			String action = intent.getAction();
			boolean isNetConnect = false;
			ConnectivityManager systemService=null;
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				systemService= (ConnectivityManager)
						context.getSystemService(CONNECTIVITY_SERVICE);
				if(systemService.getActiveNetworkInfo()!=null){
					isNetConnect = systemService.getActiveNetworkInfo().isAvailable();
				}
				if(isNetConnect&&!isConnecting){
					//连接网络 联网相关操作
					isOpenNetWork = true;
					beginTimer2();
				}else if(!isNetConnect){
					//断网 亦或是网络不可用相关操作
					isOpenNetWork = false;
					cancelTimer2();
					cancelTimer();
					mEmployeeService.clientClose();
				}
			}
		}
	}
	
	// Runs on a new thread. Given "host:port&rootUrl", it initialises the socket layer, stores the
	// root URL, and on success requests the validate list. Input without "&" is ignored, and parse
	// errors are logged.
	private void initCommLayer(final String str)
	{
		new Thread(){
			public void run() {
				super.run();
				try {
					if(str!=null&&!str.equals("")){
						if(str.split("&").length>1){
							String msg_server = str.split("&")[0];
							boolean temp = mEmployeeService.initCommLayer(msg_server.split(":")[0], Integer.parseInt(msg_server.split(":")[1]));
							mRoot_url = str.split("&")[1];
							if(temp) {
								mRequestAPI = new RequestAPI("getValidateList", MainTabActivity.this, mRoot_url, null, null, MainTabActivity.this);
								ThreadPool.getThreadPool().execute(mRequestAPI);
							}
						}
					}
				} catch(Exception e) {
					KLog.e(e.getMessage());
				}
			};
		}.start();
	}
	
	/**
	 * 用新的加密项替换登录参数中的加密项
	 * @param newMap  新的加密项
	 * @return
	 */
	private List<Map<String, String>> getNewList(Map<String, String> newMap)
	{
		// Copies the fields, dropping any "encrypt" entry and inserting newMap right after the
		// password input field, so the list ends up with exactly one encrypt entry.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		for (int i = 0; i < mLoginUIParams.size(); i++)
		{
			Map<String, String> map = mLoginUIParams.get(i);
			if(map.get("id")==null || (map.get("id")!=null&&!"encrypt".equals(map.get("id"))))
			{
				list.add(map);
			}
			
			if(map.get("input")!=null&&map.get("id")!=null&&"password".equals(map.get("id")))
			{
				list.add(newMap);
			}
			
		}
		return list;
	}

	
// Tab tags; they must equal the values in tabMap so that the listener branches match.
private static final String TAB_MESSAGE = "tab_conversation";
	
	private static final String TAB_WORK = "tab_work";
	
	private static final String TAB_CONTACTS = "tab_staff";
	
	private static final String TAB_MINE = "tab_self";
	
	private static final String TAB_NEWS = "tab_news";
	
	public TabHost mTabHost;

	private TabWidget mTabWidget;
	
	public boolean isOpenNetWork;
	
	private ImageView mOffice_newmsg;
	private Animation animation;
	private Bundle mSavedInstanceState;
	Intent service;
	public boolean bmFromTalk=false;
	public boolean isSysteMsg = false;
	public boolean isMsg = false;
	public String Tag = "MainTabActivity";
	DownloadApkService downloadApkService = new DownloadApkService();
	public List<String> titles = new ArrayList<String>();
	private ScreenStatusReceiver mScreenStatusReceiver;

	// Turns download-service broadcasts into handler messages: 3120 start, 3121 progress (sent
	// only when a listener is set), 3122 done, and 3123 failure.
	public class DownloadApkReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
           
			Message msg = new Message();
			
			if(intent.getAction().equals("com.gardevik.im.startdownload"))
			{
				msg.what = 3120;
				Log.d("service","start download!");
				mHandler.sendMessage(msg);		
				
			}
			else if(intent.getAction().equals("com.gardevik.im.downloadapk"))
			{
				msg.what = 3121;
				int totalsize = intent.getIntExtra("totalsize", 0);
				long pos = intent.getLongExtra("position", 0);
				msg.arg1 = totalsize;
				msg.obj = String.valueOf(pos);
				Log.d("service","downloading!");
				if(downloadProcessListener!=null)
					mHandler.sendMessage(msg);
			}
			else if(intent.getAction().equals("com.gardevik.im.done"))
			{
				msg.what = 3122;
				String dir = intent.getStringExtra("apkdir");
				// A finished-download path is acted on only if it resolves inside the download
				// folder; otherwise the broadcast is ignored.
				if(!isInDownloadDir(dir))
					return;
				msg.obj = dir;
				Log.d("service","download ok!");
				mHandler.sendMessage(msg);
			}
			else if(intent.getAction().equals("com.gardevik.im.failure"))
			{
				msg.what = 3123;
				msg.obj = intent.getStringExtra("apkname");
				Log.d("service","download failure!");
				mHandler.sendMessage(msg);
			}
		}
	}
	
	// Created on the main thread during construction, so every case here runs on the UI thread.
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			
			case -1:
				// Shows the saved tab title with the (连接中) suffix; case 1015 restores the plain
				// title.
				StringBuffer titleBuffer = new StringBuffer();
				titleBuffer.append(tittle).append("(连接中)");
				UpdateUI.newInstance().setTalkTitleBar((MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity"), titleBuffer.toString(), -1, null, null);
				break;
				
			case 1015:
				UpdateUI.newInstance().setTalkTitleBar((MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity"), tittle, -1, null, null);
				break;

			case 1 :
								
				if(mLoginUIParams!=null){
					
					String srandom = null;
					
					// The entry carrying sessionID must come before the password input, since its
					// value is the key for encrypting the password.
					for(int i=0; i<mLoginUIParams.size(); i++) {
						Map<String, String> temp = mLoginUIParams.get(i);	
						if(temp.get("sessionID")!=null){
							srandom = temp.get("sessionID");
						}
						
						if(temp.get("input")!=null) {
							if("username".equals(temp.get("id"))){
								mLoginUIParams.get(i).put("value", Constants.currentUsercode);
							} else if("password".equals(temp.get("id"))){
								mLoginUIParams.get(i).put("value", DESedeUtil.encryptMode(DESedeUtil.toBase64(srandom, 5), Constants.currentPassword));
							}
						}	
					}
					mRequestAPI = new RequestAPI("verifyLoginInfo", MainTabActivity.this, mRoot_url, null, mLoginUIParams, MainTabActivity.this);
					ThreadPool.getThreadPool().execute(mRequestAPI);
				}

				break;
				
			case 2:
				KLog.e("mNewImageView");
				mNewImageView.setVisibility(View.VISIBLE);
				break;
				
			case 3 :
				DialogUtil.showToast(MainTabActivity.this, getString(R.string.connect_toast1));
				
				break;
				
			case 4:
				showDialog(getString(R.string.connect_toast3), getString(R.string.exit));
				break;
				
			case 5 :
				
				DialogUtil.showToast(MainTabActivity.this, getString(R.string.connect_toast2));
				
				break;
				
			case 6 :
				String reason = (String)msg.obj;
				// Util.getReason has to yield a numeric string; it picks the force-quit dialog
				// variant.
				int value = Integer.parseInt(Util.getReason(reason));
				DialogUtil.showForceQuitDialog(MainTabActivity.this, value);
				break;
				
			case 22:
				KLog.e("mOffice_newmsg");
				break;
				
			case 33:
				mOffice_newmsg.setVisibility(View.INVISIBLE);
				break;
				
			case 124 :
				KLog.e("webview设置cookie");
				mWebView.getSettings().setJavaScriptEnabled(true);
				// JavaScript calls showSource with the page HTML. Without "success", sign-on is
				// retried up to 5 times; with it, an open ShortcutBrowser is reloaded.
				mWebView.addJavascriptInterface(new Object() {  
			          @JavascriptInterface
			          public void  showSource(String html)  
			          {  
			        	  Log.d("Html",html); 
								if(html.toLowerCase().indexOf("success")==-1){
									if(register!=5){
										register++;
										getSingleloginParam();
									}
								}else{
									if(Constants.currentPage.equals("ShortcutBrowser")){
										ShortcutBrowser web =  (ShortcutBrowser) ActivityManagerUtil.getObject("ShortcutBrowser");
										web.reload();
									}
								}
			       }    
			    },"local_obj");
				mWebView.setWebViewClient(new WebViewClient() {  
					 public void onPageFinished(WebView view, String url) {       
					  //window.local_obj是接口名，在上面添加  
					  //JS检索页面的HTML代码  
					  
					  super.onPageFinished(view, url);  

					  // Each finished page sends its HTML back to showSource and posts event 23.
					  view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");  
					  EventBusUtil.sendEvent(new Event(23));

					  } 
					 });
				try {
					String url = "Mobile/System/LoginVerify.aspx";
					// The page path has no "?", so one is appended before the sign-on parameters.
					// tt is the current time in seconds.
					url = Constants.T6_SERVER + "/"
							+ (url.indexOf('?') == -1 ? (url + "?")
							: (url))
							+ msg.obj.toString()
							+ "&fromMobile=1"
							+ "&fromIM=1"
							+ "&device=" + 2 + "&tt=" + (new Date().getTime()/1000) +
							"&titleName=" + URLEncoder.encode("title", "UTF-8") + "&sso=1&ssoProvider=TokenSSO&noaudit=1&enforceLogin=1";

					mWebView.loadUrl(url);
					KLog.e("webview设置cookie"+url+"***"+CookieManager.getInstance().getCookie(url));
					// Event 21 is sent only when this load was requested by event 22.
					if(isFromWorkPlat){
						isFromWorkPlat = false;
						EventBusUtil.sendEvent(new Event(21));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
				break;

				
			case 3120:
				
				if(downloadProcessListener!=null)
				{
					((DownloadImageView)downloadProcessListener).setAppDownloadType(1);
					((DownloadImageView)downloadProcessListener).invalidate();
				}
				
				break;
				
			case 3121:
				
				int totalsize = msg.arg1;
				long pos = Long.parseLong(msg.obj.toString());
				
				if(downloadProcessListener!=null)
					downloadProcessListener.refleshProcess(pos, totalsize);

				break;
					
			case 3122:
				
				// Download finished: closes the progress dialog and opens the installer for the
				// file.
				DialogUtil.dismissDialog();
				String dir = (String)msg.obj;
				File myFile = new File(dir);
				
				openAndInstallApk(myFile);

				break;
				
			case 3123:
				// 3123 and 3124 both empty the download folder first, then show a failure or
				// interrupt dialog on toGmppContext or this activity.
				deleteAllFileFromDir();
				DialogUtil.showDialog(toGmppContext==null?MainTabActivity.this:toGmppContext, getString(R.string.downloadfail), getString(R.string.login_dialogbutton));

				break;
				
			case 3124:
				
				deleteAllFileFromDir();
				DialogUtil.showInterruptDownloadDialogue(toGmppContext==null?MainTabActivity.this:toGmppContext);
				
				break;
				
			default :
	
				break;
			}	
		}

	};
	
	// Unregisters every receiver, the EventBus subscription, the timers and the registry entry,
	// and clears notifications.
	@Override
	protected void onDestroy() {
		ReceiverUtils.unRegisterReceiver(this);
		unregisterReceiver(mScreenStatusReceiver);
		KLog.e("主界面退出了");
		rigistEventBus(false);
		
		DialogUtil.dismissPopupWindow();
		
		if(mNetworkListener!=null){
			unregisterReceiver(mNetworkListener);
		}

		if(gmppReceiver!=null)
			unregisterReceiver(gmppReceiver);

		getSingleParam=false;
		mNetworkListener = null;
		
		mTabHost = null;
		mTabWidget = null;
		mSavedInstanceState = null;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mNotificationManager.cancelAll();

		mEmployeeService = null;
		mRequestAPI  = null;
		mRoot_url = null;
		mLoginUIParams = null;
		mNetRequest = false;
		
		isConnecting = false;
		mNewImageView = null;
		mSharedPreferences = null;
		
		cancelClientReadTimer();
		cancelTimer();  
		cancelTimer2();
		
		mCurrentTab = "";
		isFirst = false;
		collAppRequest = 0;
		totalNum = 0;
		clientIsReady = 0;
		office_num = false;
		
		UpdateUI.newInstance().onDestory();
		ActivityManagerUtil.remove("MainTabActivity");
		super.onDestroy();
	}

	// Result is the "XIAOMI_" prefix when the brand contains "mi" in any case, plus the telephony
	// device id, or ANDROID_ID when that is null. Example: brand "Redmi" gives "XIAOMI_" plus the
	// id.
	private String getDeviceId_2() {
		String deviceInfo = "";
		if (Build.BRAND.toLowerCase().contains("mi"))
			deviceInfo = "XIAOMI_";

		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm.getDeviceId() == null) {
			String androidID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceInfo += androidID;
		} else {
			deviceInfo += tm.getDeviceId();
		}
		return deviceInfo;
	}
	
	/**
	 *  验证
	 */
	private void verifyCAInfo(String key)
	{
		
		// Builds the replacement encrypt field: the base64 device id and the random code joined by
		// "|", encrypted with the stored key.
		Map<String, String> map = new HashMap<String, String>();
		map.put("input", "input");
		map.put("id", "encrypt");
		
		String md5_cert = DESedeUtil.encryptMode(key, DESedeUtil.toBase64(getDeviceId_2(), 3)+"|"+mRandomCode);
		
		map.put("value", md5_cert);
		
		mLoginUIParams = getNewList(map);
			
		mRequestAPI = new RequestAPI("verifyCAInfo", this, mRoot_url, null, mLoginUIParams, this);
		
		ThreadPool.getThreadPool().execute(mRequestAPI);
		
	}
	
	
	private String mRandomCode;

	
	// Shows the login_dialog layout with the given message and button text; the button only
	// dismisses it.
	public void showDialog(String message,String butName) {
		final Dialog dialog=DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setText(butName);
		login_dialogbutton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 升级界面
	 */

	public void showNoticeDialog(String versionSn,String versionInfo, String address,String port) {
			// 构造对话框
			final Dialog dialog=DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.upgrade_confirmdialog, null), "");
			
			
			// The upgrade dialog's title is the update text plus the version; OK hands over to
			// UpdateManager's download dialog.
			TextView title = (TextView) dialog.findViewById(R.id.upgrade_confirmdialog_title);
			title.setText(mContext.getString(R.string.updateMsg)+ versionSn);

			TextView message = (TextView) dialog.findViewById(R.id.upgrade_confirmdialog_text);
			message.setText(versionInfo);

			Button cancel = (Button) dialog.findViewById(R.id.upgrade_confirmdialog_cancel);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 取消更新
					dialog.dismiss();
				}
			});
			Button ok = (Button) dialog.findViewById(R.id.upgrade_confirmdialog_ok);
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 更新
					dialog.dismiss();
					um.showDownloadDialog();
				}
			});
	}
	
	/**
	 * 升级提示
	 * @param versionInfo
	 */
	public void showUpdateDialog(String versionInfo) {
			// The dialog cannot be cancelled and has only the download button, so the user has to
			// start the download.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.app_name));
			builder.setMessage(mContext.getString(R.string.updateServerMsg)+"\n"+ versionInfo);
			// 更新
			builder.setPositiveButton(this.mContext.getString(R.string.download), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					um.showDownloadDialog();
				}
			});
	
			Dialog noticeDialog = builder.create();
			noticeDialog.setCancelable(false);
			noticeDialog.show();
	}	
	
	// Returns "0" for missing keys, and several callers use "0" to mean not configured. The
	// preferences object is fetched lazily and cached.
	public String getState(String key){
		if(mSharedPreferences==null)
			mSharedPreferences = getSharedPreferences("im",MODE_PRIVATE);
		
		return mSharedPreferences.getString(key, "0");
	}

	// The key is suffixed with the current user id, so each user has their own tab state; the
	// default is 0.
	public int getSysSetTabState(String key){
		if(mSharedPreferences==null)
			mSharedPreferences = getSharedPreferences("im",MODE_PRIVATE);
		int state = mSharedPreferences.getInt(key+"_"+Constants.currentUserid, 0);
		return state;
		
	}
	
	// Shows the office badge if any app has a positive count, otherwise hides it.
	private void showOrHideNewImg(){
		KLog.e(GsonUtils.GsonString(mCollAppInfos));
		boolean flag = false;
		for(CollAppInfo bean : mCollAppInfos){
			if(bean.getCount()>0){
				showNewOfficemsg();
				flag = true;
				break;
			}
		}
		if(!flag){
			hideNewOfficemsg();
		} 
	}

	/**
	 * 批量请求未读数
	 */

	public void batchGetOfficeCount(){		
		// Requests a count for each app with a non-blank count URL. Apps without one are
		// subtracted from totalNum so that completion matches the replies. Example: 5 apps, 2
		// without a URL, gives totalNum 3.
		int num = 0;
		for (int i = 0, size = mCollAppInfos.size(); i < size; i++) {
			num ++;
			CollAppInfo collAppInfo = mCollAppInfos.get(i);
			if(collAppInfo.getCountUrl()!=null && !collAppInfo.getCountUrl().trim().equals("")){
				//协同  单点登录
				mEmployeeService.getOfficeCount(collAppInfo.getCountUrl(),Constants.currentToken, this);
			} else {
				totalNum --;
			}
    	}
		
		// num always ends equal to the list size, so this branch runs only for an empty list and
		// updates the badge directly.
		if(num==0){
			showOrHideNewImg();
			collAppRequest = 0;
		}
	}


	// Looper.prepare lets handlers be created on this worker thread. It loads the app list via
	// 1014, marks unread history as read, sends it in one batch, and then stays in Looper.loop.
	@Override
	public void run() {
		Looper.prepare();
		onCallback(null, true, 1014);
		
		List<TalkHistory> talkHistories = null;
		if(mTalkService!=null)
		{
			talkHistories = mTalkService.getTalkHistorysByReadstatus();
		    mTalkService.batchUpdateReadstatus(talkHistories);
		}
		
		if(mEmployeeService!=null)
		mEmployeeService.batchSendMessage(Constants.currentPlatid, talkHistories);
		Looper.loop();
	}

	
	/**
	 * 保存字符串配置
	 * @param key
	 * @param str
	 */
	private void saveState(String key,String str){
		//存储状态
		SharedPreferences.Editor editor = null;
		
		// Commits a string synchronously to the same "im" preferences that getState reads.
		if(mSharedPreferences==null)
			mSharedPreferences = getSharedPreferences("im",MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		editor.putString(key, str);
		editor.commit();
	}
	// Key format is key_userId_groupId; for example "receivergroupmsg", user 1001 and group 7 give
	// "receivergroupmsg_1001_7".
	private void saveGroupState(String key,boolean value,int groupId){
		//存储状态
		SharedPreferences.Editor editor = null;
		
		editor = getSharedPreferences("im",MODE_PRIVATE).edit();
		editor.putBoolean(key+"_"+Constants.currentUserid+"_"+groupId, value);
		editor.commit();
	}

	// If the companion package is among the running tasks, it broadcasts the URL to it (or the
	// credentials bundle if its top activity is a LoginActivity) and brings it to the front.
	// Otherwise it launches the app with credentials and offers a download if the launch throws.
	public void startGMPP(String urlll,Activity context){
		toGmppContext = context;
		String className = getRunningBackgroundClassName("com.gardevik.gmpp.view");
		saveState("web_url", urlll);
		if(className!=null)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction("android.intent.action.MAIN");
			sendIntent.addCategory("android.intent.category.LAUNCHER");
			ComponentName mComponentName;
			mComponentName = new ComponentName("com.gardevik.gmpp.view","com.gardevik.gmpp.view.StartActivity");
			sendIntent.setComponent(mComponentName);
			Intent intent = new Intent();
			if(className.indexOf("LoginActivity")!=-1){
				Bundle bundle = sendPkgMessage();
				intent.putExtras(bundle);
			}else
				intent.putExtra("web_url", urlll);
			intent.setAction("android.intent.action.gardevik.Jump_To_Web");
			intent.setPackage("com.gardevik.gmpp.view");
			sendBroadcast(intent);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(sendIntent);
			
		}else{
			ComponentName mComponentName;
			mComponentName = new ComponentName("com.gardevik.gmpp.view","com.gardevik.gmpp.view.StartActivity");

			Intent mIntent = new Intent();

			Bundle bundle  = sendPkgMessage();
			mIntent.putExtras(bundle);
			mIntent.setComponent(mComponentName);
			
			//检测是否安装
			boolean success = true;
			try
			{
				this.startActivity(mIntent);
			}catch(Exception e)
			{
				success = false;
			}

			
			if(!success){
				DialogUtil.showStartDownloadDialogue(context);
			}	
		}
	}
	
	
	// Packs the credentials, server settings and web_url for the companion app. A URL without
	// "http" gets the T6 server prefix, and cabind_key is added only when stored.
	private Bundle sendPkgMessage(){
		
		Bundle bundle  = new Bundle();
		
		Log.d("","main_name = "+ Constants.currentUsercode);
		
		bundle.putString("name",Constants.currentUsercode);
		bundle.putString("password",Constants.currentPassword.trim());		
		bundle.putString("server_adress",getState("server_adress"));
		bundle.putString("port",getState("server_port"));
		
		String url = getState("web_url");
		bundle.putString("web_url", (url.indexOf("http")==-1 ? Constants.T6_SERVER + url : url) );
		
		
		Log.d("","urll send = "+ url );
		
		if(!getState("cabind_key").equals("0"))
		{
			bundle.putString("cabind_key", getState("cabind_key"));			
		}
		
		return bundle;
	}
    
    /**
	 * 安装apk 并启动
	 */
	private void openAndInstallApk(File file){
			// Opens the APK through a FileProvider URI with read permission granted, passing the
			// credentials bundle as extras.
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = Util.getMIMEType(file);
			intent.setDataAndType(FileProvider7.getUriForFile(this, file), type);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			Bundle bundle = sendPkgMessage();
			intent.putExtras(bundle);
			
			startActivity(intent);
    }
	
	// Starts the download service with the fixed APK URL and the given name, then shows the
	// progress dialog on the caller.
	public void startDownload(String name,Activity context){
		/**
		 * 开启下载服务
		 */
		service = new Intent(MainTabActivity.this,downloadApkService.getClass());
		service.putExtra("url", Constants.T6_SERVER+"/ClientFiles/gmpp/GMPP.apk");
		service.putExtra("apkname", name);
		Log.d("","download service start");
		
		startService(service);
		DialogUtil.showDownloadingProgress(context);
	}
	
	// The listener must be a DownloadImageView; its state is reset to 0 and redrawn.
	public void addDownloadAppListener(DownloadProssesListener listener){
		this.downloadProcessListener = listener;
		((DownloadImageView)listener).setAppDownloadType(0);
		((DownloadImageView)listener).invalidate();
	}
	
	public void stopDownload(){
		((DownloadImageView)downloadProcessListener).setAppDownloadType(0);
		((DownloadImageView)downloadProcessListener).invalidate();

		Log.d("service","download canceled!");
		downloadApkService.stopDownload();
		deleteAllFileFromDir();
	}
	// Canonical paths resolve ".." and links. The base ends with a separator, so a sibling such as
	// "/GMPP/download2/a.apk" does not match. A null path or an IO error returns false.
	private boolean isInDownloadDir(String path){
		if(path==null)
			return false;
		try {
			String base = new File(Environment.getExternalStorageDirectory().getPath()+ "/GMPP/download/").getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// Deletes only the folder's direct entries.
	public void deleteAllFileFromDir(){
		String foldPath = Environment.getExternalStorageDirectory().getPath()+ "/GMPP/download/";

		File folder = new File(foldPath);
		if(folder.exists())
		{
			Log.d("delete","delete");
			File[] files = folder.listFiles();
			if(files != null){
				for (File file : files)
				{
					Log.d("name","filename = "+ file.getName());
					file.delete();
				}
			}		  
		}
		
	}
    
	// Checks up to 20 running tasks and returns the class name of the first top activity in the
	// package, or null.
	private String getRunningBackgroundClassName(String packageName){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);		
		List<ActivityManager.RunningTaskInfo> allRunningTask = am.getRunningTasks(20);
		for(ActivityManager.RunningTaskInfo running : allRunningTask)
		{
			if(running.topActivity.getPackageName().equals(packageName))
			{
				return running.topActivity.getClassName();
			}
		}
		return null;				
	}

	// When reopened from a chat notification that was not a system message, jumps to the message
	// tab. Both flags are then cleared.
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!isSysteMsg && isMsg){
			mTabHost.setCurrentTab(consTabNum-1);
			bmFromTalk=false;
		}
		isMsg = false;
		isSysteMsg = false;
	}

	// Clears notifications. If SystemUtil flagged a selection change, it rebuilds the tabs and
	// opens the work tab. A saved fingerprint flag for the last username turns on auto-login and
	// password saving.
	@Override
	protected void onResume() {
		//设置关闭所有通知栏
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mNotificationManager.cancelAll();
		KLog.e("初始化tab");
		if(SystemUtil.isSelset())
		{
			SystemUtil.setIsSelset(false);
			initTab();
			mTabHost.setCurrentTab(workTabNum - 1);
		}
		super.onResume();
		StringBuffer buffer = new StringBuffer();
		buffer.append((String)SharePreferenceUtils.get(getApplicationContext(), "login_username","")).append("_").append("finger");
		boolean bFinger= (Boolean)SharePreferenceUtils.get(this,buffer.toString(),false);
		if(bFinger){
			SharePreferenceUtils.put(this,"autologin",bFinger);
			SharePreferenceUtils.put(this,"login_savepassword","1");
		}
	}

	// Stores the message flags for onRestart and switches to the work tab at once for system
	// messages.
	@Override
	protected void onNewIntent(Intent intent) {
		isSysteMsg = intent.getBooleanExtra("isSysteMsg", false);
		isMsg = intent.getBooleanExtra("isMsg", false);

		if(isSysteMsg){
			mTabHost.setCurrentTab(workTabNum-1);
		}

		super.onNewIntent(intent);
	}

	// Takes a 0-based index, unlike the 1-based *TabNum fields.
	public void setmTabHost(int workTabNum) {
		this.mTabHost.setCurrentTab(workTabNum);
	}

	// Creates high-importance channel "1" with lights and vibration; it does nothing below API 26.
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// The id of the channel.
			String id = "1";
// The user-visible name of the channel.
			CharSequence name = "notification channel";
// The user-visible description of the channel.
			String description = "notification description";
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
// Configure the notification channel.
			mChannel.setDescription(description);
			mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

			mNotificationManager.createNotificationChannel(mChannel);
		}
	}

	// Initialises cloud push, registers the device, and also registers the vendor push channels.
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void initCloudChannel(Context applicationContext) {
		PushServiceFactory.init(applicationContext);
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				KLog.e("阿里云推送"+response);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
			}
		});
		MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		//初始化华为推送
        HuaWeiRegister.register(this.getApplication());
	}

	/**
	 * 绑定账号
	 */
	private void bindAccount() {
		// Uses the same device id as the JPush alias in onCreate; the callbacks ignore the result.
		KLog.e(getDeviceId_2());
		CloudPushService mPushService = PushServiceFactory.getCloudPushService();
		mPushService.addAlias(getDeviceId_2(), new CommonCallback() {
			@Override
			public void onSuccess(String s) {
			}

			@Override
			public void onFailed(String s, String s1) {
			}
		});
	}

	/**
	 * 解绑定账号
	 */
	private void unBindAccount() {
		mPushService.unbindAccount(new CommonCallback() {
			@Override
			public void onSuccess(String s) {
			}

			@Override
			public void onFailed(String s, String s1) {
			}
		});
	}
private CloudPushService mPushService;

/**
 * 类似初始化tab
 */
	public void initTab() {

		// Rebuilds every tab from the stored setting, as onCreate does, but applies the real
		// no-authority flag and updates the iTabCounts field. With the flag set, the message and
		// contact tabs are dropped and limitType 2 web tabs are shown.
		mTabHost.clearAllTabs();

		Resources res = getResources();

		String sTabSetting = "{ \"tabSetting\" : " +
				"[{\"title\" : \"消息\"," +
				"\"type\" : \"message\"," +
				"\"image\" : \"message\"}, " +
				"{\"title\" : \"工作台\"," +
				"\"type\" : \"work\"," +
				"\"image\" : \"work\"," +
				"\"fileName\" : \"workDesk.html\"}, " +
				"{\"title\" : \"通讯录\"," +
				"\"type\" : \"contact\"," +
				"\"image\" : \"contact\"}, " +
				"{\"title\" : \"我的\"," +
				"\"type\" : \"mine\"," +
				"\"image\" : \"mine\"," +
				"\"fileName\" : \"mine.html\"}]}";

		Map<String, String> tabMap = new HashMap<String, String>();
		tabMap.put("message", "tab_conversation");
		tabMap.put("contact", "tab_staff");
		tabMap.put("mine", "tab_self");
		tabMap.put("work", "tab_work");
		tabMap.put("custom", "tab_news");

		Map<String, String> activityMap = new HashMap<String, String>();
		activityMap.put("mine", "selfActivity");
		activityMap.put("work", "work_plat");
		activityMap.put("custom", "newsActivity");

		Map<String, Integer> imgMap = new HashMap<String, Integer>();
		imgMap.put("message", R.drawable.tab_conversation);
		imgMap.put("contact", R.drawable.tab_staff);
		imgMap.put("mine", R.drawable.tab_self);
		imgMap.put("work", R.drawable.tab_work);
		imgMap.put("news", R.drawable.tab_gateway);

		Boolean bNoAuth = "true".equals(Constants.authority.getLimitedViewDeptAndRole("noauthority"));
		iTabCounts=0;
		try {
			Constants.TABSETTINGSJSON = getState("tabSettings");
			JSONObject jObject;
			if (Constants.TABSETTINGSJSON != null && Constants.TABSETTINGSJSON.length() > 15) {
				jObject = new JSONObject(Constants.TABSETTINGSJSON);
			} else {
				jObject = new JSONObject(sTabSetting);
			}
			JSONArray jArray = jObject.getJSONArray("tabSetting");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject tabjObject = jArray.getJSONObject(i);
				String title = tabjObject.getString("title");
				String type = tabjObject.getString("type");
				String image = tabjObject.getString("image");
				Integer imgID = imgMap.get(image);
				Drawable img = ResourcesCompat.getDrawable(getResources(), imgID, null);
				String url = "";
				String tabName = tabMap.get(type);
				String activityName = activityMap.get(type);
				Integer nLimitType = 0;
				if (tabjObject.has("limitType")) {
					nLimitType = tabjObject.getInt("limitType");
				}
				if (tabjObject.has("fileName")) {
					String filename = tabjObject.getString("fileName");
					url = "file:////android_asset/" + filename;
				}
				if (tabjObject.has("url")) {
					url = Constants.mRoot_url + "/" + tabjObject.getString("url");
				}
				KLog.e(url);
				if (!url.equals("")) {
					if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
						if (title.equals("个人中心"))
							mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, PersonalActivity.class)));
						else
							mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, work_plat.class).putExtra("rooturl", Constants.mRoot_url).putExtra("title", title).putExtra("url", url).putExtra("name", activityName)));
						iTabCounts++;
						if(title.equals("门户"))
							firstTabNum=iTabCounts;
						else if(title.equals("工作台"))
							workTabNum=iTabCounts;
					}
				} else {
					if (type.equals("message")) {
						if (!bNoAuth) {
							if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
								mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, ConversationActivity.class)));
								iTabCounts++;
								consTabNum=iTabCounts;
							}
						}
					} else if (type.equals("contact")) {
						if (!bNoAuth) {
							if (nLimitType == 0 || (nLimitType == 1 && !bNoAuth) || (nLimitType == 2 && bNoAuth)) {
								// Unlike onCreate, the contacts tab intent carries
								// FLAG_ACTIVITY_CLEAR_TOP.
								mTabHost.addTab(mTabHost.newTabSpec(tabName).setIndicator(title,img).setContent(new Intent(this, StaffActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
								iTabCounts++;
							}
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setPadding(0, 0, 0, 0);
		mTabWidget.setBackgroundColor(getResources().getColor(R.color.tab_bg));
		for(int i=0; i<mTabWidget.getChildCount(); i++){
			View view = mTabWidget.getChildAt(i);
			TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
			textView.setTextSize(12);
			ImageView imageView = (ImageView) mTabWidget.getChildAt(i).findViewById(android.R.id.icon);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, android.R.id.icon);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lp.topMargin = 5; 
			
			textView.setLayoutParams(lp);


			if(mTabHost.getCurrentTab()==i){
				view.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(getResources().getColor(R.color.tab_select));
			}
			else{
				view.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(getResources().getColor(R.color.tab_text));
			}
		}
		// This listener only recolors and refreshes: it has no icon animation, does not update
		// tittle, and only logs for the contacts tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {



				for(int i=0; i<mTabWidget.getChildCount(); i++){
					View view = mTabWidget.getChildAt(i);
					TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
					if(mTabHost.getCurrentTab()==i){
						view.setBackgroundColor(Color.TRANSPARENT);
						textView.setTextColor(getResources().getColor(R.color.tab_select));
					}
					else{
						view.setBackgroundColor(Color.TRANSPARENT);
						textView.setTextColor(getResources().getColor(R.color.tab_text));
					}
				}

				DialogUtil.dismissPopupWindow();
				ConversationActivity context = (ConversationActivity)ActivityManagerUtil.getObject("ConversationActivity");
				StaffActivity staffActivity = (StaffActivity)ActivityManagerUtil.getObject("StaffActivity");

				if(TAB_MESSAGE.equals(tabId)){
					mCurrentTab = "ConversationActivity";
					context.setTitle();
					context.init();
				}
				else if(TAB_CONTACTS.equals(tabId)){
					mCurrentTab = "StaffActivity";
					KLog.e("点击tab_staff");
				}
				else if(TAB_WORK.equals(tabId)){
					mCurrentTab = "work_plat";
					work_plat context2 = (work_plat)ActivityManagerUtil.getObject("work_plat");
					context2.setTitle();
					context2.beginTimer();
				}
				else if(TAB_MINE.equals(tabId)){
					mCurrentTab = "selfActivity";
					// "我的" is a work_plat page unless its title is 个人中心; both register as "selfActivity".
					Object context3 = ActivityManagerUtil.getObject("selfActivity");
					if (context3 instanceof PersonalActivity)
						((PersonalActivity) context3).setTitle();
					else if (context3 instanceof work_plat)
						((work_plat) context3).setTitle();
				}
				else if(TAB_NEWS.equals(tabId)){
					mCurrentTab = "newsActivity";
					work_plat context4 = (work_plat)ActivityManagerUtil.getObject("newsActivity");
					context4.setTitle();
				}
			}
		});
	}

	public String tittle = "";
	public String[] permission={"android.permission.REQUEST_INSTALL_PACKAGES"};

	// Reads the "im" preferences directly with "0" as default; usable before mSharedPreferences is
	// cached.
	private String getServerIpOrPort(String key){
		return getSharedPreferences("im",MODE_PRIVATE).getString(key, "0");
	}

	public void rigistEventBus(boolean isRegist){
		if(isRegist){
			EventBus.getDefault().register(this);
		}else{
			EventBus.getDefault().unregister(this);
		}
	}

	// Sticky and on the main thread, so an event posted before rigistEventBus(true) in onCreate is
	// delivered at registration. 11 re-runs sign-on, 22 forces a new login-page load, and 12
	// handles shared files.
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventBusCome(Event event) {
		KLog.e("onEventBusCome" + event.getCode());
		if (event.getCode() == 11) {
			getSingleloginParam();
		} else if (event.getCode() == 22) {
			isFromWorkPlat = true;
			webviewInitial = false;
			getSingleloginParam();
		}else if(event.getCode()==12){
			// Only a single shared file is accepted. An oversized file shows the limit message
			// matching the Wi-Fi state and clears the list; otherwise ShareFileActivity opens.
			if(DataService.getShareFiles().size()>0){
				KLog.e("获取分享的文件");
				if(DataService.getShareFiles().size()>1){
					DialogUtil.showSureDialog("分享的文件不能超过1个",this);
					DataService.getShareFiles().clear();
				}else{
					for (File file:DataService.getShareFiles()
							) {
						if(FileUtil.isMaxSize(this,file)){
							if(!NetUtils.isWifiConnected(this)){
								DialogUtil.showSureDialog(getApplicationContext().getResources().getString(R.string.max_size),this);

							}else{
								DialogUtil.showSureDialog(getApplicationContext().getResources().getString(R.string.max_size_1g),this);
							}
							DataService.getShareFiles().clear();

							return;
						}
					}
					KLog.e("获取分享的文件"+String.valueOf(DataService.getShareFiles().get(0)));
					Intent intent=new Intent(getApplicationContext(), ShareFileActivity.class);
					startActivity(intent);
				}
			}

		}

	}


	// Listens for screen on and off; onDestroy unregisters this receiver.
	private void registSreenStatusReceiver() {
		mScreenStatusReceiver = new ScreenStatusReceiver();
		IntentFilter screenStatusIF = new IntentFilter();
		screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
		screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenStatusReceiver, screenStatusIF);

	}

}
