/*
 * Shows the software or other shortcuts that can still be added, and returns the one the user
 * picks to the activity that started this screen. The intent's "type" picks which pair of lists to
 * read from the registered ShortcutActivity, and getData keeps only backup entries whose name is
 * not already in use. MainBaseAdapter draws the rows and calls imageLoaded back for icons. A tap
 * packs the row into a ShortcutBean and finishes with result code 1. Callback 1023 runs the forced
 * logout, then hands the dialog to mHandler.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.ShortcutBean;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShortcutListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback, ImageLoaderCallback {
	public MainBaseAdapter mBaseAdapter;
	public List<Map<String, Object>> mDataList;
	private EmployeeService mEmployeeService;
	private AsyncImageLoader mAsyncImageLoader;
	
	private String mType;
	private int mPosition;
	
	/**
	 * Created in a field initializer while the activity is built, so it is bound to that thread's
	 * looper and the force-quit dialog is shown there rather than on the thread that called
	 * onCallback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = 0;
			switch (msg.what) {
			case 4:
				String status = (String) msg.obj;
				// The status string is reduced by Util.getReason to a numeric reason, which
				// selects the force-quit dialog's content.
				flag = Integer.parseInt(Util.getReason(status));
				DialogUtil.showForceQuitDialog(ShortcutListActivity.this, flag);
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shortcutlist);
		// Global page marker and registry entry, shared with other screens through Constants and
		// ActivityManagerUtil.
		Constants.currentPage = "ShortcutListActivity";
		ActivityManagerUtil.putObject("ShortcutListActivity", this);
		mAsyncImageLoader = new AsyncImageLoader();
		
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		// The slot index is not used here; it is sent back unchanged in onItemClick so the caller
		// knows which slot to fill.
		mPosition = intent.getIntExtra("position", 0);
		
		String title = null;
		// Reads the live and backup shortcut lists straight from the registered ShortcutActivity
		// instance.
		ShortcutActivity shortcutActivity = (ShortcutActivity) ActivityManagerUtil.getObject("ShortcutActivity");
		if(mType.equals("soft")){
			title = getString(R.string.shortcut_software_gallery_title);
			mDataList = getData(shortcutActivity.mSoftList, shortcutActivity.mSoftList_backup);
		}else if(mType.equals("other")){
			title = getString(R.string.shortcut_other_gallery_title);
			mDataList = getData(shortcutActivity.mOtherList, shortcutActivity.mOtherList_backup);
		}
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), title, null, this, null);
		
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService== null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		ListView broadcast_listView = (ListView) findViewById(R.id.shortcutlist_listView);
		mBaseAdapter = new MainBaseAdapter(this, R.layout.shortcutlist_list_item, getViewIds(), mDataList);
		mBaseAdapter.setImageLoadedListener(this);
		broadcast_listView.setAdapter(mBaseAdapter);
		broadcast_listView.setOnItemClickListener(this);
	}
	
	/**
	 * Returns the entries of list_back whose "name" matches no entry in list_src, keeping
	 * list_back's order; e.g. backup names A, B, C against source B gives A, C. The cost is
	 * list_back size times list_src size.
	 */
	private List<Map<String, Object>> getData(List<Map<String, Object>> list_src, List<Map<String, Object>> list_back){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i=0;i<list_back.size();i++){
			boolean temp = false;
			for(int j=0;j<list_src.size();j++){
				if(list_back.get(i).get("name").equals(list_src.get(j).get("name"))){
					temp = true;
					break;
				}
			}
			if(!temp){
				list.add(list_back.get(i));
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			eventResult = true;
		}
		return eventResult;
	}
	
	/**
	 * The ids go to MainBaseAdapter in this order, so reordering changes which view id the adapter
	 * gets at each index.
	 */
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.shortcutlist_list_imgurl);
		viewIds.add(R.id.shortcutlist_list_imageView);
		viewIds.add(R.id.shortcutlist_list_id);
		viewIds.add(R.id.shortcutlist_list_imgdel);
		viewIds.add(R.id.shortcutlist_list_url);
		viewIds.add(R.id.shortcutlist_list_title);
		return viewIds;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		Intent data = new Intent();
		data.putExtra("type", mType);
		data.putExtra("position", mPosition);

		// "id" and "img" may hold any object; they are turned into text and parsed as ints.
		int id = Integer.parseInt(mDataList.get(position).get("id").toString());
		int headimg = Integer
				.parseInt(mDataList.get(position).get("img").toString());
		String name = mDataList.get(position).get("name").toString();
		String url = mDataList.get(position).get("url").toString();
		String img_url = mDataList.get(position).get("img_url").toString();

		// Maps the string type to the bean's numeric type: "soft" is 0 and "other" is 1.
		int type = 0;
		if(mType.equals("soft")){
			type = 0;
		}else if(mType.equals("other")){
			type = 1;
		}
		ShortcutBean shortcutBean = new ShortcutBean(Constants.currentPlatid,
				id, headimg, name, url, img_url, type);
		data.putExtra("ShortcutBean", shortcutBean);
		// Result code 1 together with the ShortcutBean extra is what the calling activity
		// receives.
		setResult(1, data);
		finish();
	}
	
	@Override
	public void onCallback(Object object, boolean success, int callid) {
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
		// Forced logout: clears MainTabActivity's request flag, closes the client, logs out,
		// deletes auto-login and unregisters MainTabActivity, then posts message 4 carrying the
		// status.
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = object;
			mHandler.sendMessage(msg);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// mDataList is a new list built by getData, so clearing it leaves ShortcutActivity's lists
		// untouched.
		if(mDataList != null){
			mDataList.clear();
		}
		mDataList = null;
		mPosition = 0;
		mType = null;
		mEmployeeService = null;
		mBaseAdapter = null;
		super.onDestroy();
	}

	@Override
	public void imageLoaded(String imageUrl, ImageView imageView) {
		Drawable drawable = mAsyncImageLoader.loadDrawable(imageUrl, imageView);
		// When loadDrawable returns null, the row gets the default gallery image as its
		// background.
		if(drawable == null){
			imageView.setBackgroundResource(R.drawable.shortcut_gallery_default);
		}
	}

	@Override
	public void imageLoaded(Object obj) {}

}
