/*
 * Shows the first page of broadcast messages as a list, and lets the user open one message in
 * BroadDetailActivity or the full history in BroadHistoryActivity. getData reads up to 20 records
 * on a pad and 12 otherwise from the shared BroadcaseService. It turns each record into a row map,
 * which MainBaseAdapter renders. Reloads go through mHandler: a history screen returning result
 * code 1 and service callback 1016 both rebuild the list, and callback 1023 ends the session and
 * shows a forced-quit dialog. Services and live screens are shared through the ActivityManagerUtil
 * registry, and Constants.currentPage marks the foreground screen.
 */
package com.gardevik.im.view;

import android.app.Activity;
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

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.BroadcaseService;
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

/**
 * Acts as its own click, item-click and service-callback listener, so every event below is handled
 * in this one instance.
 */
public class BroadCastActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ThreadCallback{

	public Button button;
	private int count; 
	private BroadcaseService mBroadcaseService;
	/** 消息列表listView */
	private ListView mBroadcast_listView;
	/** 空白互动广播界面 */
	private LinearLayout mBroadcast_emptylayout;
	// 数据源
	public List<Map<String, Object>> mDataList;
	// 适配器
	public MainBaseAdapter mBaseAdapter;
	// 服务
	private EmployeeService mEmployeeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		// 加载布局
		setContentView(R.layout.broadcast);
		// onDestroy sets this back to "MainTabActivity" when the screen closes.
		Constants.currentPage="BroadCastActivity";
		ActivityManagerUtil.putObject("BroadCastActivity", BroadCastActivity.this);
		
		// Reuses the registered service when there is one, and otherwise creates and registers it
		// so later screens share the same instance.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService==null){
			mEmployeeService=new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		// 加载标题
		UpdateUI util = new UpdateUI();
		util.setTalkTitleBar(this, getString(R.string.more_list_text2),
				R.drawable.history_btn, this, this);
		// 接口
		mBroadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
		if(mBroadcaseService == null){
			mBroadcaseService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
		}
		if(ActivityManagerUtil.getObject("BroadCastActivity")==null){
			ActivityManagerUtil.putObject("BroadCastActivity", this);
		}
		// 获取数据
		mBroadcast_listView = (ListView) findViewById(R.id.broadcast_listView);
		// Must run after mBroadcaseService is assigned, because getData reads its first page from
		// that service.
		mDataList = getData();
		mBaseAdapter = new MainBaseAdapter(this, R.layout.broadcast_list_item,
				getViewIds(), mDataList);
		mBroadcast_listView.setAdapter(mBaseAdapter);
		mBroadcast_listView.setOnItemClickListener(this);
		
		
		mBroadcast_emptylayout = (LinearLayout)findViewById(R.id.broadcast_emptylayout);
		// Either the empty placeholder or the list is shown, never both; mHandler repeats this
		// switch after each reload.
		if (mDataList.size() > 0) {
			mBroadcast_emptylayout.setVisibility(View.GONE);
			mBroadcast_listView.setVisibility(View.VISIBLE);
		} else {
			mBroadcast_emptylayout.setVisibility(View.VISIBLE);
			mBroadcast_listView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			// Result code 118 tells the calling screen that this list was closed.
			setResult(118);
			finish();
			break;
		case R.id.right_button:
			// The history screen opens only when at least one broadcast is listed.
			if (mDataList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(BroadCastActivity.this, BroadHistoryActivity.class);
				// onActivityResult switches on the result code, not this request code, so only a
				// child that returns result code 1 triggers a reload.
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean n = false;
		// Back behaves like the title's left button. Other keys return false without reaching the
		// default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(118);
			finish();
			n = true;
		}
		return n;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			mHandler.sendEmptyMessage(1);
			break;
		}
	}

	/**
	 * 设置集合中的元素
	 * 
	 * @return viewIds
	 */
	private List<Integer> getViewIds() {
		// These are the five row view ids handed to the adapter together with the row maps built
		// in getData.
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.broadcast_list_textView_content);
		viewIds.add(R.id.broadcast_list_imageView);
		viewIds.add(R.id.broadcast_list_id);
		viewIds.add(R.id.broadcast_list_textView_date);
		viewIds.add(R.id.broadcast_list_textView_title);
		return viewIds;
	}

	/**
	 * 获取数据
	 * 
	 * @return list
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Always reads from offset 0. On a pad the page holds 20 records and otherwise 12, so a
		// phone with 30 stored broadcasts shows 12.
		List<BroadcaseBean> broadcaseBeans = mBroadcaseService.getScrollData(0,
				Util.isPad(this) ? 20 : 12, false);
		for (BroadcaseBean broadcaseBean : broadcaseBeans) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", broadcaseBean.getId() + "");
			map.put("headimg",
					broadcaseBean.getNotRead() == 1 ? R.drawable.broad_recived_new
							: R.drawable.broad_recived);
			map.put("sendname", broadcaseBean.getSendName());
			// 只取前面的数据
			map.put("content", broadcaseBean.getContent().split("\n")[0]);
			map.put("talkdate", UpdateUI.parseDate(broadcaseBean.getTalkdate(),
					"other"));
			list.add(map);
		}

		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The "id" value was stored as a string and "headimg" as an Integer, so both are turned
		// back into ints through toString and parseInt.
		if (position >= 0) {
			Intent intent = new Intent();
			intent.setClass(BroadCastActivity.this, BroadDetailActivity.class);
			intent.putExtra("id", Integer.parseInt(mDataList.get(position).get(
					"id").toString()));
			intent.putExtra("headimg", Integer.parseInt(mDataList.get(position)
					.get("headimg").toString()));
			startActivity(intent);
			// Swaps the unread icon in memory right away so the row looks read on return; the
			// detail screen stores the read state itself.
			if (R.drawable.broad_recived_new == Integer.parseInt(mDataList
					.get(position).get("headimg").toString())) {
				mDataList.get(position).put("headimg",
						R.drawable.broad_recived);
				// The adapter's own list is updated as well, so the redrawn row changes without
				// waiting for a reload.
				mBaseAdapter.mDataList.get(position).put("headimg",R.drawable.broad_recived);
				mBaseAdapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * 刷新列表及处理强制下线
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Cases 1 and 1016 both re-query the first page, re-point the adapter at the new list
			// and redo the empty/list switch before notifying the adapter.
			case 1:
				mDataList = getData();
				mBaseAdapter.mDataList = mDataList;
				if (mDataList.size() > 0) {
					mBroadcast_emptylayout.setVisibility(View.GONE);
					mBroadcast_listView.setVisibility(View.VISIBLE);
				} else {
					mBroadcast_emptylayout.setVisibility(View.VISIBLE);
					mBroadcast_listView.setVisibility(View.GONE);
				}
				mBaseAdapter.notifyDataSetChanged();
				break;
			case 1016:
				mDataList = getData();
				mBaseAdapter.mDataList = mDataList;
				if (mDataList.size() > 0) {
					mBroadcast_emptylayout.setVisibility(View.GONE);
					mBroadcast_listView.setVisibility(View.VISIBLE);
				} else {
					mBroadcast_emptylayout.setVisibility(View.VISIBLE);
					mBroadcast_listView.setVisibility(View.GONE);
				}
				mBaseAdapter.notifyDataSetChanged();
				break;
			case 4:
				String message = (String) msg.obj;
				// The forced-quit reason is parsed from the callback's message string, so that
				// string must yield a numeric reason or parseInt throws.
				int warn_state = Integer.parseInt(Util.getReason(message));
				DialogUtil.showForceQuitDialog(BroadCastActivity.this, warn_state);
				break;
			}
		}
	};

	@Override
	public void onCallback(Object object, boolean success, int callid) {
		// onDestroy nulls mHandler, so callbacks that arrive after the screen is gone are dropped
		// here.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch (callid) {
            case 1023://异地登录
            	// Callback 1023 tears down the session before the dialog is shown;
            	// MainTabActivity may no longer be registered.
            	if (mainTabActivity != null)
            		mainTabActivity.mNetRequest = false;
				// The connection is closed, the user logged out and auto-login removed before the
				// dialog is queued, so the session has already ended when the dialog appears.
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = object;
				mHandler.sendMessage(msg);
                break;		
            case 1016:
                msg.what = 1016;
                msg.obj = object;
                mHandler.sendMessage(msg);
                break;
            }
        }

	}

	@Override
	protected void onDestroy() {
		// Cleared first so that onCallback stops posting messages while the other fields are being
		// torn down.
		mHandler = null;
		ActivityManagerUtil.remove("BroadCastActivity");
		Constants.currentPage="MainTabActivity";
		if (mDataList != null) {
			 mDataList.clear();
			 mDataList = null;
		}
		mBroadcaseService = null;
		if(mBaseAdapter != null){
			mBaseAdapter.onDestroy();
			mBaseAdapter = null;
		}
		count = 0;
		button = null;
		mEmployeeService=null;
		super.onDestroy();
	}
	
	
}
