/*
 * Shows the stored system messages as a list, opens a message's link when it is tapped and marks
 * it read, and reacts to server callbacks. onCreate registers this activity and the shared
 * services in ActivityManagerUtil. getData then turns the newest SystemMessageBean rows into maps,
 * which are bound to MainBaseAdapter together with the item view ids from getViewIds. onItemClick
 * opens ShortcutBrowser through startBrowser, shows an unsupported-app dialog, or marks the
 * message read and starts GMPP. Refreshes are posted to mHandler as message 1 or 1016; the handler
 * rebuilds mDataList with getData and switches between the list and the empty layout.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.SystemMessageBean;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.OfficeService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCallback does no UI work itself; it only posts messages to mHandler, which handles them on the
 * thread that created the activity.
 */
public class SystemMessageActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {
	private EmployeeService mEmployeeService;
	/**
	 * Holds one map per message with the keys id ("id:platid"), headimg, sendname, content,
	 * talkdate and msgurl. Each refresh replaces the list and also assigns it to the adapter's own
	 * mDataList field.
	 */
	public List<Map<String, Object>> mDataList;// 与适配器绑定的数据
	public MainBaseAdapter mBaseAdapter;// 自定义BaseAdapter
	private SystemMessageService mSystemMessageService;
	private LinearLayout mSystemmessage_emptylayout;
	public Button button;
	private int count;
	private ListView mSystemmessage_listView;
	private MainTabActivity mMainTabActivity;
	/**
	 * Filled by getMsgUrl while getData runs; onItemClick reads it by list position and falls back
	 * to "" when the position is past its size.
	 */
	private List<String> mAppnameList;// 系统消息的应用名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Window window = getWindow();
		// 透明状态栏
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 状态栏颜色
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
		// colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(
					R.color.login_buttoncolor));
		}
		setContentView(R.layout.systemmessage);
		// 初始化变量
		mAppnameList = new ArrayList<String>();

		// onDestroy sets this back to "MainTabActivity".
		Constants.currentPage = "SystemMessageActivity";
		// 将SystemMessageActivity存在活动管理器中
		ActivityManagerUtil.putObject("SystemMessageActivity", this);
		// Lookup-or-create: an instance already registered in ActivityManagerUtil is reused;
		// otherwise a new one is created and registered, so later lookups share it.
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		UpdateUI updateUI = new UpdateUI();
		String title = getString(R.string.more_list_text10);

		updateUI.setTalkTitleBar(this, title, R.drawable.history_btn, this,
				SystemMessageActivity.this);

		// getData calls getMsgUrl, which dereferences this reference. MainTabActivity must
		// therefore be registered before this activity is created, or the first load throws a
		// NullPointerException.
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		mSystemMessageService = (SystemMessageService) ActivityManagerUtil
				.getObject("SystemMessageService");
		if (mSystemMessageService == null) {
			mSystemMessageService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService",
					mSystemMessageService);
		}

		if (ActivityManagerUtil.getObject("SystemMessageActivity") == null) {
			ActivityManagerUtil.putObject("SystemMessageActivity", this);
		}

		// 加载历史消息
		mSystemmessage_listView = (ListView) findViewById(R.id.systemmessage_listView);
		// Must come after the service and MainTabActivity lookups above, because getData uses
		// both.
		mDataList = getData();
		mBaseAdapter = new MainBaseAdapter(this,
				R.layout.systemmessage_list_item, getViewIds(), mDataList);
		mSystemmessage_listView.setAdapter(mBaseAdapter);
		mSystemmessage_listView.setOnItemClickListener(this);

		mSystemmessage_emptylayout = (LinearLayout) findViewById(R.id.systemmessage_emptylayout);
		// With no messages, only the empty layout is shown. mHandler repeats this check after
		// every refresh.
		if (mDataList.size() > 0) {
			mSystemmessage_emptylayout.setVisibility(View.GONE);
			mSystemmessage_listView.setVisibility(View.VISIBLE);
		} else {
			mSystemmessage_emptylayout.setVisibility(View.VISIBLE);
			mSystemmessage_listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			// Result code 118 is returned from both the title's left button and the back key (see
			// onKeyDown).
			setResult(118);
			finish();
			break;
		case R.id.right_button:
			// The history screen opens only when at least one message is listed.
			if (mDataList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, SystemHistoryActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	/** 当手机上的某个键被按下时调用，keyCode为某个键的代码 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is consumed. For any other key the method returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			setResult(118);
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Any child started here (SystemHistoryActivity
		// or ShortcutBrowser, both with request 1) that returns result 1 triggers a list refresh.
		switch (resultCode) {
		case 1:
			mHandler.sendEmptyMessage(1);
			break;
		}
	}

	/** 返回Listview选项的ids */
	private List<Integer> getViewIds() {
		List<Integer> _Ids = new ArrayList<Integer>();
		_Ids.add(R.id.systemmessage_list_textView_content);
		_Ids.add(R.id.systemmessage_list_imageView);
		_Ids.add(R.id.systemmessage_list_id);
		_Ids.add(R.id.systemmessage_list_textView_date);
		_Ids.add(R.id.systemmessage_list_url);
		_Ids.add(R.id.systemmessage_list_textView_title);

		return _Ids;
	}

	/** 返回列表数据 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// 获取最近的若干条数据(手机12条，平板20条)
		List<SystemMessageBean> newList = mSystemMessageService.getScrollData(
				0L, Util.isPad(this) ? 20L : 12L, false);

		for (SystemMessageBean systemMessageBean : newList) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 0代表已读，1代表未读
			map.put("id", systemMessageBean.getId() + ":"
					+ systemMessageBean.getPlatid());
			// A getNotRead() value of 1 selects the unread icon; every other value selects the
			// read icon. onItemClick compares against system_new to decide whether to flip the
			// icon.
			map.put("headimg",
					systemMessageBean.getNotRead() == 1 ? R.drawable.system_new
							: R.drawable.system_read);
			map.put("sendname", systemMessageBean.getMsgTitle());
			// Only the first line of the body is kept, e.g. sender "Admin" with content
			// "Line1\nLine2" gives "Admin:Line1".
			map.put("content", systemMessageBean.getSendName()
					+ ":"
					+ systemMessageBean.getMsgContent().split("\n")[0]);
			map.put("talkdate",
					UpdateUI.parseDate(systemMessageBean.getTalkdate(), "other"));

			// 记录该消息对应的应用名
			getMsgUrl(systemMessageBean.getAppCode());
			// For a message from the current platform, the link is T6_SERVER + "/" + msgUrl, with
			// "&sso=1" and "&ssoProvider=TokenSSO" each added only if missing, and a trailing "&".
			// For example, "a.aspx?x=1" becomes T6_SERVER/a.aspx?x=1&sso=1&ssoProvider=TokenSSO&.
			if (systemMessageBean.getPlatid() == Constants.currentPlatid) {
				map.put(
						"msgurl",
						Constants.T6_SERVER
								+ "/"
								+ systemMessageBean.getMsgUrl()
								+ (!systemMessageBean.getMsgUrl().contains(
										"&sso=1") ? "&sso=1" : "")
								+ (!systemMessageBean.getMsgUrl().contains(
										"&ssoProvider=TokenSSO") ? "&ssoProvider=TokenSSO"
										: "") + "&");
			} else {
				// For another platform, the message URL is appended unencoded after "Url=" in the
				// MutualTrustUrl page, so its own '&' parameters become parameters of the outer
				// URL.
				String strUrl = "GTP/IM/Services/BaseData/MutualTrustUrl.aspx?PlatID="
						+ systemMessageBean.getPlatid() + "&Url=";
				map.put(
						"msgurl",
						Constants.T6_SERVER
								+ "/"
								+ strUrl
								+ systemMessageBean.getMsgUrl()
								+ (!systemMessageBean.getMsgUrl().contains(
										"&sso=1") ? "&sso=1" : "")
								+ (!systemMessageBean.getMsgUrl().contains(
										"&ssoProvider=TokenSSO") ? "&ssoProvider=TokenSSO"
										: "") + "&");
			}
			list.add(map);
		}
		return list;
	}

	// 获取打开的url
	private String getMsgUrl(String appCode) {
		// Compares each collected app's module sign with appCode, ignoring case. It appends "" for
		// every non-matching app before the match, then the matching app's name, and returns that
		// app's URL. It returns null when nothing matches or the list is null, so a single call
		// can add several entries.
		if (mMainTabActivity.mCollAppInfos != null) {
			for (CollAppInfo mCollAppInfo : mMainTabActivity.mCollAppInfos) {
				// 已收藏存在此应用
				if (mCollAppInfo.getAppModuleSign().toLowerCase()
						.equals(appCode.toLowerCase())) {
					mAppnameList.add(mCollAppInfo.getAppName());
					return mCollAppInfo.getUrl();
				} else {
					mAppnameList.add("");
				}
			}
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0) {
			SystemMessageService mSystemMessageService = (SystemMessageService) ActivityManagerUtil
					.getObject("SystemMessageService");
			if (mSystemMessageService == null) {
				mSystemMessageService = new SystemMessageService(this);
				ActivityManagerUtil.putObject("SystemMessageService",
						mSystemMessageService);
			}
			OfficeService mOfficeService = (OfficeService) ActivityManagerUtil
					.getObject("OfficeService");
			if (mOfficeService == null) {
				mOfficeService = new OfficeService(this);
				ActivityManagerUtil.putObject("OfficeService", mOfficeService);
			}

			// 当前id
			int _id = Integer.parseInt(mDataList.get(position).get("id")
					.toString().split(":")[0]);

			// On the office tab, the message opens in the browser only if its app code is
			// supported on mobile or is among the office app codes; otherwise a dialog explains
			// that it can't be shown. Off the office tab, the message is marked read, a refresh is
			// posted and the link is opened through MainTabActivity's GMPP.
			if (Constants.officeTab) {
				List<String> mAllAppCode = mOfficeService.getAllAppCode();
				String appCode = mSystemMessageService.findAppCode(_id);
				if (Util.isSupportMobile(appCode)
						|| (mAllAppCode != null && mAllAppCode
								.contains(appCode))) {
					startBrowser(position, mDataList.get(position).get("msgurl")
							.toString(),
							mAppnameList.size() > position ? mAppnameList
									.get(position) : "", appCode);
				} else {
					showDialogSupport(SystemMessageActivity.this,
							getString(R.string.isSupportMobile),
							getString(R.string.login_dialogbutton), _id);
				}
			} else {
				// 更改为已读
				mSystemMessageService.updata(0, _id);
				mHandler.sendEmptyMessage(1);
				// 启用GMPP
				mMainTabActivity.startGMPP(mDataList.get(position).get("msgurl")
						.toString(), SystemMessageActivity.this);
			}
			// The posted refresh runs only after this method returns, so the icon is flipped at
			// once in both the activity's list and the adapter's list before redrawing.
			if (R.drawable.system_new == Integer.parseInt(mDataList
					.get(position).get("headimg").toString())) {
				// 更改为已读
				mDataList.get(position).put("headimg", R.drawable.system_read);
				mBaseAdapter.mDataList.get(position).put("headimg",
						R.drawable.system_read);
				mBaseAdapter.notifyDataSetChanged();
			}
		}
	}

	// 显示无法显示弹出框
	public void showDialogSupport(final Activity context,
			final String message, final String button, final int id) {
		// The dialog can't be cancelled, so only its button closes it.
		final Dialog dialog = DialogUtil.showDialog(
				context,
				context.getLayoutInflater()
						.inflate(R.layout.login_dialog, null), "");
		dialog.setCancelable(false);
		// 获取View
		TextView login_dialogmessage = (TextView) dialog
				.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) dialog
				.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setText(button);

		login_dialogbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog, marks message id as read (updata with 0) and posts message
				// 1 to reload the list.
				dialog.dismiss();
				SystemMessageService mSystemMessageService = (SystemMessageService) ActivityManagerUtil
						.getObject("SystemMessageService");
				if (mSystemMessageService == null) {
					mSystemMessageService = new SystemMessageService(context);
					ActivityManagerUtil.putObject("SystemMessageService",
							mSystemMessageService);
				}
				mSystemMessageService.updata(0, id);
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	@Override
	public void onCallback(Object response, boolean result, int protocolId) {
		// mHandler is null after onDestroy, so callbacks that arrive later are dropped.
		if (mHandler != null) {
			MainTabActivity mMainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (protocolId) {
			// Message 1016 shares the refresh path with message 1 in mHandler.
			case 1016:
				msg.what = 1016;
				msg.obj = response;
				mHandler.sendMessage(msg);
				break;
			// Protocol 1023 clears MainTabActivity's network-request flag, closes the client, logs
			// out, deletes auto-login and unregisters MainTabActivity. It then posts message 4
			// with the response so the forced-quit dialog is shown.
			case 1023:
				if (mMainTabActivity != null)
					mMainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");

				msg.what = 4;
				msg.obj = response;
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}
	}

	/** 得到url的参数 */
	public static String getValueByName(String url, String name) {
		// Takes the text after the first '?'; with no '?', indexOf gives -1, so the whole string
		// is used. It splits on '&' and returns the value of the first part that starts with name
		// + "=" (case-sensitive), or "" if none does. For example, ("a.aspx?id=5&x=1", "id") gives
		// "5".
		String result = "";
		int index = url.indexOf("?");
		String temp = url.substring(index + 1);
		String[] temps = temp.split("&");
		for (String temp2 : temps) {
			if (temp2.startsWith(name + "=")) {
				result = temp2.substring(name.length() + 1);
				break;
			}
		}
		return result;
	}

	private void startBrowser(int position, String strUrl, String title,
			String appCode) {
		// When not logged in, only a network-error dialog is shown.
		if (Constants.currentLoginState) {
			// 原始url，用于判断是否已带modulecode
			String originalUrl = strUrl;
			// 文档安全检查和系统消息需要处理一下url
			if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.IRS")) {
				String InfoId = getValueByName(strUrl, "InfoId");
				if (!InfoId.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/GB/LK/MblIRS/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&infoId="
							+ InfoId;
				}
			} else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.MET")) {
				String Id = getValueByName(strUrl, "id");
				if (!Id.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/GB/LK/MblMeeting/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&id="
							+ Id;
				}
			} else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.WORKSUM")) {
				strUrl = "/Mobile/GB/LK/MblWorkSum/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&id=\"\"";
			} else if (appCode.equalsIgnoreCase("GARDEVIK.GB.LK.EMAIL")) {
				String Id = getValueByName(strUrl, "emailId");
				if (!Id.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/GB/LK/MblEmail/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&emailId="
							+ Id;
				}
			}
			// 待办、待阅、已办
			else if (appCode.equalsIgnoreCase("GARDEVIK.GTP.TOREADTASK")) {
				String Id = getValueByName(strUrl, "taskid");
				if (!Id.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/Workflow/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&taskid="
							+ Id;
				}
			} else if (appCode.equalsIgnoreCase("GARDEVIK.GTP.TODOTASK")) {
				String Id = getValueByName(strUrl, "taskid");
				if (!Id.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/Workflow/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&taskid="
							+ Id;
				}
			} else if (appCode.equalsIgnoreCase("GARDEVIK.GTP.PROCESSEDTASKS")) {
				String Id = getValueByName(strUrl, "taskid");
				if (!Id.isEmpty()) {// 系统消息格式不一样
					strUrl = "/Mobile/Workflow/index.aspx?sso=1&ssoProvider=TokenSSO&ssoSourceApp=GTP6&fromMobile=1&taskid="
							+ Id;
				}
			}
			// Appends "&modulecode=" + appCode only when the original URL had no modulecode value.
			String moduleCode = getValueByName(originalUrl, "modulecode");
			if (moduleCode.isEmpty()) {
				strUrl += ("&modulecode=" + appCode);
			}
			Intent intent = new Intent();
			intent.setClass(this, ShortcutBrowser.class);
			intent.putExtra("url", strUrl);
			intent.putExtra("title", title);
			intent.putExtra("type", "office");
			// The id and platid extras are parsed back out of the "id:platid" string. Request code
			// 1 lets a result of 1 refresh the list in onActivityResult.
			intent.putExtra(
					"id",
					Integer.parseInt(mDataList.get(position).get("id")
							.toString().split(":")[0]));
			intent.putExtra("headimg", Integer.parseInt(mDataList
					.get(position).get("headimg").toString()));

			intent.putExtra(
					"platid",
					Integer.parseInt(mDataList.get(position).get("id")
							.toString().split(":")[1]));
			startActivityForResult(intent, 1);
		} else {
			DialogUtil.showDialog(this, getString(R.string.shortcut_neterror),
					getString(R.string.login_dialogbutton));
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread. Messages 1 and 1016
	 * reload the list; message 4 shows the forced-quit dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1016:// 更新系统消息后数据
			case 1:
				mDataList = getData();
				// The adapter reads its own mDataList field, so the new list must be assigned
				// there before notifyDataSetChanged.
				mBaseAdapter.mDataList = mDataList;

				if (mDataList.size() > 0) {
					mSystemmessage_emptylayout.setVisibility(View.GONE);
					mSystemmessage_listView.setVisibility(View.VISIBLE);
				} else {
					mSystemmessage_emptylayout.setVisibility(View.VISIBLE);
					mSystemmessage_listView.setVisibility(View.GONE);
				}
				mBaseAdapter.notifyDataSetChanged();
				break;
			case 4:// 账号在别的地方登陆
				String info = (String) msg.obj;
				// The reason code is parsed from the response text by Util.getReason and handed to
				// the forced-quit dialog.
				int reason = Integer.parseInt(Util.getReason(info));

				DialogUtil.showForceQuitDialog(SystemMessageActivity.this,
						reason);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared first so that onCallback stops posting to this activity while the rest is
		// released.
		mHandler = null;
		ActivityManagerUtil.remove("SystemMessageActivity");
		Constants.currentPage = "MainTabActivity";
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		mSystemMessageService = null;

		if (mBaseAdapter != null) {
			mBaseAdapter.onDestroy();
			mBaseAdapter = null;
		}
		count = 0;
		button = null;
		mMainTabActivity = null;
		mEmployeeService = null;
		if (mAppnameList != null) {
			mAppnameList.clear();
			mAppnameList = null;
		}
		super.onDestroy();
	}
}
