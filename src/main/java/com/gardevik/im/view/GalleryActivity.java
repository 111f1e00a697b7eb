/*
 * Fetches a list of app entries from a server on a worker thread and signals the UI thread through
 * a Handler, which then closes the progress dialog. onCreate shares an EmployeeService and this
 * activity through the ActivityManagerUtil registry, and it only starts the fetch when
 * Constants.currentLoginState is true; otherwise it shows a network-error dialog. The server
 * address and port come from the "im" shared preferences through getState. getCoofficeList puts a
 * content layout in place and calls getCoOfficeData, which fills a pull-to-refresh list whose rows
 * open ShortcutBrowser.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardevik.im.bean.CollAppInfo;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.NetworkUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.GalleryAdapter;
import com.gardevik.im.widget.MyAdapterView;
import com.gardevik.im.widget.MyGallery;
import com.gardevik.im.widget.MyListView;

import java.util.LinkedList;
import java.util.List;

public class GalleryActivity extends Activity implements Runnable,View.OnClickListener
{
	MyGallery g2;
	List<CollAppInfo> mCollAppNames;
	GalleryAdapter m_galleryadapter;
	private SharedPreferences mSharedPreferences;
	private EmployeeService mEmployeeService;
	private static final int FINISH_GET_APPS = 0x400;
	/**
	 * Backing list for the row adapter; it stays null until getCoOfficeData creates it, and the
	 * refresh task adds to it later.
	 */
	private LinkedList<String> data;
	private BaseAdapter adapter ;
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and dialogs.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what)
			{
			case FINISH_GET_APPS:
				initMyGallery2();
				// Runs only after run() has stored mCollAppNames, because the message is sent
				// after that assignment.
				ProgressUtil.dismissProgressDialog();
				break;
		
			}
		}
	};
	
	MyAdapterView.OnItemClickListener itemclick_listener2 = new MyAdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(MyAdapterView<?> parent, View view, int position, long id)
		{
		}
	};
	
	public void onResume()
	{
		super.onResume();
	}
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_main);
		// Reuses the registry's EmployeeService, or creates and registers one, so other screens
		// that look it up get the same instance.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null)
		{
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		
		// Registers only when no entry exists; onDestroy removes the key again.
		if (ActivityManagerUtil.getObject("GalleryActivity") == null)
		{
			ActivityManagerUtil.putObject("GalleryActivity", this);
		} 

		// 网络连接
		if (Constants.currentLoginState)
		{
			// 弹出等待对话框
			ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
			// The activity is itself the Runnable, so run() below executes on this new thread.
			Thread thread = new Thread(this);
			thread.start();
		}
		else
		{
			
			DialogUtil.showDialog(this, 
					getString(R.string.shortcut_neterror), 
					getString(R.string.login_dialogbutton));
		}
	}

	public void run()
	{
		// getState returns "0" for a missing key, so an unset address or port reaches NetworkUtil
		// as "0".
		String adress = getState("server_adress");
		String port =  getState("server_port");
		mCollAppNames = NetworkUtil.getCollAppInfo(this, adress, port);
		Message msg = new Message();
		msg.what = FINISH_GET_APPS;
		handler.sendMessage(msg);
		
	}
	private void initMyGallery2()
	{
		
	}

	/* 设置标题栏 */
	public void setTitle()
	{
		// Passes this activity as a View.OnClickListener, so the refresh button's clicks can
		// arrive in onClick below.
		UpdateUI.newInstance().setTitleBar(
			(MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"),
			0, 
			null, 
			getString(R.string.tab_office), 
			getString(R.string.shortcutbrowser_refresh), 
			null, 
			this);
	}
	
	public void getCoOfficeData(String cooName)
	{
		// 模拟数据  
        data = new LinkedList<String>();
        // Builds ten rows; for cooName "A" they read "协同办公:A0" through "协同办公:A9".
        for (int i=0;i<10;i++){  
            data.add( "协同办公:"+ cooName + String.valueOf(i));//添加数据了的  
        }  

        MyListView listView = (MyListView) findViewById(R.id.coofice_listView);
        
        adapter=new BaseAdapter()  
        {  
  
            @Override  
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Inflates a fresh row on every call, without reusing convertView.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.coofice_item, null);  
                TextView textView = (TextView) view.findViewById(R.id.textView_item);  
                textView.setText(data.get(position));  
                return view;
            }
  
            @Override  
            public long getItemId(int position)
            {
                // Row ids are just positions, so they are not stable when refresh inserts at the
                // head.
                return position;  
            }  
  
            @Override  
            public Object getItem(int position)
            {
                return data.get(position);  
            }  
  
            @Override  
            public int getCount() 
            {  
                return data.size();  
            }  
        };
        
        listView.setAdapter(adapter);
        
        //设置监听，实现“下拉刷新”的具体业务逻辑  
        listView.setonRefreshListener(new MyListView.OnRefreshListener()
        {  
  
            @Override  
            public void onRefresh(){  
                //使用 AsyncTask 来完成后台任务，完成数据的获取  
                AsyncTask<Void, Void, Void> asyncTask=new AsyncTask<Void, Void, Void>()
                {  
  
                    @Override  
                    protected Void doInBackground(Void... params)
                    {  
                        //模拟耗时  
                        try 
                        {  
                            // The one-second sleep runs in doInBackground, off the UI thread;
                            // onPostExecute then runs back on the UI thread.
                            Thread.sleep(1000);  
                        } 
                        catch (Exception e) 
                        {  
                            e.printStackTrace();  
                        }
                        
                        return null;  
                    }   
                  
                    @Override  
                    protected void onPostExecute(Void result)
                    {  
                        // Inserts at the head on the UI thread, where the list reads data, and
                        // tells the adapter in the same step.
                        data.addFirst("刷新后的内容");  
                        //数据刷新逻辑,更新 adapter ,那么 listView 就会被更新  
                        adapter.notifyDataSetChanged();  
                          
                        //别忘记通知界面刷新数据完成,去掉界面头部的“下拉刷新”  
                        listView.onRefreshComplete();  
                    }               
                };  
                asyncTask.execute();  
            }  
        });  
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked position is one ahead of the data index, so position 1 opens the row
				// for data index 0.
				startBrowser("http://www.baidu.com", data.get(position - 1));
			}
		});
	}
	
	private void startBrowser(String url, String title)
	{
		
		// Repeats the login check from onCreate, because the state can change after the list is
		// shown.
		if (Constants.currentLoginState)
        {
			Intent intent = new Intent();
            intent.setClass(this, ShortcutBrowser.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
        else
        {
        	DialogUtil.showDialog(this, 
    				getString(R.string.shortcut_neterror), 
    				getString(R.string.login_dialogbutton));
        }
	}
	 
	//监听物理返回键
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is consumed, by showing the exit confirmation; other keys return false
		// without calling the superclass handler.
		boolean result = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	DialogUtil.confirmExit(
        			mEmployeeService, 
        			(MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
            result = true;
        	break;
        default:
        	break;
        }
		return result;
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops the registry entry made in onCreate before the activity is destroyed.
		ActivityManagerUtil.remove("GalleryActivity");
		super.onDestroy();
	}
	private String getState(String key)
	{
		// Opens the "im" preferences on first use and caches them for later lookups.
		if (mSharedPreferences == null)
        {
        	mSharedPreferences = getSharedPreferences("im",
    				Context.MODE_PRIVATE);
        }
		return mSharedPreferences.getString(key, "0");
	}
	
	private void getCoofficeList(String name)
	{
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup llc = (ViewGroup) findViewById(R.id.linearLayoutContent);
		// The container must be cleared and coofice_main inflated before getCoOfficeData, which
		// looks up coofice_listView inside it.
		llc.removeAllViews();
	
		llc.addView(inflater.inflate(R.layout.coofice_main, null));
		
		getCoOfficeData(name);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.right_button:
				ProgressUtil.showProgressDialog(this, getString(R.string.personaldata_refresh));
		
				// Reruns the same fetch as onCreate on a new thread; this local handler shadows
				// the field and hides the progress dialog after 2000 ms whether or not the fetch
				// is done.
				Thread thread = new Thread(this);
				thread.start();
				Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
					 public void run(){
		                    //cancel for progressdialog
                		 ProgressUtil.dismissProgressDialog();
                		 }				 
                 }, 2000);
				break;
		}
	}
}
