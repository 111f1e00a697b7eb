/*
 * Lists the files recorded under one packid that still exist on disk, and opens a tapped one with
 * FileUtil. onCreate reuses or registers the shared EmployeeService and TalkService, then reads
 * packid and platid from the intent. getData turns TalkService's history records into row maps for
 * FolderListBaseAdapter. onItemClick reads the path back from that same mDataList by position. For
 * a forced logout, onCallback tears down the session and posts message 4, and mHandler then shows
 * the quit dialog.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.adapter.FolderListBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadedFileActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {
	private LinearLayout emptyLayout;
	private String packid = "";
	private String platid = "";
	private EmployeeService mEmployeeService;
	private TalkService mTalkService;
	public List<Map<String, Object>> mDataList;
	public FolderListBaseAdapter mBaseAdapter;
	private ListView file_listView;
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper. It acts only
	 * on what 4, posted by onCallback; obj must be a String whose Util.getReason result parses as
	 * an int, or parseInt throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// 被强制下线
				String str = (String) msg.obj;
				int flag = Integer.parseInt(Util.getReason(str));
				DialogUtil.showForceQuitDialog(DownloadedFileActivity.this, flag);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folderlist);
		// Records this screen as current and registers it under its own key in the same store used
		// below to look up the services.
		Constants.currentPage = "DownloadedFileActivity";
		ActivityManagerUtil.putObject("DownloadedFileActivity", this);

		// Reuses the instance kept in ActivityManagerUtil and creates and stores one only when
		// none is registered, so screens using this lookup share it. TalkService must be set
		// before getData runs, because getData calls it.
		mEmployeeService = (EmployeeService )ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService==null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService==null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		// platid must hold a decimal integer: getData passes it to Integer.parseInt, which throws
		// NumberFormatException for null or non-numeric text.
		packid = this.getIntent().getStringExtra("packid");
		platid = this.getIntent().getStringExtra("platid");
		file_listView = (ListView) findViewById(R.id.folder_listView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);

		mDataList = getData(packid);
		// With no rows, the list is hidden in favour of the empty layout and no adapter or click
		// listener is attached, so onItemClick only fires when mDataList has entries.
		if (mDataList.size() == 0) {
			file_listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			mBaseAdapter = new FolderListBaseAdapter(this, R.layout.folder_list_item, getViewIds(), mDataList);
			file_listView.setAdapter(mBaseAdapter);
			file_listView.setOnItemClickListener(this);
		}
	}

	/**
	 * Makes one map per history record whose file still exists; the others are skipped silently.
	 * 'content' is the last-modified time, four spaces, then Util.convertFileSize of the recorded
	 * size rather than the file's current length. 'id' and 'filepath' both hold the path.
	 */
	public List<Map<String, Object>> getData(String packid) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		List<TalkHistory> lists = mTalkService.getFileListBypackid(Integer.parseInt(platid), packid);
		for (TalkHistory talkHistory : lists) {
			Map<String, Object> map = new HashMap<String, Object>();
			File file = new File(talkHistory.getFilePath());
			if (file.exists()) {
				map.put("id", talkHistory.getFilePath());
				map.put("headimg", Util.getFileIcon(talkHistory.getName()));
				map.put("name", talkHistory.getName());
				map.put("content", getFileTime(new File(talkHistory.getFilePath()).lastModified()) + "    "
						+ Util.convertFileSize(talkHistory.getFileSize()));
				map.put("filepath", talkHistory.getFilePath());
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone, with a
	 * new formatter on each call.
	 */
	private String getFileTime(long fileTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(new java.util.Date(fileTime));
		return time;
	}

	/**
	 * Does nothing if the file was removed after the list was built. Any exception from
	 * FileUtil.openFileProvider7 becomes the noSupportFile toast.
	 */
	private void openFile(File f) {
		if (f.exists()) {
			try {
				FileUtil.openFileProvider7(this,f,f.getName());
			} catch (Exception e) {
				DialogUtil.showToast(this, this.getString(R.string.noSupportFile));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Row view ids handed, in this order, to FolderListBaseAdapter with the folder_list_item
	 * layout.
	 */
	private List<Integer> getViewIds() {
		// getViewIds 方法 --- 对应对象 --- 自存的holder 有什么就填啥
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.drawer_list_textView_sign);// 未读图标1
		viewIds.add(R.id.drawer_list_id);// id
		viewIds.add(R.id.drawer_list_info);// 介绍
		viewIds.add(R.id.drawer_list_headimg);// 头像
		viewIds.add(R.id.drawer_list_textView_name);// 用户名
		viewIds.add(R.id.downloadfile);// 下载按钮
		return viewIds;
	}

	@Override
	public void onCallback(Object result, boolean isResponsing, int msgNo) {
		MainTabActivity MA = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message thread_msg = new Message();
		// Only msgNo 1023 acts; other codes are ignored. It clears the network flag on the
		// registered MainTabActivity if there is one, closes the client, logs out, deletes
		// auto-login and unregisters MainTabActivity. It then hands result to mHandler as message
		// 4, so the dialog is shown on the handler's thread.
		switch (msgNo) {
		case 1023:
			if (MA != null)
				MA.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(DownloadedFileActivity.this);
			ActivityManagerUtil.remove("MainTabActivity");
			thread_msg.what = 4;
			thread_msg.obj = result;
			mHandler.sendMessage(thread_msg);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes mDataList directly because the adapter was built on that same list.
		String officePath = (String) mDataList.get(position).get("filepath");
		openFile(new File(officePath));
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
		boolean flag = false;
		// Only the back key is consumed, finishing the screen; other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}
}
