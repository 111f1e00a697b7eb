/*
 * Shows one level of a personal folder tree read from an XML string passed in the intent, lists
 * its subfolders and files, and lets the user go down into subfolders, climb back to the start
 * folder, open downloaded files or start new downloads. Every listing is rebuilt by parsing the
 * same XML again and filtering nodes by parent folder. The static returnID tracks which folder is
 * on screen, and id0 marks where the walk started. A download goes to DownloadService with its
 * list position; the service's broadcasts come back through ProgressBroadCastFolder, become
 * Handler messages and update the button saved for that position. A forced-logout callback reaches
 * the user through the same Handler.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class PersonalTrueFileListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,ThreadCallback {
	/**
	 * ID of the folder currently listed, set by getItemData, getReturnData, onItemClick and
	 * onCreate, and compared with id0 to decide whether going back leaves the screen or climbs one
	 * folder level. Being static, it is shared by every instance of this activity.
	 */
	public static String returnID;
	public ListView listView;
	public List<Map<String, Object>> mDataList;
	private LinearLayout emptyLayout;
	public MyAdapter mMainBaseAdapter;
	private EmployeeService mEmployeeService;
	private ProgressBroadCastFolder mProgressBroadCasta;
	public Button downloadbutton;
	public ViewHolder holder;
	public String id0; // 存放原始第一个文件夹的id，供以后判断文件跳转返回
	private TalkService mTalkService;
	/**
	 * Raw XML describing the whole tree, read from the intent in onCreate; each lookup method
	 * below parses this field again from the start rather than taking it as an argument.
	 */
	public String result = "";
	/**
	 * Holds the button of each row whose download was started, indexed by list position, which is
	 * also the position the download broadcasts report back. The three arrays start with 100 slots
	 * and are grown together by ensureDownloadCapacity.
	 */
	private Button[] mDownloadButtons = new Button[100];
	private int[] fileSizes = new int[100];// 文件的总大小
	private int[] downloadedSizes = new int[100];// 已经下载的大小
  
	 /**
	  * The what values are 0 for start with total size, 1 for progress, 2 for done, 3 for failure
	  * and 4 for forced logout; for 0 to 3 arg2 carries the list position.
	  */
	 Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A download message still queued when the screen is destroyed would find the buttons
			// that onDestroy cleared: it is dropped. The forced logout (4) still shows.
			if (isDestroyed() && msg.what != 4) {
				return;
			}
			// Every message first zeroes downloadedSizes at arg2; messages 0 to 3 take arg2 from
			// the broadcast position, while message 4 leaves it at 0.
			int position = msg.arg2;
			downloadedSizes[position] = 0;
			switch (msg.what) {
			case 0:
				fileSizes[position] = 0;
				fileSizes[position] = msg.arg1;
				break;
			case 1:
				if (mDownloadButtons[position] != null) {
					downloadedSizes[position] = msg.arg1;
					// The percentage is truncated toward zero, e.g. 512 of 2048 bytes gives 25 and
					// shows "25%"; only exactly 100 switches the button to the disabled downloaded
					// state.
					int progress = (Double.valueOf(
							(double) downloadedSizes[position] / (double) fileSizes[position]
									* (double) 100)).intValue();
					if (progress == 100) {
						mDownloadButtons[position].setEnabled(false);
						mDownloadButtons[position].setVisibility(View.VISIBLE);
						mDownloadButtons[position].setText(getString(R.string.downloaded));
					} else {
						mDownloadButtons[position].setText(progress + "%");
					}
				}
				break;
			case 2:
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setVisibility(View.VISIBLE);
					mDownloadButtons[position].setEnabled(false);
					mDownloadButtons[position].setText(getString(R.string.downloaded));
				}
				break;
			case 3:
				if (mDownloadButtons[position] != null) {
					mDownloadButtons[position].setEnabled(true);
					mDownloadButtons[position].setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(PersonalTrueFileListActivity.this,
						getString(R.string.downloadfail));
				}
			break;
			case 4:
				 String object=(String)msg.obj;
				 // The reason text returned by Util.getReason must be a plain integer, or parseInt
				 // throws here.
				 int r=Integer.parseInt(Util.getReason(object));
				 DialogUtil.showForceQuitDialog(PersonalTrueFileListActivity.this,r);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window feature requests
		// before content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.folderlist);
		// Registers this screen in the shared registry under its class name, the same registry
		// from which onClick later fetches PersonalFileListActivity.
		Constants.currentPage = "PersonalTrueFileListActivity";
		ActivityManagerUtil.putObject("PersonalTrueFileListActivity", this);
		String name = getIntent().getStringExtra("name");
		// 处理长文件夹的标题
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), name, null, PersonalTrueFileListActivity.this,
				PersonalTrueFileListActivity.this);
		// Reuses the shared EmployeeService and TalkService from the registry, creating and
		// storing each only when absent, so later lookups under the same key return the same
		// instance.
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
		// Registered here and unregistered in onDestroy, so progress broadcasts keep arriving for
		// as long as the activity exists.
		registerBroadcastReceiver();
		id0 = getIntent().getStringExtra("id");
		result = getIntent().getStringExtra("result");
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		listView = (ListView) findViewById(R.id.folder_listView);
		// result must already be set, because getItemData parses that field.
		mDataList = getItemData(id0);
		returnID = id0;
		// An empty start folder shows emptyLayout, and in this branch no adapter or item click
		// listener is attached.
		if (mDataList.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			mMainBaseAdapter = new MyAdapter(this, mDataList);
			listView.setAdapter(mMainBaseAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	// 注册下载广播接收器
	private void registerBroadcastReceiver() {
		mProgressBroadCasta = new ProgressBroadCastFolder();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ProgressBroadCastFolder.Start0);
		filter.addAction(ProgressBroadCastFolder.Progress0);
		filter.addAction(ProgressBroadCastFolder.Done0);
		filter.addAction(ProgressBroadCastFolder.failure0);
		ReceiverUtils.registerNotExported(this, mProgressBroadCasta, filter);
	}

	/** listView文件或文件夹点击事件* */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Rows whose id is "0" are files; any other id is a subfolder to open.
		String id = (String) mDataList.get(arg2).get("id");
		String name = (String) mDataList.get(arg2).get("name");
		String downloadinfo = (String) mDataList.get(arg2).get("downloadinfo");
			if (!id.equals("0")) {
				DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
				if (mDownloadService != null) {
					// Button slots are indexed by list position, so the running download is
					// stopped and the clicked row's button reset before the list is replaced with
					// another folder's rows.
					mDownloadService.onDestroys();
					if(mDownloadButtons[arg2]!=null){
						mDownloadButtons[arg2].setEnabled(true);
						mDownloadButtons[arg2].setVisibility(View.VISIBLE);
						mDownloadButtons[arg2].setText(getString(R.string.downloadfile));
					}
				}
				mDataList.clear();
				mDataList = getItemData(id);
				returnID = id;
				if (mDataList.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
							getString(R.string.talk_titlebar__button), name, null, PersonalTrueFileListActivity.this,
							PersonalTrueFileListActivity.this);
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					// The adapter keeps its own list reference, which was just cleared, so it must
					// be pointed at the new list before notifyDataSetChanged.
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}
			} else {
				// Folder rows carry an empty downloadinfo; for files the first colon-separated
				// field is the fileID, and the stored path is opened only when TalkService reports
				// state 1.
				if(!downloadinfo.equals("")){
					if(mTalkService.getFileStateByFileID(Constants.currentPlatid, Integer.parseInt(downloadinfo.split(":")[0]))==1){
						String filePath=mTalkService.getFilePathByFileID(Constants.currentPlatid, Integer.parseInt(downloadinfo.split(":")[0]));
						Util.openFile(this, new File(filePath));
					}
				}
			}
	}

	/** 单机全局 ID列表存储FileID 的个人文件目录数据* */
	public List<Map<String, Object>> getItemData(String fid) {
		// Rows come out in XML node order. A node with all six folder attributes becomes a folder
		// row when its parentID equals fid, and a node with all six file attributes becomes a file
		// row when its folderID equals fid. Folders whose parentID is "root" are never listed. On
		// a parse error the rows built so far are returned.
		List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler mHandlera = new MyDefaultHandler();
		try {
			saxParse.parse(result, mHandlera);
			List<Map<String, String>> nodeList = mHandlera.getNodeList();
			// Declared outside the loop, so a file node without uploadTime shows the time of the
			// last earlier node that had one, or null before any.
			String uploadTime=null;
			for (Map<String, String> map2 : nodeList) {
				map = new HashMap<String, Object>();
				if(map2.get("uploadTime") !=null){
					uploadTime=map2.get("uploadTime").toString();
				}
				if (map2.get("id") != null 
						&& map2.get("parentID") != null && map2.get("name") != null && map2.get("subFoldersCount")!=null
						&& map2.get("totalSize") !=null && map2.get("subFilesCount") !=null) {
					String id = map2.get("id").toString();
					String parentID = map2.get("parentID").toString();
					String name = map2.get("name").toString();
					String totalSize=map2.get("totalSize").toString();
					String subFileCount=map2.get("subFilesCount").toString();
					if (parentID.equals("root")) {
					} else if (parentID.equals(fid)) {
						returnID = parentID;
						map.put("id", id);
						map.put("headimg", R.drawable.folder);
						map.put("name", name);
						map.put("content", subFileCount+ getString(R.string.filenum)+"    "+Util.convertFileSize(Long.parseLong(totalSize)));
						map.put("downloadinfo", "");
						mDataList.add(map);
					}
				}
				if (map2.get("fileID") != null
						&& map2.get("name") != null && map2.get("fileSize") != null 
						&& map2.get("viewGUID")!=null && map2.get("editGUID")!=null && map2.get("folderID")!=null) {
					String fileID = map2.get("fileID").toString();
					String name = map2.get("name").toString();
					String fileSize = map2.get("fileSize").toString();
					String viewGuid = map2.get("viewGUID").toString();
					String editGuid = map2.get("editGUID").toString();
					String folderID=map2.get("folderID").toString();
					String packageID=map2.get("packageID").toString();
					if (folderID.equals(fid)) {
						returnID = folderID;
						// "0" marks a file row for onItemClick and getView.
						map.put("id", "0");
						map.put("headimg", Util.getFileIcon(name));
						map.put("name", name);
						map.put("content", Util.getPersonalFileTime(uploadTime)+"    "+Util.convertFileSize(Long.parseLong(fileSize)));
						// Seven fields in fixed order,
						// fileID:name:viewGUID:editGUID:fileSize:packageID:folderID; the download
						// listener in getView splits on ':' and reads them by index, so the two
						// orders must stay in step.
						map.put("downloadinfo", fileID+":"+name+":"+viewGuid+":"+editGuid+":"+fileSize+":"+packageID+":"+folderID);
						mDataList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button :
			// At the start folder, going back refreshes the parent list and leaves this screen;
			// from any deeper folder it climbs one level within this screen.
			if (returnID.equals(id0)) {
				PersonalFileListActivity mFileActivity = (PersonalFileListActivity) ActivityManagerUtil.getObject("PersonalFileListActivity");
				if (mFileActivity != null) {
					mFileActivity.personalFileListAdapter.notifyDataSetChanged();
				}
				Constants.currentPage = "PersonalFileListActivity";
				this.finish();
			} else {
				DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
				if (mDownloadService != null) {
					mDownloadService.onDestroys();
				}
				mDataList.clear();
				// Order matters: getReturnID finds the parent, getReturnData lists its children
				// and sets returnID to it when any row matches, and only then does getReturnName
				// read the title for the folder now shown. Example: in folder 12 with parentID 5,
				// rid is "5", the rows are folder 5's children, returnID becomes "5" and the title
				// is folder 5's name.
				String rid = getReturnID(returnID);
				mDataList = getReturnData(rid);
				String name = getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null, PersonalTrueFileListActivity.this,
						PersonalTrueFileListActivity.this);
				if (mDataList.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}
			}
			break;
		default :
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the left title-bar button; returning true consumes the key, so the system never
		// finishes the activity by itself, while other keys return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			if (returnID.equals(id0)) {
				PersonalFileListActivity mFileActivity = (PersonalFileListActivity) ActivityManagerUtil.getObject("PersonalFileListActivity");
				if (mFileActivity != null) {
					mFileActivity.personalFileListAdapter.notifyDataSetChanged();
				}
				Constants.currentPage = "PersonalFileListActivity";
				this.finish();
			} else {
				DownloadService mDownloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
				if (mDownloadService != null) {
					mDownloadService.onDestroys();
				}
				mDataList.clear();
				String rid = getReturnID(returnID);
				mDataList = getReturnData(rid);
				String name = getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), name, null, PersonalTrueFileListActivity.this,
						PersonalTrueFileListActivity.this);
				if (mDataList.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Grows all three arrays to position + 1, keeping existing entries, e.g. position 120 with
	 * length 100 gives length 121; smaller positions leave them untouched.
	 */
	private void ensureDownloadCapacity(int position) {
		if (position >= mDownloadButtons.length) {
			mDownloadButtons = Arrays.copyOf(mDownloadButtons, position + 1);
			fileSizes = Arrays.copyOf(fileSizes, position + 1);
			downloadedSizes = Arrays.copyOf(downloadedSizes, position + 1);
		}
	}

	/**
	 * Appending the separator stops a sibling such as ".../file2" from passing as inside
	 * ".../file", and canonical paths resolve ".." segments, so a name like "../x" fails. If
	 * canonicalization throws, the file counts as outside.
	 */
	private static boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/** 返回上级目录的ID* */
	public String getReturnID(String returnID) {
		// returnID here is the parameter, not the static field. Every folder node is scanned and
		// the last one with that id supplies the parentID; with no match the argument comes back
		// unchanged.
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler mHandlera = new MyDefaultHandler();
		try {
			saxParse.parse(result, mHandlera);
			List<Map<String, String>> nodeList = mHandlera.getNodeList();
			for (Map<String, String> map2 : nodeList) {
				if (map2.get("id") != null 
						&& map2.get("parentID") != null && map2.get("name") != null&& map2.get("subFoldersCount")!=null
						&& map2.get("totalSize") !=null && map2.get("subFilesCount") !=null) {
					String id = map2.get("id").toString();
					String parentID = map2.get("parentID").toString();
					if (id.equals(returnID)) {
						returnID = parentID;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnID;
	}

	/** 返回上级目录的名Name* */
	public String getReturnName(String returnID) {
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler mHandlera = new MyDefaultHandler();
		// Stays null when no folder node has the given id; if several do, the last one's name
		// wins.
		String rName = null;
		try {
			saxParse.parse(result, mHandlera);
			List<Map<String, String>> nodeList = mHandlera.getNodeList();
			for (Map<String, String> map2 : nodeList) {
				if (map2.get("id") != null 
						&& map2.get("parentID") != null && map2.get("name") != null&& map2.get("subFoldersCount")!=null
						&& map2.get("totalSize") !=null && map2.get("subFilesCount") !=null) {
					String id = map2.get("id").toString();
					String name = map2.get("name").toString();
					if (id.equals(returnID)) {
						rName = name;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rName;
	}

	/** 返回上级目录数据的 ReturnID列表* */
	public List<Map<String, Object>> getReturnData(String returnid) {
		// Builds rows with the same rules as getItemData except that folders with parentID "root"
		// are not skipped, and assigns the static returnID whenever a row matches.
		List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		SaxParse saxParse = SaxParse.newInstance();
		MyDefaultHandler mHandlera = new MyDefaultHandler();
		try {
			saxParse.parse(result, mHandlera);
			List<Map<String, String>> nodeList = mHandlera.getNodeList();
			String uploadTime=null;
			for (Map<String, String> map2 : nodeList) {
				map = new HashMap<String, Object>();
				if(map2.get("uploadTime") !=null){
					uploadTime=map2.get("uploadTime").toString();
				}
				if (map2.get("id") != null 
						&& map2.get("parentID") != null && map2.get("name") != null&& map2.get("subFoldersCount")!=null
						&& map2.get("totalSize") !=null && map2.get("subFilesCount") !=null) {
					String id = map2.get("id").toString();
					String parentID = map2.get("parentID").toString();
					String name = map2.get("name").toString();
					String totalSize=map2.get("totalSize").toString();
					String subFileCount=map2.get("subFilesCount").toString();
					if (parentID.equals(returnid)) {
						returnID = parentID;
						map.put("id", id);
						map.put("headimg", R.drawable.folder);
						map.put("name", name);
						map.put("content", subFileCount+ getString(R.string.filenum)+"    "+Util.convertFileSize(Long.parseLong(totalSize)));
						map.put("downloadinfo", "");
						mDataList.add(map);
					}
				}
				if (map2.get("fileID") != null 
					&& map2.get("name") != null && map2.get("fileSize") != null 
						&& map2.get("viewGUID")!=null && map2.get("editGUID")!=null && map2.get("folderID")!=null) {
					String fileID = map2.get("fileID").toString();
					String name = map2.get("name").toString();
					String fileSize = map2.get("fileSize").toString();
					String viewGuid = map2.get("viewGUID").toString();
					String editGuid = map2.get("editGUID").toString();
					String folderID=map2.get("folderID").toString();
					String packageID=map2.get("packageID").toString();
					if (folderID.equals(returnid)) {
						map.put("id", "0");
						returnID = folderID;
						map.put("headimg", Util.getFileIcon(name));
						map.put("name", name);
						map.put("content", Util.getPersonalFileTime(uploadTime)+"    "+Util.convertFileSize(Long.parseLong(fileSize)));
						map.put("downloadinfo", fileID+":"+name+":"+viewGuid+":"+editGuid+":"+fileSize+":"+packageID+":"+folderID);
						mDataList.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDataList;
	}

	@Override
	public void onCallback(Object result, boolean marker, int threadId) {
		// Only threadId 1023 is handled: it clears the main tab's request flag, closes and logs
		// out the employee service, removes auto-login and the main tab from the registry, then
		// hands result to mHandler as message 4, so the dialog is shown on the thread that owns
		// the Handler.
		MainTabActivity maintab=(MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
		Message msg=new Message();
		switch (threadId) {
			case 1023:
				if (maintab != null)
					maintab.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(PersonalTrueFileListActivity.this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what=4;
				msg.obj=result;
				mHandler.sendMessage(msg);
				break;
		}	
	}
	
	/** ListView adapter自定义 编辑* */
	public final class ViewHolder {
		public TextView id;
		public ImageView heading;
		public TextView name;
		public TextView content;
		public TextView downloadinfo;
		public Button downloadfile;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

		public MyAdapter(Context context, List<Map<String, Object>> mDataList) {
			this.mInflater = LayoutInflater.from(context);
			this.mDataList = mDataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// onItemClick reads rows straight from mDataList, so no item object or stable ID is
			// provided here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item, null);
				holder = new ViewHolder();
				holder.id = (TextView) convertView.findViewById(R.id.drawer_list_id);
				holder.heading = (ImageView) convertView.findViewById(R.id.drawer_list_headimg);
				holder.name = (TextView) convertView.findViewById(R.id.drawer_list_textView_name);
				holder.content = (TextView) convertView.findViewById(R.id.drawer_list_textView_sign);
				holder.downloadinfo = (TextView) convertView.findViewById(R.id.drawer_list_info);
				holder.downloadfile = (Button) convertView.findViewById(R.id.downloadfile);
				// The holder is stored in the row's tag so a recycled row reuses its looked-up
				// views instead of calling findViewById again; holder itself is an activity field
				// overwritten on each call.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content").toString());
			holder.downloadinfo.setText(mDataList.get(position).get("downloadinfo").toString());
			final String info = holder.downloadinfo.getText().toString();
			// Button by file state: 0, or 1 with the file missing, offers download; 1 with the
			// file present shows a disabled downloaded label; 2 shows the failure text but stays
			// enabled; any other state leaves a recycled button as it was. Folder rows hide it.
			if (mDataList.get(position).get("id").toString().equals("0")) {
				int fileState=PersonalTrueFileListActivity.this.mTalkService.getFileStateByFileID
					(Constants.currentPlatid, Integer.parseInt(info.split(":")[0]));
				String filepath=PersonalTrueFileListActivity.this.mTalkService.getFilePathByFileID
					(Constants.currentPlatid, Integer.parseInt(info.split(":")[0]));
				if(fileState==0){
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));
				}else if(fileState==1 && !new File(filepath).exists()){
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(getString(R.string.downloadfile));
				}else if(fileState==1 && new File(filepath).exists()){
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(false);
					holder.downloadfile.setText(getString(R.string.downloaded));
				}else if(fileState==2){
					holder.downloadfile.setVisibility(View.VISIBLE);
					holder.downloadfile.setEnabled(true);
					holder.downloadfile.setText(R.string.downloadfail);
				}
			}else{
				holder.downloadfile.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, capturing this row's info and position, so a
			// recycled button never acts for the row it showed before.
			holder.downloadfile.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// While Util.isServiceRunning reports true, no new download starts and only a
					// wait toast is shown.
					if (!Util.isServiceRunning(PersonalTrueFileListActivity.this)) {
					String[] strs = info.split(":");
					String fileID = strs[0];
					String name = strs[1];
					String viewGuid = strs[2];
					String editGuid = strs[3];
					String fileSize = strs[4];
					String packageID=strs[5];
					String folderID=strs[6];
					// The limit is 100 * 1024 * 1024 = 104857600 bytes; larger files only get the
					// size dialog.
					if (Long.parseLong(fileSize) < 100 * 1024 * 1024) {
						String timeFolder = Util.getTimeFolder();
						// Files go under external storage in GardevikIM/<user id>/file/<time
						// folder>/, named by the row's name.
						String dowloadDir = Environment.getExternalStorageDirectory() + "/GardevikIM/"
								+ Constants.currentUserid + "/file/" + timeFolder + "/";
						File file = new File(dowloadDir + name);
						if (!isInsideFolder(new File(dowloadDir), file)) {
							DialogUtil.showAuthorityDialog(PersonalTrueFileListActivity.this,
								getString(R.string.downloadfail));
							return;
						}
						ensureDownloadCapacity(position);
						// The button is saved at the row position before the service starts, so
						// the Handler can update it when broadcasts for that position arrive.
						mDownloadButtons[position] = (Button) v;
						mDownloadButtons[position].setEnabled(false);
						mDownloadButtons[position].setText(getString(R.string.downloading));
						if (!file.getParentFile().exists())
							file.getParentFile().mkdirs();
						// The file and its target path are stored in TalkService first; getView
						// and onItemClick later read the state and path back by fileID.
						PersonalTrueFileListActivity.this.mTalkService.saveFileList(Constants.currentPlatid, 
								Integer.parseInt(fileID), viewGuid, editGuid, name, Integer.parseInt(fileSize),packageID, dowloadDir+name);
						Intent i = new Intent(PersonalTrueFileListActivity.this, DownloadService.class);
						i.putExtra("FileID", Integer.parseInt(fileID));
						i.putExtra("ViewGuid", viewGuid);
						i.putExtra("EditGuid", editGuid);
						i.putExtra("Del", 1);
						i.putExtra("filepath", dowloadDir + name);
						// The position travels with the request and comes back in each broadcast,
						// where it becomes arg2.
						i.putExtra("position", position);
						i.putExtra("type", "file0");
						i.putExtra("packageID", packageID);
						i.putExtra("folderID", folderID);
						startService(i);
					} else {
						DialogUtil.showAuthorityDialog(PersonalTrueFileListActivity.this,
							getString(R.string.maxDownloadFileSize));
					}
					} else {
						DialogUtil.showToast(PersonalTrueFileListActivity.this,
							getString(R.string.downloadForWait));
				}
			 }
			});
			return convertView;
		}
	}
	
	/**下载文件进度*/
	class ProgressBroadCastFolder extends BroadcastReceiver {
		/**
		 * Action names added to the filter in registerBroadcastReceiver and matched one by one in
		 * onReceive.
		 */
		static final String Start0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0";
		static final String Progress0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0";
		static final String Done0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0";
		static final String failure0 = "com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0";
		/**
		 * Turns each action into the matching Handler message: Start0 into 0 with the total size,
		 * Progress0 into 1 with bytes so far, Done0 into 2 and failure0 into 3. Missing extras
		 * default to 0, so a broadcast without a position targets row 0.
		 */
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			if (intent.getAction().equals(Start0)) {
				msg.what = 0;
				msg.arg1 = intent.getIntExtra("totalsize", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(Progress0)) {
				msg.what = 1;
				msg.arg1 = intent.getIntExtra("size", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(Done0)) {
				msg.what = 2;
				int fileID = intent.getIntExtra("fileID", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				String viewguid=intent.getStringExtra("viewGuid");
				String packid=intent.getStringExtra("packageID");
				String folderID=intent.getStringExtra("folderID");
				// Done0 also sends an operation record and marks the file state 1 before posting,
				// so a later getView shows the row as downloaded while the file exists.
				Util.SendPackageOperateRecord(context,viewguid,packid,folderID,String.valueOf(fileID),
						Constants.currentPlatid+"",Constants.currentUserid,Constants.currentUsercode,
						Constants.currentUsername,"3","3");
				mTalkService.updataFileStateByFileId(Constants.currentPlatid, fileID, 1);
				mHandler.sendMessage(msg);
				} else if(intent.getAction().equals(failure0)) {
					msg.what = 3;
					msg.arg2 = intent.getIntExtra("position", 0);
					mHandler.sendMessage(msg);
					}
				}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops new broadcasts from reaching mHandler, and stopping
		// DownloadService ends any running transfer before the fields are cleared.
		unregisterReceiver(mProgressBroadCasta);	
		DownloadService mDownloadService = (DownloadService) ActivityManagerUtil
				.getObject("DownloadService");
		if (mDownloadService != null) {
			mDownloadService.onDestroys();
		}
		mMainBaseAdapter=null;
		mEmployeeService=null;
		mDataList=null;
		listView=null;
		mProgressBroadCasta=null;
		downloadbutton=null;
		holder=null;
		id0=null;
		mTalkService=null;
		mDownloadButtons=null;
		emptyLayout=null;
		super.onDestroy();
	}

}
