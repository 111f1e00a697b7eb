/*
 * Shows two pickers, one for the title-bar background and one for the chat-bubble background, and
 * saves the chosen row index per user in the "im" SharedPreferences file. Each grid row is a map
 * whose "img" entry holds either the selected marker or the default marker. A click rewrites those
 * markers in place, saves the index, then posts a message to the handler, which rebinds the
 * adapter on the UI thread. A logout callback (id 1023) closes the service connection and routes
 * the server's content to a forced-quit dialog.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemesetActivity extends Activity implements
		OnItemClickListener, OnClickListener,ThreadCallback {

	private MainBaseAdapter mTitlebarsetAdapter;// 标题bar背景
	private MainBaseAdapter mTalkbubblesetAdapter;// 聊天气泡背景
	private List<Map<String, Object>> mTitlebarsetList;// 标题bar
	private List<Map<String, Object>> mTalkbubblesetList;// 聊天气泡
	private EmployeeService mEmployeeService;
	/**
	 * Built as a field during construction on the main thread, so every message it handles runs on
	 * the UI thread. What 1 refreshes the title bar, 2 refreshes the bubble grid, and 4 shows the
	 * forced-quit dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 设置标题bar背景
				// 更新titlebar背景
				setTitle();
				// 更新个人信息菜单条背景
				((MoreActivity) ActivityManagerUtil
						.getObject("MoreActivity")).setTitle();

				// The list rows were already changed in place by onItemClick, so this rebinding
				// plus the notify makes the grid redraw them.
				mTitlebarsetAdapter.mDataList = mTitlebarsetList;
				mTitlebarsetAdapter.notifyDataSetChanged();
				break;
			case 2: // 设置聊天气泡
				mTalkbubblesetAdapter.mDataList = mTalkbubblesetList;
				mTalkbubblesetAdapter.notifyDataSetChanged();
				break;
			case 4://登录异常
				String content = (String) msg.obj;
				String reason = Util.getReason(content);
				// The reason text from Util.getReason must be numeric; otherwise parseInt throws.
				int reasonId = Integer.parseInt(reason);
				DialogUtil.showForceQuitDialog(ThemesetActivity.this,reasonId);
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks this screen as current; onDestroy sets it back to "MainTabActivity".
		Constants.currentPage = "ThemesetActivity";
		
		mTitlebarsetList = new ArrayList<Map<String, Object>>();
		mTalkbubblesetList = new ArrayList<Map<String, Object>>();
		// 启用自定义标题栏窗口特性
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// Reuses one EmployeeService shared through the registry, creating and registering it only
		// on first use.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService == null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService",	mEmployeeService);
		}
		
		// Registered so other code can find this screen; onDestroy removes the entry.
		ActivityManagerUtil.putObject("ThemesetActivity",this);
		
		// This calls setContentView, which must come after the requestWindowFeature call above or
		// the custom title feature cannot be applied.
		initThemesetUI();
	}

	// 初始化ui控件
	private void initThemesetUI() {
		setContentView(R.layout.theme);
	
		// 设置标题
		setTitle();

		// 聊天气泡背景
		LinearLayout theme_talkbagset = (LinearLayout) findViewById(R.id.theme_talkbagset);
		theme_talkbagset.setOnClickListener(this);

		// 标题bar背景
		GridView themeset_titlebarset_gridview = (GridView) findViewById(R.id.theme_gridview);
		// 初始化titlebar背景数据集合
		mTitlebarsetList = getData(1, Integer.parseInt(getState("theme_titlebarset")));
		// 初始化标题bar背景
		mTitlebarsetAdapter = new MainBaseAdapter(ThemesetActivity.this,
				R.layout.theme_list_item, getViewIds(1), mTitlebarsetList);
		// The rows come from getData(1, saved index). With no saved value, getState returns "0",
		// so the blue entry is marked.
		themeset_titlebarset_gridview.setAdapter(mTitlebarsetAdapter);
		themeset_titlebarset_gridview.setOnItemClickListener(this);

		// 聊天气泡背景
		GridView theme_talkbubbleset_listView = (GridView) findViewById(R.id.theme_listView);
		// 初始化聊天气泡背景数据
		mTalkbubblesetList = getData(2,	Integer.parseInt(getState("theme_talkbubbleset")));
		// 初始化聊天气泡背景
		mTalkbubblesetAdapter = new MainBaseAdapter(ThemesetActivity.this,
				R.layout.theme_talkbubbleset_list_item, getViewIds(2),
				mTalkbubblesetList);
		theme_talkbubbleset_listView.setAdapter(mTalkbubblesetAdapter);
		theme_talkbubbleset_listView.setOnItemClickListener(this);
	}

	// 选中状态
	private int isSelect(int temp, int state) {
		// Compares a row index with the saved one. For example, with state 2, only the third
		// title-bar row (red) gets themeset_selected.
		return temp == state ? R.drawable.themeset_selected
				: R.drawable.staff_status_default;
	}

	// 获取数据
	private List<Map<String, Object>> getData(int key, int state) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		switch (key) {
		case 1:// 获取标题bar背景数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("theme_bg", R.drawable.theme_titlebarset_blue);
			map.put("img", isSelect(0, state));// 设置图片
			list.add(map);
		
			map = new HashMap<String, Object>();
			map.put("theme_bg", R.drawable.theme_titlebarset_green);
			map.put("img", isSelect(1, state));// 设置图片
			list.add(map);
		
			map = new HashMap<String, Object>();
			map.put("theme_bg", R.drawable.theme_titlebarset_red);
			map.put("img", isSelect(2, state));// 设置图片
			list.add(map);
	
			break;
		case 2:// 获取聊天气泡背景数据
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("theme_bg", R.drawable.talk_message_bg1);
			map2.put("img", isSelect(0, state));// 设置图片
			list.add(map2);

			// 依次查找 talk_message_bg1_2、talk_message_bg1_3 … 直到资源不存在
			int img_id = 1;
			// Probes names by number: i=0 looks up talk_message_bg1_2 as row 1, and i=1 looks up
			// _3 as row 2. The loop stops at the first name getIdentifier cannot find (it returns
			// 0), so row indexes stay contiguous, and a gap in the numbering ends the list.
			int i = 0;
			while (img_id != 0) {
				img_id = getResources().getIdentifier(
						"talk_message_bg1_" + (i + 2), "drawable",
						getPackageName());
				if (img_id != 0) {
					map2 = new HashMap<String, Object>();
					map2.put("theme_bg", img_id);
					map2.put("img", isSelect((i + 1), state));// 设置图片
					list.add(map2);
				}
				i++;
			}
			break;
		}

		return list;
	}

	// 获取ViewIds
	private List<Integer> getViewIds(int type) {
		// Each type gets its own pair of view ids, matching its own row layout.
		List<Integer> list = new ArrayList<Integer>();
		switch (type) {
		case 1:
			list.add(R.id.theme_list_select);
			list.add(R.id.theme_list_bg);
			break;
		case 2:
			list.add(R.id.theme_talkbubbleset_list_select);
			list.add(R.id.theme_talkbubbleset_list_bg);
			break;
		}
		return list;
	}

	// 设置标题
	private void setTitle() {
		// 标题
		new UpdateUI().setTitleBar(this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.more_list_text11), null, this, null);

	}

	@Override
	public void onClick(View v) {
		// left_button is the title-bar button. This activity passed itself as that button's
		// listener in setTitle.
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.theme_talkbagset:// 聊天气泡背景
			Intent intent = new Intent();
			intent.setClass(this, TalkbgsetActivity.class);
			startActivity(intent);
			break;
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Which grid was tapped is decided by which image view exists in the tapped row. The
		// title-bar id is checked first.
		ImageView theme_titlebarset_list_bg = (ImageView) view
				.findViewById(R.id.theme_list_bg);
		ImageView theme_talkbubbleset_list_bg = (ImageView) view
				.findViewById(R.id.theme_talkbubbleset_list_bg);
		if (theme_titlebarset_list_bg != null) {// titleset背景图
			// The position is stored as text. initThemesetUI parses it back with parseInt to mark
			// the same row on the next open.
			saveState("theme_titlebarset", position + "");
	
			// 替换图片
			replaceImg(mTitlebarsetList);
			// This runs after replaceImg has reset every row, so exactly one row ends up marked.
			mTitlebarsetList.get(position).put("img",
					R.drawable.themeset_selected);
			mHandler.sendEmptyMessage(1);
		
		} else if (theme_talkbubbleset_list_bg != null) {// 聊天气泡背景图
			saveState("theme_talkbubbleset", position + "");
			// 替换图片
			replaceImg(mTalkbubblesetList);
			mTalkbubblesetList.get(position).put("img",
					R.drawable.themeset_selected);
			mHandler.sendEmptyMessage(2);
		
		}
	}

	/**
	 * Resets the marker on every row of the given list, so that a single new selection can then be
	 * set.
	 */
	private void replaceImg(List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			map.put("img", R.drawable.staff_status_default);
		}
	}

	/**
	 * 保存状态
	 */
	private void saveState(String key, String value) {
		// Keys are per user: the key plus "_" plus the current user id, for example
		// theme_titlebarset_ followed by the id. commit writes synchronously before returning.
		SharedPreferences settings = getSharedPreferences("im",
				Context.MODE_PRIVATE);
		// 获取Editor对象
		Editor editor = settings.edit();
		// 设置字符串
		editor.putString(key + "_" + Constants.currentUserid, value);

		// 确认保存数据
		editor.commit();
	}

	/**
	 * 获取状态
	 * */
	private String getState(String key) {
		SharedPreferences setting = getSharedPreferences("im",
				Context.MODE_PRIVATE);
		// "0" is the default, so a user with no saved choice gets the first row.
		return setting.getString(key + "_" + Constants.currentUserid, "0");
	}
	
	@Override
	public void onCallback(Object content, boolean response, int callid) {
		// mHandler is set to null in onDestroy, so callbacks that arrive after the screen is
		// destroyed do nothing.
		if(mHandler!=null){
			MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
			
			switch(callid){
			
				// Disconnects, logs out, clears the auto-login data and drops MainTabActivity from
				// the registry. Only then does it pass the server content to the handler as
				// message 4.
				case 1023://logout
					if (mainTabActivity != null)
						mainTabActivity.mNetRequest = false;
					//关闭连接
					mEmployeeService.clientClose();
					// 启动退出线程
					mEmployeeService.logout();
					//清除自动登录信息
					mEmployeeService.deleteAutoLogin(ThemesetActivity.this);
					//从集合里面清除
					ActivityManagerUtil.remove("MainTabActivity");
					Message msg = new Message();
					msg.what = 4;
					msg.obj = content;
					mHandler.sendMessage(msg);
					break;
			}
		}
	}

	protected void onDestroy() {
		// Clearing the handler first makes any later onCallback skip its work.
		mHandler = null;
		// 从集合里面清除
		ActivityManagerUtil.remove("ThemesetActivity");

		Constants.currentPage = "MainTabActivity";
	
		if (mTitlebarsetList != null) {
			mTitlebarsetList.clear();
			mTitlebarsetList = null;
		}

		if (mTitlebarsetAdapter != null) {
			// Each adapter's own onDestroy runs before the reference is dropped.
			mTitlebarsetAdapter.onDestroy();
			mTitlebarsetAdapter = null;
		}

		if (mTalkbubblesetList != null) {
			mTalkbubblesetList.clear();
			mTalkbubblesetList = null;
		}

		if (mTalkbubblesetAdapter != null) {
			mTalkbubblesetAdapter.onDestroy();
			mTalkbubblesetAdapter = null;
		}
		
		mEmployeeService = null;
		super.onDestroy();
	}
}
