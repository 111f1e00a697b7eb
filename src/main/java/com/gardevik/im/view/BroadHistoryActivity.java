/*
 * Shows the stored broadcast history as a paged ListView of 20 records per page, and opens on the
 * last page. onCreate registers this activity and the shared services in ActivityManagerUtil and
 * derives the paging fields from the record count. The four paging buttons and handler message
 * 1016 recompute those fields before getData reloads the adapter's list and the title shows
 * "page/pages". Service results reach onCallback, which turns them into messages for mHandler;
 * result 1023 also ends the session before posting message 4. The delete button opens a confirm
 * dialog that clears all broadcasts and closes with result 1.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载广播历史记录
 */
public class BroadHistoryActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,ThreadCallback {
	/**
	 * Its public mDataList is swapped for a fresh getData result on every page change, and
	 * notifyDataSetChanged is then called to redraw.
	 */
	private MainBaseAdapter mBaseAdapter;
	private ListView mBroadhistory_listView;
	private BroadcaseService mBroadcaseService;
	private LinearLayout mBroadhistory_firstpage,mBroadhistory_uppage,mBroadhistory_nextpage,mBroadhistory_lastpage,mBroadhistory_delete,mBroadhistory_emptylayout;

	/**
	 * Zero-based index of the page on screen; the title shows page+1.
	 */
	private long page=0;//页码
	/**
	 * Number of pages, ceil(mCount/20); it is 0 when there are no records.
	 */
	private long pageNumber=0;//页数
	/**
	 * Offset passed to getScrollData, always page*20 after a recompute.
	 */
	private long start=0;//开始记录
	/**
	 * Row count passed to getScrollData; cut down to mCount when fewer than 20 records exist.
	 */
	private long endLen=0;//查询条数
	/**
	 * Total record count, read from getCount in onCreate and again on message 1016.
	 */
	private long mCount=0;//总数
	private TalkService mTalkService;
	private EmployeeService mEmployeeService;
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		Window window=getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor only exists from API 21.
		if(Build.VERSION.SDK_INT>=21){
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		setContentView(R.layout.broadhistory);
		// Marks which screen is in front; onDestroy sets it back to "BroadCastActivity".
		Constants.currentPage = "BroadHistoryActivity";
		/**
		 * 把当前对象Activity添加到ActivityManager去中管理
		 * */
		ActivityManagerUtil.putObject("BroadHistoryActivity", this);
		// Reuses the instance stored under "EmployeeService", or creates one and registers it so
		// other screens share it; the two services below follow the same pattern.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
    	if(mEmployeeService==null){
    		mEmployeeService = new EmployeeService();
    		ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
    	}
		//标题栏
		new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title),-1,BroadHistoryActivity.this,null);
		
		//初始化对象
		mBroadcaseService = (BroadcaseService)ActivityManagerUtil.getObject("BroadcaseService");
    	if(mBroadcaseService==null){
    		mBroadcaseService = new BroadcaseService(this);
    		ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
    	}
    	
    	//对话信息处理
		mTalkService = (TalkService)ActivityManagerUtil.getObject("TalkService");
    	if(mTalkService==null){
    		mTalkService = new TalkService(this);
    		ActivityManagerUtil.putObject("TalkService", mTalkService);
    	}

		
		mBroadhistory_listView = (ListView)findViewById(R.id.broadhistory_listView);
        // Example: mCount=45 gives 45%20=5, so pageNumber=3, page=2 and start=40, with endLen left
        // at 20. With mCount=0 the result is pageNumber=0, page=-1, start=-20 and endLen=0.
        mCount=mBroadcaseService.getCount();
        pageNumber=((mCount%20)!=0)?(mCount/20+1):(mCount/20);//页数
        page=pageNumber-1;//页码
        start=page*20;//开始记录

        endLen=20;//查询条数
        // Example: mCount=7 leaves a single page with endLen=7.
        if(endLen>mCount){
        	endLen=mCount;
		}
		
		//获取第一页的背景框
		mBroadhistory_firstpage = (LinearLayout)findViewById(R.id.broadhistory_firstpage);
		mBroadhistory_firstpage.setOnClickListener(this);
		//获取向上翻页的背景框
		mBroadhistory_uppage = (LinearLayout)findViewById(R.id.broadhistory_uppage);
		mBroadhistory_uppage.setOnClickListener(this);
		//获取向下翻页的背景框
		mBroadhistory_nextpage = (LinearLayout)findViewById(R.id.broadhistory_nextpage);
		mBroadhistory_nextpage.setOnClickListener(this);
		//获取最后一页的背景框
		mBroadhistory_lastpage = (LinearLayout)findViewById(R.id.broadhistory_lastpage);
		mBroadhistory_lastpage.setOnClickListener(this);
		//获取删除按钮的背景框
		mBroadhistory_delete = (LinearLayout)findViewById(R.id.broadhistory_delete);
		mBroadhistory_delete.setOnClickListener(this);
		
		// The view opens on the last page, so the title reads pageNumber/pageNumber, e.g. "3/3".
		// With no records the title has no counter.
		String titletext=(((pageNumber==0)?1:pageNumber)+"/"+((pageNumber==0)?1:pageNumber));
		if(pageNumber==0){
			new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title),-1,BroadHistoryActivity.this,null);
		}else{
			new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title)+"("+titletext+")",-1,BroadHistoryActivity.this,null);
		}
		
		// getData reads start and endLen, so it must run after the paging fields above are set.
		mBaseAdapter = new MainBaseAdapter(this, R.layout.broadhistory_list_item,getViewIds(),getData());
		
		mBroadhistory_listView.setAdapter(mBaseAdapter);
        mBroadhistory_listView.setOnItemClickListener(this);
		mBroadhistory_emptylayout = (LinearLayout)findViewById(R.id.broadhistory_emptylayout);
		// Swaps the list for the empty-state layout when the first query returned no rows.
		if(mBaseAdapter.mDataList.size()>0){
			mBroadhistory_emptylayout.setVisibility(View.GONE);
			mBroadhistory_listView.setVisibility(View.VISIBLE);
		}else{
			mBroadhistory_emptylayout.setVisibility(View.VISIBLE);
			mBroadhistory_listView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.broadhistory_firstpage:
            // Acts only when there is more than one page and the first page is not already on
            // screen.
            if(pageNumber>1&&page>0){
            	page=0;//页码
                start=0;//开始记录
    	        endLen=20;//查询条数

            	mBaseAdapter.mDataList.clear();
        		mBaseAdapter.mDataList = getData();
        		mBaseAdapter.notifyDataSetChanged();
        		new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title)+"("+(page+1)+"/"+pageNumber+")",-1,BroadHistoryActivity.this,null);
            }
			break;
		case R.id.broadhistory_uppage:
            // Steps back one page, e.g. page 2 → 1 with start 20. The guard stops it below page 0.
            if(pageNumber>1&&page>0){
            	page=page-1;//页码
                start=(page)*20;//开始记录
    	        endLen=20;//查询条数
            	mBaseAdapter.mDataList.clear();
        		mBaseAdapter.mDataList = getData();
        		mBaseAdapter.notifyDataSetChanged();
        		new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title)+"("+(page+1)+"/"+pageNumber+")",-1,BroadHistoryActivity.this,null);
            }
			break;
		case R.id.broadhistory_nextpage:
              // (page+1)<pageNumber means the last page is not on screen yet.
              if(pageNumber>1&&(page+1)<pageNumber){
            	  page=page+1;//页码
                  start=(page)*20;//开始记录
        	      endLen=20;//查询条数
                  if(endLen>mCount){
                	  endLen=mCount;
              	  }
                  mBaseAdapter.mDataList.clear();
        		  mBaseAdapter.mDataList = getData();
        		  mBaseAdapter.notifyDataSetChanged();
        		  new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title)+"("+(page+1)+"/"+pageNumber+")",-1,BroadHistoryActivity.this,null);
              }
			break;
		case R.id.broadhistory_lastpage:
              // Jumps to the last page, using the same start formula as onCreate.
              if(pageNumber>1&&(page+1)<pageNumber){
          	    page=pageNumber-1;//页码
                start=(page)*20;//开始记录
    	        endLen=20;//查询条数
                if(endLen>mCount){
              	  endLen=mCount;
            	}
                mBaseAdapter.mDataList.clear();
        		mBaseAdapter.mDataList = getData();
        		mBaseAdapter.notifyDataSetChanged();
        		new UpdateUI().setTalkTitleBar(this,this.getString(R.string.broadhistory_title)+"("+(page+1)+"/"+pageNumber+")",-1,BroadHistoryActivity.this,null);
              }
			break;
		case R.id.broadhistory_delete:
			// The confirm dialog is only offered when records exist.
			if(mCount>0){
				 showDialogs(R.layout.broadcast_dialog);
			}
			break;
		// setTalkTitleBar gets this activity as listener, so the title's left area lands here. It
		// returns result 1 the same way the Back key does.
		case R.id.title_left_layout:
			setResult(1);
     	    finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed (true) after finishing with result 1. Every other key returns false
		// without calling super.
		boolean result = false;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				setResult(1);
         	    finish();
				result = true;
				break;
		}
		return result;
	}
	// 在这里实现动态数据绑定
	private List<Integer> getViewIds() {
		List<Integer> mlist = new ArrayList<Integer>();
		mlist.add(R.id.broadhistory_list_textView_content);
		mlist.add(R.id.broadhistory_list_imageView);
		mlist.add(R.id.broadhistory_list_id);
		mlist.add(R.id.broadhistory_list_textView_date);
		mlist.add(R.id.broadhistory_list_textView_title);
		return mlist;
	}
	/**
	 * Queries getScrollData(start, endLen, true) and builds one map per bean with keys id,
	 * headimg, sendname, content and talkdate. It returns an empty list when the query yields no
	 * rows.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		List<BroadcaseBean> dayArray;
		//加载接收消息显示到界面
		dayArray=mBroadcaseService.getScrollData(start,endLen,true);
		for(BroadcaseBean conBean:dayArray){
			// Each row gets its own map, so the rows never share entries.
			item = new HashMap<String, Object>();
			// The id is stored as a string; onItemClick parses it back with Integer.parseInt.
			item.put("id", conBean.getId()+"");
			// notRead==1 picks the new-message icon; any other value picks the read icon.
			item.put("headimg",(conBean.getNotRead()==1)?R.drawable.broad_recived_new:R.drawable.broad_recived);
			item.put("sendname",conBean.getSendName());
			// Only the first line of the content is listed, e.g. "Notice\nDetails" shows "Notice".
			String[] einfo=conBean.getContent().split("\n");
			item.put("content",einfo[0]);
			item.put("talkdate",UpdateUI.parseDate(conBean.getTalkdate(),"other"));
			mList.add(item);
		}
		return mList;
	}
	
	/**
	 * Inflates the given layout into a dialog from DialogUtil and wires its delete and cancel
	 * buttons.
	 */
	private void showDialogs(int id) {
		final Dialog dialog = DialogUtil.showDialog(this,this.getLayoutInflater().inflate(id, null),"coversation");//自定义dialog
        Button conversation_logout = (Button) dialog.findViewById(R.id.broadcast_delete);
        conversation_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in order: delete all broadcasts, clear the list, make sure a
				// SystemMessageService is registered, then remove the conversation entry for
				// Constants.currentPlatid.
				dialog.dismiss();
				mBroadcaseService.deleteAll();
				mBaseAdapter.mDataList.clear();
				MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
				SystemMessageService mSystemMessageService = (SystemMessageService)ActivityManagerUtil.getObject("SystemMessageService");
		    	if(mSystemMessageService==null){
		    		mSystemMessageService = new SystemMessageService(BroadHistoryActivity.this);
		    		ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
		    	}
				
				mTalkService.deleteConversation(mTalkService.getConversationByEmployee(Constants.currentPlatid,-1,0));
               // The main tab's new-message marker is hidden only when TalkService reports no
               // other new messages. The screen then closes with result 1.
               if(!mTalkService.isNewMessage()){
				mainTabActivity.hideNewImage();
			   }
				setResult(1);
         	    finish();
			}
		});
        Button conversation_cancel= (Button) dialog.findViewById(R.id.conversation_cancel);
        conversation_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
	}

	/**
	 * 更新界面
	 * */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Recounts, jumps to the last page and reloads it, the same way onCreate does.
			// Example: 41 records → 3 pages, start 40.
			case 1016://查询广播消息成功
				mCount=mBroadcaseService.getCount();
		        pageNumber=((mCount%20)!=0)?(mCount/20+1):(mCount/20);//页数
		        page=pageNumber-1;//页码
		        start=page*20;//开始记录

		        endLen=20;//查询条数
		        if(endLen>mCount){
		        	endLen=mCount;
				}
		        String titletext=(((pageNumber==0)?1:pageNumber)+"/"+((pageNumber==0)?1:pageNumber));
				if(pageNumber==0){
					new UpdateUI().setTalkTitleBar(BroadHistoryActivity.this,BroadHistoryActivity.this.getString(R.string.broadhistory_title),-1,BroadHistoryActivity.this,null);
				}else{
					new UpdateUI().setTalkTitleBar(BroadHistoryActivity.this,BroadHistoryActivity.this.getString(R.string.broadhistory_title)+"("+titletext+")",-1,BroadHistoryActivity.this,null);
				}
				
				mBaseAdapter.mDataList.clear();
				mBaseAdapter.mDataList=getData();
				mBaseAdapter.notifyDataSetChanged();
		        // Scrolls to the last row of the page, e.g. index 4 when the page holds 5 rows.
		        mBroadhistory_listView.setSelection(mBaseAdapter.mDataList.size()-1);
				break;	
			case 1://重置标题栏
				new UpdateUI().setTalkTitleBar(BroadHistoryActivity.this,BroadHistoryActivity.this.getString(R.string.broadhistory_title),-1,BroadHistoryActivity.this,null);
				break;
			case 4://用户在其他机器登陆
				String reason=(String)msg.obj;
				// The reason text goes through Util.getReason, and the result must parse as an int
				// before the force-quit dialog can show.
				int mreason=Integer.parseInt(Util.getReason(reason));
				DialogUtil.showForceQuitDialog(BroadHistoryActivity.this,mreason);
				
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Intent intent=new Intent();
        intent.setClass(BroadHistoryActivity.this, BroadDetailActivity.class);
        // Opens the detail screen with the row's id and current icon, both parsed back from the
        // map values.
        intent.putExtra("id",Integer.parseInt(mBaseAdapter.mDataList.get(position).get("id").toString()));
        intent.putExtra("headimg",Integer.parseInt(mBaseAdapter.mDataList.get(position).get("headimg").toString()));
        startActivity(intent);
        // An unread row switches to the read icon locally, without querying the service again.
        if(R.drawable.broad_recived_new==Integer.parseInt(mBaseAdapter.mDataList.get(position).get("headimg").toString())){
        	mBaseAdapter.mDataList.get(position).put("headimg",R.drawable.broad_recived);
            mBaseAdapter.notifyDataSetChanged();
        }
	}
	@Override
	public void onCallback(Object obj, boolean result, int callback) {
		// mHandler is nulled in onDestroy, so callbacks that arrive after destruction are dropped.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callback) {
			//查询广播信息
			case 1016:
				// The handler recounts on its own, so msg.obj is passed along but not read for
				// 1016.
				msg.what = 1016;
				msg.obj = obj;
				mHandler.sendMessage(msg);
				break;
			// The session is closed, logged out, auto-login is removed and MainTabActivity is
			// unregistered, all before the dialog message 4 is posted.
			case 1023:
				// For 1023 the session is torn down before the force-quit dialog is posted as
				// message 4. mainTabActivity may no longer be registered.
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest=false;
				mEmployeeService.clientClose();
				//清空数据
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				//通知界面弹出强制退出对话框
				msg.what = 4;
				msg.obj = obj;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * The handler is cleared first so late onCallback calls post nothing. The view references and
	 * paging fields are then reset and the registry entry is removed.
	 */
	@Override
	protected void onDestroy(){
		//释放Handler
		mHandler = null;
		//清空当前页面的缓存
		ActivityManagerUtil.remove("BroadHistoryActivity");
		Constants.currentPage="BroadCastActivity";
		mBroadcaseService=null;
		if (mBaseAdapter != null) {
			mBaseAdapter.onDestroy();
			mBaseAdapter = null;
		}
		mBroadhistory_firstpage = null;
		mBroadhistory_uppage = null;
		mBroadhistory_nextpage = null;
		mBroadhistory_lastpage = null;
		mBroadhistory_delete = null;
		page=0;//页码
		pageNumber=0;//页数
		start=0;//开始记录
		endLen=0;//查询条数
        mCount=0;//总数
		mTalkService=null;
		mEmployeeService=null;
		super.onDestroy();
	}
}
