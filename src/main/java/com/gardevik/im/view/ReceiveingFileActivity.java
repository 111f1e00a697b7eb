/*
 * Lists the files and folders received in inbox packages and lets the user download, open or
 * browse into them. A background task fetches the inbox result, getData flattens the parsed XML
 * into one map per row, and an adapter binds those maps. Download buttons start DownloadService.
 * Progress broadcasts become mHandler messages keyed by row position, and the handler updates both
 * the live button and the row map, so a view rebuilt later shows the same state. onCreate must
 * register this activity in ActivityManagerUtil before the list task is created, and onDestroy
 * unregisters the receivers and releases the fields.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.TalkHistory;
import com.gardevik.im.service.DownloadService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.target26.ReceiverUtils;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own row-click, button-click and service-callback listener; callbacks are
 * forwarded to mHandler instead of touching views directly.
 */
public class ReceiveingFileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,ThreadCallback{
	/**
	 * Holder of the row most recently bound by getView; it is only meaningful during that call.
	 */
	public ViewHolder holder;
	/**
	 * Row of the most recently started download, which the home-key receiver resets when the app
	 * goes to the background.
	 */
	public int mPosition;
	/**
	 * One map per row with keys id ("0" for files, the folder id otherwise), headimg, name,
	 * content, fromname, downloadinfo, isUpdate, barSize and uploadTime; the list is replaced on
	 * each reload.
	 */
	public List<Map<String, Object>> mDataList;
	public ListView listView;
	public LinearLayout emptyLayout;
	public ReceiveingFileAdapter receiveingFileAdapter;
	public ProgressReceiveingFile mProgressReceiveFile;
	/**
	 * These three arrays are indexed by row position, so positions must stay below 500; a button
	 * slot is non-null only while that row has a download in progress.
	 */
	private Button[] mDownloadButtons = new Button[500];
	/**
	 * fileSizes holds the total size from a start message, and downloadedSizes holds the last
	 * reported byte count.
	 */
	private int[] fileSizes = new int[500];
	private int[] downloadedSizes = new int[500];
	/**
	 * Both services are shared with other screens through the ActivityManagerUtil registry.
	 */
	private EmployeeService mEmployeeService;
	private TalkService mTalkService;
	/**
	 * The screen metrics drive the fixed content widths chosen in getView.
	 */
	private DisplayMetrics dm;

	// 接收广播消息，根据传递数据判断
	public Handler mHandler = new Handler() {

		// Codes: 0 start, 1 progress, 2 done, 3 failure (all sent by ProgressReceiveingFile), 4
		// forced logout and 1016 new chat message (both sent by onCallback).
		@Override
		public void handleMessage(Message msg) {
			// A message still queued when the screen is destroyed would find the arrays that
			// onDestroy cleared: it is dropped.
			if (isDestroyed()) {
				return;
			}
			int position;
			// arg2 always carries the row position, and that row's downloaded count is zeroed
			// before every message.
			position = msg.arg2;
			downloadedSizes[position] = 0;
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				fileSizes[position] = 0;
				// arg1 is the total size; progress percentages are computed against it.
				fileSizes[position] = msg.arg1;
				break;
			case 1:
				if (mDownloadButtons[position] != null) {
					// Percent is downloaded/total×100, truncated: 512 of 2048 gives 25, and 2047
					// of 2048 gives 99, so only a complete download reaches the 100 branch.
					downloadedSizes[position] = msg.arg1;
					// 通过文件大小，已下载文件大小，计算下载百分比
					int i = Double.valueOf(
							downloadedSizes[position] * 1.0 / fileSizes[position] * 100.0)
							.intValue();
					// At 100 the button is disabled and hidden, and isUpdate false with barSize
					// "100%" makes getView show a disabled button with that text if the row is
					// rebuilt.
					if (i == 100) {
						mDownloadButtons[position].setEnabled(false);
						mDownloadButtons[position].setText(
								i + "%");
						mDataList.get(position).put("isUpdate","false");
						mDataList.get(position).put("barSize",i + "%");
						mDownloadButtons[position].setVisibility(View.GONE);
					} else {
						// While in progress, isUpdate "true" and the percent text keep a recycled
						// row showing the same percentage.
						mDataList.get(position).put("isUpdate","true");
						mDataList.get(position).put("barSize",i + "%");
						mDownloadButtons[position].setText(
								i + "%");
					}
				}
				break;
			case 2:
				if (mDownloadButtons[position] != null) {
					// Clearing the slot ends the active state for this row; barSize reset to the
					// download label with isUpdate false sends getView back to the file state
					// recorded in TalkService.
					mDownloadButtons[position].setVisibility(View.GONE);
					mDownloadButtons[position] = null;
					mDataList.get(position).put("isUpdate","false");
					mDataList.get(position).put("barSize",getString(R.string.downloadfile));
				}
				break;
			case 3:
				// On failure the button is re-enabled and the row returns to the idle label, so
				// the user can retry.
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position].setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(ReceiveingFileActivity.this,
							getString(R.string.downloadfail));
					mDataList.get(position).put("isUpdate","false");
					mDataList.get(position).put("barSize",getString(R.string.downloadfile));
				}
				break;
			case 4:
				String fbData = (String) msg.obj;
				// obj is the string passed to onCallback with code 1023; the reason extracted from
				// it must parse as an int.
				int reason = Integer.parseInt(Util.getReason(fbData));
				DialogUtil.showForceQuitDialog(ReceiveingFileActivity.this, reason);
				break;
			case 1016:
				TalkHistory talkHistory = (TalkHistory) msg.obj;
				// && binds tighter than ||, so the content must hold both markers of the ekfile
				// pair or both of the ekmdir pair.
				if(talkHistory.getContent().contains("[ekfile]") && talkHistory.getContent().contains("[/ekfile]")
						|| talkHistory.getContent().contains("[ekmdir]") && talkHistory.getContent().contains("[/ekmdir]")){
					// The reload is skipped while Util.isServiceRunning reports true, which keeps
					// the row positions held by a running download unchanged.
					if (!Util.isServiceRunning(ReceiveingFileActivity.this)) {
						if (Constants.currentLoginState) {
							if (mDataList != null) {
								// The list is emptied and the adapter notified first, so the old
								// rows disappear while the new fetch runs.
								mDataList.clear();
								if (receiveingFileAdapter != null) {
									receiveingFileAdapter.notifyDataSetChanged();
								}
							}
							new ReceiveingListAsyncTask(ReceiveingFileActivity.this)
									.execute("");
						} else {
							DialogUtil.showDialog(ReceiveingFileActivity.this,
									getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra is "homekey" when Home is
	 * pressed.
	 */
	BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {// 表示按了home键,程序到了后台
					DownloadService mService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
					if(mService != null){
						// Only the row at mPosition is reset; the slot is cleared and the map set
						// back to idle before the service is stopped.
						if(mDownloadButtons[mPosition] != null){
							mDownloadButtons[mPosition].setEnabled(true);
							mDownloadButtons[mPosition].setText(getString(R.string.downloadfile));
							mDownloadButtons[mPosition] = null;
							mDataList.get(mPosition).put("isUpdate","false");
							mDataList.get(mPosition).put("barSize", getString(R.string.downloadfile));
							mService.onDestroys();
						}
					}
				}
			}
		}
	};

	/**
	 * Order: home receiver, current page and registry entry, screen metrics, shared services,
	 * progress receiver, then the list fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册广播, 为该广播设置Action，广播接收者BroadcastReceiver
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homeFilter);
		Constants.currentPage = "ReceiveingFileActivity";
		// This must come before any ReceiveingListAsyncTask is created, because its constructor
		// looks this activity up under the same key.
		ActivityManagerUtil.putObject("ReceiveingFileActivity", this);
		setContentView(R.layout.folderlist);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Shared instances are reused when present; otherwise they are created and stored for
		// other screens.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		registerBroadcast(); // 注册广播

		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		listView = (ListView) findViewById(R.id.folder_listView);
		// When logged out, a network-error dialog is shown and no list is loaded.
		if (Constants.currentLoginState) {
			new ReceiveingListAsyncTask(ReceiveingFileActivity.this)
					.execute("");
		} else {
			DialogUtil.showDialog(ReceiveingFileActivity.this,
					getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
		}
		listView.setOnItemClickListener(this);
	}

	// 注册广播
	public void registerBroadcast() {
		// The receiver is kept in a field so that onDestroy can unregister it.
		mProgressReceiveFile = new ProgressReceiveingFile(); // 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Start1");
		filter.addAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Progress1");
		filter.addAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Done1");
		filter.addAction("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.failure1");
		// Each of the four actions is translated into handler codes 0 to 3 by
		// ProgressReceiveingFile.
		ReceiverUtils.registerNotExported(this, mProgressReceiveFile, filter);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long rowid) {
		String fid = (String) mDataList.get(position).get("id");
		String name = (String) mDataList.get(position).get("name");
		String downloadinfo = (String) mDataList.get(position).get("downloadinfo");
		// Before leaving for the folder screen, any download service is stopped with onDestroys.
		if (!fid.equals("0")) {
			DownloadService mService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (mService != null) {
				mService.onDestroys();
			}
			Intent intent = new Intent(ReceiveingFileActivity.this,
					ReceiveFolderListActivity.class);
			intent.putExtra("id", fid);
			intent.putExtra("name", name);
			intent.putExtra("result", "receResult");
			startActivity(intent);
		} else {
			if (!downloadinfo.equals("")) {
				// downloadinfo fields are colon-separated; index 8 is the platform id and index 0
				// is the file id, so "15:a.txt:v:e:2048:p:root:3:2" looks up platform 2, file 15.
				int fileState = mTalkService.getFileStateByFileID(
						Integer.parseInt(downloadinfo.split(":")[8]),
						Integer.parseInt(downloadinfo.split(":")[0]));
				// State 1 with no active download on this row opens the stored path; other states
				// do nothing on a row click.
				if (fileState == 1) {
					if (mDownloadButtons[position] == null) {
						String filepath = mTalkService.getFilePathByFileID(
								Integer.parseInt(downloadinfo.split(":")[8]),
								Integer.parseInt(downloadinfo.split(":")[0]));
						File file = new File(filepath);
						Util.openFile(ReceiveingFileActivity.this, file);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				DialogUtil.cancelToast();
				DownloadService mService = (DownloadService) ActivityManagerUtil
						.getObject("DownloadService");
				if (mService != null) {
					mService.onDestroys();
				}
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean and = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.cancelToast();
			DownloadService mService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (mService != null) {
				mService.onDestroys();
			}
			finish();
			and = true;
		}
		return and;
	}

	@Override
	public void onCallback(Object msg, boolean bret, int datatype) {
		MainTabActivity tabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message mes = new Message();
		switch (datatype) {
			case 1016:
				mes.what = 1016;
				mes.obj = msg;
				mHandler.sendMessage(mes);
				break;
			// Forced logout: clears the tab's request flag, closes the connection, logs out, drops
			// auto-login and the tab registry entry, then code 4 shows the dialog.
			case 1023:
				if (tabActivity != null)
					tabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(ReceiveingFileActivity.this);
				ActivityManagerUtil.remove("MainTabActivity");
				mes.what = 4;
				mes.obj = msg;
				mHandler.sendMessage(mes);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("ReceiveingFileActivity");
		unregisterReceiver(mProgressReceiveFile);
		DownloadService mService = (DownloadService) ActivityManagerUtil
				.getObject("DownloadService");
		if (mService != null) {
			mService.onDestroys();
		}
		fileSizes = null;
		downloadedSizes = null;
		mEmployeeService = null;
		mEmployeeService = null;
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		listView = null;
		holder = null;
		mTalkService = null;
		mProgressReceiveFile = null;
		mDownloadButtons = null;
		emptyLayout = null;
		receiveingFileAdapter = null;
		dm = null;
		// The home receiver is unregistered inside try/catch, so a failure is printed and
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

	/**
	 * Parses the inbox XML and returns the root-level rows that still need downloading, with
	 * folders only when they contain such files.
	 */
	public List<Map<String, Object>> getData(String result) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		// MyDefaultHandler collects the nodes as a flat list of attribute maps in document order.
		SaxParse saxJava = SaxParse.newInstance();
		MyDefaultHandler dh = new MyDefaultHandler();
		try {
			saxJava.parse(result, dh);
			List<Map<String, String>> items1 = dh.getNodeList();
			// These values carry forward: each node uses the most recent fromPlatID, fromUserName,
			// fileCount and uploadTime seen in an earlier or the same node.
			String fromUserName = null, fileCount = null, uploadTime = null, platID = null;
			for (Map<String, String> map1 : items1) {
				Map<String, Object> map2 = new HashMap<String, Object>();
				if (map1.get("fromPlatID") != null) {
					platID = map1.get("fromPlatID").toString();
				}
				if (map1.get("fromUserName") != null) {
					fromUserName = map1.get("fromUserName").toString();
				}
				if (map1.get("fileCount") != null) {
					fileCount = map1.get("fileCount").toString();
				}
				if (map1.get("uploadTime") != null) {
					uploadTime = map1.get("uploadTime").toString();
				}
				// A node with all six folder attributes is a folder; only folders whose parentID
				// is "root" become rows.
				if (map1.get("id") != null
						&& map1.get("parentID") != null
						&& map1.get("name") != null
						&& map1.get("subFoldersCount") != null
						&& map1.get("totalSize") != null
						&& map1.get("subFilesCount") != null) {
					String id = map1.get("id").toString();
					String parentID = map1.get("parentID").toString();
					String name = map1.get("name").toString();
					String totalSize = map1.get("totalSize").toString();
					String subFilesCount = map1.get("subFilesCount")
							.toString();
					if (parentID.equals("root")) {
						// 根文件夹下获取文件夹当前显示文件个数
						String fileCMum = getItemData(id, items1,
								Integer.parseInt(platID));
						// getItemData returns a decimal count, for example "3"; a folder is listed
						// only when it is above zero.
						if (!fileCMum.equals("")
								&& Integer.parseInt(fileCMum.split(":")[0]) > 0) {
							map2.put("id", id);
							map2.put("headimg", R.drawable.folder);
							map2.put("name", name);
							// Content reads as the file count, the filenum label, four spaces and
							// the converted total size.
							map2.put("content", subFilesCount
									+ getString(R.string.filenum)
									+ "    "
									+ Util.convertFileSize(Long
											.parseLong(totalSize)));
							map2.put("fromname", fromUserName);
							map2.put("downloadinfo", "");
							map2.put("uploadTime", uploadTime);
							list.add(map2);
						}
					}
				}
				String fileID, fileName, fileSize, viewGUID, editGUID, folderID, packageID;
				// A node with the six file attributes is a file; files inside folders are shown on
				// the folder screen, so only root files become rows here.
				if (map1.get("fileID") != null
						&& map1.get("name") != null
						&& map1.get("fileSize") != null
						&& map1.get("viewGUID") != null
						&& map1.get("editGUID") != null
						&& map1.get("folderID") != null) {
					fileID = map1.get("fileID").toString();
					fileName = map1.get("name").toString();
					fileSize = map1.get("fileSize").toString();
					viewGUID = map1.get("viewGUID").toString();
					editGUID = map1.get("editGUID").toString();
					folderID = map1.get("folderID").toString();
					packageID = map1.get("packageID").toString();
					if (folderID.equals("root")) {
						String filepath = mTalkService.getFilePathByFileID(
								Integer.parseInt(platID),
								Integer.parseInt(fileID));
						// A file becomes a row when a path is recorded but the file is gone, or
						// when no path is recorded at all; the two branches build identical rows.
						if (filepath != null) {
							File file = new File(filepath);
							if (!file.exists()) {
								map2.put("id", "0");
								map2.put("headimg",
										Util.getFileIcon(fileName));
								map2.put("name", fileName);
								map2.put("content",
										Util.getPersonalFileTime(uploadTime)
												+ "    "
												+ Util.convertFileSize(Long
														.parseLong(fileSize)));
								map2.put("fromname", fromUserName);
								// Nine fields are joined in a fixed order that onItemClick and the
								// adapter read back by index, so none of the values may contain a
								// colon.
								map2.put("downloadinfo", fileID + ":"
										+ fileName + ":" + viewGUID + ":"
										+ editGUID + ":" + fileSize + ":"
										+ packageID + ":" + folderID + ":"
										+ fileCount + ":" + platID);
								map2.put("isUpdate", "false");
								map2.put("barSize", getString(R.string.downloadfile));
								map2.put("uploadTime", uploadTime);
								list.add(map2);
							}
						} else {
							map2.put("id", "0");
							map2.put("headimg", Util.getFileIcon(fileName));
							map2.put("name", fileName);
							map2.put(
									"content",
									Util.getPersonalFileTime(uploadTime)
											+ "    "
											+ Util.convertFileSize(Long
													.parseLong(fileSize)));
							map2.put("fromname", fromUserName);
							map2.put("downloadinfo", fileID + ":"
									+ fileName + ":" + viewGUID + ":"
									+ editGUID + ":" + fileSize + ":"
									+ packageID + ":" + folderID + ":"
									+ fileCount + ":" + platID);
							map2.put("isUpdate", "false");
							map2.put("barSize", getString(R.string.downloadfile));
							map2.put("uploadTime", uploadTime);
							list.add(map2);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the loop, and the rows collected up to that point are returned.
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Recursively counts the files under folder fid that are not present locally and returns the
	 * count as a string.
	 */
	public String getItemData(String fid, List<Map<String, String>> items1,
			int platid) {
		StringBuffer fmString = new StringBuffer("");
		int fmNum = 0, flNum = 0;
		for (Map<String, String> map3 : items1) {
			// Child folders are found by parentID; a child is descended into only when its own
			// subFilesCount is non-zero.
			if (map3.get("parentID") != null
					&& map3.get("parentID").toString().equals(fid)) {
				if (map3.get("id") != null
						&& map3.get("parentID") != null
						&& map3.get("name") != null
						&& map3.get("subFoldersCount") != null
						&& map3.get("totalSize") != null
						&& map3.get("subFilesCount") != null) {
					String id = map3.get("id").toString();
					flNum = Integer.parseInt(map3.get("subFilesCount")
							.toString());
					if (flNum != 0) {
						fmNum += Integer.parseInt(getItemData(id, items1,
								platid));
					}
				}
			}
			// Files directly in fid are counted when no path is recorded or the recorded file is
			// missing.
			if (map3.get("folderID") != null
					&& map3.get("folderID").toString().equals(fid)) {
				if (map3.get("fileID") != null
						&& map3.get("name") != null
						&& map3.get("fileSize") != null
						&& map3.get("viewGUID") != null
						&& map3.get("editGUID") != null
						&& map3.get("folderID") != null) {
					String fileID = map3.get("fileID").toString();
					String fileSize = map3.get("fileSize").toString();
					String filepath = mTalkService.getFilePathByFileID(
							platid, Integer.parseInt(fileID));
					if (filepath != null) {
						File file = new File(filepath);
						if (!file.exists()) {
							fmNum += 1;
						}
					} else {
						fmNum += 1;
					}
				}
			}
		}
		// Example: one file present, one missing, and a subfolder holding two missing files gives
		// 1 + 2 = "3".
		fmString.append(Integer.toString(fmNum));
		return fmString.toString();
	}

	/**
	 * Resolves both paths canonically, which removes ".." and links, and requires the file to lie
	 * under dir plus a separator; "../a" under dir /x/t/ resolves to /x/a and fails the check.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Rows are ordered by uploadTime through Util.DateCompare.
	 */
	public class FileComparator implements Comparator<Map<String, Object>> {

		@Override
		public int compare(Map<String, Object> o1, Map<String, Object> o2) {
			// When DateCompare(o1, o2) holds, o1 sorts first; when only the reverse holds, o2
			// sorts first; otherwise the two are equal.
			boolean ret = Util.DateCompare(o1.get("uploadTime").toString(), o2.get("uploadTime").toString());
			if (ret) {
				return -1;
			} else {
				return Util.DateCompare(o2.get("uploadTime").toString(), o1.get("uploadTime").toString()) ? +1 : 0;
			}
		}
	}

	/**
	 * Loads the inbox list in the background and rebuilds the list on the main thread, showing a
	 * progress dialog during the fetch.
	 */
	class ReceiveingListAsyncTask extends AsyncTask<String, Void, String> {
		private Activity mActivity;
		private ReceiveingFileActivity flActivity;

		public ReceiveingListAsyncTask(Activity mActivity) {
			this.mActivity = mActivity;
			// The activity is taken from the registry, so this needs the entry that onCreate puts
			// there.
			flActivity = (ReceiveingFileActivity) ActivityManagerUtil
					.getObject("ReceiveingFileActivity");
		}

		@Override
		protected String doInBackground(String... params) {
			String result = Util.GetInboxPackageList(mActivity);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressUtil.dismissProgressDialog();
			UpdateUI.saveState(flActivity, "receResult", result);
			if (flActivity.isDestroyed()) {
				return;
			}
			// getData and receiveingFileAdapter belong to the enclosing activity instance; the
			// list is sorted before it is bound.
			flActivity.mDataList = getData(result);
			Collections.sort(flActivity.mDataList,new FileComparator());
			// An empty result hides the list and shows the empty layout; otherwise a fresh adapter
			// is bound.
			if (flActivity.mDataList.size() == 0) {
				flActivity.listView.setVisibility(View.GONE);
				flActivity.emptyLayout.setVisibility(View.VISIBLE);
			} else {
				if (flActivity.emptyLayout.getVisibility() == View.VISIBLE) {
					flActivity.emptyLayout.setVisibility(View.GONE);
				}
				flActivity.listView.setVisibility(View.VISIBLE);
				receiveingFileAdapter = new ReceiveingFileAdapter(
						mActivity, flActivity.mDataList);
				flActivity.listView.setAdapter(receiveingFileAdapter);
			}
			// Dropping both references lets the activities be released once the task finishes.
			mActivity = null;
			flActivity = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			ProgressUtil.showProgressDialog(mActivity, mActivity.getString(R.string.group_dialog_wait));
			super.onPreExecute();
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView id;
		public ImageView heading;
		public TextView name;
		public TextView content;
		public TextView downloadinfo;
		public TextView fromname;
		public Button downloadfile;
	}

	/**
	 * Binds the row maps and wires each file row's download button.
	 */
	public class ReceiveingFileAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this list with the activity's own list, so map changes made by
		 * mHandler show on the next bind.
		 */
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		public int downloadedSize = 0;
		public int fileSize = 0;
		private LayoutInflater mInflater;

		public ReceiveingFileAdapter(Context context,
				List<Map<String, Object>> mdataList) {
			this.mInflater = LayoutInflater.from(context);
			this.mDataList = mdataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * The button state comes from the row map while a download is active or finished, and from
		 * TalkService otherwise.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.drawer_list_id);
				holder.heading = (ImageView) convertView.findViewById(R.id.drawer_list_headimg);
				holder.name = (TextView) convertView.findViewById(R.id.drawer_list_textView_name);
				holder.content = (TextView) convertView.findViewById(R.id.drawer_list_textView_sign);
				holder.downloadinfo = (TextView) convertView.findViewById(R.id.drawer_list_info);
				holder.fromname = (TextView) convertView.findViewById(R.id.drawer_list_textView_fromname);
				holder.downloadfile = (Button) convertView.findViewById(R.id.downloadfile);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content").toString());
			// Content width is picked by exact screen width: 800 or 1080 gives 600, 720 gives 420,
			// 640 gives 380, 320 gives 170, and any other width gives 260.
			if(dm.widthPixels == 800 || dm.widthPixels == 1080){
				holder.content.setWidth(600);
			} else if(dm.widthPixels == 720){
				holder.content.setWidth(420);
			} else if(dm.widthPixels == 640){
				holder.content.setWidth(380);
			} else if(dm.widthPixels == 320){
				holder.content.setWidth(170);
			} else {
				holder.content.setWidth(260);
			}

			holder.fromname.setVisibility(View.VISIBLE);
			holder.fromname.setText(mDataList.get(position).get("fromname").toString());
			holder.downloadinfo.setText(mDataList.get(position).get("downloadinfo").toString());
			final String info = holder.downloadinfo.getText().toString();
			// Folder rows never show a download button.
			if (!mDataList.get(position).get("id").toString().equals("0")) {
				holder.downloadfile.setVisibility(View.GONE);
			} else {
				String isUpdate = mDataList.get(position).get("isUpdate").toString();
				String bar = mDataList.get(position).get("barSize").toString();
				// An idle row asks TalkService: state 0 offers a download, state 1 hides the
				// button unless the file is missing, and state 2 shows the failure label but stays
				// clickable.
				if (isUpdate.equals("false") && bar.equals(getString(R.string.downloadfile))) {
					int fileState = mTalkService.getFileStateByFileID(
							Integer.parseInt(info.split(":")[8]),
							Integer.parseInt(info.split(":")[0]));
					String filepath = mTalkService.getFilePathByFileID(
							Integer.parseInt(info.split(":")[8]),
							Integer.parseInt(info.split(":")[0]));
					if (fileState == 0) {
						holder.downloadfile.setVisibility(View.VISIBLE);
						holder.downloadfile.setEnabled(true);
						holder.downloadfile
								.setText(getString(R.string.downloadfile));
					} else {
						if (fileState == 1) {
							if (!new File(filepath).exists()) {
								holder.downloadfile.setVisibility(View.VISIBLE);
								holder.downloadfile.setEnabled(true);
								holder.downloadfile
										.setText(getString(R.string.downloadfile));
							} else {
								holder.downloadfile.setVisibility(View.GONE);
							}
						} else if (fileState == 2) {
							holder.downloadfile.setVisibility(View.VISIBLE);
							holder.downloadfile.setEnabled(true);
							holder.downloadfile.setText(R.string.downloadfail);
						}
					}
				} else {
					// A row that is downloading or has reached 100% shows its barSize text on a
					// disabled button.
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(false);
					holder.downloadfile.setText(bar);
				}
			}
			// The listener is set on every bind, capturing this row's position and download info.
			holder.downloadfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Util.isServiceRunning(ReceiveingFileActivity.this)) {
						// Fields are read back in the order getData joined them.
						String[] strs = info.split(":");
						String fileID = strs[0];
						String fileName = strs[1];
						String viewGUID = strs[2];
						String editGUID = strs[3];
						String fileSize = strs[4];
						String packageID = strs[5];
						String folderID = strs[6];
						String fileCount = strs[7];
						String mPlatId = strs[8];
						// 下载文件大小上限 100MB
						if (Long.parseLong(fileSize) < 104857600L) {
							// Reaching here means fileSize is below 104857600 = 100×1024×1024
							// bytes; a file of exactly that size is refused.
							String timeFolder = Util.getTimeFolder();
							// The file goes into a per-user, time-based folder under external
							// storage.
							String dowloadDir = Environment
									.getExternalStorageDirectory()
									+ "/" + "GardevikIM/" + Constants.currentUserid + "/" + "file"
									+ "/" + timeFolder + "/";
							File file = new File((dowloadDir + fileName));
							// The check runs before any row state changes, so a rejected name
							// leaves the row idle and shows the failure dialog.
							if (!isInsideDir(new File(dowloadDir), file)) {
								DialogUtil.showAuthorityDialog(
										ReceiveingFileActivity.this,
										getString(R.string.downloadfail));
								return;
							}
							// The row is marked as downloading and its button stored in the slot,
							// so progress messages for this position find it.
							mPosition = pos;
							mDataList.get(pos).put("isUpdate","true");
							mDataList.get(pos).put("barSize",getString(R.string.downloading));
							mDownloadButtons[pos] = (Button) v;
							mDownloadButtons[pos].setEnabled(false);
							mDownloadButtons[pos].setText(getString(R.string.downloading));
							// Missing parent folders are created before the path is recorded and
							// the service started.
							if (!(file.getParentFile().exists())) {
								file.getParentFile().mkdirs();
							}
							// Records the file and its destination, which getView and onItemClick
							// later look up by platform id and file id.
							mTalkService.saveFileList(
									Integer.parseInt(mPlatId),
									Integer.parseInt(fileID), viewGUID,
									editGUID, fileName,
									Integer.parseInt(fileSize), packageID,
									dowloadDir + fileName);
							Intent intent = new Intent(
									ReceiveingFileActivity.this,
									DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(fileID));
							intent.putExtra("ViewGuid", viewGUID);
							intent.putExtra("EditGuid", editGUID);
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", dowloadDir + fileName);
							// The receiver reads the row back from the "position" extra of each
							// progress broadcast.
							intent.putExtra("position", pos);
							intent.putExtra("type", "file1");
							intent.putExtra("packageID", packageID);
							intent.putExtra("folderID", folderID);
							intent.putExtra("fileCount", fileCount);
							intent.putExtra("platid", Integer.parseInt(mPlatId));
							startService(intent);
						} else {
							DialogUtil.showAuthorityDialog(
									ReceiveingFileActivity.this,
									getString(R.string.maxDownloadFileSize));
						}
					} else {
						// While Util.isServiceRunning reports true, a toast asks the user to wait
						// instead of starting a second download.
						DialogUtil.showToast(ReceiveingFileActivity.this,
								getString(R.string.downloadForWait));
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Turns the four download actions into handler messages; a missing "position" extra defaults
	 * to row 0.
	 */
	class ProgressReceiveingFile extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new message is built per broadcast, and the row always travels in arg2.
			Message msg = new Message();
			if (intent.getAction().equals("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Start1")) {
				msg.what = 0;
				msg.arg1 = intent.getIntExtra("totalsize", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction()
					.equals("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Progress1")) {
				msg.what = 1;
				msg.arg1 = intent.getIntExtra("size", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.Done1")) {
				msg.what = 2;
				int fileID = intent.getIntExtra("fileID", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				String viewguid = intent.getStringExtra("viewGuid");
				String packid = intent.getStringExtra("packageID");
				String folderID = intent.getStringExtra("folderID");
				String filepath = intent.getStringExtra("filepath");
				String fileCount = intent.getStringExtra("fileCount");
				String platID = intent.getStringExtra("platID");
				// For a file from another platform, the operation record is also sent to that
				// platform, both through the employee service and through Util.
				if (Integer.parseInt(platID) != Constants.currentPlatid) {
					String strPackageInfoOpRecord = Util.getPackageInfoOpRecord(
							context, viewguid, packid, folderID,
							String.valueOf(fileID), platID,
							Constants.currentUserid, Constants.currentUsercode,
							Constants.currentUsername, "3", "3");
					mEmployeeService.sendTrustFileOperateRecord(Integer.parseInt(platID),
							strPackageInfoOpRecord);
					Util.SendPackageOperateRecord(context, viewguid, packid,
							folderID, String.valueOf(fileID), platID,
							Constants.currentUserid, Constants.currentUsercode,
							Constants.currentUsername, "3", "3");
				}
				// The record is always sent once more under the current platform.
				Util.SendPackageOperateRecord(context, viewguid,
						packid, folderID,
						String.valueOf(fileID),
						String.valueOf(Constants.currentPlatid),
						Constants.currentUserid,
						Constants.currentUsercode,
						Constants.currentUsername, "3", "3");

				// The file and history rows are marked state 1 with the saved path before code 2
				// is sent, so the row rebuilt afterwards sees the finished state.
				mTalkService.updataFileStateByFileId(Integer.parseInt(platID), fileID, 1);
				mTalkService.updataTalkhistoryState(Integer.parseInt(platID), fileID, 1);
				mTalkService.updataTalkhistoryPath(Integer.parseInt(platID), fileID, filepath);
				mHandler.sendMessage(msg);
			} else if (intent.getAction()
					.equals("com.gardevik.im.ReceiveingFileActivity.ProgressReceiveingFile.failure1")) {
				msg.what = 3;
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			}
		}
	}
}
