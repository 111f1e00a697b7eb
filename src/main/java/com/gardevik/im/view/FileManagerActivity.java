/*
 * Shows the current user's files grouped into seven categories (Word, Excel, PPT, PDF, RTF, text
 * and everything else), each row built by getData from a recursive scan of the user's file folder
 * on external storage. getData walks the folder once per category with getAllFiles or
 * getAllOtherFiles, sums sizes with getFileCount, and stores an icon, label, summary text and
 * count in one map per row for MainBaseAdapter. Tapping a row starts FileListActivity with that
 * row's icon and count. onCallback handles call id 1023 by logging out and passing the reply to
 * mHandler, which shows the force-quit dialog.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 文件管理页面
 * 
 * 列出文档、excel、ppt、pdf、rtf、txt、其他文件分类
 * 
 */

public class FileManagerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ThreadCallback {

	/**
	 * Row maps in display order; onItemClick indexes this list by click position, so the order
	 * built in getData is the order rows map to.
	 */
	public List<Map<String, Object>> mDataList;
	public MainBaseAdapter mBaseAdapter;
	private EmployeeService mEmployeeService;
	private MainTabActivity mMainTabActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);
		Constants.currentPage = "FileManagerActivity";
		// Registered so other screens can find this activity through ActivityManagerUtil;
		// onDestroy removes the entry.
		ActivityManagerUtil.putObject("FileManagerActivity", FileManagerActivity.this);

		// EmployeeService is shared the same way: a registered instance is reused, otherwise a new
		// one is created and registered.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		ListView file_listView = (ListView) findViewById(R.id.filemanager_listView);
		mDataList = getData();
		mBaseAdapter = new MainBaseAdapter(this, R.layout.filemanager_list_item, getViewIds(), mDataList);
		file_listView.setAdapter(mBaseAdapter);
		file_listView.setOnItemClickListener(this);
	}

	/**
	 * Each row map holds headimg (drawable id), content (category label), sendname (file count and
	 * total size text) and num (the count as a String).
	 */
	public List<Map<String, Object>> getData() {
		// The folder is external storage + /GardevikIM/<currentUserid>/file, so each user id has a
		// separate folder.
		String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid + "/file";

		// A child path is used only so getParentFile() names the folder itself, which mkdirs
		// creates along with any missing parents; no file is written.
		File file = new File(path + "/myfile.tmp"); // 确保文件目录存在
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file = new File(path);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Word
		ArrayList<File> filelist1 = new ArrayList<File>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		// Each category rescans the whole tree into a new list, so the folder is walked seven
		// times, and a file in a subfolder counts like one at the top.
		List<File> filelist = getAllFiles(filelist1, file, "doc", "docx"); // 过滤Word文件
		map1.put("headimg", R.drawable.filetype_word);
		map1.put("content", getString(R.string.fileword));
		// E.g. two Word files of 1,024 and 2,048 bytes give 2, the filenum label, a comma, the
		// total label and Util.convertFileSize(3072).
		map1.put("sendname", filelist.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist)));
		map1.put("num", filelist.size() + "");
		list.add(map1);

		// Excel
		ArrayList<File> filelist2 = new ArrayList<File>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		List<File> filelist12 = getAllFiles(filelist2, file, "xls", "xlsx"); // 过滤Excel文件
		map2.put("headimg", R.drawable.filetype_excel);
		map2.put("content", getString(R.string.fileexcel));
		map2.put("sendname", filelist12.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist12)));
		map2.put("num", filelist12.size() + "");
		list.add(map2);

		// PPT
		ArrayList<File> filelist3 = new ArrayList<File>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		List<File> filelist13 = getAllFiles(filelist3, file, "ppt", "pptx"); // 过滤PPT文件
		map3.put("headimg", R.drawable.filetype_ppt);
		map3.put("content", getString(R.string.fileppt));
		map3.put("sendname", filelist13.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist13)));
		map3.put("num", filelist13.size() + "");
		list.add(map3);

		// PDF
		ArrayList<File> filelist4 = new ArrayList<File>();
		Map<String, Object> map4 = new HashMap<String, Object>();
		// getAllFiles takes exactly two extensions, so PDF passes pdf twice to match a single one.
		List<File> filelist14 = getAllFiles(filelist4, file, "pdf", "pdf"); // 过滤PDF文件
		map4.put("headimg", R.drawable.filetype_pdf);
		map4.put("content", getString(R.string.filepdf));
		map4.put("sendname", filelist14.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist14)));
		map4.put("num", filelist14.size() + "");
		list.add(map4);

		// RTF
		ArrayList<File> filelist5 = new ArrayList<File>();
		Map<String, Object> map5 = new HashMap<String, Object>();
		List<File> filelist15 = getAllFiles(filelist5, file, "rtf", "rtf"); // 过滤RTF文件
		map5.put("headimg", R.drawable.filetype_rtf);
		map5.put("content", getString(R.string.filerpt));
		map5.put("sendname", filelist15.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist15)));
		map5.put("num", filelist15.size() + "");
		list.add(map5);

		// TXT
		ArrayList<File> filelist6 = new ArrayList<File>();
		Map<String, Object> map6 = new HashMap<String, Object>();
		// The text category also takes .log files.
		List<File> filelist16 = getAllFiles(filelist6, file, "txt", "log"); // 过滤Txt文件
		map6.put("headimg", R.drawable.filetype_txt);
		map6.put("content", getString(R.string.textfile));
		map6.put("sendname", filelist16.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist16)));
		map6.put("num", filelist16.size() + "");
		list.add(map6);

		// 其他文件
		ArrayList<File> filelist7 = new ArrayList<File>();
		Map<String, Object> map7 = new HashMap<String, Object>();
		// getAllOtherFiles excludes exactly the ten extensions matched above, so every file lands
		// in one and only one of the seven rows.
		List<File> filelist17 = getAllOtherFiles(filelist7, file);
		map7.put("headimg", R.drawable.filetype_other);
		map7.put("content", getString(R.string.fileother));
		map7.put("sendname", filelist17.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total)
				+ " " + Util.convertFileSize(getFileCount(filelist17)));
		map7.put("num", filelist17.size() + "");
		list.add(map7);
		return list;
	}

	/**
	 * 返回界面控件ID集合
	 */
	private List<Integer> getViewIds() {
		List<Integer> listViewId = new ArrayList<Integer>();
		listViewId.add(R.id.filemanager_list_imageView);
		listViewId.add(R.id.filemanager_list_textView_title);
		listViewId.add(R.id.filemanager_list_textView_content);
		return listViewId;
	}

	@Override
	public void onCallback(Object object, boolean success, int callid) {
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message msg = new Message();
		switch (callid) {
			// 1023 is handled as a forced logout: the main tab's network flag is cleared if that
			// tab is registered, the client connection is closed, the session logged out,
			// auto-login data deleted and MainTabActivity unregistered before the reply is posted.
			case 1023:
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = object;
				// The dialog is shown through mHandler rather than here, so it runs on the thread
				// that created the handler.
				mHandler.sendMessage(msg);
				break;
		}
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructed this
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4: {
					String text = (String) msg.obj;
					// The reason extracted from the reply must be numeric text, since it is parsed
					// into the error code passed to the dialog.
					String err = Util.getReason(text);
					int error = Integer.parseInt(err);
					DialogUtil.showForceQuitDialog(FileManagerActivity.this, error);
					break;
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position; num is stored as a String and headimg as an Integer, hence
		// the toString before parsing.
		String count = (String) mDataList.get(arg2).get("num");
		int headimg = Integer.parseInt(mDataList.get(arg2).get("headimg").toString());
		Intent intent = new Intent();
		intent.putExtra("headimg", headimg);
		intent.putExtra("count", count);
		intent.putExtra("isDel", false);
		intent.setClass(this, FileListActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button://返回
				finish();
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	// 按文件名后缀筛选文件
	private List<File> getAllFiles(ArrayList<File> fileList, File root, String ext1, String ext2) {
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(fileList, f, ext1, ext2);// 遍历过滤文件
				} else {
					String filename = f.getName();
					// The extension is the text after the last dot, lowercased: Report.DOCX gives
					// docx, and a name with no dot such as README gives the whole name readme,
					// since lastIndexOf returns -1.
					String fileext = filename.substring(filename.lastIndexOf(".") + 1, filename.length())
							.toLowerCase();
					if (fileext.equals(ext1) || fileext.equals(ext2)) {
						fileList.add(f);
					}
				}
			}
		}

		return fileList;
	}

	// 其他文件
	private List<File> getAllOtherFiles(ArrayList<File> fileList, File root) {
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllOtherFiles(fileList, f);// 遍历过滤文件
				} else {
					String filename = f.getName();
					String fileext = filename.substring(filename.lastIndexOf(".") + 1, filename.length())
							.toLowerCase();
					if (!fileext.equals("doc") && !fileext.equals("docx") && !fileext.equals("xls")
							&& !fileext.equals("xlsx") && !fileext.equals("ppt") && !fileext.equals("pptx")
							&& !fileext.equals("txt") && !fileext.equals("pdf") && !fileext.equals("rtf")
							&& !fileext.equals("log")) {
						fileList.add(f);
					}
				}
			}
		}

		return fileList;
	}

	// 文件总大小
	private long getFileCount(List<File> filelist) {
		long count = 0;
		for (File file : filelist) {
			count += file.length();
		}
		return count;
	}

	@Override
	protected void onDestroy() {
		// Unregistering means later lookups of FileManagerActivity return nothing once this screen
		// is gone.
		ActivityManagerUtil.remove("FileManagerActivity");
		mDataList = null;
		mBaseAdapter = null;
		mEmployeeService = null;
		mMainTabActivity = null;
		super.onDestroy();
	}
}
