/*
 * Lists the files of one category found under the current user's file folder on external storage,
 * and lets the user tick several of them and delete them. onCreate reads the category drawable id
 * from the intent, sets the title, and builds mDataList through getData, which walks the folder
 * with getAllFiles and wraps each file in a map. SelectFileListAdapter draws those maps. The
 * "isSelect" flag in each map is the shared selection state: item clicks, checkbox clicks,
 * select-all and cancel all write it, and deleteLayout follows it. After a deletion, leaving the
 * screen finishes the registered FileListActivity and starts a new one so it reloads. onCallback
 * handles request 1023 by logging out and posting to mHandler, which shows the forced-quit dialog.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示用户选择的文件类型列表（word/excel/ppt/txt/pdf/其他）
 */
public class MultiSelectFileActivity extends Activity implements
		OnClickListener,OnItemClickListener,ThreadCallback {
	/** 文件列表项适配器 */
	public SelectFileListAdapter fileListAdapter;
	/** 文件列表控件 */
	private ListView file_listView;
	/** 文件列表为空的控件 */
	private LinearLayout emptyLayout;
	/** 有文件选中的基础上显示出删除的控件 */
	private LinearLayout deleteLayout;
	/** 列表的前景图片资源id */
	private int headimg;
	/**
	 * 文件列表的数据源
	 */
	public List<Map<String, Object>>  mDataList;
	/**
	 * 存储视图的容器：当获取列表项数据时，显示文件列表前景图片，并获取4个控件列表项控件的数据来源
	 */
	public ViewHolder holder;
	/**是否删除了文件*/
	private boolean isDel=false;
	/**操作通信层操作的类*/
	private EmployeeService mEmployeeService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView, because Android
		// rejects window features requested after content is set.
		super.onCreate(savedInstanceState);
		// 显示自定义的titlebar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.folderlist);
		
		//获取通信层的类
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		// 如果没有，则重新创建
		if (mEmployeeService == null) {
			// The new service is registered so that later lookups under "EmployeeService" share
			// this instance.
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		
		// 获取传递过来的参数
		headimg = getIntent().getIntExtra("headimg", 0);
		// The title stays empty when headimg matches none of the eight category drawables, for
		// example the default 0 when the extra is absent.
		String title = "";
		if (headimg == R.drawable.filetype_word) {
			title = getString(R.string.fileword);
		} else if (headimg == R.drawable.filetype_excel) {
			title = getString(R.string.fileexcel);
		} else if (headimg == R.drawable.filetype_ppt) {
			title = getString(R.string.fileppt);
		} else if (headimg == R.drawable.filetype_txt) {
			title = getString(R.string.filetxt);
		} else if (headimg == R.drawable.filetype_pdf) {
			title = getString(R.string.filepdf);
		} else if (headimg == R.drawable.filetype_rtf) {
			title = getString(R.string.filerpt);
		} else if (headimg == R.drawable.filetype_log) {
			title = getString(R.string.filelog);
		} else if (headimg == R.drawable.filetype_other) {
			title = getString(R.string.fileother);
		}
		UpdateUI uii = new UpdateUI();
		uii.setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button), title,
				getString(R.string.selectAll), this, this);

		// The caller must pass "count" as a string extra, because it is dereferenced below.
		String count = getIntent().getStringExtra("count");
		file_listView = (ListView) findViewById(R.id.folder_listView);
		emptyLayout = (LinearLayout) findViewById(R.id.emptylayout);
		deleteLayout = (LinearLayout) findViewById(R.id.deletelayout);
		
		Button delete = (Button) findViewById(R.id.files_delete_btn);
		Button cancel = (Button) findViewById(R.id.files_cancel_btn);

		// 文件个数为0
		if (count.equals("0")) {
			file_listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// 文件个数不为0
		else {
			// 显示文件列表
			file_listView.setVisibility(View.VISIBLE);
			//获取文件目录下所有对应类型的文件列表
			mDataList = getData(headimg);
			//将文件列表加载到适配器
			fileListAdapter = new SelectFileListAdapter(this,mDataList);
			file_listView.setAdapter(fileListAdapter);
			file_listView.setOnItemClickListener(this);
		}
		
		// This only asks for confirmation; the files are deleted in the OK handler built by
		// showDialog.
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(getString(R.string.isDeleteFile),
						getString(R.string.noDelete),
						getString(R.string.yesDelete));
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Cancel clears every flag, hides the delete bar and redraws the list so all
				// checkboxes appear unticked.
				for (int i = 0; i < mDataList.size(); i++) {
					mDataList.get(i).put("isSelect", false);
				}
				deleteLayout.setVisibility(View.GONE);
				fileListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds the confirmation dialog from the logout_confirm layout: button1 only dismisses it,
	 * and button2 deletes the selected files and then rescans the folder.
	 */
	public void showDialog(String message, String button1, String button2) {
		final Dialog dialog = DialogUtil.showDialog(this, this
				.getLayoutInflater().inflate(R.layout.logout_confirm, null), "");
		TextView login_dialogmessage = (TextView) dialog
				.findViewById(R.id.loginconfirm_msg);
		login_dialogmessage.setText(message);
		Button loginconfirm_cancel = (Button) dialog
				.findViewById(R.id.loginconfirm_cancel);
		loginconfirm_cancel.setText(button1);
		loginconfirm_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button loginconfirm_ok = (Button) dialog
				.findViewById(R.id.loginconfirm_ok);
		loginconfirm_ok.setText(button2);
		loginconfirm_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Setting isDel makes a later exit through the back key or the left title button
				// rebuild FileListActivity.
				isDel=true;
				for (int i = 0; i < mDataList.size(); i++) {
					boolean flag = (Boolean) mDataList.get(i).get("isSelect");
					if (flag) {
						// The "id" entry holds the full path that getData stored for the file.
						File file = new File(mDataList.get(i).get("id")
								.toString());
						file.delete();
					}
				}
				// The disk is rescanned instead of entries being removed, so the list shows what
				// remains, and every new map starts with isSelect false.
				mDataList = getData(headimg);
				// The adapter keeps its own list reference, so it must be repointed or it would
				// still draw the old list.
				fileListAdapter.mDataList = mDataList;
				// When nothing is left, this screen and the registered FileListActivity both
				// close, and a fresh FileListActivity is started with count "0" and isDel true.
				if (fileListAdapter.mDataList.size() == 0) {
					finish();
					FileListActivity fileListActivity=(FileListActivity) ActivityManagerUtil.getObject("FileListActivity");
					fileListActivity.finish();
					Intent intent = new Intent(MultiSelectFileActivity.this,
							FileListActivity.class);
					intent.putExtra("headimg", headimg);
					intent.putExtra("count", "" + mDataList.size());
					intent.putExtra("isDel", (boolean)true);
					startActivity(intent);
				} else {
					fileListAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * @Title: getData
	 * @Description: 根据图片id区分，获取当前用户文件目录下对应类型的文件列表数据
	 * @return 文件列表数据
	 */
	public List<Map<String, Object>> getData(int headimg) {
		// Files are searched under <external storage>/GardevikIM/<current user id>/file.
		String path = Environment.getExternalStorageDirectory()
				+ "/GardevikIM/" + Constants.currentUserid + "/file";
		// 确保文件目录存在
		File myfile = new File(path + "/" + "myfile.tmp");
		if (!myfile.getParentFile().exists()) {
			myfile.getParentFile().mkdirs();
		}
		File myfile1 = new File(path);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		ArrayList<File> list0= new ArrayList<File>();
		String key1 = null, key2 = null;
		// headimg must be one of the eight category drawables, because getAllFiles dereferences
		// both keys. The txt category also matches "log". pdf, rtf and log repeat one key. "*"
		// selects the other category.
		if (headimg == R.drawable.filetype_word) {
			key1 = "doc";
			key2 = "docx";
		} else if (headimg == R.drawable.filetype_excel) {
			key1 = "xls";
			key2 = "xlsx";
		}
		if (headimg == R.drawable.filetype_ppt) {
			key1 = "ppt";
			key2 = "pptx";
		}
		if (headimg == R.drawable.filetype_txt) {
			key1 = "txt";
			key2 = "log";
		}
		if (headimg == R.drawable.filetype_pdf) {
			key1 = "pdf";
			key2 = "pdf";
		}
		if (headimg == R.drawable.filetype_rtf) {
			key1 = "rtf";
			key2 = "rtf";
		}
		if (headimg == R.drawable.filetype_log) {
			key1 = "log";
			key2 = "log";
		}
		if (headimg == R.drawable.filetype_other) {
			key1 = "*";
			key2 = "*";
		}
		List<File> file= getAllFiles(list0, myfile1, key1, key2);
		// Each map stores the full path as "id", an icon from Util, the name, and "content" as the
		// modified time plus four spaces plus the converted size, with isSelect false.
		for (File f : file) {
			Map<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("id", f.getPath());
			tmpMap.put("headimg", Util.getFileIcon(f.getName()));
			tmpMap.put("name", f.getName());
			tmpMap.put("content",
					getFileTime(f.lastModified()) + "    "
							+ Util.convertFileSize(f.length()));
			tmpMap.put("viewGUID", "");
			tmpMap.put("isSelect", false);
			list.add(tmpMap);
		}
		return list;
	}

	/**
	 * 获取文件的日期
	 * */
	private String getFileTime(long time) {
		// The pattern gives 24-hour time in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(time));
	}

	/**
	 * ListView列表项的单击事件
	 * */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's holder comes from the tag set in getView. Toggling its checkbox and copying
		// the result keeps the view and the map in step.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.cb.toggle();
		mDataList.get(position).put("isSelect",holder.cb.isChecked());
		// The delete bar ends visible only if some entry is selected. For flags [false, true,
		// false], i=0 hides it, then i=1 shows it and breaks.
		for(int i=0;i<mDataList.size();i++){
			boolean flag=(Boolean)mDataList.get(i).get("isSelect");
			if(flag){
				deleteLayout.setVisibility(View.VISIBLE);
				break;
			}
			else{
				deleteLayout.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Title bar click listener.
	 */
	public void onClick(View v) {
		//获取文件选择之前的页面，选中列表页  
		FileListActivity fileListActivity=(FileListActivity) ActivityManagerUtil.getObject("FileListActivity");
		// The registered FileListActivity is looked up first, because both branches of the isDel
		// check below may need it.
		switch (v.getId()) {
		case R.id.left_button:// 左侧按钮返回
			finish();
			// Once files have been deleted, the earlier list is closed and restarted with the new
			// count and isDel true, so it shows current data.
			if(isDel){
				fileListActivity.finish();
				Intent intent = new Intent(MultiSelectFileActivity.this,
						FileListActivity.class);
				intent.putExtra("headimg", headimg);
				intent.putExtra("count", "" + mDataList.size());
				intent.putExtra("isDel", (boolean)true);
				startActivity(intent);
			}
			break;

		case R.id.right_button:// 右侧按钮选择列表
			// The guard skips select-all on the empty screen, where mDataList is null, and on an
			// empty list.
			if(mDataList!=null&&mDataList.size()>0){
				for(int i=0;i<mDataList.size();i++){
					mDataList.get(i).put("isSelect", true);
				}
				deleteLayout.setVisibility(View.VISIBLE);
				fileListAdapter.notifyDataSetChanged();
			}
			break;

		}
	}

	/** 屏幕返回监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		//获取文件选择之前的页面，选中列表页  
		FileListActivity fileListActivity=(FileListActivity) ActivityManagerUtil.getObject("FileListActivity");
		// Back behaves like the left title button and returns true to consume the key. Other keys
		// return false, reporting them as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if(isDel){
				fileListActivity.finish();
				Intent intent = new Intent(MultiSelectFileActivity.this,
						FileListActivity.class);
				intent.putExtra("headimg", headimg);
				intent.putExtra("count", "" + mDataList.size());
				intent.putExtra("isDel", (boolean)true);
				startActivity(intent);
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}

	/** 如果activity销毁释放所有资源  */
	protected void onDestroy() {
		// Drops the references held by this activity before the framework teardown in
		// super.onDestroy.
		fileListAdapter = null;
		holder=null;
		file_listView = null;
		emptyLayout = null;
		deleteLayout = null;
		mDataList = null;
		mEmployeeService = null;
		super.onDestroy();

	}

	/**
	 * Handle the result.
	 */
	public void onCallback(Object object, boolean result, int requestID) {
		// Only request 1023 is handled. It clears mNetRequest on the registered main tab, closes
		// the client, logs out, removes auto-login and unregisters MainTabActivity.
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		switch (requestID) {
		case 1023:
			if (mainTabActivity != null)
				mainTabActivity.mNetRequest = false;
			mEmployeeService.clientClose();
			mEmployeeService.logout();
			mEmployeeService.deleteAutoLogin(this);
			ActivityManagerUtil.remove("MainTabActivity");

			// 强制退出重新登录
			Message msg = new Message();
			// The dialog is shown through mHandler with code 4. The handler was created during
			// activity construction, so the dialog runs on the main thread's looper.
			msg.what = 4;
			msg.obj = object;
			mHandler.sendMessage(msg);
			break;
		}
	}
	/**
	 * 处理强制退出的消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// msg.obj must be a String, and Util.getReason must return digits; otherwise
				// parseInt throws NumberFormatException.
				String str = (String) msg.obj;
				int flag = Integer.parseInt(Util.getReason(str));
				// 显示强制退出重新登录dialog
				DialogUtil.showForceQuitDialog(MultiSelectFileActivity.this,
						flag);
			}
		}
	};
	/**
	 * 递归获取目录下扩展名为key1或key2的文件，key为"*"时获取其他类型的文件
	 */
	private List<File> getAllFiles(ArrayList<File> list,File root,String key1,String key2) {
		
        // listFiles returns null when root is not a readable directory, so such a root adds
        // nothing. Matches accumulate in the list passed in, through recursion.
        File[] files=root.listFiles();
        if(files!=null){
            for(File f:files){
                // Directories whose path contains "/." are not descended; they fall into the else
                // branch and are matched by name like files.
                if(f.isDirectory()&&f.getPath().indexOf("/.")==-1){
                	getAllFiles(list, f,key1,key2);
                }else{
                	String fileName= f.getName();
            		// The extension is the lowercased text after the last dot. "Report.DOCX" gives
            		// "docx". A name without a dot, such as "README", gives "readme", because
            		// lastIndexOf returns -1.
            		String end=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
            		if(!key1.equals("*")&&!key2.equals("*")){
            			if(end.equals(key1)||end.equals(key2)){
                    		list.add(f);
                    	}
            		}else{
            			//判断所有其他类型中是否存在word，excel等这些类型，若存在，不为"其他"，否则为"其他"
            			if((!end.equals("doc")&&!end.equals("docx"))&&(!end.equals("xls")&&!end.equals("xlsx"))&&(!end.equals("ppt")&&!end.equals("pptx"))&&(!end.equals("txt"))&&(!end.equals("pdf"))&&(!end.equals("rtf"))&&(!end.equals("log"))){
    		        		list.add(f);
    		        	}
            		}
                }
            }
        }
        return list;
    }
	/**
	 * 显示每项列表视图显示的内容：id,图片，name,内容，以及多选框的选中状态
	 */
	private class SelectFileListAdapter extends BaseAdapter {
		/**每项的数据*/
		public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();;
		private LayoutInflater mInflater;
		private Context context;

		/**
		 * The adapter shares the list it is given, so flag changes made by the activity show up on
		 * the next redraw.
		 */
		public SelectFileListAdapter(Context context,List<Map<String, Object>> dataList) {
			mInflater = LayoutInflater.from(context);
			mDataList = dataList;
			this.context=context;
		}

		public int getCount() {
			return mDataList.size();
		}

		public Object getItem(int position) {
			return mDataList.get(position);
		}

		/**
		 * Every item reports id 0; rows are looked up by position only.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selectfile_list_item,
						null);
				// The holder is stored in the activity's field, so that field always refers to the
				// holder of the row bound last.
				holder = new ViewHolder();

				holder.cb = (CheckBox) convertView.findViewById(R.id.select_cb);
				holder.id = (TextView) convertView
						.findViewById(R.id.select_list_id);
				holder.heading = (ImageView) convertView
						.findViewById(R.id.select_list_headimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.select_list_textView_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.select_list_textView_sign);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 显示每项中的逐项数据
			holder.id.setText(mDataList.get(position).get("id").toString());
			holder.heading.setBackgroundResource((Integer) (mDataList.get(position)
					.get("headimg")));
			holder.name.setText(mDataList.get(position).get("name").toString());
			holder.content.setText(mDataList.get(position).get("content")
					.toString());
			// The listener is set again on each bind, so a recycled row writes to its current
			// position rather than the one it was first built for.
			final CheckBox checkBox = holder.cb;
			boolean flag=(Boolean) mDataList.get(position).get("isSelect");
			checkBox.setChecked(flag);
			// adds an onclick event to the checkbox itself
			checkBox.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// A direct checkbox click writes its new state, then runs the same
					// any-selected loop as onItemClick to show or hide the delete bar.
					mDataList.get(position).put("isSelect", checkBox.isChecked());
					for(int i=0;i<mDataList.size();i++){
						boolean flag=(Boolean)mDataList.get(i).get("isSelect");
						if(flag){
							deleteLayout.setVisibility(View.VISIBLE);
							break;
						}
						else{
							deleteLayout.setVisibility(View.GONE);
						}
					}
				}
			});
			return convertView;
		}
	}

	/** 定义每项中的控件 */
	public final class ViewHolder {
		/**复选框*/
		public CheckBox cb;
		/*每项的id*/
		public TextView id;
		/**
		 * 列表的前景图片
		 */
		public ImageView heading;
		/**
		 * 列表项的名称
		 */
		public TextView name;
		/**
		 * 列表项的内容
		 */
		public TextView content;
	}

}
