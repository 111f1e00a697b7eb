/*
 * Shows one level of a received folder tree, read from an XML string passed in the starting
 * intent, and downloads its files. getItemData and getReturnData parse that string on every call
 * and keep only the subfolders that still hold files missing on disk and the files with no local
 * copy. Tapping a folder goes one level down. The back key or left title button climbs through the
 * static returnID, and at the top level refreshes ReceiveingFileActivity's list and finishes. A
 * download row starts DownloadService with its list position; the service's broadcasts reach
 * ProgressReceiveFolderList, which posts Handler messages that update the button stored for that
 * position.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到文件夹列表
 */
public class ReceiveFolderListActivity extends Activity implements OnClickListener,OnItemClickListener,ThreadCallback {

	/**
	 * Created in onCreate only when the first list has rows. Later level changes reuse it by
	 * swapping its mDataList and notifying it.
	 */
	public ReceiveFolderListAdapter mMainBaseAdapter;
	/**
	 * Rows shown at the current level. Each map holds "id" ("0" for a file, else the folder id),
	 * "headimg", "name", "content", "fromname" and "downloadinfo" (empty for folders).
	 */
	public List<Map<String, Object>> mDataList;
	/** 文件夹数据 */
	public String result;
	/**
	 * Folder id from the intent that this screen opened on. Navigation compares returnID with it
	 * to decide when climbing leaves the screen.
	 */
	public String id;
	/**
	 * Folder whose contents are shown now. getItemData sets it, and getReturnData sets it whenever
	 * it finds a child. Back navigation starts its parent lookup from it.
	 */
	public static String returnID;
	public ListView listView;
	/** 数据服务类 */
	private EmployeeService mEmployeeService;

	public ViewHolder holder;
	/** 判断是否正在下载 */
	private Button[] mDownloadButtons = new Button[100];
	private LinearLayout emptyLayout;
	private TextView textLayout;
	private TalkService mTalkService;
	private ProgressReceiveFolderList mProgressReceiveFolder;

	/*下载文件列表的文件大小（按下载的顺序和列表的位置）*/
	private int[] fileSizes = new int[100];
	/*下载文件列表下载的进度（按下载的顺序和列表的位置）*/
	private int[] downloadedSizes = new int[100];
	/**
	 * Position of the last download started from a row button. onPause uses it to cancel that
	 * download.
	 */
	public int mPosition;
	/**
	 * Screen size read in onCreate. getView picks the content text width from its exact pixel
	 * width.
	 */
	private DisplayMetrics dm;
	// 定义Handler对象
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A download message still queued when the screen is destroyed would find the buttons
			// that onDestroy cleared: it is dropped. The forced logout (4) still shows.
			if (isDestroyed() && msg.what != 4) {
				return;
			}
			super.handleMessage(msg);
			// Every message carries the list row position in arg2. The receiver fills it from the
			// broadcast's "position" extra, defaulting to 0.
			int position = msg.arg2;
			// Runs before the switch for every message type, including message 4, whose arg2 stays
			// 0. Case 1 then stores the new value again.
			downloadedSizes[position] = 0;
			switch (msg.what) {
			case 0:// 下载文件列表文件开始
				/*保存下载文件列表文件按下载的顺序的文件大小 */
				fileSizes[position] = 0;
				fileSizes[position] = msg.arg1;

				break;
			case 1:// 下载文件列表文件进度更新
				if (mDownloadButtons[position] != null) {
					/*保存下载文件列表当前下载按下载的顺序的文件进度大小 */
					downloadedSizes[position] = msg.arg1;
					// Progress is truncated to a whole percent. For example, 512 of 2048 bytes
					// gives 0.25 * 100 = 25, and the button shows "25%".
					int downloadPercent = Double
							.valueOf(
									downloadedSizes[position] * 1.0d
											/ fileSizes[position] * 100)
							.intValue();
					// At exactly 100 the button is hidden without waiting for the Done2 broadcast.
					if (downloadPercent == 100) {
						/*完成*/
						mDownloadButtons[position].setEnabled(false);
						mDownloadButtons[position].setVisibility(View.GONE);
					} else {

						mDownloadButtons[position].setText(downloadPercent
								+ "%");
					}
				}
				break;
			case 2:// 下载文件列表文件完成
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setVisibility(View.GONE);
					// Clearing the slot lets onItemClick open the finished file, because it only
					// opens files whose position has no tracked button.
					mDownloadButtons[position] = null;
				}
				break;
			case 3:// 下载文件列表文件失败
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position]
							.setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(ReceiveFolderListActivity.this, getString(R.string.downloadfail)); 
				}
				break;
			case 4:// 强制下线
				String data = (String) msg.obj;
				// The reason code is taken out of the forced-logout payload by Util.getReason and
				// must parse as an int.
				int reason = Integer.parseInt(Util.getReason(data));
				DialogUtil.showForceQuitDialog(ReceiveFolderListActivity.this, reason);
				break;
			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Registers the activity in the shared object registry so other screens can find it.
		// onDestroy removes the entry.
		Constants.currentPage = "ReceiveFolderListActivity";
		ActivityManagerUtil.putObject("ReceiveFolderListActivity", this);
		setContentView(R.layout.folderlist);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		String name = getIntent().getStringExtra("name");
		// Titles longer than six characters are cut to five plus "...". For example, "Quarterly"
		// becomes "Quart...", while a six-character name stays whole.
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		UpdateUI titlebar = new UpdateUI();
		titlebar.setTitleBar(ReceiveFolderListActivity.this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), name, null, this,
				this);
		// Reuses the service objects kept in ActivityManagerUtil when present, otherwise creates
		// and registers them, so other screens share the same instances.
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

		// Registered before any download can start so no progress broadcast is missed. onDestroy
		// unregisters it.
		registerBroadcastReceiver();
		id = getIntent().getStringExtra("id");
		// XML describing the whole folder tree, derived from the intent's "result" extra through
		// UpdateUI.getState. Every later parse reads this field.
		result = UpdateUI.getState(ReceiveFolderListActivity.this, getIntent()
				.getStringExtra("result"));
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		textLayout = (TextView) findViewById(R.id.emptytitle);
		listView = (ListView) findViewById(R.id.folder_listView);
		// Also resets returnID to the opening folder id.
		mDataList = getItemData(id);

		if (mDataList.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			textLayout.setText(getString(R.string.allDeleted));

		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			// The adapter holds the same list object. Later levels replace adapter.mDataList
			// directly instead of creating a new adapter.
			mMainBaseAdapter = new ReceiveFolderListAdapter(
					ReceiveFolderListActivity.this, mDataList);
			listView.setAdapter(mMainBaseAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	private void registerBroadcastReceiver() {
		mProgressReceiveFolder = new ProgressReceiveFolderList();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Start2");
		myIntentFilter
				.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Progress2");
		myIntentFilter
				.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Done2");
		myIntentFilter
				.addAction("com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.failure2");
		ReceiverUtils.registerNotExported(this, mProgressReceiveFolder, myIntentFilter);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The row's "id" decides the branch below. Folders carry their own id; files carry "0".
		String id = (String) mDataList.get(position).get("id");
		final String name = (String) mDataList.get(position).get("name");
		String downloadinfo = (String) mDataList.get(position).get(
				"downloadinfo");
		if (!id.equals("0")) {
			DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
					.getObject("DownloadService");
			if (mDownloadService != null) {
				// A running download is stopped before changing level, and the button at the
				// tapped position is reset. Positions are reused by the next level's rows.
				mDownloadService.onDestroys();
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position].setVisibility(View.VISIBLE);
					mDownloadButtons[position]
							.setText(getString(R.string.downloadfile));
				}
			}

			// getItemData(id) also moves returnID to the new folder, which the back navigation
			// then climbs from.
			mDataList.clear();

			mDataList = getItemData(id);
			if (mDataList.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				textLayout.setText(getString(R.string.allDeleted));
			} else {
				// The title changes to the tapped folder's name only when the new level has rows.
				// An empty level keeps the old title and shows the "all deleted" text.
				UpdateUI titlebar = new UpdateUI();
				titlebar.setTitleBar(ReceiveFolderListActivity.this,
						R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null,
						this, this);
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);								
				
				// The adapter and this activity must refer to the same list, because onItemClick
				// reads rows from mDataList by position.
				mMainBaseAdapter.mDataList = mDataList;
				mMainBaseAdapter.notifyDataSetChanged();
				
			}

		} else {
			
			// downloadinfo is colon-separated. Field 0 is fileID and field 7 is fromPlatID, which
			// together look up the stored state and path.
			if (!downloadinfo.equals("")) {
				if (mTalkService.getFileStateByFileID(
						Integer.parseInt(downloadinfo.split(":")[7]),
						Integer.parseInt(downloadinfo.split(":")[0])) == 1) {
					// State 1 is the state the Done2 handler writes after a finished download. The
					// file is opened only when no download is tracked at this position.
					if (mDownloadButtons[position] == null) {
						String filepath = mTalkService.getFilePathByFileID(
								Integer.parseInt(downloadinfo.split(":")[7]),
								Integer.parseInt(downloadinfo.split(":")[0]));
						
						Util.openFile(ReceiveFolderListActivity.this, new File(
								filepath));
					}
				}
			}
		}
	}

	/**
	 * Builds the rows directly under folder fid by walking every parsed node once. Folder nodes
	 * become rows when getSubData finds pending files below them; file nodes become rows when no
	 * local copy exists.
	 */
	public List<Map<String, Object>> getItemData(String fid) {
		// Set first so returnID names fid even when no child is found.
		returnID = fid;
		String fromPlatID = null;
		String fromUserName = null;
		String uploadTime = null;

		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler handler = new MyDefaultHandler();
		try {
			saxParse.parse(result, handler);
			List<Map<String, String>> list = handler.getNodeList();
			for (Map<String, String> items : list) {
				map = new HashMap<String, Object>();

				// fromPlatID, fromUserName and uploadTime are kept from the last node that carried
				// them, so rows take the values of the nearest preceding node that set them.
				if (items.get("fromPlatID") != null) {
					fromPlatID = items.get("fromPlatID").toString();

				}
				if (items.get("fromUserName") != null) {
					fromUserName = items.get("fromUserName").toString();
				}
				if (items.get("uploadTime") != null) {
					uploadTime = items.get("uploadTime").toString();
				}
				// Only nodes with all six folder attributes count as folders.
				if (items.get("id") != null && items.get("parentID") != null
						&& items.get("name") != null
						&& items.get("subFoldersCount") != null
						&& items.get("totalSize") != null
						&& items.get("subFilesCount") != null) {
					String id = items.get("id").toString();
					String parentID = items.get("parentID").toString();
					String name = items.get("name").toString();
					String totalSize = items.get("totalSize").toString();
					String subFilesCount = items.get("subFilesCount")
							.toString();
					// Folders hanging from "root" are never listed here. getReturnData has no such
					// filter.
					if (!parentID.equals("root")) {
						if (parentID.equals(fid)) {
							returnID = parentID;
							// For example, getSubData returning "3" means three files below that
							// folder still lack a local copy, so the folder is listed. "0" hides
							// it.
							String result = getSubData(id, list,
									Integer.parseInt(fromPlatID));
							if (!result.equals("")) {
								if (Integer.parseInt(result) > 0) {
									map.put("id", id);
									map.put("headimg", R.drawable.folder);
									map.put("name", name);
									map.put(
											"content",
											subFilesCount
													+ getString(R.string.filenum)
													+ "    "
													+ Util.convertFileSize(Long
															.parseLong(totalSize)));
									map.put("fromname", fromUserName);
									map.put("downloadinfo", "");
									listItem.add(map);
								}
							}
						}
					}

				}

				// Only nodes with these six attributes are treated as files. packageID is read
				// below without a check.
				if (items.get("fileID") != null && items.get("name") != null
						&& items.get("fileSize") != null
						&& items.get("viewGUID") != null
						&& items.get("editGUID") != null
						&& items.get("folderID") != null) {
					String fileID = items.get("fileID").toString();
					String name = items.get("name").toString();
					String fileSize = items.get("fileSize").toString();
					String viewGUID = items.get("viewGUID").toString();
					String editGUID = items.get("editGUID").toString();
					String folderID = items.get("folderID").toString();
					String packageID = items.get("packageID").toString();
					if (folderID.equals(fid)) {
						returnID = folderID;

						String filepath = mTalkService.getFilePathByFileID(
								Integer.parseInt(fromPlatID),
								Integer.parseInt(fileID));
						// A file is pending when no path was recorded for it or when the recorded
						// path no longer exists. Downloaded files present on disk are left out.
						if (filepath != null) {
							File file = new File(filepath);

							if (!file.exists()) {
								map.put("id", "0");
								map.put("headimg", Util.getFileIcon(name));
								map.put("name", name);
								map.put(
										"content",
										Util.getPersonalFileTime(uploadTime)
												+ "    "
												+ Util.convertFileSize(Long
														.parseLong(fileSize)));
								map.put("fromname", fromUserName);
								// Field order is fileID, name, viewGUID, editGUID, fileSize,
								// packageID, folderID, fromPlatID. getView, onItemClick and the
								// download button all index these positions.
								map.put("downloadinfo", fileID + ":" + name
										+ ":" + viewGUID + ":" + editGUID + ":"
										+ fileSize + ":" + packageID + ":"
										+ folderID+":"+fromPlatID);

								listItem.add(map);
							}
						} else {
							map.put("id", "0");
							map.put("headimg", Util.getFileIcon(name));
							map.put("name", name);
							map.put(
									"content",
									Util.getPersonalFileTime(uploadTime)
											+ "    "
											+ Util.convertFileSize(Long
													.parseLong(fileSize)));
							map.put("fromname", fromUserName);
							map.put("downloadinfo", fileID + ":" + name + ":"
									+ viewGUID + ":" + editGUID + ":" + fileSize
									+ ":" + packageID + ":" + folderID+":"+fromPlatID);

							listItem.add(map);
						}

					}
				}

			}

		} catch (Exception e) {
			// Any exception while parsing or reading nodes stops the walk, and the rows built so
			// far are returned.
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * Counts the files under folder fid, at any depth, that have no local copy, and returns the
	 * count as a decimal string. For example, two direct files with one on disk, plus a child
	 * folder holding three undownloaded files, gives 1 + 3 = "4".
	 */
	public String getSubData(String fid, List<Map<String, String>> list,
			int fromId) {
		String str = null;
		int count = 0;
		StringBuffer s = new StringBuffer();
		for (Map<String, String> items : list) {
			
			if (items.get("parentID") != null) {
				
				if (items.get("parentID").toString().equals(fid)) {
					if (items.get("id") != null && items.get("parentID") != null
							&& items.get("name") != null
							&& items.get("subFoldersCount") != null
							&& items.get("totalSize") != null
							&& items.get("subFilesCount") != null) {
						String id = items.get("id").toString();
						str = id;
						int subCount = Integer.parseInt(items.get("subFilesCount")
								.toString());

						// A child folder is recursed into only when its subFilesCount is nonzero.
						// A child reporting 0 adds nothing, whatever lies below it.
						if (subCount != 0) {
							str = getSubData(id, list, fromId);
							count += Integer.parseInt(str);
						}
					}
	
				}

			}

			if (items.get("folderID") != null) {
				if (items.get("folderID").toString().equals(fid)) {
					if (items.get("fileID") != null && items.get("name") != null
							&& items.get("fileSize") != null
							&& items.get("viewGUID") != null
							&& items.get("editGUID") != null
							&& items.get("folderID") != null) {
						String fileID = items.get("fileID").toString();
						String fileSize = items.get("fileSize").toString();
						// 取下载路径
						String filepath = mTalkService.getFilePathByFileID(
								fromId, Integer.parseInt(fileID));
						// The same pending test as getItemData: no recorded path, or a recorded
						// path whose file is missing.
						if (filepath != null) {
							File file = new File(filepath);
							if (!file.exists()) {
								count++;
							}
						} else {
							count++;
						}

					}

				}
			}
		}

		// The result is never empty, so callers' empty-string checks always pass and parseInt
		// always succeeds.
		s.append(count);
		return s.toString();
	}
	
	public  void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			// returnID equal to the opening id means the screen is at its top level. Leaving it
			// refreshes the previous screen from the same XML before finishing.
			if(returnID.equals(id)){
				ReceiveingFileActivity	mReceiveingFileActivity=	(ReceiveingFileActivity) ActivityManagerUtil.getObject("ReceiveingFileActivity");
				// Assumes ReceiveingFileActivity is still in the registry. Its list and adapter
				// are rebuilt from result so rows for files downloaded here drop out.
				mReceiveingFileActivity.mDataList.clear();
				mReceiveingFileActivity.mDataList= mReceiveingFileActivity.getData(result);
			
		      
		        if (mReceiveingFileActivity.mDataList.size()==0) {
		        	mReceiveingFileActivity.listView.setVisibility(View.GONE);
		        	mReceiveingFileActivity.emptyLayout.setVisibility(View.VISIBLE);
				} else {
					if(mReceiveingFileActivity.emptyLayout.getVisibility()==View.VISIBLE){
						mReceiveingFileActivity.emptyLayout.setVisibility(View.GONE);
					}
					mReceiveingFileActivity.listView.setVisibility(View.VISIBLE);									
					
					mReceiveingFileActivity.receiveingFileAdapter.mDataList = mReceiveingFileActivity.mDataList;
					mReceiveingFileActivity.receiveingFileAdapter.notifyDataSetChanged();
					
				}
				Constants.currentPage="ReceiveingFileActivity";
				finish();
			}else{
				// Below the top level, any running download is stopped and the view moves up one
				// folder.
				DownloadService	mDownloadService=	(DownloadService) ActivityManagerUtil.getObject("DownloadService");
				if(mDownloadService!=null){
					mDownloadService.onDestroys();
				}
				mDataList.clear();
				// getReturnID reads the static field but returns the parent instead of storing it.
				// getReturnData then sets returnID to that parent when it meets a child of it.
				String id=getReturnID(returnID);
				mDataList=getReturnData(id);
				// Called after getReturnData so the lookup uses returnID as that call left it,
				// normally the folder now displayed.
				String name =getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				UpdateUI titlebar = new UpdateUI();
				titlebar.setTitleBar(ReceiveFolderListActivity.this,
						R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null,
						this, this);
				if(mDataList.size()==0){
					 listView.setVisibility(View.GONE);
					 emptyLayout.setVisibility(View.VISIBLE);
					 textLayout.setText(getString(R.string.allDeleted));
				}else{
					
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
					
				}
					
				
			}
			
			break;

		}
	}
	/**
	 * Back key navigation mirrors the left title button. Up one folder, or at the top level a
	 * refresh of ReceiveingFileActivity and finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isRef = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			if(returnID.equals(id)){
				ReceiveingFileActivity	mReceiveingFileActivity=	(ReceiveingFileActivity) ActivityManagerUtil.getObject("ReceiveingFileActivity");
				mReceiveingFileActivity.mDataList.clear();
				mReceiveingFileActivity.mDataList= mReceiveingFileActivity.getData(result);
			
		      
		        if (mReceiveingFileActivity.mDataList.size()==0) {
		        	mReceiveingFileActivity.listView.setVisibility(View.GONE);
		        	mReceiveingFileActivity.emptyLayout.setVisibility(View.VISIBLE);
				} else {
					if(mReceiveingFileActivity.emptyLayout.getVisibility()==View.VISIBLE){
						mReceiveingFileActivity.emptyLayout.setVisibility(View.GONE);
					}
					mReceiveingFileActivity.listView.setVisibility(View.VISIBLE);									
					
					mReceiveingFileActivity.receiveingFileAdapter.mDataList = mReceiveingFileActivity.mDataList;
					mReceiveingFileActivity.receiveingFileAdapter.notifyDataSetChanged();
					
				}
				Constants.currentPage="ReceiveingFileActivity";
				finish();
			}else{
				DownloadService	mDownloadService=	(DownloadService) ActivityManagerUtil.getObject("DownloadService");
				if(mDownloadService!=null){
					mDownloadService.onDestroys();
				}
				mDataList.clear();
				String id=getReturnID(returnID);
				mDataList=getReturnData(id);
				String name =getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				UpdateUI titlebar = new UpdateUI();
				titlebar.setTitleBar(ReceiveFolderListActivity.this,
						R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null,
						this, this);
				if(mDataList.size()==0){
					 listView.setVisibility(View.GONE);
					 emptyLayout.setVisibility(View.VISIBLE);
					 textLayout.setText(getString(R.string.allDeleted));
				}else{
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}				
				
			}
			
			
			// The back key is consumed because the navigation above already happened. Other keys
			// return false and are not passed to the superclass.
			isRef = true;
		}
		return isRef;
	}
	/**
	 * Returns the parentID of the folder node whose id equals the argument. When no folder
	 * matches, or the parse fails, the argument comes back unchanged. The parameter hides the
	 * static returnID, so the field is not modified here.
	 */
	public String getReturnID(String returnID){
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler handler = new MyDefaultHandler();
		try {
			saxParse.parse(result, handler);
			List<Map<String, String>> list = handler.getNodeList();
			for (Map<String, String> items : list) {
				
				if (items.get("parentID") != null) {					
	
						if (items.get("id") != null
								&& items.get("parentID") != null
								&& items.get("name") != null
								&& items.get("subFoldersCount") != null
								&& items.get("totalSize") != null
								&& items.get("subFilesCount") != null) {
							String id = items.get("id").toString();
							String parentID = items.get("parentID").toString();
							if(id.equals(returnID)){
								returnID=parentID;
							}
		
						}
					

				}
			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnID;

	}
	/**
	 * Returns the name of the last folder node whose id matches, or null when none does.
	 */
	public String getReturnName(String returnID){
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler handler = new MyDefaultHandler();
		String str=null;
		try {
			saxParse.parse(result, handler);
			List<Map<String, String>> list = handler.getNodeList();
			for (Map<String, String> items : list) {
				
				if (items.get("parentID") != null) {					
	
						if (items.get("id") != null
								&& items.get("parentID") != null
								&& items.get("name") != null
								&& items.get("subFoldersCount") != null
								&& items.get("totalSize") != null
								&& items.get("subFilesCount") != null) {
							String id = items.get("id").toString();
							String name = items.get("name").toString();
							if(id.equals(returnID)){
								str=name;
							}
		
						}
					

				}
			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;

	}

	/**
	 * Same row building as getItemData for folder returnid, except that returnID is not reset
	 * first and folders under "root" are not skipped, so the tree's top level can be shown.
	 */
	public List<Map<String, Object>> getReturnData(String returnid) {
		String fromPlatID = null;
		String fromUserName = null;
		String uploadTime = null;

		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler handler = new MyDefaultHandler();
		try {
			saxParse.parse(result, handler);
			List<Map<String, String>> list = handler.getNodeList();
			for (Map<String, String> items : list) {
				map = new HashMap<String, Object>();

				if (items.get("fromPlatID") != null) {
					fromPlatID = items.get("fromPlatID").toString();

				}
				if (items.get("fromUserName") != null) {
					fromUserName = items.get("fromUserName").toString();
				}
				if (items.get("uploadTime") != null) {
					uploadTime = items.get("uploadTime").toString();
				}
				if (items.get("id") != null && items.get("parentID") != null
						&& items.get("name") != null
						&& items.get("subFoldersCount") != null
						&& items.get("totalSize") != null
						&& items.get("subFilesCount") != null) {
					String id = items.get("id").toString();
					String parentID = items.get("parentID").toString();
					String name = items.get("name").toString();
					String totalSize = items.get("totalSize").toString();
					String subFilesCount = items.get("subFilesCount")
							.toString();
					if (parentID.equals(returnid)) {
						// Each matching child sets returnID to the folder being shown.
						returnID = parentID;
						String result = getSubData(id, list,
								Integer.parseInt(fromPlatID));
						if(!result.equals("")){
							if(Integer.parseInt(result)>0){
								map.put("id", id);
								map.put("headimg", R.drawable.folder);
								map.put("name", name);
								map.put(
										"content",
										subFilesCount
												+ getString(R.string.filenum)
												+ "    "
												+ Util.convertFileSize(Long
														.parseLong(totalSize)));
								map.put("fromname", fromUserName);
								map.put("downloadinfo", "");
								listItem.add(map);
							}
						}
						
					}

				}

				if (items.get("fileID") != null && items.get("name") != null
						&& items.get("fileSize") != null
						&& items.get("viewGUID") != null
						&& items.get("editGUID") != null
						&& items.get("folderID") != null) {
					String fileID = items.get("fileID").toString();
					String name = items.get("name").toString();
					String fileSize = items.get("fileSize").toString();
					String viewGUID = items.get("viewGUID").toString();
					String editGUID = items.get("editGUID").toString();
					String folderID = items.get("folderID").toString();
					String packageID = items.get("packageID").toString();
					if (folderID.equals(returnid)) {
						returnID = folderID;
						String filepath=null;
						filepath = mTalkService.getFilePathByFileID(
								Integer.parseInt(fromPlatID),
								Integer.parseInt(fileID));
						if (filepath != null) {
							File file = new File(filepath);

							if (!file.exists()) {
								map.put("id", "0");
								map.put("headimg", Util.getFileIcon(name));
								map.put("name", name);
								map.put(
										"content",
										Util.getPersonalFileTime(uploadTime)
												+ "    "
												+ Util.convertFileSize(Long
														.parseLong(fileSize)));
								map.put("fromname", fromUserName);
								map.put("downloadinfo", fileID + ":" + name
										+ ":" + viewGUID + ":" + editGUID + ":"
										+ fileSize + ":" + packageID + ":"
										+ folderID+":"+fromPlatID);

								listItem.add(map);
							}
						} else {
							map.put("id", "0");
							map.put("headimg", Util.getFileIcon(name));
							map.put("name", name);
							map.put(
									"content",
									Util.getPersonalFileTime(uploadTime)
											+ "    "
											+ Util.convertFileSize(Long
													.parseLong(fileSize)));
							map.put("fromname", fromUserName);
							map.put("downloadinfo", fileID + ":" + name + ":"
									+ viewGUID + ":" + editGUID + ":" + fileSize
									+ ":" + packageID + ":" + folderID+":"+fromPlatID);

							listItem.add(map);
						}

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return listItem;
	}
	/**
	 * Called with result codes from the services. Only 1023, a forced logout, is handled.
	 */
	public void onCallback(Object result, boolean success, int callid) {

		MainTabActivity mMainTabActivity=	(MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message m = new Message();
		switch (callid) {
		case 1023: // 监听员工下线
			if (mMainTabActivity != null)
				mMainTabActivity.mNetRequest = false;
			// Local session teardown happens at once. The dialog is left to the Handler, which was
			// created with this activity on the main thread.
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(ReceiveFolderListActivity.this);
			ActivityManagerUtil.remove("MainTabActivity");
		    // 交给Handler弹出强制下线对话框
			m.what = 4;
			// The payload must be the string that Util.getReason parses in case 4.
			m.obj = result;
			mHandler.sendMessage(m);

			break;
		}
	}
	/**
	 * Grows the three per-position arrays together to position + 1 when a row index is past their
	 * length. For example, position 130 with length 100 gives length 131. They never shrink.
	 */
	private void ensureDownloadCapacity(int position) {
		if (position >= mDownloadButtons.length) {
			int size = position + 1;
			mDownloadButtons = Arrays.copyOf(mDownloadButtons, size);
			fileSizes = Arrays.copyOf(fileSizes, size);
			downloadedSizes = Arrays.copyOf(downloadedSizes, size);
		}
	}

	/**
	 * Checks that file resolves, after canonicalization, to a path under folder. An IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator stops a sibling such as ".../file/a2" from matching base
			// ".../file/a".
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Row views are cached in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView id;
		public ImageView heading;
		public TextView name;
		public TextView content;
		public TextView fromname;
		public TextView downloadinfo;
		public Button downloadfile;

	}

	/**
	 * Binds mDataList rows to folder_list_item views and wires each file row's download button.
	 */
	private class ReceiveFolderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		public ReceiveFolderListAdapter(Context context,List<Map<String, Object>> dataList) {
			this.mInflater = LayoutInflater.from(context);	
			mDataList= dataList;
		}

		public int getCount() {
			return mDataList.size();
		}

		/**
		 * Item and id are unused. Click handling reads mDataList by position instead.
		 */
		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.drawer_list_id);
				holder.heading = (ImageView) convertView.findViewById(R.id.drawer_list_headimg);
				holder.name = (TextView) convertView.findViewById(R.id.drawer_list_textView_name);
				holder.content = (TextView) convertView.findViewById(R.id.drawer_list_textView_sign);
				holder.fromname = (TextView) convertView.findViewById(R.id.drawer_list_textView_fromname);
				holder.downloadinfo = (TextView) convertView.findViewById(R.id.drawer_list_info);
				holder.downloadfile = (Button) convertView.findViewById(R.id.downloadfile);
				convertView.setTag(holder);			
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(
					position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content").toString());
			// Width is chosen only for these exact screen widths, in pixels. Any other width gets
			// 260.
			if(dm.widthPixels==800){
				holder.content.setWidth(600);
			}else if(dm.widthPixels==720){
				holder.content.setWidth(420);
			}else if(dm.widthPixels==640){
				holder.content.setWidth(380);
			}else if(dm.widthPixels==320){
				holder.content.setWidth(170);
			}else{
				holder.content.setWidth(260);
				
			}
			holder.fromname.setVisibility(View.VISIBLE);
			holder.fromname.setText(mDataList.get(position).get("fromname").toString());
			holder.downloadinfo.setText(mDataList.get(position).get("downloadinfo").toString());

			final String info = holder.downloadinfo.getText().toString();
			// File rows look up the stored download state by platform id (field 7) and file id
			// (field 0) of downloadinfo.
			if (mDataList.get(position).get("id").toString().equals("0")) {
				int downloadstate = mTalkService.getFileStateByFileID(Integer
						.parseInt(info.split(":")[7]), Integer.parseInt(info
						.split(":")[0]));
				String filepath = mTalkService.getFilePathByFileID(Integer
						.parseInt(info.split(":")[7]), Integer.parseInt(info
						.split(":")[0]));
				// 0 or 1 with the file missing shows the download button, 1 with the file present
				// hides it, and 2 offers a retry with the failure text. Any other state leaves the
				// button as the recycled view had it.
				if (downloadstate == 0) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));
				} else if (downloadstate == 1 && !(new File(filepath).exists())) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));

				} else if (downloadstate == 1 && (new File(filepath).exists())) {
					holder.downloadfile.setVisibility(View.GONE);
				} else if (downloadstate == 2) {
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(R.string.downloadfail);
				}
			} else {
				holder.downloadfile.setVisibility(View.GONE);
			}
			// A new listener is set on every bind so it captures this row's info and position.
			holder.downloadfile.setOnClickListener(new OnClickListener() {


				
				public void onClick(View v) {
					// Only one download runs at a time. While the service is running, a toast asks
					// the user to wait.
					if (!Util.isServiceRunning(ReceiveFolderListActivity.this)) {
						String[] strs = info.split(":");
						String fileID = strs[0];
						String fileName = strs[1];
						String viewGUID = strs[2];
						String editGUID = strs[3];
						String fileSize = strs[4];
						String packageID = strs[5];
						String folderID = strs[6];
						String mPlatId = strs[7];
						// Files of 104857600 bytes (100 MiB) or more are refused with a size
						// dialog.
						if (Long.parseLong(fileSize) < 104857600L) {
							String timeFolder = Util.getTimeFolder();
							String fullName = Environment
									.getExternalStorageDirectory()
									+ "/GardevikIM/"
									+ Constants.currentUserid
									+ "/file/"
									+ timeFolder + "/";
							File fullPath = new File(fullName + fileName);
							// The file name comes from the XML, so the resolved target must stay
							// inside the time folder. Otherwise the download is refused with the
							// failure dialog.
							if (!isInsideFolder(new File(fullName), fullPath)) {
								DialogUtil.showAuthorityDialog(ReceiveFolderListActivity.this, getString(R.string.downloadfail));
								return;
							}

							// The list can have more than 100 rows, so the arrays are grown before
							// the position is used as an index.
							ensureDownloadCapacity(position);
							mPosition = position;
							// The tapped button is stored so Handler messages for this position
							// can show progress on it.
							mDownloadButtons[position] = (Button) v;
							mDownloadButtons[position].setEnabled(false);
							mDownloadButtons[position]
									.setText(getString(R.string.downloading));

							if (!fullPath.getParentFile().exists()) {
								fullPath.getParentFile().mkdirs();
							}

							// The file record, with its target path, is saved before the service
							// starts, so the state and path lookups used by getView and
							// onItemClick can find it.
							mTalkService.saveFileList(Integer
									.parseInt(mPlatId), Integer
									.parseInt(fileID), viewGUID, editGUID,
									fileName, Integer.parseInt(fileSize),
									packageID, fullName + fileName);
							Intent intent = new Intent(
									ReceiveFolderListActivity.this,
									DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(fileID));
							intent.putExtra("ViewGuid", viewGUID);
							intent.putExtra("EditGuid", editGUID);
							intent.putExtra("Del", 1);
							intent.putExtra("filepath", fullName + fileName);
							// The position travels to the service and comes back in each
							// broadcast. It is the only link between progress and this row.
							intent.putExtra("position", position);
							intent.putExtra("type", "file2");
							intent.putExtra("packageID", packageID);
							intent.putExtra("folderID", folderID);
							intent.putExtra("platid", Integer
									.parseInt(mPlatId));
							ReceiveFolderListActivity.this
									.startService(intent);

						} else {
							DialogUtil.showAuthorityDialog(ReceiveFolderListActivity.this, getString(R.string.maxDownloadFileSize));
						
						}

					} else {
						DialogUtil.showToast(ReceiveFolderListActivity.this, getString(R.string.downloadForWait));
						
						
					}

				}

			});

			return convertView;
		}

	}
	 
	    /**
	     * Leaving the screen cancels the download started last, if its button is still tracked,
	     * and resets that button to the download text.
	     */
	    protected void onPause() {
	        super.onPause();
	        DownloadService mDownloadService=	(DownloadService) ActivityManagerUtil.getObject("DownloadService");
			if(mDownloadService!=null){
				if(mDownloadButtons[mPosition]!=null){
					mDownloadButtons[mPosition].setEnabled(true);
					mDownloadButtons[mPosition]
							.setText(getString(R.string.downloadfile));
					mDownloadButtons[mPosition]=null;
					mDownloadService.onDestroys();
					
				}
			}
			
	    }
       
	
	protected void onDestroy() {

		ActivityManagerUtil.remove("ReceiveFolderListActivity");
		// Unregistered before the field is cleared, so no further broadcasts post messages here.
		unregisterReceiver(mProgressReceiveFolder);
		DownloadService mDownloadService=	(DownloadService) ActivityManagerUtil.getObject("DownloadService");
		if(mDownloadService!=null){
			mDownloadService.onDestroys();
		}
		mMainBaseAdapter = null;
		mEmployeeService = null;
		mDataList = null;
		result = null;
		id = null;
		listView = null;
		mTalkService = null;
		holder = null;
		mProgressReceiveFolder = null;
		// Clearing the buttons is why the Handler drops queued download messages once the activity
		// is destroyed.
		mDownloadButtons = null;
		emptyLayout = null;
		textLayout = null;
		super.onDestroy();
	}

	/**
	 * 下载文件列表的广播
	 */
	class ProgressReceiveFolderList extends BroadcastReceiver {

		
		/**
		 * Turns each DownloadService broadcast into a Handler message with the same row position.
		 */
		public void onReceive(Context context, Intent intent) {
			Message m = new Message();
			if (intent
					.getAction()
					.equals(
							"com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Start2")) {
				m.what = 0;
				// Total size is kept in fileSizes and is the divisor for the percentage in case 1.
				m.arg1 = intent.getIntExtra("totalsize", 0);
				m.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(m);

			} else if (intent
					.getAction()
					.equals(
							"com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Progress2")) {
				m.what = 1;
				m.arg1 = intent.getIntExtra("size", 0);
				m.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(m);

			} else if (intent
					.getAction()
					.equals(
							"com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.Done2")) {
				m.what = 2;
				int fileID = intent.getIntExtra("fileID", 0);
				m.arg2 = intent.getIntExtra("position", 0);
				String viewguid = intent.getStringExtra("viewGuid");
				String packid = intent.getStringExtra("packageID");
				String folderID = intent.getStringExtra("folderID");
				String filepath = intent.getStringExtra("filepath");
				String platID = intent.getStringExtra("platID");
				
				// When the file came from another platform, an operation record is built and sent
				// to that platform as well.
				if(Integer.parseInt(platID)!=Constants.currentPlatid){
					String packageRecordInfo = Util.getPackageInfoOpRecord(
							context, viewguid, packid, folderID, String
									.valueOf(fileID), platID,
							Constants.currentUserid,
							Constants.currentUsercode,
							Constants.currentUsername, "3", "3");

					mEmployeeService.sendTrustFileOperateRecord(Integer
							.parseInt(platID), packageRecordInfo);

					Util.SendPackageOperateRecord(context, viewguid, packid,
							folderID, String.valueOf(fileID), platID,
							Constants.currentUserid,
							Constants.currentUsercode,
							Constants.currentUsername, "3",
							"3");
				}
					
					// A record is also sent for the current platform whatever the source platform.
					Util.SendPackageOperateRecord(context, viewguid, packid,
							folderID, String.valueOf(fileID), String
									.valueOf(Constants.currentPlatid),
							Constants.currentUserid,
							Constants.currentUsercode,
							Constants.currentUsername, "3",
							"3");

				// File state 1 and the history path are stored before message 2. A later redraw in
				// getView then sees a finished file and hides its button.
				mTalkService.updataFileStateByFileId(Integer.parseInt(platID), fileID, 1);
				mTalkService.updataTalkhistoryState(Integer.parseInt(platID), fileID, 1);
				mTalkService.updataTalkhistoryPath(Integer.parseInt(platID), fileID, filepath);
				mHandler.sendMessage(m);

			} else if (intent
					.getAction()
					.equals(
							"com.gardevik.im.ReceiveFolderListActivity.ProgressReceiveFolderList.failure2")) {
				m.what = 3;
				// Failure re-enables the row's button and shows the download-failed dialog through
				// the Handler.
				m.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(m);

			}
		}
	}

}
