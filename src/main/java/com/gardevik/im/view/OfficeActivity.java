/*
 * Lists the office applications with their pending counts in a plain text list. The list object
 * comes from MainTabActivity when that screen is registered, so count changes made there show
 * here. onCallback merges a GETOFFICECOUNT result into the matching entries and rebuilds the
 * adapter on the UI thread.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 协同办公应用列表：显示各应用及其待办数，MainTabActivity和EmployeeService取到新计数时刷新
 */
public class OfficeActivity extends Activity implements ThreadCallback {
	public List<CollAppInfo> mCollAppInfos = new ArrayList<CollAppInfo>();
	public int isResult;
	public boolean isShowing;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.putObject("OfficeActivity", this);
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// The same list object is shared by reference, so both screens see each count change.
		if (mainTabActivity != null && mainTabActivity.mCollAppInfos != null) {
			mCollAppInfos = mainTabActivity.mCollAppInfos;
		}
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		setContentView(listView);
		updateUI();
	}

	/** 按应用名和待办数重建列表 */
	public void updateUI() {
		// Guards against calls that arrive before onCreate has built the adapter.
		if (mAdapter == null) {
			return;
		}
		mAdapter.clear();
		for (CollAppInfo info : mCollAppInfos) {
			// A count of 3 shows as the name followed by （3）; a count of zero or less shows just
			// the name.
			mAdapter.add(info.getAppName() + (info.getCount() > 0 ? "（" + info.getCount() + "）" : ""));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCallback(Object bean, boolean isSuccess, int what) {
		if (what == Constants.GETOFFICECOUNT && bean != null) {
			CollAppInfo count = (CollAppInfo) bean;
			for (CollAppInfo info : mCollAppInfos) {
				// Entries are matched by module sign. Entries with a null sign are never updated,
				// and every entry with an equal sign gets the count.
				if (info.getAppModuleSign() != null && info.getAppModuleSign().equals(count.getAppModuleSign())) {
					info.setCount(count.getCount());
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUI();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("OfficeActivity");
		super.onDestroy();
	}
}
