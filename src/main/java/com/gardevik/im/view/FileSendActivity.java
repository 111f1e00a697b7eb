/*
 * Builds a seven-row summary of the files under the current user's folder on external storage,
 * grouped as Word, Excel, PowerPoint, PDF, RTF, text/log and everything else, each row showing a
 * file count and total size. onCreate registers this activity and a shared EmployeeService in
 * ActivityManagerUtil, then getData walks the folder tree with getAllFiles or getAllOtherFiles and
 * sums sizes with getFileCount. Tapping a row opens FileExListActivity through the parent activity
 * with request code 2, and a returned path is handed to the parent as result 2 before both finish.
 * A 1023 service callback ends the session and shows a forced-quit dialog through mHandler.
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
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件管理
 */
public class FileSendActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ThreadCallback {
	/**
	 * Row order is fixed by getData (0 Word through 6 other), and onItemClick reads "num" and
	 * "headimg" by list position, so reordering rows changes what each tap opens.
	 */
	public List<Map<String, Object>> mDataList;
	public MainBaseAdapter mBaseAdapter;
	private EmployeeService mEmployeeService;
	/**
	 * Only message 4 is handled: msg.obj must be a String whose reason, as extracted by
	 * Util.getReason, parses as an int, or Integer.parseInt throws NumberFormatException on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handle message
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String str = (String) msg.obj;
				int offReason = Integer.parseInt(Util.getReason(str));
				DialogUtil.showForceQuitDialog(FileSendActivity.this,
						offReason);
				break;
			}
		}
	};
	
	protected void onDestroy() {
		mDataList = null;
		mBaseAdapter = null;
		mEmployeeService = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.currentPage = "FileSendActivity";
		ActivityManagerUtil.putObject(Constants.currentPage, FileSendActivity.this);
		setContentView(R.layout.filemanager);
		// Reuses the service stored under "EmployeeService"; when none is stored, a new one is
		// created and stored so later lookups share the same instance.
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) { // 连接重建
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil
					.putObject("EmployeeService", mEmployeeService);
		}
		ListView file_listView;
		file_listView = (ListView) findViewById(R.id.filemanager_listView);
		// The whole folder tree is scanned synchronously here on the UI thread, so a large tree
		// delays showing the screen.
		mDataList = getData();
		mBaseAdapter = new MainBaseAdapter(this,
				R.layout.filemanager_list_item, getViewIds(), mDataList);
		file_listView.setAdapter(mBaseAdapter);
		file_listView.setOnItemClickListener(this);
	}

	/**
	 * 获取数据源
	 */
	public List<Map<String, Object>> getData() {
		// Root is <external storage>/GardevikIM/<user id>/file. Each user id gets its own folder.
		String dirStr = Environment.getExternalStorageDirectory() + "/GardevikIM/" + Constants.currentUserid +"/file";
		// tmpFile is never created; it only supplies its parent, which is dirStr itself, so mkdirs
		// builds the full folder chain when missing.
		File tmpFile = new File(dirStr + "/" + "myfile.tmp");
		if (!tmpFile.getParentFile().exists()) {
			tmpFile.getParentFile().mkdirs();// 创建文件夹
		}
		File dir = new File(dirStr);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		ArrayList<File> wordList = new ArrayList<File>();
		Map<String, Object> mapword = new HashMap<String, Object>();
		// Each category gets its own fresh list because getAllFiles appends into the list passed
		// in; sharing one list would add each category's files onto the previous one's.
		List<File> docFileList = getAllFiles(wordList, dir, "doc", "docx");
		mapword.put("headimg", R.drawable.filetype_word);
		mapword.put("content", this.getString(R.string.fileword));

		// The label reads count, the filenum string, then the total bytes formatted by
		// Util.convertFileSize, e.g. 3 files of 1000, 2000 and 500 bytes give "3 <filenum>,
		// <total> " plus the formatted 3500.
		mapword.put("sendname", docFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(docFileList)));
		// Stored as a String because onItemClick casts "num" to String.
		mapword.put("num", docFileList.size() + "");
		dataList.add(mapword);

		ArrayList<File> excelList = new ArrayList<File>();
		Map<String, Object> mapexcel = new HashMap<String, Object>();
		List<File> exFileList = getAllFiles(excelList, dir, "xls", "xlsx");
		mapexcel.put("headimg", R.drawable.filetype_excel);
		mapexcel.put("content", this.getString(R.string.fileexcel));
		mapexcel.put("sendname", exFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(exFileList)));
		mapexcel.put("num", exFileList.size() + "");
		dataList.add(mapexcel);

		ArrayList<File> pptList = new ArrayList<File>();
		Map<String, Object> mapppt = new HashMap<String, Object>();
		List<File> pptFileList = getAllFiles(pptList, dir, "ppt", "pptx");
		mapppt.put("headimg", R.drawable.filetype_ppt);
		mapppt.put("content", this.getString(R.string.fileppt));
		mapppt.put("sendname", pptFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(pptFileList)));
		mapppt.put("num", pptFileList.size() + "");
		dataList.add(mapppt);

		ArrayList<File> pdfList = new ArrayList<File>();
		Map<String, Object> mappdf = new HashMap<String, Object>();
		// getAllFiles always takes two suffixes, so single-suffix types repeat the same one.
		List<File> pdfFileList = getAllFiles(pdfList, dir, "pdf", "pdf");
		mappdf.put("headimg", R.drawable.filetype_pdf);
		mappdf.put("content", this.getString(R.string.filepdf));
		mappdf.put("sendname", pdfFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(pdfFileList)));
		mappdf.put("num", pdfFileList.size() + "");
		dataList.add(mappdf);

		ArrayList<File> rtfList = new ArrayList<File>();
		Map<String, Object> maprtf = new HashMap<String, Object>();
		List<File> rtfFileList = getAllFiles(rtfList, dir, "rtf", "rtf");
		maprtf.put("headimg", R.drawable.filetype_rtf);
		maprtf.put("content", this.getString(R.string.filerpt));
		maprtf.put("sendname", rtfFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(rtfFileList)));
		maprtf.put("num", rtfFileList.size() + "");
		dataList.add(maprtf);

		ArrayList<File> txtList =  new ArrayList<File>();
		Map<String, Object> maptxt = new HashMap<String, Object>();  
		// The text row also counts .log files.
		List<File> txtFileList = getAllFiles(txtList, dir, "txt", "log");
		maptxt.put("headimg", R.drawable.filetype_txt);
		maptxt.put("content", this.getString(R.string.textfile));
		maptxt.put("sendname", txtFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(txtFileList)));
		maptxt.put("num", txtFileList.size() + "");  
		dataList.add(maptxt);

		ArrayList<File> otherList = new ArrayList<File>();
		Map<String, Object> mapother = new HashMap<String, Object>();
		// The other row is the complement of the ten suffixes above, so each file lands in exactly
		// one row.
		List<File> otherFileList = getAllOtherFiles(otherList, dir);
		mapother.put("headimg", R.drawable.filetype_other);
		mapother.put("content", this.getString(R.string.fileother));
		mapother.put("sendname", otherFileList.size() + " " + getString(R.string.filenum) + ", " + getString(R.string.total) + " "
				+ Util.convertFileSize(getFileCount(otherFileList)));
		mapother.put("num", otherFileList.size() + "");
		dataList.add(mapother);
		return dataList;
	}

	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.filemanager_list_imageView);
		viewIds.add(R.id.filemanager_list_textView_title);
		viewIds.add(R.id.filemanager_list_textView_content);
		return viewIds;
	}

	// 被顶之后 收到消息回调
	@Override
	public void onCallback(Object message, boolean result, int cmd) {
		// Looked up on every callback; it is null once the MainTabActivity entry has been removed.
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message msg = new Message();
		switch (cmd) {
		// Command 1023 means this session was taken over. The service is closed, logged out and
		// auto-login cleared before the dialog is posted to the main thread. mainTabActivity may
		// no longer be registered.
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			// Order matters: the connection is closed and the user logged out before the stored
			// auto-login is deleted, and the registry entry is removed so later lookups of
			// MainTabActivity get null.
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = message;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// "headimg" is stored as an Integer resource id; toString and parseInt turn it back into
		// an int, and it is what lets the next screen tell which category was tapped.
		String num = (String) mDataList.get(position).get("num");
		int headimg = Integer.parseInt(mDataList.get(position).get("headimg")
				.toString());
		Intent intent = new Intent();
		intent.putExtra("headimg", headimg);
		intent.putExtra("count", num);
		intent.setClass(FileSendActivity.this, FileExListActivity.class);
		// Started through getParent(), so this activity must be hosted inside a parent; with no
		// parent this throws NullPointerException.
		this.getParent().startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.left_button:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed and finishes the screen; every other key returns false, so
		// it is reported as not handled.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		}
		return ret;
	}

	/**
	 * Recurses depth-first into subfolders, appending matches into the caller's list and returning
	 * that same list; an unreadable or missing folder makes listFiles return null and adds
	 * nothing.
	 */
	private List<File> getAllFiles(ArrayList<File> list, File file,
			String suffix1, String suffix2) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(list, f, suffix1, suffix2);
				} else {
					String filename = f.getName();
					// The suffix is everything after the last dot, lowercased: "Report.DOCX" gives
					// "docx"; a name with no dot gives the whole name, so a file named "pdf" is
					// counted as PDF and "readme" falls into the other row.
					String fileSuffix = filename
							.substring(filename.lastIndexOf(".") + 1,
									filename.length()).toLowerCase();
					if (fileSuffix.equals(suffix1)
							|| fileSuffix.equals(suffix2)) {
						list.add(f);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Same walk as getAllFiles, but keeps files whose suffix is none of the ten handled by the
	 * typed rows.
	 */
	private List<File> getAllOtherFiles(ArrayList<File> list, File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllOtherFiles(list, f);
				} else {
					String filename = f.getName();
					String fileSuffix = filename
							.substring(filename.lastIndexOf(".") + 1,
									filename.length()).toLowerCase();

					if (!(fileSuffix.equals("doc") || fileSuffix.equals("docx")
							|| fileSuffix.equals("xls")
							|| fileSuffix.equals("xlsx")
							|| fileSuffix.equals("ppt")
							|| fileSuffix.equals("pptx")
							|| fileSuffix.equals("txt")
							|| fileSuffix.equals("pdf")
							|| fileSuffix.equals("rtf") || fileSuffix
								.equals("log"))) {
						list.add(f);
					}

				}
			}
		}
		return list;
	}

	/**
	 * Sums file.length() in bytes; an empty list gives 0.
	 */
	private long getFileCount(List<File> list) {
		long sum = 0;
		for (File file : list) {
			sum = sum + file.length();
		}
		return sum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches onItemClick; a null data intent, e.g. when the list screen is
		// closed without a choice, leaves this screen open.
		if (requestCode == 2) {
			if (data != null) {
				KLog.e("onActivityResult");
				String filePath = data.getStringExtra("filepath");
				// The file type sent back is always "fileImg", whatever category the file came
				// from.
				String filetype = "fileImg";
				Intent intent = new Intent();
				intent.putExtra("filepath", filePath);
				intent.putExtra("filetype", filetype);
				// The path goes to the parent as result code 2, then both this activity and its
				// parent finish.
				this.getParent().setResult(2, intent);
				this.finish();
				this.getParent().finish();

			}
		}

	}

}
