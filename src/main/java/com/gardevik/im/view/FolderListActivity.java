/*
 * Shows the top level of a file package as a list of folders and files. The list lets the user
 * open a folder, open a file that is already downloaded, or start a download, and each row's
 * button shows that download's progress. onCreate stores this activity and the shared services in
 * ActivityManagerUtil, registers the progress receiver and runs FolderListAsyncTask. That task
 * loads the package XML from the "im" preferences cache, or fetches and caches it, and getData
 * turns the XML into row maps for MyAdapter. A download click starts DownloadService with the row
 * position; its broadcasts pass through ProgressFolderList to mHandler, which updates the button
 * stored for that position.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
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
import com.gardevik.im.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件夹页面
 */
public class FolderListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ThreadCallback {
	/**
	 * Holder of the row most recently bound by MyAdapter.getView; rows share this one field, so it
	 * only points at the last row bound.
	 */
	public ViewHolder holder;
	/**
	 * One map per root-level row, with keys id, headimg, name, content and downloadinfo. Folder
	 * rows carry the folder id and file rows carry "0", and onItemClick and getView use that to
	 * tell them apart.
	 */
	public List<Map<String, Object>> mDataList;
	public MyAdapter mMainBaseAdapter;
	public ListView listView;
	private EmployeeService mEmployeeService;
	private SharedPreferences mSharedPreferences;
	private TalkService mTalkService;
	/** 动态广播接收 */
	private ProgressFolderList mProgressFolderList;
	public static String  returnID = null;
	public int mPosition;
	/**
	 * Download buttons indexed by list position, so broadcasts that carry a position can find
	 * their button. The download click grows this array and the two size arrays together when a
	 * position does not fit.
	 */
	public Button[] mDownloadButtons = new Button[100];
	/**
	 * Total size per position, set by the start message and used as the divisor in the percent
	 * calculation.
	 */
	private int[] fileSizes = new int[100];
	private int[] downloadedSizes = new int[100];
	/**
	 * Package id from the launching intent; it is also the preferences key under which the package
	 * XML is cached.
	 */
	private String packid = "";
	private String platid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置状态栏颜色
		Window window = getWindow();

		// The translucent status flag is cleared and system bar background drawing is requested
		// before the colour is set, since the colour is applied through the window's own status
		// bar background.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
		window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));

		}
		Constants.currentPage = "FolderListActivity";
		// Must happen before FolderListAsyncTask is built, because its constructor looks this
		// activity up under the same key.
		ActivityManagerUtil.putObject("FolderListActivity", this);
		setContentView(R.layout.folderlist);
		// Services are shared through the ActivityManagerUtil registry; a new instance is created
		// and registered only when no other screen has stored one yet.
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
		// Registered before any download can start, so no progress broadcast for this screen is
		// missed.
		registerBroadcastReceiver();
		packid = getIntent().getStringExtra("packid");
		platid = getIntent().getStringExtra("platid");
		// onPostExecute runs on the main thread after onCreate returns, so listView, assigned
		// below, is already set when the result arrives.
		new FolderListAsyncTask(this).execute("");
		listView = (ListView) findViewById(R.id.folder_listView);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcastReceiver() {
		mProgressFolderList = new ProgressFolderList();
		IntentFilter filter = new IntentFilter();
		// All four actions end in "0", and these are the broadcasts DownloadService sends for
		// downloads started here with type "file0".
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0");
		ReceiverUtils.registerNotExported(this, mProgressFolderList, filter);
	}

	/**
	 * 将文件夹层次信息保存在SP中<br>
	 * 
	 * @param String
	 *            key - SP保存时的key值 <br>
	 * @param String
	 *            value - SP保存时的value值 <br>
	 */
	private void saveState(String key, String value) {
		// The preferences object is created lazily, so saveState and getState work in either call
		// order.
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences(
					"im", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putString(key, value);
		// commit writes synchronously, so the cached XML is stored before doInBackground returns.
		editor.commit();
	}

	/**
	 * 从SP中取出文件夹层次信息<br>
	 * 
	 * @param String
	 *            key - SP保存时的key值 <br>
	 */
	private String getState(String key) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences(
					"im", MODE_PRIVATE);
		}
		// An absent key yields "", which doInBackground treats as "not cached yet".
		return mSharedPreferences.getString(key, "");
	}

	/**
	 * 判断文件是否位于指定目录之内<br>
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The separator is appended so that a sibling whose name only begins with the folder
			// name fails the test. For example, with folder /d/file/t, the path /d/file/tx/a does
			// not start with "/d/file/t/". Canonical paths resolve ".." first, so a name of "../a"
			// resolves to /d/file/a and also fails.
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			// If a path cannot be resolved, the file counts as outside the folder, and the caller
			// then refuses the download.
			return false;
		}
	}

	/**
	 * 将获取到文件或者文件夹信息添加Map中<br>
	 * 
	 * @param String
	 *            result - 获取文件或文件夹列表xml串<br>
	 */
	public List<Map<String, Object>> getData(String result) {
		// Any exception thrown during parsing or conversion ends the loop, and the rows collected
		// so far are returned, possibly none.
		List<Map<String, Object>> listOfMap = new ArrayList<Map<String, Object>>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();

			SaxParse parser = SaxParse.newInstance();
			MyDefaultHandler dh = new MyDefaultHandler();
			parser.parse(result, dh);

			List<Map<String, String>> listNode = dh.getNodeList();
			// Keeps the last fromPlatID seen while walking the nodes, so a file row uses the
			// platform id of the most recent node that carried one.
			String PlatId = null;
			for (Map<String, String> mMapNode : listNode) {
				map = new HashMap<String, Object>();
				if (mMapNode.get("fromPlatID") != null) {
					PlatId = mMapNode.get("fromPlatID").toString();
				}
				// A node counts as a folder only when all six attributes are present, and only
				// folders whose parent is "root" are listed. Deeper levels are shown by
				// FileFolderListActivity.
				if (mMapNode.get("id") != null
						&& mMapNode.get("parentID") != null
						&& mMapNode.get("name") != null
						&& mMapNode.get("subFoldersCount") != null
						&& mMapNode.get("totalSize") != null
						&& mMapNode.get("subFilesCount") != null) {
					String strId = mMapNode.get("id").toString();
					String strParentID = mMapNode.get("parentID").toString();
					String strName = mMapNode.get("name").toString();
					String totalSize = mMapNode.get("totalSize").toString();
					String subFilesCount = mMapNode.get("subFilesCount")
							.toString();
					if (strParentID.equals("root")) {
						returnID = strParentID;
						map.put("id", strId);
						map.put("headimg", R.drawable.folder);
						map.put("name", strName);
						// The row text is the number of files followed by the total size,
						// converted by Util.convertFileSize.
						map.put("content", subFilesCount
								+ getString(R.string.filenum) + "    "
								+ Util.convertFileSize(Long.parseLong(totalSize)));
						map.put("downloadinfo", "");
						listOfMap.add(map);
					}
				}
				// A node counts as a file when these attributes are present. packageID is read
				// without a null check, so a file node without it throws and ends parsing through
				// the catch below.
				if (mMapNode.get("fileID") != null
						&& mMapNode.get("name") != null
						&& mMapNode.get("fileSize") != null
						&& mMapNode.get("viewGUID") != null
						&& mMapNode.get("editGUID") != null
						&& mMapNode.get("folderID") != null) {
					String strFileID = mMapNode.get("fileID").toString();
					String strName = mMapNode.get("name").toString();
					String strFileSize = mMapNode.get("fileSize").toString();
					String viewGUID = mMapNode.get("viewGUID").toString();
					String editGUID = mMapNode.get("editGUID").toString();
					String folderID = mMapNode.get("folderID").toString();
					String tPackageID = mMapNode.get("packageID").toString();
					if (folderID.equals("root")) {
						returnID = folderID;
						// "0" marks the row as a file for onItemClick and getView. Clicks on such
						// a row never use this value as a real id.
						map.put("id", "0");
						map.put("headimg", Util.getFileIcon(strName));
						map.put("name", strName);
						map.put("content", Util.convertFileSize(Long.parseLong(strFileSize)));
						// Packs the download fields into one colon-joined string, for example
						// "17:a.txt:v1:e1:300:p9:root:2", which the download button splits back by
						// index 0 to 7.
						map.put(
								"downloadinfo",
								strFileID + ":" + strName + ":"
										+ viewGUID + ":" + editGUID + ":"
										+ strFileSize + ":" + tPackageID + ":" + folderID
										+ ":" + PlatId);
						listOfMap.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfMap;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position and indexes mDataList directly, since the adapter shows
		// that same list in order.
		String id = (String) mDataList.get(arg2).get("id");
		String strName = (String) mDataList.get(arg2).get("name");
		String info = (String) mDataList.get(arg2).get("downloadinfo");
		if (!id.equals("0")) {
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			// Opening a folder first stops any running DownloadService. If this row has a stored
			// button, that button is reset to the plain download state.
			if (mDownloadService != null) {
				mDownloadService.onDestroys();
				if (arg2 < mDownloadButtons.length && mDownloadButtons[arg2] != null) {
					mDownloadButtons[arg2].setEnabled(true);
					mDownloadButtons[arg2].setVisibility(Button.VISIBLE);
					mDownloadButtons[arg2]
							.setText(getString(R.string.downloadfile));
				}
			}
			Intent intent = new Intent(FolderListActivity.this,
					FileFolderListActivity.class);
			intent.putExtra("id", id);
			// Passes the cached package XML so the next screen can read the subfolder without
			// fetching it again.
			intent.putExtra("result", getState(packid));
			intent.putExtra("name", strName);
			intent.putExtra("packid", packid);
			intent.putExtra("platid", platid);
			startActivity(intent);
		} else {
			// A file row opens only when TalkService reports state 1 for it; any other state
			// leaves the click without effect here.
			if (!info.equals("")) {
				if (mTalkService.getFileStateByFileID(
						Integer.parseInt(platid),
						Integer.parseInt(info.split(":")[0])) == 1) {
					String path = mTalkService.getFilePathByFileID(
							Integer.parseInt(platid),Integer.parseInt(info.split(":")[0]));
					Util.openFile(this, new File(path));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The title bar's back area stops any running download before closing, in the same way as
		// the hardware back key and onDestroy.
		case R.id.title_left_layout:
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (mDownloadService != null) {
				mDownloadService.onDestroys();
			}
			finish();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true. Other keys return false without calling super, so
		// this activity does not handle them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (mDownloadService != null) {
				mDownloadService.onDestroys();
			}
			finish();
		} else {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc) 处理强制下线 (com.gardevik.im.service.ThreadCallback)
	 * 
	 * @see
	 * com.gardevik.im.service.ThreadCallback#onCallback(java.lang.Object, boolean,
	 * int)
	 */
	@Override
	public void onCallback(Object result, boolean result1, int callid) {
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		Message mes = new Message();
		switch (callid) {
		// Callid 1023 is the forced logout. It clears MainTabActivity's request flag, closes the
		// client connection, logs out, deletes the auto-login data, and drops MainTabActivity from
		// the registry. It then passes the result to mHandler, which shows the dialog.
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			mes.what = 4;
			mes.obj = result;
			mHandler.sendMessage(mes);
			break;
		default:
			break;
		}
	}

	/**
	 * (com.gardevik.im.view.FolderListActivity)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("FolderListActivity");
		// Unregistered before the fields are cleared, so no broadcast arrives while mTalkService
		// or mEmployeeService is null.
		unregisterReceiver(mProgressFolderList);
		DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
				.getObject("DownloadService");
		if (mDownloadService != null) {
			mDownloadService.onDestroys();
		}
		mMainBaseAdapter = null;
		mEmployeeService = null;
		mDataList = null;
		// Clearing listView tells a FolderListAsyncTask that is still running that the screen is
		// gone, so its onPostExecute skips binding.
		listView = null;
		mSharedPreferences = null;
		mTalkService = null;
		mProgressFolderList = null;
		holder = null;
		super.onDestroy();
	}

	class FolderListAsyncTask extends AsyncTask<String, Void, String> {
		private Activity mActivity;
		/**
		 * Resolved from the registry, so it is the instance that onCreate stored there before
		 * creating this task.
		 */
		private FolderListActivity flActivity;

		/**
		 * 根据文件包信息显示对应的文件夹列表<br>
		 */
		public FolderListAsyncTask(Activity activity) {
			mActivity = activity;
			flActivity = (FolderListActivity) ActivityManagerUtil
					.getObject("FolderListActivity");
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the cached XML when present; otherwise it fetches the package content once and
			// caches it under packid for this screen and FileFolderListActivity.
			String result = getState(packid);
			if ("".equals(result)) {
				result = Util.GetPackageContent(mActivity, packid);
				saveState(packid, result);
			}
			return result;
		}

		protected void onPostExecute(String result) {
			// The progress dialog shown in onPreExecute is dismissed on every path, including when
			// the screen was already destroyed.
			ProgressUtil.dismissProgressDialog();
			if (listView == null) {
				mActivity = null;
				flActivity = null;
				return;
			}
			// The list and adapter are stored on the activity so that onItemClick and getView read
			// the same data the ListView shows.
			flActivity.mDataList = getData(result);
			flActivity.mMainBaseAdapter = new MyAdapter(flActivity,
					flActivity.mDataList);
			listView.setAdapter(flActivity.mMainBaseAdapter);
			// References to the activity are dropped once binding is done, so the finished task
			// does not keep the activity alive.
			mActivity = null;
			flActivity = null;
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			ProgressUtil.showProgressDialog(mActivity,
					mActivity.getString(R.string.group_dialog_wait));
			super.onPreExecute();
		}
	}

	public final class ViewHolder {
		public ImageView heading;
		public TextView id;
		public TextView name;
		public TextView downloadinfo;
		public TextView content;
		public Button downloadfile;
	}

	/**
	 * 绑定数据至folder_list_item.xml，MyAdapter继承于BaseAdapter
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		public MyAdapter(Context context, List<Map<String, Object>> data) {
			this.mInflater = LayoutInflater.from(context);
			this.mDataList = data;
		}

		@Override
		public int getCount() {
			// getItem and getItemId below are placeholders; onItemClick reads mDataList by
			// position instead.
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final String info;
			// Row views are reused. A new view gets its child views looked up once and stored as
			// its tag, and a reused view gets them back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item,
						null);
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
			// A reused button may still be stored under the position it showed before. Clearing
			// that slot stops progress messages for the old position from writing into a row that
			// now shows a different item.
			for (int i = 0; i < mDownloadButtons.length; i++) {
				if (i != position && mDownloadButtons[i] == holder.downloadfile) {
					mDownloadButtons[i] = null;
				}
			}
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(
					position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content")
					.toString());
			holder.downloadinfo.setText(mDataList.get(position)
					.get("downloadinfo").toString());
			info = holder.downloadinfo.getText().toString();
			// Folder rows never show a download button.
			if (!mDataList.get(position).get("id").toString().equals("0")){
				holder.downloadfile.setVisibility(View.GONE);
			} else {
				// File rows choose the button from the stored state and the local file. State 0
				// shows "download". State 1 with the file missing offers the download again. State
				// 1 with the file present is disabled as "downloaded". State 2 shows the failure
				// text but stays clickable. Other states leave the button as the reused view had
				// it.
				int state = mTalkService.getFileStateByFileID(
						Integer.parseInt(platid),
						Integer.parseInt(info.split(":")[0]));
				String filepath = mTalkService.getFilePathByFileID(
						Integer.parseInt(platid),Integer.parseInt(info.split(":")[0]));
				if (state == 0) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));
				} else if (state == 1 && !new File(filepath).exists()) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));
				} else if (state == 1 && new File(filepath).exists()) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(false);
					holder.downloadfile.setText(getString(R.string.downloaded));
				} else if (state == 2) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(R.string.downloadfail);
				}
				
			}
			holder.downloadfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only one download runs at a time. While DownloadService is running, a click
					// only shows a "please wait" toast.
					if (!Util.isServiceRunning(FolderListActivity.this)) {
						String strInfo[] = info.split(":");
						String filedid = strInfo[0];
						String servername = strInfo[1];
						String viewGUID = strInfo[2];
						String editGUID = strInfo[3];
						String sizes = strInfo[4];
						String packageid = strInfo[5];
						String folderid = strInfo[6];
						String mPlatId = strInfo[7];
						// 限制文件下载的最大值
						if (Long.parseLong(sizes) < 104857600L) {
							// Files go under a per-user, time-based folder on external storage,
							// and servername comes from the package listing.
							String mTimeFolder = Util.getTimeFolder();
							String DowloadDir = Environment
									.getExternalStorageDirectory()
									+ "/GardevikIM/"
									+ Constants.currentUserid
									+ "/file/"
									+ mTimeFolder + "/";
							File file = new File(DowloadDir + servername);
							// A name that resolves outside the download folder is refused before
							// anything is created or recorded.
							if (!isInsideFolder(new File(DowloadDir), file)) {
								DialogUtil.showAuthorityDialog(
										FolderListActivity.this,
										getString(R.string.downloadfail));
								return;
							}
							// Grows the three parallel arrays to fit this position. For example,
							// position 100 with length 100 gives length 101, and later messages
							// for position 100 then pass mHandler's bounds check.
							if (position >= mDownloadButtons.length) {
								mDownloadButtons = Arrays.copyOf(mDownloadButtons, position + 1);
								fileSizes = Arrays.copyOf(fileSizes, position + 1);
								downloadedSizes = Arrays.copyOf(downloadedSizes, position + 1);
							}
							mPosition = position;
							// The clicked button is stored at its row position, so progress
							// messages carrying this position update it.
							mDownloadButtons[position] = (Button) v;
							mDownloadButtons[position].setEnabled(false);
							mDownloadButtons[position]
									.setText(getString(R.string.downloading));
							if (!file.getParentFile().exists())
								file.getParentFile().mkdirs();
							// The file is recorded through TalkService with its target path before
							// the service starts. getView and onItemClick later read this record
							// back by platform and file id.
							mTalkService.saveFileList(
									Integer.parseInt(mPlatId),
									Integer.parseInt(filedid), viewGUID,
									editGUID, servername, Integer
											.parseInt(sizes), packageid,
									DowloadDir + servername);
							Intent intent = new Intent(FolderListActivity.this,
									DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(filedid));
							intent.putExtra("ViewGuid", viewGUID);
							intent.putExtra("folderID", folderid);
							intent.putExtra("EditGuid", editGUID);
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", DowloadDir+ servername);
							// The position goes to the service and comes back in every progress
							// broadcast, which is how mHandler finds the button.
							intent.putExtra("position", position);
							intent.putExtra("type", "file0");
							intent.putExtra("packageID", packid);
							intent.putExtra("platid", Integer.parseInt(mPlatId));
							startService(intent);
						} else {
							DialogUtil
									.showAuthorityDialog(
											FolderListActivity.this,
											getString(R.string.maxDownloadFileSize));
						}
					} else {
						DialogUtil.showToast(FolderListActivity.this,
								getString(R.string.downloadForWait));
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 定义一个广播接收器
	 * */
	class ProgressFolderList extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			// Each action becomes a message for mHandler, with what 0 to 3 and the row position in
			// arg2, so the buttons are updated inside the Handler.
			if (intent.getAction().equals(
					"com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0")) {
				msg.what = 0;
				msg.arg1 = intent.getIntExtra("totalsize", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					"com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0")) {
				msg.what = 1;
				msg.arg1 = intent.getIntExtra("size", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					"com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0")) {// 下载完成
				msg.what = 2;
				int fileID = 0;
				fileID = intent.getIntExtra("fileID", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				String tviewGuid = intent.getStringExtra("viewGuid");
				String tpackageID = intent.getStringExtra("packageID");

				String tfolderID = intent.getStringExtra("folderID");
				String tplatID = intent.getStringExtra("platID");

				// When the file's platform differs from the current one, the operation record goes
				// to that platform as well. The record with the current platform id is sent in
				// every case below.
				if (Integer.parseInt(tplatID) != Constants.currentPlatid) { // 跨平台需要查看
					String strNewMessage = Util.getPackageInfoOpRecord(context,
							tviewGuid, tpackageID, tfolderID,
							String.valueOf(fileID), tplatID,
							Constants.currentUserid,
							Constants.currentUsercode,
							Constants.currentUsername, "3", "3");
					mEmployeeService.sendTrustFileOperateRecord(
							Integer.parseInt(tplatID), strNewMessage);
					Util.SendPackageOperateRecord(context, tviewGuid,
							tpackageID, tfolderID, String.valueOf(fileID),
							tplatID, Constants.currentUserid,
							Constants.currentUsercode,
							Constants.currentUsername, "3", "3");
				}
				Util.SendPackageOperateRecord(context, tviewGuid, tpackageID,
						tfolderID, String.valueOf(fileID),
						String.valueOf(Constants.currentPlatid),
						Constants.currentUserid, Constants.currentUsercode,
						Constants.currentUsername, "3", "3");
				// The file is marked state 1 in both stored tables before the UI message, so a
				// later getView shows the row as downloaded.
				mTalkService.updataFileStateByFileId(Integer.parseInt(tplatID),
						fileID, 1);
				mTalkService.updataTalkhistoryState(Integer.parseInt(tplatID),
						fileID, 1);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					"com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0")) {// 下载遇到问题
				msg.what = 3;
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A position beyond the arrays is ignored. Message 4 sets no position, so arg2 stays 0
			// and passes this check.
			int currentPosition = msg.arg2;
			if (currentPosition >= downloadedSizes.length) {
				return;
			}
			downloadedSizes[currentPosition] = 0;
			switch (msg.what) {
			case 0:
				fileSizes[currentPosition] = 0;
				fileSizes[currentPosition] = msg.arg1;
				break;
			case 1:
				if (mDownloadButtons[currentPosition] != null) {
					downloadedSizes[currentPosition] = msg.arg1;
					// Gives the percent as a whole number, rounded down. For example, 512 of 2048
					// gives 512 * 1.00 / 2048 * 100 = 25.0, shown as "25%". Exactly 100 switches
					// the button to "downloaded".
					int num = Double.valueOf(downloadedSizes[currentPosition]
							* 1.00 / fileSizes[currentPosition] * 100.0).intValue();
					if (num == 100) {
						mDownloadButtons[currentPosition].setEnabled(false);
						mDownloadButtons[currentPosition].setVisibility(Button.VISIBLE);
						mDownloadButtons[currentPosition]
								.setText(getString(R.string.downloaded));
					} else {
						mDownloadButtons[currentPosition].setText(num + "%");
					}
				}
				break;
			case 2:
				if (mDownloadButtons[currentPosition] != null) {
					mDownloadButtons[currentPosition].setVisibility(Button.VISIBLE);
					mDownloadButtons[currentPosition].setEnabled(false);
					mDownloadButtons[currentPosition]
							.setText(getString(R.string.downloaded));
				}
				break;
			case 3:
				// On failure the button is enabled again so the user can retry, and a failure
				// dialog is shown.
				if (mDownloadButtons[currentPosition] != null) {
					mDownloadButtons[currentPosition].setEnabled(true);
					mDownloadButtons[currentPosition]
							.setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(FolderListActivity.this,
							getString(R.string.downloadfail));
				}
				break;
			case 4:
				String result = (String) msg.obj;
				// The forced-logout result is parsed for a numeric reason code, which selects the
				// dialog shown.
				int reason = Integer.parseInt(Util
						.getReason(result));
				DialogUtil.showForceQuitDialog(FolderListActivity.this,
						reason);
				break;
			}
		}
	};
}
