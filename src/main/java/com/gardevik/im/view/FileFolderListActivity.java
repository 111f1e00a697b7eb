/*
 * Shows one level of a folder tree described by an XML string passed in the intent, listing
 * subfolders and files, and lets the user step into folders, step back up, open downloaded files
 * and start downloads. Each listing method re-parses that XML with SaxParse and MyDefaultHandler
 * into row maps, which MyAdapter renders while asking TalkService for each file's stored download
 * state. A download click records the file in TalkService and starts DownloadService with the row
 * position. ProgressBroadCastFolder turns the service's broadcasts into messages for mHandler,
 * which updates the button stored for that position. The static returnID tracks the folder on
 * screen, and the back paths compare it with id0 to decide between moving up a level and
 * finishing.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetro.filepicker.util.FileUtil;
import com.gardevik.im.R;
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

public class FileFolderListActivity extends Activity implements OnClickListener,OnItemClickListener,ThreadCallback {
	/**
	 * Raw XML from the intent; getItemData, getReturnID, getReturnName and getReturnData all parse
	 * it again on every call, so it must be set before the first listing is built.
	 */
	public String result = "";
	/**
	 * Folder id the activity was opened on; when returnID equals it, back finishes the activity
	 * instead of moving up a level.
	 */
	public  String id0;
	/**
	 * Static, so it is shared by every instance; getItemData and getReturnData update it and
	 * getReturnName reads it after getReturnData has run.
	 */
	public static String returnID;//为了在点击后退得到父节点
	public ListView listView;
	/**
	 * Rows of the current level; each map holds id ("0" for a file, the folder id otherwise),
	 * headimg, name, content and downloadinfo.
	 */
	public List<Map<String,Object>> mDataList;
	private EmployeeService mEmployeeService;
	private  LinearLayout emptyLayout;//空白文件
	/**
	 * Created only when the first listing is non-empty; later levels swap their list into its
	 * mDataList field.
	 */
	public MyAdapter mMainBaseAdapter;
	private ProgressBroadCastFolder mProgressBroadCasta;
	public Button downloadbutton;
	/**
	 * Overwritten on every getView call, so it only points at the row bound most recently.
	 */
	public ViewHolder holder;
	private TalkService mTalkService;
	/**
	 * Starts with room for 100 list positions and grows when a download starts at a later
	 * position; fileSizes and downloadedSizes are indexed the same way.
	 */
	private Button[] mDownloadButtons = new Button[100];
	/**
	 * Last position a download was started from; onPause uses it to reset that button.
	 */
	public int mPosition;//点击下载按钮的postion
	private int[] fileSizes = new int[100];// 记录文件总字节数
	private int[] downloadedSizes = new int[100];// 记录文件已下载字节数
	/**
	 * Sent to DownloadService as the "packageID" extra, while the per-file packageID from
	 * downloadinfo is only stored through saveFileList.
	 */
	private String packid = "";
	/**
	 * Parsed to int for every TalkService file-state and file-path lookup made by this screen.
	 */
	private String platid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the translucent status bar and lets the window draw its background, so the color
		// set below for API 21 and up takes effect.
		getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		Constants.currentPage = "FileFolderListActivity";
		// Registers this instance by name so other screens can find it through
		// ActivityManagerUtil.
		ActivityManagerUtil.putObject("FileFolderListActivity", this);
		// A custom title feature has to be requested before setContentView, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.folderlist);
		String name = getIntent().getStringExtra("name");
		// Titles longer than six characters keep their first five plus "..."; for example
		// "Quarterly" (9 characters) becomes "Quart...", while a six-character name is shown
		// whole.
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		UpdateUI update = new UpdateUI();
		update.setTalkTitleBar(FileFolderListActivity.this,name, -1, this, null);	
		//用来处理网络请求的
		 mEmployeeService =  (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if(null == mEmployeeService){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mTalkService =  (TalkService) ActivityManagerUtil.getObject("TalkService");
		if(null == mTalkService){
			mTalkService = new TalkService(FileFolderListActivity.this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		// Registered before any download can start, so the service's Start, Progress, Done and
		// failure broadcasts are caught.
		registerBroadcastReceiver();
		id0 = getIntent().getStringExtra("id");
  		result = getIntent().getStringExtra("result");
  		packid = getIntent().getStringExtra("packid");
  		platid = getIntent().getStringExtra("platid");
  		emptyLayout=(LinearLayout)findViewById(R.id.emptylayout);
  		listView = (ListView) findViewById(R.id.folder_listView);
  	    // Depends on result having been read from the intent just above.
  	    mDataList = getItemData(id0);
  		// An empty level shows emptyLayout and never creates the adapter or the item click
  		// listener.
  		if (mDataList.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
        }else{
        	listView.setVisibility(View.VISIBLE);
        	emptyLayout.setVisibility(View.GONE);
  	    	mMainBaseAdapter = new MyAdapter(this,mDataList);//将获取到的数据源填入适配器  
			listView.setAdapter(mMainBaseAdapter);//给listView绑定适配器
			listView.setOnItemClickListener(this);//点击监听
		}
	}
	/**
	 * The four actions map to handler codes 0 to 3 in ProgressBroadCastFolder.onReceive; the
	 * receiver is registered through ReceiverUtils.registerNotExported.
	 */
	private void registerBroadcastReceiver() {
		mProgressBroadCasta = new ProgressBroadCastFolder();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0");
		filter.addAction("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0");
		ReceiverUtils.registerNotExported(this, mProgressBroadCasta, filter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
		String id = (String)mDataList.get(position).get("id");
		String name = (String)mDataList.get(position).get("name");
		String downloadinfo = (String)mDataList.get(position).get("downloadinfo");
		if (!id.equals("0")) {
			DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
	           //下载服务不为空
	      	if (downloadService != null) {
	      		downloadService.onDestroys();
	      		if (mDownloadButtons[position] != null) {
	      			mDownloadButtons[position].setEnabled(true);
	      			mDownloadButtons[position].setVisibility(View.VISIBLE);//显示按钮
	      			mDownloadButtons[position].setText(getString(R.string.downloadfile));
	      		}
	      	}
			// clear() also empties the list object the adapter holds, so if the new level is empty
			// the adapter keeps an empty list while the list view is hidden.
			mDataList.clear();
			mDataList = getItemData(id);
			UpdateUI update = new UpdateUI();
			update.setTalkTitleBar(FileFolderListActivity.this,name, -1, this, null);	
			if (mDataList.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
	        }else{    	    
	    		listView.setVisibility(View.VISIBLE);
	        	emptyLayout.setVisibility(View.GONE);
	        	mMainBaseAdapter.mDataList = mDataList;
	        	mMainBaseAdapter.notifyDataSetChanged();
			}
		}else{
			//没到下载按钮的区域
			if (!downloadinfo.equals("")) {
				// The first colon-separated field of downloadinfo is the fileID; for
				// "123:report.pdf:..." the lookup uses 123 together with the platid from the
				// intent.
				int fileState = mTalkService.getFileStateByFileID(Integer.parseInt(platid), Integer.parseInt(downloadinfo.split(":")[0]));
	        	if (fileState == 1) {
	        		String filePath = mTalkService.getFilePathByFileID(Integer.parseInt(platid),Integer.parseInt(downloadinfo.split(":")[0]));
	        		openFile(new File(filePath));
				}
			}
		}
	}
	/**
	 * A missing file does nothing; an exception from FileUtil.openFileProvider7 shows the
	 * noSupportFile toast instead of crashing.
	 */
	private void openFile(File f ) {
		if (f.exists()) {
			try {
				FileUtil.openFileProvider7(this, f, f.getName());
			} catch (Exception e) {
				DialogUtil.showToast(this, getString(R.string.noSupportFile));
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the rows for folder fid: folder nodes whose parentID is fid, then file nodes whose
	 * folderID is fid, in the order the parser returns them.
	 */
	public List<Map<String,Object>> getItemData(String fid) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		// Set before parsing so returnID names the current folder even when it has no entries.
		returnID = fid;
		// Any exception, such as a non-numeric totalSize, ends the loop, and the rows collected so
		// far are returned.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			SaxParse parse = SaxParse.newInstance();
			MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
			parse.parse(result, myDefaultHandler);//加载数据到handler
			List<Map<String, String>> lists = myDefaultHandler.getNodeList();
			String id = null, parentID = null,name = null,totalSize = null,subFilesCount = null;
			String fileID = null,editGUID = null,viewGUID = null,folderID = null,fileSize =null,packageID = null,platID = null;
			for (Map<String, String> map2:lists) {
				Map<String, Object> map3 = new HashMap<String, Object>();
				// platID carries over between nodes, so each file's downloadinfo gets the most
				// recent fromPlatID seen before it.
				if (map2.get("fromPlatID") != null) {
					platID = map2.get("fromPlatID").toString();
				}
				// A node counts as a folder only when all six folder keys are present.
				if (map2.get("id") != null && map2.get("parentID") != null &&
					map2.get("name") != null && 	map2.get("subFoldersCount") != null && 
					 map2.get("totalSize") != null && map2.get("subFilesCount") != null ) {
					 id = map2.get("id").toString();
					 parentID = map2.get("parentID").toString();
					 name = map2.get("name").toString();
					 totalSize = map2.get("totalSize").toString();
					 subFilesCount = map2.get("subFilesCount").toString();
					 // Folders whose parent is "root" are never listed here, even when fid is
					 // "root"; getReturnData has no such filter.
					 if (!parentID.equals("root")) {
						if (parentID.equals(fid)) {
							returnID = parentID;//记录父节点的ID
						  //添加文件夹
							map3.put("id", id);
							map3.put("headimg", R.drawable.folder);//图像
							map3.put("name", name);//名称
							// For subFilesCount "3" and totalSize "2048" this is "3", the filenum
							// string, four spaces, then Util.convertFileSize(2048).
							map3.put("content", subFilesCount+ getString(R.string.filenum)+"    "+Util.convertFileSize(Long.parseLong(totalSize)));//内容
							map3.put("downloadinfo", "");
							list.add(map3);
						}
					}
				}
				if (map2.get("fileID") != null && map2.get("name") != null 
					&& map2.get("fileSize") != null && 	map2.get("viewGUID") != null && 
					map2.get("editGUID") != null && map2.get("folderID") != null) {
					//添加文件   fileID:文件ID、 viewGUID:文件查看guid
					 fileID = map2.get("fileID").toString();
					 name = map2.get("name").toString();
					 fileSize = map2.get("fileSize").toString();
					 viewGUID = map2.get("viewGUID").toString();
					 editGUID = map2.get("editGUID").toString();
					 folderID = map2.get("folderID").toString();
					 packageID = map2.get("packageID").toString();
					if (folderID.equals(fid)) {
						returnID = folderID;
						// "0" marks a file row; onItemClick and getView both branch on this value.
						map3.put("id", "0");
						map3.put("headimg", Util.getFileIcon(name));//图像
						map3.put("name", name);//标题
						map3.put("content", Util.convertFileSize(Long.parseLong(fileSize)));
						// Eight fields joined by ':' in this order; the download click reads them
						// back by index 0 to 7.
						map3.put("downloadinfo", fileID+":"+name +":" +viewGUID+":"+editGUID+":"+fileSize+":"+packageID+":"+folderID+":"+platID);
						list.add(map3);
					}
				}
			}//end 遍历
			} catch (Exception e) {
				e.printStackTrace();
			}
		return list;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			// At the opening folder the screen closes and refreshes the FolderListActivity list it
			// returns to.
			if (returnID.equals(id0)) {
				FolderListActivity folderListActivity = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
				folderListActivity.mMainBaseAdapter.notifyDataSetChanged();
				Constants.currentPage = "FolderListActivity";
				finish();
			}else {
				DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
				//下载服务不为空
				if (downloadService != null) {
					downloadService.onDestroys();
				}
				mDataList.clear();
				// Moving up: getReturnID finds the parent of the current folder, and getReturnData
				// lists that parent and moves returnID to it when it has rows.
				String rid = getReturnID(returnID);
				mDataList = getReturnData(rid);
				// Called after getReturnData so it reads the updated returnID and titles the bar
				// with the parent folder's name.
				String name = getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				UpdateUI update = new UpdateUI();
				update.setTalkTitleBar(FileFolderListActivity.this,name, -1, this, null);
				if (mDataList.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//后退
		boolean state = false;
		  if (keyCode == KeyEvent.KEYCODE_BACK){
			  if (returnID.equals(id0)) {
				  FolderListActivity folderListActivity = (FolderListActivity) ActivityManagerUtil.getObject("FolderListActivity");
				  folderListActivity.mMainBaseAdapter.notifyDataSetChanged();
				  Constants.currentPage = "FolderListActivity";
				  finish();
				  state = true;
			}else {
				DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
				//下载服务不为空
				if (downloadService != null) {
					downloadService.onDestroys();
				}
				mDataList.clear();
				String rid = getReturnID(returnID);
				mDataList = getReturnData(rid);
				String name = getReturnName(returnID);
				if (name.length() > 6) {
					name = name.substring(0, 5) + "...";
				}
				UpdateUI update = new UpdateUI();
				update.setTalkTitleBar(FileFolderListActivity.this,name, -1, this, null);
				if (mDataList.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					mMainBaseAdapter.mDataList = mDataList;
					mMainBaseAdapter.notifyDataSetChanged();
				}
				 state = true;
			}
		  }
		  return state;
	}
	/**
	 * Scans every folder node; each one whose id equals the current value replaces it with that
	 * node's parentID. If nothing matches, the argument comes back unchanged. The parameter hides
	 * the static field, so the field is not changed here.
	 */
	public String getReturnID(String returnID) {
		try {
			SaxParse parse = SaxParse.newInstance();
			MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
			parse.parse(result, myDefaultHandler);//加载数据到handler
			List<Map<String, String>> lists = myDefaultHandler.getNodeList();
			String id = null, parentID = null;
			for (Map<String, String> map2:lists) {
				if (map2.get("id") != null && map2.get("parentID") != null &&
					map2.get("name") != null && 	map2.get("subFoldersCount") != null && 
					 map2.get("totalSize") != null && map2.get("subFilesCount") != null ) {
					 id = map2.get("id").toString();
					 parentID = map2.get("parentID").toString();
					 if (id.equals(returnID)) {
						 returnID = parentID;
					}
				}
			}	
			}	catch (Exception e) {
				e.printStackTrace();
			}
		    return returnID;
	}
	
	/**
	 * Returns the name of the last folder node whose id matches, or null when none does.
	 */
	public String getReturnName(String returnID) {
		String name = null;
		try {
			SaxParse parse = SaxParse.newInstance();
			MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
			parse.parse(result, myDefaultHandler);//加载数据到handler
			List<Map<String, String>> lists = myDefaultHandler.getNodeList();
			String id = null;
			for (Map<String, String> map2:lists) {
				if (map2.get("id") != null && map2.get("parentID") != null &&
					map2.get("name") != null && 	map2.get("subFoldersCount") != null && 
					 map2.get("totalSize") != null && map2.get("subFilesCount") != null ) {
					 id = map2.get("id").toString();
					 String renames =map2.get("name").toString();
					 if (id.equals(returnID)) {
						 name = renames;
					}
				}
			}	
			}	catch (Exception e) {
				e.printStackTrace();
			}
		    return name;
	}
	/**
	 * Works like getItemData but takes the parent id, keeps folders under "root", and changes
	 * returnID only when at least one row matches.
	 */
	public List<Map<String,Object>> getReturnData(String returnid) {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			SaxParse parse = SaxParse.newInstance();
			MyDefaultHandler myDefaultHandler = new MyDefaultHandler();
			parse.parse(result, myDefaultHandler);//加载数据到handler
			List<Map<String, String>> lists = myDefaultHandler.getNodeList();
			String id = null, parentID = null,name = null,totalSize = null,subFilesCount = null;
			String fileID = null,editGUID = null,viewGUID = null,folderID = null,fileSize =null,packageID = null,platID = null;
			for (Map<String, String> map2:lists) {
				Map<String, Object> map3 = new HashMap<String, Object>();
				if (map2.get("fromPlatID") != null) {
					platID = map2.get("fromPlatID").toString();
				}
				if (map2.get("id") != null && map2.get("parentID") != null &&
					map2.get("name") != null && 	map2.get("subFoldersCount") != null && 
					 map2.get("totalSize") != null && map2.get("subFilesCount") != null ) {
					 id = map2.get("id").toString();
					 parentID = map2.get("parentID").toString();
					 name = map2.get("name").toString();
					 totalSize = map2.get("totalSize").toString();
					 subFilesCount = map2.get("subFilesCount").toString();
					 if (parentID.equals(returnid)) {
						 returnID = parentID;//记录父节点
						//添加文件夹
						map3.put("id", id);
						map3.put("headimg", R.drawable.folder);//图像
						map3.put("name", name);//名称
						map3.put("content", subFilesCount+ getString(R.string.filenum)+"    "+Util.convertFileSize(Long.parseLong(totalSize)));//内容
						map3.put("downloadinfo","");
						list.add(map3);
					}//end parentID.equals(returnid)
				}
				if (map2.get("fileID") != null && map2.get("name") != null 
						&& map2.get("fileSize") != null && 	map2.get("viewGUID") != null && 
						map2.get("editGUID") != null && map2.get("folderID") != null) {
					//添加文件   fileID:文件ID、 viewGUID:文件查看guid
					fileID = map2.get("fileID").toString();
					name = map2.get("name").toString();
					fileSize = map2.get("fileSize").toString();
					viewGUID = map2.get("viewGUID").toString();
					editGUID = map2.get("editGUID").toString();
					folderID = map2.get("folderID").toString();
					packageID = map2.get("packageID").toString();
					if (folderID.equals(returnid)) {
						map3.put("id", "0");
						returnID = folderID;
						map3.put("headimg", Util.getFileIcon(name));//图像
						map3.put("name", name);//标题
						map3.put("content", Util.convertFileSize(Long.parseLong(fileSize)));
						map3.put("downloadinfo", fileID+":"+name +":" +viewGUID+":"+editGUID+":"+fileSize+":"+packageID+":"+folderID+":"+platID);
						list.add(map3);
					}
				}
			}//end 遍历
			}	catch (Exception e) {
				e.printStackTrace();
			}
		return list;
	}
	/**
	 * Grows all three arrays together to position + 1, keeping their entries; with length 100 and
	 * position 120 each becomes 121 long, so the handler can index them with positions sent back
	 * by the service.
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
	 * Canonical paths resolve ".." and symbolic links, so a name like "../x" resolves outside dir
	 * and fails. The appended separator stops "/a/file" from matching "/a/file2/x". An IOException
	 * also gives false.
	 */
	private static boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Child views of one row, attached to the row view with setTag so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder {
		public TextView id;
		public ImageView heading;
		public TextView name;
		public TextView content;
		public TextView downloadinfo;
		public Button downloadfile;
	}
	/**
	 * getItem and getItemId return placeholders; onItemClick reads mDataList directly instead.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater; //动态布局映射
		public List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();//数据源
		public MyAdapter(Context context,List<Map<String,Object>> d){
			mInflater = LayoutInflater.from(context);
			mDataList = d;
		}
		@Override
		public int getCount() {
			return mDataList.size();//返回列表的长度
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		//一个view对应一个item——position
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.folder_list_item, null);//引用外部布局
			    holder  = new ViewHolder();
			    holder.id = (TextView) convertView.findViewById(R.id.drawer_list_id);
				holder.heading = (ImageView) convertView.findViewById(R.id.drawer_list_headimg);
				holder.name = (TextView) convertView.findViewById(R.id.drawer_list_textView_name);
				holder.content = (TextView) convertView.findViewById(R.id.drawer_list_textView_sign);
				holder.downloadinfo = (TextView) convertView .findViewById(R.id.drawer_list_info);
				holder.downloadfile = (Button) convertView.findViewById(R.id.downloadfile);
				convertView.setTag(holder);//绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row map must hold all five keys, and headimg must be an Integer resource id.
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) mDataList.get(position).get("headimg"));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content").toString());
			holder.downloadinfo.setText(mDataList.get(position).get("downloadinfo").toString());
			final String info = holder.downloadinfo.getText().toString();
			if (!mDataList.get(position).get("id").toString().equals("0")) {
				holder.downloadfile.setVisibility(View.GONE);
			}else {
				// Each file row asks TalkService for its state: 0 shows download, 1 shows
				// downloaded if the file exists and download otherwise, and 2 shows the failure
				// text. Any other value leaves the button as the recycled row had it.
				final int fileState = mTalkService.getFileStateByFileID(Integer.parseInt(platid), Integer.parseInt(info.split(":")[0]));
				String filepath = mTalkService.getFilePathByFileID(Integer.parseInt(platid),Integer.parseInt(info.split(":")[0]));
	        	if (fileState == 0 ) {//未下载的情况
	            	holder.downloadfile.setVisibility(View.VISIBLE);
	            	holder.downloadfile.setEnabled(true);//按钮可点击
	            	holder.downloadfile.setText(getString(R.string.downloadfile));
				}else if (fileState == 1 && !new File(filepath).exists()) {
					holder.downloadfile.setVisibility(View.VISIBLE);
	            	holder.downloadfile.setEnabled(true);//按钮可点击
	            	holder.downloadfile.setText(getString(R.string.downloadfile));
				}else if (fileState == 1 &&new File(filepath).exists()) {
		            holder.downloadfile.setVisibility(View.VISIBLE);
	            	holder.downloadfile.setEnabled(false);//按钮不可点击
	            	holder.downloadfile.setText(getString(R.string.downloaded));
				}else if (fileState == 2) {
	            	holder.downloadfile.setVisibility(View.VISIBLE);
	            	holder.downloadfile.setEnabled(true);//按钮可点击
	            	holder.downloadfile.setText(R.string.downloadfail);
				}
			}
        	// A new listener is set on each bind, capturing this row's position and info.
        	holder.downloadfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//未下载，可以点击下载
		            if (!Util.isServiceRunning(FileFolderListActivity.this)) {
						//从下载信息中拿出信息其中0：fileID 1：文件名  2：viewGuid 3：editGuid  4：文件大小 
						String[] strs = info.split(":");
						String fileID = strs[0];
						String fileName = strs[1];
						String viewGUID = strs[2];
						String editGUID = strs[3];
						String fileSize = strs[4];
						String packageID = strs[5];
						String folderID = strs[6];
						String mPlatId = strs[7];
						// The limit is 104857600 bytes, so a file of exactly 100 MB is refused.
						if (Long.parseLong(fileSize) < 100*1024*1024) {
	 						String timeFolder = Util.getTimeFolder();//文件子目录
							// 文本路径和名字
							String dowloadDir = Environment.getExternalStorageDirectory() + "/GardevikIM/" +Constants.currentUserid+ "/file/"+timeFolder+"/";
							File file = new File(dowloadDir+ fileName);
							// The path is checked before anything is recorded, so a name that
							// escapes the folder saves nothing and starts no service.
							if (!isInsideFolder(new File(dowloadDir), file)) {
								DialogUtil.showAuthorityDialog(FileFolderListActivity.this, getString(R.string.downloadfail));
								return;
							}
							// Runs before the button is stored, so positions of 100 or more do not
							// overflow the arrays.
							ensureDownloadCapacity(position);
							mPosition = position;
							mDownloadButtons[position] = (Button) v;//获取当前下载按钮
							mDownloadButtons[position].setEnabled(false);//不可按
							mDownloadButtons[position].setText(getString(R.string.downloading));
							if (!file.getParentFile().exists()) //如果文件的目录不存在
							     file.getParentFile().mkdirs(); //创建目录
							// 把这些内容保存到数据库，并且设置为未下载完成的
							mTalkService.saveFileList(Integer.parseInt(mPlatId), Integer.parseInt(fileID), viewGUID, editGUID, fileName,Integer.parseInt(fileSize),packageID, dowloadDir + fileName);
							// 开始服务下载和广播通知
							Intent intent = new Intent(FileFolderListActivity.this,DownloadService.class);
							intent.putExtra("FileID", Integer.parseInt(fileID));
							intent.putExtra("ViewGuid", viewGUID);
							intent.putExtra("folderID", folderID);
							intent.putExtra("EditGuid", editGUID);
							intent.putExtra("Del", 1);
							intent.putExtra("filepath",dowloadDir+fileName);
							// The position is echoed back in every broadcast so the handler can
							// find this button.
							intent.putExtra("position", position);
							intent.putExtra("type", "file0");
							intent.putExtra("packageID", packid);
							intent.putExtra("platid", Integer.parseInt(mPlatId));
							startService(intent);
						}else {
							DialogUtil.showAuthorityDialog(FileFolderListActivity.this, getString(R.string.maxDownloadFileSize));
						}
					}else {
						DialogUtil.showToast(FileFolderListActivity.this,getString(R.string.downloadForWait));
					}
				}
			});
			return convertView;
	      }
		}
	/**
	 * Created on the main thread while the activity is built, so all button updates run there.
	 */
	Handler mHandler = new  Handler(){
        @Override
        public void handleMessage(Message msg){
        	int positions = msg.arg2;
        	//每次先初始化当前postion对应的已下载大小
        	downloadedSizes[positions] = 0;
        	switch (msg.what) {
			case 0:
				fileSizes[positions] = 0;
				fileSizes[positions] = msg.arg1;
				break;
			case 1:
				//如果复用导致数组位置都是零的下载按钮不存在就不执行下载完成的刷新
	           if (mDownloadButtons[positions] != null) {
	        	   downloadedSizes[positions] = msg.arg1;
	        	   // For 512 of 1024 bytes the ratio is 0.5, giving 50. The button is marked done
	        	   // only when this truncates to exactly 100, so 1023 of 1024 gives 99, and a
	        	   // missing Start message leaves a total of 0, which never gives 100.
	        	   double j1 = (double) downloadedSizes[positions]/ (double)fileSizes[positions];
	        	   Integer i1 = Double.valueOf(j1*100).intValue();
				   if( i1 == 100){
					      mDownloadButtons[positions].setEnabled(false);
					      mDownloadButtons[positions].setVisibility(View.VISIBLE);                                                              //按钮可见
						  mDownloadButtons[positions].setText(getString(R.string.downloaded));
						  mDownloadButtons[positions].setTextColor(Color.GRAY);
			       }
	            }
				break;
			// Done marks the button downloaded even when the progress path never reached 100.
			case 2:
				if (mDownloadButtons[positions] != null) {
					 mDownloadButtons[positions].setVisibility(View.VISIBLE);                                                              //按钮可见
					 mDownloadButtons[positions].setEnabled(false);
					 mDownloadButtons[positions].setText(getString(R.string.downloaded));
					 mDownloadButtons[positions].setTextColor(Color.GRAY);
				}
				break;
			// Failure puts the button back to its download label and shows the downloadfail
			// dialog.
			case 3:
				if (mDownloadButtons[positions] != null) {
					mDownloadButtons[positions].setEnabled(true);
					mDownloadButtons[positions].setText(getString(R.string.downloadfile));
					DialogUtil.showAuthorityDialog(FileFolderListActivity.this, getString(R.string.downloadfail));//下载失败
				}
				break;
			// Forced logout: the reason code that Util.getReason derives from the callback object
			// is parsed as an int for the dialog.
			case 4:
				String flag = (String)msg.obj;
				String reason = Util.getReason(flag);
				DialogUtil.showForceQuitDialog(FileFolderListActivity.this,Integer.parseInt(reason));
				break;
			default :
				break;
			}
        }
    };
    @Override
	public void onCallback(Object obj, boolean isSucced,int id) {
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		Message msg = new Message();
		switch (id) {
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");
			msg.what = 4;
			msg.obj = obj;
			mHandler.sendMessage(msg);
            break;
		default:
			break;
		}
	}
	// 广播类
	 class ProgressBroadCastFolder extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			if (intent.getAction().equals("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Start0")) {
				msg.what = 0;//文件大小
	            //获取发送过来的文件大小数值
				msg.arg1 = intent.getIntExtra("totalsize", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Progress0")) {
				msg.what = 1;//进度
				msg.arg1 = intent.getIntExtra("size", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.Done0")) {
				msg.what = 2;//下载完成
				int fileID = intent.getIntExtra("fileID", 0);
				msg.arg2 = intent.getIntExtra("position", 0);
				String viewguid = intent.getStringExtra("viewGuid");
				String packageID = intent.getStringExtra("packageID");
				String folderID = intent.getStringExtra("folderID");
				String platID = intent.getStringExtra("platID");
				// A file from another platform also sends a trust-file record and a package record
				// for that platform. The package record for the current platform is always sent.
				if (Integer.parseInt(platID) !=Constants.currentPlatid) {//文件来自其他平台时
					String packageRecordInfo = Util.getPackageInfoOpRecord(context,viewguid,packageID,folderID,String.valueOf(fileID),platID,Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,
							 "3",
							 "3");
					mEmployeeService.sendTrustFileOperateRecord(Integer.parseInt(platID),packageRecordInfo);
					Util.SendPackageOperateRecord(context,viewguid,packageID,folderID,String.valueOf(fileID),platID,Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,
							 "3",
							 "3");
				}
				Util.SendPackageOperateRecord(context,viewguid,packageID,folderID,String.valueOf(fileID),String.valueOf(Constants.currentPlatid),Constants.currentUserid,Constants.currentUsercode,Constants.currentUsername,
						 "3",
						 "3");
				// The file and talk-history states become 1 before the handler message, so the
				// next getView shows the row as downloaded.
				mTalkService.updataFileStateByFileId(Integer.parseInt(platID),fileID, 1);
				mTalkService.updataTalkhistoryState(Integer.parseInt(platID), fileID, 1);
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals("com.gardevik.im.FileFolderListActivity.ProgressBroadCastFolder.failure0")) {
				msg.what = 3;
				msg.arg2 = intent.getIntExtra("position", 0);
				mHandler.sendMessage(msg);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
		//下载服务不为空
		if (downloadService != null) {
			if (mDownloadButtons[mPosition] != null) {
				downloadService.onDestroys();  
				mDownloadButtons[mPosition].setEnabled(true);
				mDownloadButtons[mPosition].setText(getString(R.string.downloadfile));
				mDownloadButtons[mPosition] = null;
			}
		}
		//列表为空时没有创建适配器
		if (mMainBaseAdapter != null) {
			// Rebinding rows makes the buttons match TalkService's stored states again.
			mMainBaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {//服务去掉，不在显示
		 // Unregistered first so no broadcast reaches the handler after the fields below are
		 // cleared.
		 unregisterReceiver(mProgressBroadCasta);//注销广播
		 DownloadService downloadService = (DownloadService) ActivityManagerUtil.getObject("DownloadService");
	          //下载服务不为空
	     if (downloadService != null) {
	    	 downloadService.onDestroys();  
	     }
	     mMainBaseAdapter = null;
	     mEmployeeService = null;
	     mDataList = null;
	     listView = null;
	     mProgressBroadCasta = null;
	     downloadbutton = null;
	     holder = null;
	     id0 = null;
	     mTalkService = null;
	     mDownloadButtons = null;
	     emptyLayout = null;
		super.onDestroy();
	}
}
