/*
 * Lists the user's top-level personal folders, and a tapped row opens PersonalFileListActivity
 * with that folder's id, name and the raw XML. onCreate registers the activity and the shared
 * EmployeeService and TalkService in ActivityManagerUtil. If logged in, it then starts an
 * AsyncTask that reads the category XML, creating a root category and reading again when nothing
 * parses. The task reaches the activity through that registry entry, so registration must come
 * before execute. A 1023 callback logs the user out and posts message 4 to the handler, which
 * shows a force-quit dialog.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFilePackageActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ThreadCallback{
	public ListView listView;
	public LinearLayout emptyLayout;
	public ViewHolder holder;
    private EmployeeService mEmployeeService;
    private TalkService mTalkService;
	public MainBaseAdapter mBaseAdapter;
	/**
	 * Raw XML from the last load, passed whole to the list screen on each click.
	 */
	public String result;
    /**
     * Parsed top-level folders. Rows index into this list by position, so it must stay aligned
     * with the adapter's list.
     */
    public List<Map<String, Object>> mDataList;

	/**
	 * Created with the activity on the main thread, so the dialog runs there even though
	 * onCallback may be called elsewhere.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 4:
				  String errorStr = (String)msg.obj;
				  // The reason text must parse as an int; otherwise parseInt throws and no dialog
				  // is shown.
				  int error_No = Integer.parseInt(Util.getReason(errorStr));
				  DialogUtil.showForceQuitDialog(PersonalFilePackageActivity.this, error_No);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.folderlist);
		Constants.currentPage = "PersonalFilePackageActivity";
		
		// The async task's constructor looks the activity up by this key, so registration must
		// come before execute.
		ActivityManagerUtil.putObject("PersonalFilePackageActivity", this);
		listView = (ListView)findViewById(R.id.folder_listView);
		emptyLayout = (LinearLayout)findViewById(R.id.emptylayout);
		// Services are shared across screens through the registry and created only if absent.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mTalkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
	    // When offline, only a dialog is shown and no data is loaded.
	    if(Constants.currentLoginState)
	    {
 			 new PersonalFilePackageAsyncTask(this).execute(new String[] { "" });
	    }
	    else
	    {
	    	DialogUtil.showDialog(this,getString(R.string.shortcut_neterror) ,getString(R.string.login_dialogbutton));
	    }
		listView.setOnItemClickListener(this);
	}
	
	class PersonalFilePackageAsyncTask extends AsyncTask<String, Void, String>{
	  private Activity mActivity;
	  private PersonalFilePackageActivity flActivity;
	  public PersonalFilePackageAdapter personalFilePackageAdapter;
	  public PersonalFilePackageAsyncTask(Activity activity) {
			 mActivity = activity;
			 // The activity comes from the registry, not from the enclosing instance.
			 flActivity = (PersonalFilePackageActivity)ActivityManagerUtil.getObject("PersonalFilePackageActivity");
		}
		
		@Override
		protected String doInBackground(String... params) {
		  String str = Util.GetAppPackageCategory(mActivity);
		  // This parse only tests for emptiness; onPostExecute parses the returned string again.
		  flActivity.mDataList = getData(str);
		  if(flActivity.mDataList.size() == 0)
		  {
			  // With no root-level folders, a root category named by R.string.root is added for
			  // the current user and the XML is read again; the second read is returned as is.
			  Util.AddAppPackageCategory(mActivity, Constants.currentUserid, mActivity.getString(R.string.root));
			  str = Util.GetAppPackageCategory(mActivity);
		  }
		  return str;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
		  ProgressUtil.dismissProgressDialog();
		  // Null views mean onDestroy has already cleared them, so the task drops its references
		  // and skips the UI work.
		  if(flActivity.listView == null || flActivity.emptyLayout == null)
		  {
			  mActivity = null;
			  flActivity = null;
			  return;
		  }
		  flActivity.result = result;
		  // Replaces the list built in the background with one parsed on the main thread, which is
		  // the one the adapter and clicks use.
		  flActivity.mDataList = getData(result);
		  if(flActivity.mDataList.size() == 0)
		  {
			  flActivity.listView.setVisibility(View.GONE);
			  flActivity.emptyLayout.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  flActivity.listView.setVisibility(View.VISIBLE);		  
		      personalFilePackageAdapter = new PersonalFilePackageAdapter(mActivity, flActivity.mDataList);
		      flActivity.listView.setAdapter(personalFilePackageAdapter);
		  }
		  // Drops the references so the finished task no longer holds the activity or the adapter.
		  mActivity = null;
		  flActivity = null;
		  personalFilePackageAdapter = null;
		  super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute()
		{
		  // Shown before the background work; onPostExecute dismisses it first, even when the
		  // activity is gone.
		  ProgressUtil.showProgressDialog(mActivity, mActivity.getString(R.string.group_dialog_wait));
		  super.onPreExecute();
		}
	 
	  public List<Map<String,Object>> getData(String strXml)
	  {
			List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String,Object>();
			SaxParse parse = SaxParse.newInstance();
			MyDefaultHandler handler = new MyDefaultHandler();
		    try {
		            parse.parse(strXml,handler);
					List<Map<String, String>> templist = handler.getNodeList();
					for (Map<String, String> map2 : templist)
					{
						map = new HashMap<String,Object>();
						
						// Nodes missing any of id, parentID or name are skipped.
						if(map2.get("id") == null || map2.get("parentID") == null ||map2.get("name") == null)
						{
							continue;
						}
						String id = map2.get("id").toString();
						String parentID = map2.get("parentID").toString();
						String name = map2.get("name").toString();
						// Only direct children of root become rows. For example, a node with id 5,
						// parentID root and name Docs becomes a row with id 5, the folder_custom
						// icon, name Docs and empty content, while a node with parentID 5 is
						// dropped.
						if(parentID.equals("root"))
						{
							map.put("id", id);
							map.put("headimg", R.drawable.folder_custom);
							map.put("name", name);
							map.put("content", "");
							mDataList.add(map);
						}
					}
		    }catch (Exception e) {
			      e.printStackTrace();
			}
			return mDataList;
	  }
	}

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.left_button:
			finish();
			break;
		}
	}
	
 	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
 		String filename = (String) mDataList.get(position).get("id");
 		String pathname = (String) mDataList.get(position).get("name");
 		// A row whose id is "0" does not open a list screen.
 		if(!filename.equals("0"))
 		{
			Intent intent = new Intent(PersonalFilePackageActivity.this,PersonalFileListActivity.class);
			intent.putExtra("id", filename);
			intent.putExtra("name", pathname);
			intent.putExtra("result", result);
			startActivity(intent);
 		}
	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back finishes the activity; any other key returns false and is left unhandled here.
 		if(keyCode == KeyEvent.KEYCODE_BACK){
 			finish();
 			return true;
 		}else{
 			return false;
 		}
 	}
 		
 	@Override
 	protected void onDestroy(){
 		// Removing the key makes later registry lookups return null. The views are nulled so a
 		// pending onPostExecute skips its UI work.
 		ActivityManagerUtil.remove("PersonalFilePackageActivity");
 		mDataList = null;
 		mBaseAdapter = null;
 		mEmployeeService = null;
 		listView = null;
 		holder = null;
 		mTalkService = null;
		result = null;
		emptyLayout = null;
 		super.onDestroy();
 	}

	@Override
	public void onCallback(Object object, boolean flag, int code) {
		// MainTabActivity may no longer be registered; the 1023 case checks it for null.
		MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
	    Message msgError = new Message();
		switch(code)
		{
			case 1023:
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				// The client is closed and logged out, auto-login is removed and the main tab is
				// unregistered before the dialog message is posted.
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
	            msgError.what = 4;
	            msgError.obj = object;
	            mHandler.sendMessage(msgError);
	            break;
		}
	}
	
	public class PersonalFilePackageAdapter extends BaseAdapter
	{
		private LayoutInflater 	mInflater;
		public List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
		public PersonalFilePackageAdapter(Context context,List<Map<String, Object>> mDataList)
		{
			mInflater = LayoutInflater.from(context);
			// The adapter keeps the list it is given, the same one held by the activity.
			this.mDataList = mDataList;
		}
		@Override
		public int getCount() 
		{
			return mDataList.size();
		}
	
		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row reuses the holder stored in its tag instead of looking its views up
			// again.
			if(convertView == null)
			{
	            convertView = mInflater.inflate(R.layout.folder_list_item, null);
	            holder = new ViewHolder();
	            holder.id = (TextView)convertView.findViewById(R.id.drawer_list_id);
	            holder.heading = (ImageView)convertView.findViewById(R.id.drawer_list_headimg);	                
	            holder.name = (TextView)convertView.findViewById(R.id.drawer_list_textView_name);
	            holder.content = (TextView)convertView.findViewById(R.id.drawer_list_textView_sign);         
	            holder.downloadfile = (Button)convertView.findViewById(R.id.downloadfile);
	            convertView.setTag(holder);
	        }
			else
			{
				holder = (ViewHolder)convertView.getTag();
	        }
	        holder.id.setText(mDataList.get(position).get("id").toString());
	        holder.heading.setBackgroundResource((Integer)mDataList.get(position).get("headimg"));
	        holder.name.setText(mDataList.get(position).get("name").toString());
	        holder.content.setText(mDataList.get(position).get("content").toString());
	        // For any id other than "0", the row hides the content text and the download button
	        // and centers the name.
	        if(!mDataList.get(position).get("id").toString().equals("0"))
	        {
	        	holder.content.setVisibility(View.GONE);
	        	holder.name.setGravity(Gravity.CENTER);
	        	holder.downloadfile.setVisibility(View.GONE);
	        }
	        return convertView;
	    }
	}
	  /**
	   * Caches one row's child views so getView does not look them up again when the row is
	   * recycled.
	   */
	  public final class ViewHolder
	  {
		    public TextView  id; 
	    	public ImageView heading;
	    	public TextView  name;
	    	public TextView  content;
	    	public Button	 downloadfile;
	  }
}
