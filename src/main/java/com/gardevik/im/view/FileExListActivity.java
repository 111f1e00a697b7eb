/*
 * Lets the user pick a local file of one document type and returns its path to the screen that
 * started it. The caller passes a type icon id and a count. getData maps the icon to an extension
 * pair, and getAllFiles walks the user's file folder on external storage, collecting matches into
 * mDataList. Tapping a row checks a 100 × 1024 × 1024 byte limit; showDialog then asks for
 * confirmation and, on OK, sets result code 2 with the path and finishes. onCallback and mHandler
 * handle a forced logout in two steps, and both back paths reset Constants.currentPage.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.gardevik.im.adapter.FolderListBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileExListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {
	public List<Map<String, Object>> mDataList;
	public FolderListBaseAdapter mBaseAdapter;
	private EmployeeService mEmployeeService;
	/**
	 * Handles only what 4, posted by onCallback; obj must be a String whose Util.getReason result
	 * parses as an int.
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
				DialogUtil.showForceQuitDialog(FileExListActivity.this, flag);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		mDataList = null;
		mBaseAdapter = null;
		mEmployeeService = null;
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears translucent status and enables drawing of the system bar background, which
		// setStatusBarColor needs in order to take effect. The color call exists only from API 21
		// (LOLLIPOP).
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 修改颜色
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}

		Constants.currentPage = "FileExListActivity";
		ActivityManagerUtil.putObject("FileExListActivity", this);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.folderlist);

		mEmployeeService = (EmployeeService )ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService==null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		UpdateUI updateUI = new UpdateUI();
		updateUI.setTalkTitleBar(this, this.getString(R.string.selectfile), -1, this, null);
		// headimg defaults to 0, which matches none of the type drawables. count is compared with
		// equals, so the intent must carry it.
		int headimg = this.getIntent().getIntExtra("headimg", 0);
		String count = this.getIntent().getStringExtra("count");

		ListView file_listView = (ListView) findViewById(R.id.folder_listView);
		LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);

		// A count of "0" skips the scan entirely and leaves mDataList null; no click listener is
		// set then, so onItemClick cannot fire. Any other count starts the full directory walk,
		// even if it finds nothing.
		if (count.equals("0")) {
			file_listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			file_listView.setVisibility(View.VISIBLE);
			mDataList = getData(headimg);
			mBaseAdapter = new FolderListBaseAdapter(this, R.layout.folder_list_item, getViewIds(), mDataList);
			file_listView.setAdapter(mBaseAdapter);
			file_listView.setOnItemClickListener(this);
		}
	}

	public List<Map<String, Object>> getData(int headimg) {
		// Scans external storage /GardevikIM/<currentUserid>/file. mkdirs on the parent of the
		// placeholder myfile.tmp creates that folder and any missing parents. The .tmp file itself
		// is never written.
		String zhuanPath = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/file";
		File myfile = new File(zhuanPath + "/myfile.tmp");
		if (!myfile.getParentFile().exists()) {
			myfile.getParentFile().mkdirs();
		}
		File myfile1 = new File(zhuanPath);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		ArrayList<File> fileList1 = new ArrayList<File>();
		String type1 = null;
		String type2 = null;
		// Maps the icon id to two accepted extensions, repeating one when the type has a single
		// extension. For example, filetype_txt yields txt and log, so notes.log also appears under
		// the text choice. filetype_other yields "*". An unmatched id, such as the default 0,
		// leaves both null.
		if (headimg == R.drawable.filetype_word) {
			type1 = "doc";
			type2 = "docx";
		} else if (headimg == R.drawable.filetype_excel) {
			type1 = "xls";
			type2 = "xlsx";
		}
		if (headimg == R.drawable.filetype_ppt) {
			type1 = "ppt";
			type2 = "pptx";
		}
		if (headimg == R.drawable.filetype_txt) {
			type1 = "txt";
			type2 = "log";
		}
		if (headimg == R.drawable.filetype_pdf) {
			type1 = "pdf";
			type2 = "pdf";
		}
		if (headimg == R.drawable.filetype_rtf) {
			type1 = "rtf";
			type2 = "rtf";
		}
		if (headimg == R.drawable.filetype_log) {
			type1 = "log";
			type2 = "log";
		}
		if (headimg == R.drawable.filetype_other) {
			type1 = "*";
			type2 = "*";
		}
		List<File> fileList = getAllFiles(fileList1, myfile1, type1, type2);
		// Each row keeps the full path under 'id', which the OK button reads back. The boxed
		// length goes under 'filesize', which onItemClick casts back to Long. 'content' is the
		// modified time, four spaces, and the converted size.
		for (File file : fileList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", file.getPath());
			map.put("headimg", Util.getFileIcon(file.getName()));
			map.put("name", file.getName());
			map.put("content", getFileTime(file.lastModified()) + "    " + Util.convertFileSize(file.length()));
			map.put("viewGUID", "");
			map.put("filesize", file.length());
			data.add(map);
		}
		return data;
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone, using a fresh
	 * formatter on each call.
	 */
	private String getFileTime(long fileTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(new java.util.Date(fileTime));
		return time;
	}

	/**
	 * Same view id order as handed to FolderListBaseAdapter for folder_list_item rows.
	 */
	private List<Integer> getViewIds() {
		// getViewIds 方法 --- 对应对象 --- 自存的holder 有什么就填啥
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.drawer_list_textView_sign);// 未读图标1
		viewIds.add(R.id.drawer_list_id);         // id
		viewIds.add(R.id.drawer_list_info);       // 介绍
		viewIds.add(R.id.drawer_list_headimg);    // 头像
		viewIds.add(R.id.drawer_list_textView_name);// 用户名
		viewIds.add(R.id.downloadfile);// 下载
		return viewIds;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		String name = (String) mDataList.get(position).get("name");
		long filesize = (Long) mDataList.get(position).get("filesize");
		// 100 * 1024 * 1024 is 104,857,600 bytes. A file strictly larger gets the
		// maxUploadFileSize dialog; a file of exactly that size still reaches the confirmation.
		if (filesize > 100 * 1024 * 1024) {
			DialogUtil.showAuthorityDialog(this, this.getString(R.string.maxUploadFileSize));
		} else {
			showDialog(name + "\n\n" + this.getString(R.string.isSendFile), this.getString(R.string.login_cancel), this.getString(R.string.login_dialogbutton), position);
		}
	}

	/**
	 * Uses the logout_confirm layout: button1 labels the cancel button, which only dismisses, and
	 * button2 labels the OK button. position is final so the OK listener can read its row later.
	 */
	public void showDialog(String message, String button1, String button2, final int position) {
		final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.logout_confirm, null), "");
		TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
		login_dialogmessage.setText(message);

		Button loginconfirm_cancel = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
		loginconfirm_cancel.setText(button1);
		loginconfirm_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button loginconfirm_ok = (Button) dialog.findViewById(R.id.loginconfirm_ok);
		loginconfirm_ok.setText(button2);
		loginconfirm_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Returns the row's path with filetype fileImg under result code 2; finish then
				// delivers it to the activity that started this one for a result.
				String targetPath = (String) mDataList.get(position).get("id");
				String infoType = "fileImg";
				Intent intent = new Intent();
				intent.putExtra("filepath", targetPath);
				intent.putExtra("filetype", infoType);
				setResult(2, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			// Sets the shared page marker, which onCreate set to FileExListActivity, to
			// FileSendActivity before closing; the back key does the same.
			Constants.currentPage = "FileSendActivity";
			finish();
			break;
		}
	}

	// 回退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false without reaching super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Constants.currentPage = "FileSendActivity";
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCallback(Object result, boolean isResponsing, int msgNo) {
		MainTabActivity MA = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message thread_msg = new Message();
		// Only msgNo 1023 acts. It clears the network flag on MainTabActivity if registered,
		// closes and logs out the shared EmployeeService, deletes auto-login and unregisters
		// MainTabActivity. It then posts result as message 4 so mHandler shows the quit dialog.
		switch (msgNo) {
		case 1023:
			if (MA != null)
				MA.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(FileExListActivity.this);
			ActivityManagerUtil.remove("MainTabActivity");
			thread_msg.what = 4;
			thread_msg.obj = result;
			mHandler.sendMessage(thread_msg);
			break;
		}
	}

	/**
	 * Depth-first walk that appends matches to fileList1 and returns that same list. listFiles
	 * gives null for an unreadable path or a non-directory, which adds nothing.
	 */
	private List<File> getAllFiles(ArrayList<File> fileList1, File root, String type1, String type2) {
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(fileList1, f, type1, type2);
				} else {
					String fileName = f.getName();
					// The extension is the text after the last dot, lowercased: Report.DOCX gives
					// docx. A name with no dot gives the whole name, since lastIndexOf is -1 and
					// plus 1 is 0, so README matches only under "*".
					String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
					// "*" inverts the test: only files outside the ten listed extensions are kept.
					if (type1.equals("*") || type2.equals("*")) {
						if (!fileType.equals("doc") && !fileType.equals("docx") 
								&& !fileType.equals("xls") && !fileType.equals("xlsx") 
								&& !fileType.equals("ppt") && !fileType.equals("pptx") 
								&& !fileType.equals("txt") && !fileType.equals("pdf") 
								&& !fileType.equals("rtf") && !fileType.equals("log")) {
							fileList1.add(f);
						}
					} else {
						if (fileType.equals(type1) || fileType.equals(type2)) {
							fileList1.add(f);
						}
					}
				}
			}
		}
		return fileList1;
	}
}
