/*
 * Shows one folder of a personal file package as a list, lets the user download listed files and
 * upload a local file into the folder, and moves up and down the folder tree. Subfolders come from
 * the XML passed in the starting intent, and a background task fetches the folder's own listing,
 * saves it in SharedPreferences and the static upMap, and appends its rows. Downloads and uploads
 * run in DownloadService and UploadService; their progress arrives as broadcasts that receivers
 * turn into Messages for mHandler or upHandler, which update the row buttons or the upload dialog
 * on the main thread. The static fields categoryID, returnID, upMap and upDataList carry the
 * current folder, its parent, fetched listings and uploaded rows across instances; upMap and
 * upDataList are emptied when back or the left button leaves past the top level.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UploadService;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the title bar click target and the list's item click listener, and its
 * onCallback receives ThreadCallback results such as a forced logout.
 */
public class PersonalFileListActivity extends Activity implements OnClickListener,
		OnItemClickListener, ThreadCallback {
	private TextView mRefreshButton;
	private EmployeeService mEmployeeService;
	private SharedPreferences mSharedPreferences;
	/**
	 * Rows shown by the adapter; each map has the keys id, headimg, name, content and
	 * downloadinfo. Custom folders from the intent XML come first, then the rows of the background
	 * fetch, then files uploaded while the screen is open.
	 */
	public List<Map<String, Object>> mDataList;
	/**
	 * Uploaded-file rows kept across instances; each also carries parentID, so getReturnData can
	 * put them back under the right folder when going up and removeData can drop them by parent.
	 */
	public static List<Map<String, Object>> upDataList;
	/**
	 * Folder XML from the starting intent; getReturnData, getCategoryID, getReturnID and
	 * getReturnName all parse this field rather than an argument, so it must be set before any of
	 * them runs.
	 */
	public String result;
	public ListView listView;
	private String id;
	public ViewHolder holder;
	private TalkService mTalkService;
	/**
	 * Parent of the folder shown now; the value "root" means the parent is the top level, which
	 * makes back close the screen instead of going up.
	 */
	public static String returnID;
	/**
	 * Folder shown now; uploads are requested for this id and uploaded rows are filed under it.
	 */
	public static String categoryID;
	/**
	 * Row of the last download started; the home-key receiver resets the button recorded at this
	 * index.
	 */
	public int mPosition;
	public ProgressPersonalFileList mProgressPersonalFile;
	public ProgressPersnalUploadFileList progressUploadFile;
	/**
	 * Download buttons by list position, filled only when a download starts from that row. They
	 * are grown with copyOf when a position reaches the length, and fileSizes and downloadedSizes
	 * are grown with them to the same length.
	 */
	private Button[] mDownloadButtons = new Button[100];
	/**
	 * Total size per position from the start broadcast; it is the divisor of the percent shown.
	 */
	private int[] fileSizes = new int[100];
	private int[] downloadedSizes = new int[100];
	public PersonalFileListAdapter personalFileListAdapter;
	public ProgressBar mProgress;
	public Dialog uploadFileDialog;
	/**
	 * Listing XML fetched for each folder id, written by the background task and read when going
	 * back up to rebuild that folder's file rows.
	 */
	public static Map<String, String> upMap = new HashMap<String, String>();
	/**
	 * Gates the upload progress receiver; set false by the dialog's cancel button, the home key
	 * and a forced logout, and true again when a new upload is chosen from the footer.
	 */
	private volatile boolean isRun = true;
	/**
	 * Bound to the thread that creates the activity, it turns download broadcasts into button
	 * text: what 0 carries the total size, 1 the bytes so far, 2 marks done, 3 failure and 4 a
	 * forced logout with the reason in obj.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A download message still queued when the screen is destroyed would find the buttons
			// that onDestroy cleared: it is dropped. The forced logout (4) still shows.
			if (isDestroyed() && msg.what != 4) {
				return;
			}
			int position = msg.arg2;
			// Every message first clears the byte count of its position; a forced logout message
			// leaves arg2 at 0, so it touches position 0.
			downloadedSizes[position] = 0;
			super.handleMessage(msg);// 调用父类的handleMessage方法，执行具体的操作。
			// 主方法中调用该类的sendMessage 方法发送数据发送送之后，自动调用该方法。
			switch (msg.what) {
			case 0:
				fileSizes[position] = 0;
				fileSizes[position] = msg.arg1;
				break;
			case 1:
				// 判断当前得到的position位置是否在view当中，在的话就显示
				if (mDownloadButtons[position] != null) {
					downloadedSizes[position] = msg.arg1;
					// Percent example: 512 of 2048 bytes gives 512 * 1.0 / 2048 * 100 = 25, shown
					// as "25%". Only a value of exactly 100 swaps the button to the downloaded
					// text and disables it; case 2 does the same when the done broadcast arrives.
					int percent = Double.valueOf(downloadedSizes[position] * 1.0
							/ fileSizes[position] * 100).intValue();
					if (percent == 100) {
						mDownloadButtons[position].setEnabled(false);
						mDownloadButtons[position].setVisibility(View.VISIBLE);
						mDownloadButtons[position]
								.setText(getString(R.string.downloaded));
					} else {
						mDownloadButtons[position].setText(percent + "%");
					}
				}
				break;
			case 2:
				// 判断当前得到的position位置是否在view当中，在的话就显示
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setVisibility(View.VISIBLE);
					mDownloadButtons[position].setEnabled(false);
					mDownloadButtons[position]
							.setText(getString(R.string.downloaded));
				}
				break;
			case 3:
				// 判断当前得到的position位置是否在view当中，在的话就显示
				if (mDownloadButtons[position] != null) {
					// The button is enabled again with the download text so the user can retry
					// after the failure dialog.
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position]
							.setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(
							PersonalFileListActivity.this,
							getString(R.string.downloadfail));
				}
				break;
			case 4:// 强制退出
				String errorMsg = (String) msg.obj;
				// The reason code inside the error text picks the message of the force-quit
				// dialog; Integer.parseInt throws if that code is not a number.
				int number = Integer.parseInt(Util.getReason(errorMsg));
				DialogUtil.showForceQuitDialog(PersonalFileListActivity.this,
						number);
				break;
			}
		}
	};

	/**
	 * Drives the upload dialog; arg1 is the total size for what 0 and the bytes sent for what 1,
	 * and arg2 is not used. mProgress and uploadFileDialog stay null until showUploadFileDialog
	 * runs, hence the null checks.
	 */
	private Handler upHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg2;
			switch (msg.what) {
			case 0:
				if (mProgress != null) {
					mProgress.setProgress(0);
					mProgress.setMax(msg.arg1);
				}
				break;
			case 1:
				if (mProgress != null) {
					mProgress.setProgress(msg.arg1);
				}
				break;
			case 2:
				// Reached only after the package service call in the upload receiver returns,
				// whatever its answer, so the dialog stays open until then.
				KLog.e("文件上传成功");
				if (uploadFileDialog != null) {
					uploadFileDialog.dismiss();
				}
				DialogUtil.showToast(PersonalFileListActivity.this,
						getString(R.string.uploadFileSuccess));
				break;
			case 3:
				if (uploadFileDialog != null) {
					uploadFileDialog.dismiss();
				}
				DialogUtil.showToast(PersonalFileListActivity.this,
						getString(R.string.uploadFileFail));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 该行必须放在setContentView前面
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The instance is recorded in Constants and in ActivityManagerUtil under its class name;
		// the background task finds the activity again through this entry.
		Constants.currentPage = "PersonalFileListActivity";
		ActivityManagerUtil.putObject("PersonalFileListActivity", this);
		setContentView(R.layout.folderlist);

		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The home-key receiver is registered first and is unregistered in onDestroy inside a try
		// block.
		registerReceiver(homePressReceiver, homeFilter);

		// The name extra must be present; titles longer than 6 characters keep their first 5 plus
		// "...", so "Quarterly" (9 characters) becomes "Quart...".
		String name = getIntent().getStringExtra("name");
		// 设置标题
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), name, null, this,
				this);

		// 若有缓存，则取从对象池取出对象，没有则通过new取出对象
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		mTalkService = (TalkService) ActivityManagerUtil
				.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}

		registerPersonalBroadcast();// 注册接收DownloadService发送的广播
		registerBroadcastReceiver();// 注册接收UploadService发送的广播

		mDataList = new ArrayList<Map<String, Object>>();
		Intent starterIntent = getIntent();
		id = starterIntent.getStringExtra("id");
		// result is set before getReturnID runs, because getReturnID parses this field.
		result = getIntent().getStringExtra("result");
		categoryID = id;
		// Parent of the starting folder; if the XML has no node for id, getReturnID hands id back
		// unchanged.
		returnID = getReturnID(id);

		// Custom subfolders are listed at once; the fetched rows are appended after them when the
		// task finishes, and the adapter is created only then, so personalFileListAdapter is null
		// until that point.
		mDataList.addAll(getData(result, id));
		listView = (ListView) findViewById(R.id.folder_listView);

		new PersonalFileListAsyncTask(this, id).execute("");
		// 添加footerView
		buildFooterView();
		listView.addFooterView(mFooterView);

		listView.setOnItemClickListener(this);
	}

	// 注册接收DownloadService发送的广播
	public void registerPersonalBroadcast() {
		// Listens for the four download actions (start, progress, done, failure) and forwards each
		// as a Message to mHandler.
		mProgressPersonalFile = new ProgressPersonalFileList();
		// 创建一个intentfilter
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Start3");
		filter.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Progress3");
		filter.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Done3");
		filter.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.failure3");
		// 通过intentfilter来设置接收的关于某一方面的广播
		ReceiverUtils.registerNotExported(this, mProgressPersonalFile, filter);
	}

	// 注册接收UploadService发送的广播
	public void registerBroadcastReceiver() {
		// Listens for the four upload actions and forwards them to upHandler while isRun is true.
		progressUploadFile = new ProgressPersnalUploadFileList();
		// 创建一个intentfilter
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done");
		filter.addAction("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure");
		// 通过intentfilter来设置接收的关于某一方面的广播
		ReceiverUtils.registerNotExported(this, progressUploadFile, filter);
	}

	/* 保存文件数据到xml文件中 */
	private void saveState(String id, String result) {
		// Stores a folder's listing XML in the "im" preferences under the folder id; commit writes
		// it synchronously before the background thread returns.
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", 0);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(id, result);
		editor.commit();
	}

	/* 根据key，把文件列表从xml文件中取出来 */
	private String getState(String id) {
		// Returns the saved listing for the folder id, or "" when none was saved.
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im", 0);
		}
		return mSharedPreferences.getString(id, "");
	}

	/* 从xml文件中读取文件夹列表 */
	public List<Map<String, Object>> getData(String result, String rid) {
		// Turns the XML into custom-folder rows: a node needs id, parentID and name and is kept
		// only when parentID equals rid. Example: with rid "7", a node with id 12, parentID 7 and
		// name Docs becomes a row with id "12" and the folder_custom icon, while a node with
		// parentID 3 is skipped. A parse failure is printed and the rows found so far are
		// returned.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			for (Map<String, String> rootMap : nodeList) {
				map = new HashMap<String, Object>();
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null) {
					String fileID = rootMap.get("id").toString();
					String folderID = rootMap.get("parentID").toString();
					String name = rootMap.get("name").toString();
					if (folderID.equals(rid)) {
						map.put("id", fileID);
						map.put("headimg", R.drawable.folder_custom);
						map.put("name", name);
						map.put("content", "");
						map.put("downloadinfo", "");
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 从xml文件中读取文件夹(包括本地上传的文件夹和个人空间下载的文件夹)列表 */
	public List<Map<String, Object>> getReturnData(String rid) {
		// Builds the same folder rows as getData but from the result field, then adds the uploaded
		// rows in upDataList whose parentID equals rid. Their headimg was stored as an Integer and
		// comes back through toString and parseInt. Any exception ends the scan and returns what
		// was collected so far.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			for (Map<String, String> rootMap : nodeList) {
				map = new HashMap<String, Object>();
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null) {
					String fileID = rootMap.get("id").toString();
					String folderID = rootMap.get("parentID").toString();
					String name = rootMap.get("name").toString();
					if (folderID.equals(rid)) {
						map.put("id", fileID);
						map.put("headimg", R.drawable.folder_custom);
						map.put("name", name);
						map.put("content", "");
						map.put("downloadinfo", "");
						list.add(map);
					}
				}
			}
			if (upDataList != null) {
				for (Map<String, Object> upmap : upDataList) {
					map = new HashMap<String, Object>();
					String id = upmap.get("id").toString();
					String headimg = upmap.get("headimg").toString();
					String name = upmap.get("name").toString();
					String content = upmap.get("content").toString();
					String downloadinfo = upmap.get("downloadinfo").toString();
					String pID = upmap.get("parentID").toString();
					if (pID.equals(rid)) {
						map.put("id", id);
						map.put("headimg", Integer.parseInt(headimg));
						map.put("name", name);
						map.put("content", content);
						map.put("downloadinfo", downloadinfo);
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 删除本地上传的文件夹列表中某一数据 */
	public void removeData(String id) {
		// Drops every uploaded row filed under the given folder id; rows of other folders stay.
		if (upDataList != null) {
			for (int i = 0; i < upDataList.size(); i++) {
				if (upDataList.get(i).get("parentID").toString().equals(id)) {
					upDataList.remove(i);
					// i-- keeps the index on the entry that shifted into the removed slot; with
					// rows A and B under folder 5 followed by C under 7, A is removed at index 0,
					// B moves to 0 and is removed next, and C stays.
					i--;
				}
			}
		}
	}

	/* 从xml文件中读取文件列表 */
	public List<Map<String, Object>> getReturnFileData(String result) {
		// Builds the rows of a fetched listing: folders whose parentID is "root" show the file
		// count and total size, and files whose folderID is "root" get id "0" and the seven
		// download fields joined by colons. Parse errors are printed and the rows built so far are
		// returned.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			String time = null;
			for (Map<String, String> rootMap : nodeList) {
				map = new HashMap<String, Object>();
				// The time shown for a file is the uploadTime of the latest node that had one; it
				// is read before the checks, so a node's own uploadTime wins over an earlier one.
				if (rootMap.get("uploadTime") != null) {
					time = rootMap.get("uploadTime").toString();
				}
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null
						&& rootMap.get("subFoldersCount") != null
						&& rootMap.get("totalSize") != null
						&& rootMap.get("subFilesCount") != null) {
					String folderId = rootMap.get("id").toString();
					String parentId = rootMap.get("parentID").toString();
					String name = rootMap.get("name").toString();
					String folderSize = rootMap.get("totalSize").toString();
					String fileCount = rootMap.get("subFilesCount").toString();
					if (parentId.equals("root")) {
						map.put("id", folderId);
						map.put("headimg", R.drawable.folder);
						map.put("name", name);
						map.put("content",
								fileCount
										+ getString(R.string.filenum)
										+ "    "
										+ Util.convertFileSize(Long
												.parseLong(folderSize)));
						map.put("downloadinfo", "");
						list.add(map);
					}
				}

				if (rootMap.get("fileID") != null && rootMap.get("name") != null
						&& rootMap.get("fileSize") != null
						&& rootMap.get("viewGUID") != null
						&& rootMap.get("editGUID") != null
						&& rootMap.get("folderID") != null
						&& rootMap.get("packageID") != null) {
					String fileId = rootMap.get("fileID").toString();
					String fileName = rootMap.get("name").toString();
					String fileSize = rootMap.get("fileSize").toString();
					String viewGUID = rootMap.get("viewGUID").toString();
					String editGUID = rootMap.get("editGUID").toString();
					String folderID = rootMap.get("folderID").toString();
					String packageID = rootMap.get("packageID").toString();

					if (folderID.equals("root")) {
						map.put("id", "0");
						map.put("headimg", Util.getFileIcon(fileName));
						map.put("name", fileName);
						map.put("content",
								Util.getPersonalFileTime(time)
										+ "    "
										+ Util.convertFileSize(Long
												.parseLong(fileSize)));
						// Field order is
						// fileID:name:viewGUID:editGUID:fileSize:packageID:folderID; the adapter
						// and onItemClick read it back by split index, where index 0 is the file
						// id and index 4 the size.
						map.put("downloadinfo", fileId + ":" + fileName + ":"
								+ viewGUID + ":" + editGUID + ":" + fileSize
								+ ":" + packageID + ":" + folderID);
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 根据文件列表id，在列表中查找该id */
	public String getCategoryID(String id) {
		// A matching node assigns the same id, so the argument comes back in every case; the back
		// handlers use the result as the new categoryID.
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			for (Map<String, String> rootMap : nodeList) {
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null) {
					String fileID = rootMap.get("id").toString();
					String folderID = rootMap.get("parentID").toString();
					if (fileID.equals(id)) {
						id = fileID;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/* 根据文件列表id，找出父列表id */
	public String getReturnID(String id) {
		// Returns the parentID of the node whose id matches; with several matches the last one
		// wins, and with none the argument itself. Example: for a node with id 12 and parentID 7,
		// getReturnID("12") is "7", and getReturnID("99") stays "99".
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			for (Map<String, String> rootMap : nodeList) {
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null) {
					String fileID = rootMap.get("id").toString();
					String folderID = rootMap.get("parentID").toString();
					if (fileID.equals(id)) {
						id = folderID;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/* 根据文件列表id，找出名称 */
	public String getReturnName(String id) {
		// Returns the name of the last node whose id matches, or null when no node matches or
		// parsing fails.
		SaxParse sp = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		String re = null;
		try {
			sp.parse(result, dh);
			List<Map<String, String>> nodeList = dh.getNodeList();
			for (Map<String, String> rootMap : nodeList) {
				if (rootMap.get("id") != null && rootMap.get("parentID") != null
						&& rootMap.get("name") != null) {
					String fileID = rootMap.get("id").toString();
					String folderName = rootMap.get("name").toString();
					if (fileID.equals(id)) {
						re = folderName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Three row kinds, told apart by id and icon: a custom folder opens a new instance of this
	 * screen for it, a fetched folder opens PersonalTrueFileListActivity, and a file row opens its
	 * local copy once TalkService reports state 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String fileId = (String) mDataList.get(position).get("id");
		String fileName = (String) mDataList.get(position).get("name");
		int heading = (Integer) mDataList.get(position).get("headimg");
		String info = (String) mDataList.get(position).get("downloadinfo");
		if (!fileId.equals("0") && heading == R.drawable.folder_custom) {
			// A running download is stopped before the screen changes, and the clicked position's
			// button, if one was recorded, goes back to the download text; the length check keeps
			// positions past the array out.
			DownloadService myservice = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (myservice != null) {
				myservice.onDestroys();
				if (position < mDownloadButtons.length && mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position].setVisibility(View.VISIBLE);
					mDownloadButtons[position]
							.setText(getString(R.string.downloadfile));
				}
			}
			// Uploaded rows filed under the folder being opened are dropped, then this instance
			// finishes and a new one starts with the child id and the same XML; the new onCreate
			// sets categoryID and returnID again.
			removeData(fileId);
			finish();
			Intent intent = new Intent(this, PersonalFileListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", fileId);
			intent.putExtra("name", fileName);
			intent.putExtra("result", result);
			startActivity(intent);
		} else if (!fileId.equals("0") && heading == R.drawable.folder) {
			DownloadService myservice = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (myservice != null) {
				myservice.onDestroys();
				if (position < mDownloadButtons.length && mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position].setVisibility(View.VISIBLE);
					mDownloadButtons[position]
							.setText(getString(R.string.downloadfile));
				}
			}
			personalFileListAdapter.notifyDataSetChanged();
			Intent intent = new Intent(this, PersonalTrueFileListActivity.class);
			intent.putExtra("id", fileId);
			intent.putExtra("name", fileName);
			// Passes the listing the background task saved for the current folder, or "" if
			// nothing was saved.
			intent.putExtra("result", getState(categoryID));
			startActivity(intent);
		} else if (!info.equals("")) {
			// The first downloadinfo field is the file id; state 1 means TalkService holds a path
			// for a finished download, and any other state does nothing here.
			int state = mTalkService.getFileStateByFileID(
					Constants.currentPlatid,
					Integer.parseInt(info.split(":")[0]));
			if (state == 1) {
				String filePath = mTalkService.getFilePathByFileID(
						Constants.currentPlatid,
						Integer.parseInt(info.split(":")[0]));
				File file = new File(filePath);
				Util.openFile(PersonalFileListActivity.this, file);
			}
		}
	}

	/**
	 * Left title button; it runs the same steps as the back key in onKeyDown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// Going up inside this instance needs the parent id, both as stored and as looked up
			// again from the XML, to differ from "root"; otherwise the statics are emptied and the
			// screen closes.
			if (!returnID.equals("root") && !getReturnID(categoryID).equals("root")) {
				DownloadService myservice = (DownloadService) ActivityManagerUtil
						.getObject("DownloadService");
				if (myservice != null) {
					// Running transfers are stopped first, because their rows belong to the folder
					// being left.
					myservice.onDestroys();
				}
				UploadService uploadService = (UploadService) ActivityManagerUtil
						.getObject("UploadService");
				if (uploadService != null) {
					uploadService.onDestroys();
				}
				// The list is rebuilt for the parent: its folder rows and uploaded rows, then the
				// file rows of its listing cached in upMap. name and the new categoryID are read
				// from the old returnID before returnID moves one level higher, so this order
				// matters.
				mDataList.clear();
				String result = upMap.get(returnID);
				mDataList.addAll(getReturnData(returnID));
				mDataList.addAll(getReturnFileData(result));
				String name = getReturnName(returnID);
				categoryID = getCategoryID(returnID);
				returnID = getReturnID(returnID);
				// Uploaded rows of the folder being left are dropped, and id follows categoryID so
				// the next step up drops the right ones.
				removeData(id);
				id = categoryID;
				// 设置标题
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null,
						PersonalFileListActivity.this, this);
				// The adapter is pointed at the rebuilt list and set again on the ListView to
				// redraw it.
				personalFileListAdapter.mDataList = mDataList;
				listView.setAdapter(personalFileListAdapter);// 让listView生成视图
				personalFileListAdapter.notifyDataSetChanged();
			} else {
				// Leaving the top level forgets every cached listing and uploaded row, so a later
				// visit fetches again.
				upMap.clear();
				if (upDataList != null) {
					upDataList.clear();
				}
				Constants.currentPage = "PersonalFilePackageActivity";
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats the left button's steps and is consumed in both branches; every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!returnID.equals("root") && !getReturnID(categoryID).equals("root")) {
				DownloadService myservice = (DownloadService) ActivityManagerUtil
						.getObject("DownloadService");
				if (myservice != null) {
					myservice.onDestroys();
				}
				UploadService uploadService = (UploadService) ActivityManagerUtil
						.getObject("UploadService");
				if (uploadService != null) {
					uploadService.onDestroys();
				}
				mDataList.clear();
				String result = upMap.get(returnID);
				mDataList.addAll(getReturnData(returnID));
				mDataList.addAll(getReturnFileData(result));
				String name = getReturnName(returnID);
				categoryID = getCategoryID(returnID);
				returnID = getReturnID(returnID);
				removeData(id);
				id = categoryID;
				// 设置标题
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null,
						PersonalFileListActivity.this, this);
				personalFileListAdapter.mDataList = mDataList;
				listView.setAdapter(personalFileListAdapter);// 让listView生成视图
				personalFileListAdapter.notifyDataSetChanged();
				return true;
			} else {
				upMap.clear();
				if (upDataList != null) {
					upDataList.clear();
				}
				Constants.currentPage = "PersonalFilePackageActivity";
				finish();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCallback(Object obj, boolean result, int id) {
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message msg = new Message();
		switch (id) {
		/* 强制退出操作 */
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);

			isRun = false;
			DownloadService myservice = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (myservice != null) {
				myservice.onDestroys();
			}
			UploadService uploadService = (UploadService) ActivityManagerUtil
					.getObject("UploadService");
			// The upload service is stopped here only when its dialog exists too, and the dialog
			// is dismissed with it.
			if (uploadService != null && uploadFileDialog != null) {
				uploadService.onDestroys();
				uploadFileDialog.dismiss();
			}
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = obj;
			mHandler.sendMessage(msg);
			break;
		}
	}

	/* 展示在自定义文件夹中的一条数据 */
	public List<Map<String, Object>> insertData(String fileName, int fileSize,
			String fileID, String viewGUID, String editGUID, String packageID,
			String folderID) {
		// Builds the row for a just-uploaded file: id "0" marks it as a file, content is the
		// current date and size, downloadinfo uses the same seven-field layout as fetched rows,
		// and parentID ties it to the current folder for getReturnData and removeData.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		Date nowDate = new Date();
		map.put("id", "0");
		map.put("headimg", Util.getFileIcon(fileName));
		map.put("name", fileName);
		map.put("content",
				Util.getDateString(nowDate) + "    "
						+ Util.convertFileSize(fileSize));
		map.put("downloadinfo", fileID + ":" + fileName + ":" + viewGUID + ":"
				+ editGUID + ":" + fileSize + ":" + packageID + ":" + folderID);
		map.put("parentID", id);
		list.add(map);
		return list;
	}

	/**
	 * Views of one row, kept in the row's tag so a recycled row skips the findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView heading;
		public TextView id, content, name, downloadinfo;
		public Button downloadfile;
	}

	/* 异步处理获取文件列表 */
	class PersonalFileListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Fetches the folder's listing off the main thread while a wait dialog shows; a non-empty
		 * answer is saved in preferences, then stored in upMap and appended to the activity's
		 * rows. Its own categoryID field shadows the static one and is fixed when the task is
		 * built.
		 */
		private Activity mActivity;
		private PersonalFileListActivity flActivity;
		private String categoryID;

		public PersonalFileListAsyncTask(Activity mActivity, String categoryID) {
			this.mActivity = mActivity;
			this.categoryID = categoryID;
			// The activity is taken from the ActivityManagerUtil entry written in onCreate, which
			// is this same instance when the task is built from onCreate.
			flActivity = (PersonalFileListActivity) ActivityManagerUtil
					.getObject("PersonalFileListActivity");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = Util.GetCategoryPackageList(mActivity, categoryID);
			if (result != null && !result.equals("")) {
				saveState(categoryID, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressUtil.dismissProgressDialog();
			// The wait dialog is dismissed even when the screen is gone; only the list update is
			// skipped.
			if (flActivity.isDestroyed()) {
				return;
			}
			// Any older listing for the folder is replaced, so upMap keeps the newest answer; a
			// null answer is stored as well.
			if (upMap.containsKey(categoryID)) {
				upMap.remove(categoryID);
			}
			flActivity.upMap.put(categoryID, result);
			flActivity.mDataList.addAll(getData(result));
			// The adapter is created here, over the activity's list, which already holds the
			// custom folders added in onCreate.
			flActivity.personalFileListAdapter = new PersonalFileListAdapter(
					mActivity, flActivity.mDataList);
			flActivity.listView.setAdapter(flActivity.personalFileListAdapter);

			// References are dropped so the finished task no longer holds the activity.
			mActivity = null;
			flActivity = null;
			categoryID = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ProgressUtil.showProgressDialog(mActivity,
					mActivity.getString(R.string.group_dialog_wait));// 先显示请求框
			super.onPreExecute();
		}

		/* 从xml文件中读取文件列表 */
		public List<Map<String, Object>> getData(String result) {
			// Same row building as getReturnFileData: root folders with file count and size, and
			// root files with id "0" and the colon-joined download fields.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			SaxParse sp = SaxParse.newInstance();
			MyDefaultHandler dh = new MyDefaultHandler();
			try {
				sp.parse(result, dh);
				List<Map<String, String>> nodeList = dh.getNodeList();
				String time = null;
				for (Map<String, String> rootMap : nodeList) {
					map = new HashMap<String, Object>();
					if (rootMap.get("uploadTime") != null) {
						time = rootMap.get("uploadTime").toString();
					}
					if (rootMap.get("id") != null
							&& rootMap.get("parentID") != null
							&& rootMap.get("name") != null
							&& rootMap.get("subFoldersCount") != null
							&& rootMap.get("totalSize") != null
							&& rootMap.get("subFilesCount") != null) {
						String fileID = rootMap.get("id").toString();
						String folderID = rootMap.get("parentID").toString();
						String name = rootMap.get("name").toString();
						String folderSize = rootMap.get("totalSize").toString();
						String fileCount = rootMap.get("subFilesCount")
								.toString();
						if (folderID.equals("root")) {
							map.put("id", fileID);
							map.put("headimg", R.drawable.folder);
							map.put("name", name);
							map.put("content",
									fileCount
											+ getString(R.string.filenum)
											+ "    "
											+ Util.convertFileSize(Long
													.parseLong(folderSize)));
							map.put("downloadinfo", "");
							list.add(map);
						}
					}

					if (rootMap.get("fileID") != null
							&& rootMap.get("name") != null
							&& rootMap.get("fileSize") != null
							&& rootMap.get("viewGUID") != null
							&& rootMap.get("editGUID") != null
							&& rootMap.get("folderID") != null
							&& rootMap.get("packageID") != null) {
						String fileId = rootMap.get("fileID").toString();
						String fileName = rootMap.get("name").toString();
						String fileSize = rootMap.get("fileSize").toString();
						String viewGUID = rootMap.get("viewGUID").toString();
						String editGUID = rootMap.get("editGUID").toString();
						String folderID = rootMap.get("folderID").toString();
						String packageID = rootMap.get("packageID").toString();
						if (folderID.equals("root")) {
							map.put("id", "0");
							map.put("headimg", Util.getFileIcon(fileName));
							map.put("name", fileName);
							map.put("content",
									Util.getPersonalFileTime(time)
											+ "    "
											+ Util.convertFileSize(Long
													.parseLong(fileSize)));
							map.put("downloadinfo", fileId + ":" + fileName
									+ ":" + viewGUID + ":" + editGUID + ":"
									+ fileSize + ":" + packageID + ":"
									+ folderID);
							list.add(map);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/* 下载文件ListView适配器 */
	public class PersonalFileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Replaced by the constructor's list, and reassigned by the back handlers and the upload
		 * receiver before each redraw.
		 */
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		public int downloadedSize = 0;
		public int fileSize = 0;

		public PersonalFileListAdapter(Context context,
				List<Map<String, Object>> mData) {
			mInflater = LayoutInflater.from(context);
			mDataList = mData;
		}

		@Override
		public int getCount() {
			// Counts only data rows; the ListView adds the footer itself.
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mDataList by onItemClick and getView, so no item or id
			// is exposed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 优化处理listView
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView
						.findViewById(R.id.drawer_list_id);
				holder.heading = (ImageView) convertView
						.findViewById(R.id.drawer_list_headimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.drawer_list_textView_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.drawer_list_textView_sign);
				holder.downloadinfo = (TextView) convertView
						.findViewById(R.id.drawer_list_info);
				holder.downloadfile = (Button) convertView
						.findViewById(R.id.downloadfile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(
					position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content")
					.toString());
			holder.downloadinfo.setText(mDataList.get(position)
					.get("downloadinfo").toString());
			final String info = holder.downloadinfo.getText().toString();

			// Row kind follows onItemClick: an id other than "0" with folder_custom is a custom
			// folder, with folder a fetched folder, and anything else a file whose first
			// downloadinfo field is its file id.
			String fileId = mDataList.get(position).get("id").toString();
			int heading = (Integer) mDataList.get(position).get("headimg");
			if (!fileId.equals("0") && heading == R.drawable.folder_custom) {
				holder.content.setVisibility(View.GONE);
				holder.name.setGravity(Gravity.CENTER);
				holder.downloadfile.setVisibility(View.GONE);
			} else if (!fileId.equals("0") && heading == R.drawable.folder) {
				holder.content.setVisibility(View.VISIBLE);
				holder.downloadfile.setVisibility(View.GONE);
			} else {
				// The button follows TalkService's record of the file: 0 not downloaded, 1
				// downloaded (offered again if the file is gone from disk), 2 failed; any other
				// value leaves the button as the recycled row had it.
				int state = mTalkService.getFileStateByFileID(
						Constants.currentPlatid,
						Integer.parseInt(info.split(":")[0]));
				String filepath = mTalkService.getFilePathByFileID(
						Constants.currentPlatid,
						Integer.parseInt(info.split(":")[0]));
				if (state == 0) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile
							.setText(getString(R.string.downloadfile));
				} else if (state == 1 && !new File(filepath).exists()) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile
							.setText(getString(R.string.downloadfile));
				} else if (state == 1 && new File(filepath).exists()) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(false);
					holder.downloadfile
							.setText(getString(R.string.downloaded));
				} else if (state == 2) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(R.string.downloadfail);
				}
			}

			// 下载文件
			holder.downloadfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one download runs at a time: while Util.isServiceRunning reports true,
					// the user is asked to wait.
					if (!Util.isServiceRunning(PersonalFileListActivity.this)) {
						String[] str = info.split(":");
						String fileID = str[0];
						String fileName = str[1];
						final String viewGUID = str[2];
						final String editGUID = str[3];
						final String fileSize = str[4];
						final String packageID = str[5];
						final String folderID = str[6];
						// Files of 104857600 bytes (100 × 1024 × 1024) or more are refused with
						// the size-limit dialog.
						if (Long.parseLong(fileSize) < 104857600) {
							String timeFolder = Util.getTimeFolder();
							String dowloadDir = Environment
									.getExternalStorageDirectory()
									+ "/GardevikIM/"
									+ Constants.currentUserid
									+ "/file/"
									+ timeFolder + "/";
							File file = new File(dowloadDir + fileName);
							// A file name that resolves outside the download folder, such as one
							// holding "../", is refused before anything is recorded or started.
							if (!isWithinFolder(dowloadDir, file)) {
								DialogUtil.showAuthorityDialog(
										PersonalFileListActivity.this,
										getString(R.string.downloadfail));
								return;
							}
							// Grows the three arrays to position + 1 so rows past the first 100
							// get a slot; position 120 makes them 121 long.
							if (position >= mDownloadButtons.length) {
								mDownloadButtons = Arrays.copyOf(mDownloadButtons, position + 1);
								fileSizes = Arrays.copyOf(fileSizes, position + 1);
								downloadedSizes = Arrays.copyOf(downloadedSizes, position + 1);
							}
							mPosition = position;
							// The pressed button is recorded under its position so the progress
							// messages can update it.
							mDownloadButtons[position] = (Button) v;
							mDownloadButtons[position].setEnabled(false);
							mDownloadButtons[position]
									.setText(getString(R.string.downloading));
							if (!file.getParentFile().exists()) {
								file.getParentFile().mkdirs();
							}
							// The download is recorded with its target path before the service
							// starts, so getView and onItemClick can look up its state and path by
							// file id.
							mTalkService.saveFileList(Constants.currentPlatid,
									Integer.parseInt(fileID), viewGUID,
									editGUID, fileName,
									Integer.parseInt(fileSize), packageID,
									dowloadDir + fileName);

							Intent intent = new Intent(
									PersonalFileListActivity.this,
									DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(fileID));
							intent.putExtra("ViewGuid", viewGUID);
							intent.putExtra("EditGuid", editGUID);
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", dowloadDir + fileName);
							// The progress broadcasts this screen listens for carry a position
							// extra, which indexes mDownloadButtons.
							intent.putExtra("position", position);
							intent.putExtra("type", "file3");
							intent.putExtra("packageID", packageID);
							intent.putExtra("folderID", folderID);
							startService(intent);// 启动service
						} else {
							DialogUtil.showAuthorityDialog(
									PersonalFileListActivity.this,
									getString(R.string.maxDownloadFileSize));
						}
					} else {
						DialogUtil
								.showToast(
										PersonalFileListActivity.this,
										getString(R.string.downloadForWait));
					}
				}
			});
			return convertView;
		}
	}

	/* 判断文件是否位于指定目录之内 */
	private boolean isWithinFolder(String folder, File file) {
		// Compares canonical paths so "." and ".." are resolved first; the base plus a separator
		// must prefix the file, so base "/s/file/t" accepts "/s/file/t/a" but not "/s/file/t2/a".
		// An IOException counts as outside.
		try {
			String base = new File(folder).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null until buildFooterView creates it.
	 */
	private View mFooterView = null;

	private void buildFooterView() {
		if (mFooterView == null) {
			// Built once; later calls only reset the label.
			mFooterView = new LinearLayout(this);
			((LinearLayout) mFooterView).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout) mFooterView).setGravity(Gravity.CENTER);

			mRefreshButton = new TextView(this);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Acts only while the label shows the upload text, which buildFooterView sets
					// on every call.
					if (mRefreshButton.getText().equals(
							getString(R.string.uploadLocalFile))) {
						if (Constants.currentLoginState) {
							// A new upload re-opens the upload receiver, stops any running
							// download and resets its button, and stops any running upload before
							// the picker opens with request code 4.
							isRun = true;
							DownloadService myservice = (DownloadService) ActivityManagerUtil
									.getObject("DownloadService");
							if (myservice != null) {
								if (mDownloadButtons[myservice.mPosition] != null) {
									mDownloadButtons[myservice.mPosition]
											.setEnabled(true);
									mDownloadButtons[myservice.mPosition]
											.setText(getString(R.string.downloadfile));
								}
								myservice.onDestroys();
							}
							UploadService uploadService = (UploadService) ActivityManagerUtil
									.getObject("UploadService");
							if (uploadService != null) {
								uploadService.onDestroys();
							}
							Intent intent = new Intent();
							intent.setClass(PersonalFileListActivity.this,
									PersonalUploadFileActivity.class);
							intent.putExtra("categoryID", categoryID);
							startActivityForResult(intent, 4);
						} else {
							DialogUtil
									.showDialog(
											PersonalFileListActivity.this,
											getString(R.string.shortcut_neterror),
											getString(R.string.login_dialogbutton));
						}
					}
				}
			});

			mRefreshButton.setText(getString(R.string.uploadLocalFile));
			mRefreshButton.setGravity(Gravity.CENTER);
			mRefreshButton
					.setBackgroundResource(R.drawable.broadcast_historybutton_bg);
			mRefreshButton.setTextColor(R.color.black);
			mRefreshButton.setTextSize(15);
			DisplayMetrics dMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			// Both screen heights get the same full-width layout.
			if (dMetrics.heightPixels > 1000) {
				((LinearLayout) mFooterView).addView(mRefreshButton,
						new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			} else {
				((LinearLayout) mFooterView).addView(mRefreshButton,
						new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			}
			((LinearLayout) mRefreshButton.getParent())
					.setPadding(50, 10, 50, 10);
		}
		mRefreshButton.setText(getString(R.string.uploadLocalFile));
	}

	/**
	 * Reacts to the system closing its dialogs with reason "homekey": upload progress stops, a
	 * running download is stopped and its recorded button reset and forgotten, and an upload is
	 * stopped only when its dialog exists.
	 */
	private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		private final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						isRun = false;
						DownloadService myservice = (DownloadService) ActivityManagerUtil
								.getObject("DownloadService");
						if (myservice != null) {
							if (mDownloadButtons[mPosition] != null) {
								mDownloadButtons[mPosition].setEnabled(true);
								mDownloadButtons[mPosition]
										.setText(getString(R.string.downloadfile));
								mDownloadButtons[mPosition] = null;
							}
							myservice.onDestroys();
						}
						UploadService uploadService = (UploadService) ActivityManagerUtil
								.getObject("UploadService");
						if (uploadService != null && uploadFileDialog != null) {
							uploadService.onDestroys();
							uploadFileDialog.dismiss();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	class ProgressPersonalFileList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到传过来的信息，修改TextView的值
			Message msg = new Message();
			// Each download broadcast becomes one Message; absent extras default to 0, so a
			// missing position falls on row 0.
			if (intent
					.getAction()
					.equals("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Start3")) {
				msg.what = 0;
				msg.arg1 = intent.getIntExtra("totalsize", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent
					.getAction()
					.equals("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Progress3")) {
				msg.what = 1;
				msg.arg1 = intent.getIntExtra("size", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent
					.getAction()
					.equals("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.Done3")) {
				msg.what = 2;
				int fileId = intent.getIntExtra("fileID", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				String viewguid = intent.getStringExtra("viewGuid");
				String packid = intent.getStringExtra("packageID");
				String folderID = intent.getStringExtra("folderID");
				// Before the message is sent, the finished download is reported through
				// Util.SendPackageOperateRecord and marked state 1 in TalkService, so a later
				// getView shows the row as downloaded.
				Util.SendPackageOperateRecord(context, viewguid, packid,
						folderID, String.valueOf(fileId), ""
								+ Constants.currentPlatid,
						Constants.currentUserid, Constants.currentUsercode,
						Constants.currentUsername, "3", "3");
				mTalkService.updataFileStateByFileId(Constants.currentPlatid,
						fileId, 1);
				mHandler.sendMessage(msg);
			} else if (intent
					.getAction()
					.equals("com.gardevik.im.ReceiveFolderListActivity.ProgressPersonalFileList.failure3")) {
				msg.what = 3;
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered and both services stopped before the fields are nulled, so no
		// later broadcast reaches cleared fields; download messages already queued are dropped by
		// mHandler's isDestroyed check.
		unregisterReceiver(mProgressPersonalFile);
		DownloadService myservice = (DownloadService) ActivityManagerUtil
				.getObject("DownloadService");
		if (myservice != null) {
			myservice.onDestroys();
		}
		unregisterReceiver(progressUploadFile);
		UploadService uploadService = (UploadService) ActivityManagerUtil
				.getObject("UploadService");
		if (uploadService != null) {
			uploadService.onDestroys();
		}
		mEmployeeService = null;

		mDataList = null;
		result = null;
		listView = null;
		holder = null;
		mTalkService = null;
		mProgressPersonalFile = null;
		mDownloadButtons = null;
		personalFileListAdapter = null;
		progressUploadFile = null;
		mProgress = null;
		uploadFileDialog = null;
		mSharedPreferences = null;
		// The home receiver is unregistered inside try, so a failure is printed and
		// super.onDestroy still runs.
		if (homePressReceiver != null) {
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/* 上传进度广播的接收器 */
	class ProgressPersnalUploadFileList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every upload broadcast is ignored while isRun is false.
			if (isRun) {
				// 收到传过来的信息，修改TextView的值
				Message msg = new Message();
				if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Start")) {
					msg.what = 0;
					msg.arg1 = intent.getIntExtra("totalsize", 0);
					msg.arg2 = intent.getIntExtra("position", 0);
					upHandler.sendMessage(msg);
				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Progress")) {
					msg.what = 1;
					msg.arg1 = intent.getIntExtra("size", 0);
					msg.arg2 = intent.getIntExtra("position", 0);
					upHandler.sendMessage(msg);
				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.Done")) {
					// The current time is formatted to seconds and parsed back, and c becomes that
					// time one calendar month later; both strings go to Util.sendFileForSOAP.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String filedate = formatter.format(new Date());
					Calendar c = Calendar.getInstance();
					try {
						Date date = formatter.parse(filedate);
						c.setTime(date);
						c.add(Calendar.MONTH, 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String fileID = intent.getStringExtra("FileID");
					msg.arg2 = intent.getIntExtra("position", 0);
					String ViewGuid = intent.getStringExtra("ViewGuid");
					String EditGuid = intent.getStringExtra("EditGuid");
					String OrigName = intent.getStringExtra("OrigName");
					int filesize = intent.getIntExtra("totalsize", 0);
					String fileName;
					// The name without its extension is sent along: "report.final.pdf" becomes
					// "report.final", while "README" is kept whole.
					if (OrigName.contains(".")) {
						fileName = OrigName.substring(0,
								OrigName.lastIndexOf("."));
					} else {
						fileName = OrigName;
					}
					msg.what = 2;
					// The package service is called off the main thread; the upload dialog closes and
					// the row is added when it answers.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							return Util.sendFileForSOAP(context, ViewGuid,
									fileName, Constants.currentPlatid + "",
									Constants.currentUsername,
									Integer.parseInt(Constants.currentUserid),
									Constants.currentPlatid + "", filesize, filedate,
									formatter.format(c.getTime()), ViewGuid,
									Constants.currentPlatid + "",
									Integer.parseInt(Constants.currentUserid),
									Constants.currentUsername, OrigName,
									Integer.parseInt(fileID), ViewGuid, EditGuid,
									filesize, categoryID);
						}

						@Override
						protected void onPostExecute(String result) {
							// upHandler closes the dialog with the success toast whatever the
							// answer; only "1" on a live screen adds the row, once to mDataList
							// for the view and once to upDataList so going up and back keeps it.
							upHandler.sendMessage(msg);
							if (result.equals("1") && !isDestroyed()) {
								if (upDataList == null) {
									upDataList = new ArrayList<Map<String, Object>>();
								}
								mDataList.addAll(insertData(OrigName, filesize, fileID
										+ "", ViewGuid, EditGuid, categoryID,
										categoryID));
								upDataList.addAll(insertData(OrigName, filesize, fileID
										+ "", ViewGuid, EditGuid, categoryID,
										categoryID));
								personalFileListAdapter.mDataList = mDataList;
								listView.setAdapter(personalFileListAdapter);// 让listView生成视图
								personalFileListAdapter.notifyDataSetChanged();
							}
						}
					}.execute();
				} else if (intent
						.getAction()
						.equals("com.gardevik.im.TalkActivity.DownloadBroadCasta.failure")) {
					msg.what = 3;
					msg.arg2 = intent.getIntExtra("position", 0);
					upHandler.sendMessage(msg);
				}
			}
		}
	}

	public void showUploadFileDialog(Context context, final String filePath,
			final int position) {
		uploadFileDialog = DialogUtil.showDialog(context, LayoutInflater.from(
				context).inflate(R.layout.uploadfile_performdialog, null), "");
		// The dialog can't be dismissed by the back key; its cancel button closes it, sets isRun
		// false so later progress broadcasts are ignored, and stops UploadService. mProgress is
		// kept for upHandler.
		uploadFileDialog.setCancelable(false);
		mProgress = (ProgressBar) uploadFileDialog
				.findViewById(R.id.file_performdialog_progress);
		Button upgrade_performdialog_cancel = (Button) uploadFileDialog
				.findViewById(R.id.file_performdialog_cancel);
		upgrade_performdialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadFileDialog.dismiss();
				isRun = false;
				UploadService uploadService = (UploadService) ActivityManagerUtil
						.getObject("UploadService");
				if (uploadService != null) {
					uploadService.onDestroys();
				}
			}
		});
		new Thread() {
			public void run() {
				super.run();
				Intent intent = new Intent(PersonalFileListActivity.this,
						UploadService.class);
				// Name and type are cut from the path: "/sdcard/docs/plan.v2.pdf" gives
				// "plan.v2.pdf" and "pdf"; a path without "." makes lastIndexOf return -1, so the
				// type becomes the whole path.
				intent.putExtra("filename",
						filePath.substring(filePath.lastIndexOf("/") + 1));
				intent.putExtra("filepath", filePath);
				intent.putExtra("filetype",
						filePath.substring(filePath.lastIndexOf(".") + 1));
				intent.putExtra("position", position);
				startService(intent);// 启动service
			};
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4, the upload picker, is handled, and only when it returns data;
		// resultCode is not checked, and a missing position becomes 0.
		if (requestCode == 4 && data != null) {
			String filePath = data.getStringExtra("filepath");
			int position = data.getIntExtra("position", 0);
			showUploadFileDialog(PersonalFileListActivity.this, filePath,
					position);
		}
	}
}
