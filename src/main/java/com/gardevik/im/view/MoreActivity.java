/*
 * Shows the "more" tab as a list of menu rows, each a map with an icon and a title, bound to the
 * list view through MainBaseAdapter. A tap is dispatched by comparing the row's title with
 * localized strings, which opens another activity or, for switch account, shows a confirmation
 * dialog that ends the session and returns to LoginActivity. Shared objects go through the
 * ActivityManagerUtil registry: this screen registers itself under "MoreActivity", reuses or
 * creates the EmployeeService, and reads MainTabActivity and PushService from it. The back key is
 * consumed and handed to DialogUtil.confirmExit.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.PushService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.UpdateUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 更多界面
 * 
 */
public class MoreActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Rows built by getMoreData; onItemClick reads it by position, so its order must match what
	 * the adapter shows; set to null in onDestroy.
	 */
	private List<Map<String, Object>> mDataList;
	/**
	 * Shared service used for logout in the dialog and for the back key exit confirmation.
	 */
	private EmployeeService mEmployeeService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tell the tab host which tab is current; skipped when no MainTabActivity is registered.
		MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");
		if(mainTabActivity!=null){
			mainTabActivity.mCurrentTab = "MoreActivity";
		}
		
		// Reuse the registered service so screens share one instance; on first use create it and
		// register it for the others.
		mEmployeeService = (EmployeeService)ActivityManagerUtil.getObject("EmployeeService");
		if(mEmployeeService==null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		
		// Register this screen so other code can look it up; onDestroy removes the entry.
		ActivityManagerUtil.putObject("MoreActivity", this);
		
		initMoreUI();
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialogs(int layoutId, String title, String left, String right, String mid ){
		final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(layoutId, null), "coversation");
		final Button conversation_switchuser = (Button) dialog.findViewById(R.id.conversation_switchuser);			//切换账号
		// Hide the switch-user button, so the dialog shows only the title, confirm and cancel.
		conversation_switchuser.setVisibility(View.GONE);
		
		TextView dialog_title = (TextView)dialog.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		dialog_title.setVisibility(View.VISIBLE);
		
		final Button conversation_logout = (Button) dialog.findViewById(R.id.conversation_logout);					//退出
		final Button conversation_cancel = (Button) dialog.findViewById(R.id.conversation_cancel);					//取消
		
		// The confirm button shows the right text; clicking it ends the session.
		conversation_logout.setText(right);
		conversation_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Stop the push service first, if one is registered.
				PushService mPushService =(PushService) ActivityManagerUtil.getObject("PushService");
				if(mPushService!=null){
					mPushService.onDestroys();
				}
				
				MainTabActivity mainTabActivity = (MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity");	
				dialog.dismiss();
				
				mainTabActivity.mNetRequest = false;
				// Device id read from Settings.Secure.ANDROID_ID for clearing this device's token
				// below.
				String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
				mEmployeeService.deleteUserInfo(MoreActivity.this);	
				// The registry is cleared here, but mEmployeeService is still held in the field,
				// so the three calls after this still reach the same service.
				ActivityManagerUtil.clearData();
				mEmployeeService.clearMobileDeviceToken(deviceId);
				mEmployeeService.clientClose();
				mEmployeeService.logout();
								
				// Finish this screen, then open LoginActivity with mode "ConversationActivity".
				MoreActivity.this.finish();
				
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, LoginActivity.class);
				intent.putExtra("mode", "ConversationActivity");
				MoreActivity.this.startActivity(intent);
				
			}
		});
		
		// Cancel only closes the dialog; no session state changes.
		conversation_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Reads the title of the tapped row from mDataList and matches it against localized strings; a
	 * title that matches none does nothing. Example: position 0 is the file manager row built
	 * first in getMoreData, so its title equals more_list_text13 and MyFileActivity opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long arg3) {
		//标题
		String title = (String) mDataList.get(position).get("title");
		if(getString(R.string.more_list_text2).equals(title)){	//公告
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, BroadCastActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.more_list_text4).equals(title)){	//账号管理
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, AccountManagerActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.more_list_text6).equals(title)){	//设置
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, RemindActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.about_titlebar__titletext).equals(title)){	//关于
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, AboutActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.more_list_text10).equals(title)){	//系统消息
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, SystemMessageActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.groupapproval_text5).equals(title)){	//群审批
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, GroupApprovalActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.more_list_text11).equals(title)){	//主题
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, ThemesetActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.more_list_text13).equals(title)){	//文件管理
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, MyFileActivity.class);
			startActivity(intent);	
			
		}else if(getString(R.string.account_manager_switch).equals(title)){	//切换帐号
			// Switch account passes null as left, the OK text as right (confirm button) and the
			// cancel text as mid.
			showDialogs(R.layout.logout_dialog, getString(R.string.account_manager_switch2), null, getString(R.string.accountmanager_ok), getString(R.string.login_cancel));
		}
	}
	
	// ======================================== 初始化界面 ========================================
	/**
	 * 初始化界面
	 */
	private void initMoreUI() {
		//设置视图界面资源
		setContentView(R.layout.more);
		//获取列表资源id
		ListView more_listView = (ListView) findViewById(R.id.more_listView);
		
		//获取数据集合
		mDataList = getMoreData();
		//设置适配器
		MainBaseAdapter moreAdapter = new MainBaseAdapter(this,R.layout.more_list_item,getViewIds(),mDataList);
		// The adapter gets the row layout, the three view ids from getViewIds and the row maps.
		more_listView.setAdapter(moreAdapter);	
		
		//设置监听器
		more_listView.setOnItemClickListener(this);
		
		// Set the title bar after the content view is in place.
		setTitle();
	}
	
	/**
	 * 设置顶部标题栏
	 */
	public void setTitle(){
		//初始化标题栏控件
		UpdateUI.newInstance().setTitleBar(
				(MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity"), 
				0, 
				null, 
				this.getString(R.string.tab_self),
				null, 
				null, 
				null);
	}
	
	/**
	 * 获取页面的图片和文字控件集合
	 * 
	 * @return
	 */
	private List<Integer> getViewIds() {
		// Ids of the row layout's icon, title and arrow views, in that order, handed to
		// MainBaseAdapter with the row data.
		List<Integer> viewIds = new ArrayList<Integer>();
		// more_list_headimg
		viewIds.add(R.id.more_list_headimg);
		// more_list_textView_title
		viewIds.add(R.id.more_list_textView_title);
		// more_list_arrows
		viewIds.add(R.id.more_list_arrows);
		
		return viewIds;
	}
	
	/**
	 * 获取列表数据
	 * @return
	 */
	private List<Map<String, Object>> getMoreData(){
		
		// Rows are added in display order; each title must equal one of the strings onItemClick
		// compares against.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		//文件管理
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.more_filemanager_img);
		map.put("title", getString(R.string.more_list_text13));
		list.add(map);
		
		//公告
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("img", R.drawable.more_broadcast_img);
		map1.put("title", getString(R.string.more_list_text2));
		list.add(map1);
		
		//系统消息
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("img", R.drawable.more_systemmsg_img);
		map2.put("title", getString(R.string.more_list_text10));
		list.add(map2);
		
		//群审批
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("img", R.drawable.more_groupapproval_img);
		map3.put("title", getString(R.string.groupapproval_text5));
		list.add(map3);
		
		//账号管理
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("img", R.drawable.more_accountset_img);
		map4.put("title", getString(R.string.more_list_text4));
		list.add(map4);
		
		//主题
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("img", R.drawable.more_themeset_img);
		map5.put("title", getString(R.string.more_list_text11));
		list.add(map5);
		
		//设置
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("img", R.drawable.more_systemset_img);
		map6.put("title", getString(R.string.more_list_text6));
		list.add(map6);
		
		//关于
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("img", R.drawable.more_about_img);
		map7.put("title", getString(R.string.about_titlebar__titletext));
		list.add(map7);
		
		//切换用户
		Map<String, Object> map8 = new HashMap<String, Object>();
		// The switch-user row has a title but no "img" key.
		map8.put("title", getString(R.string.account_manager_switch));
		list.add(map8);
		
		return list;
	}
	
	/**
	 * 获取国际化语言ID
	 * @return
	 */
	public String getLocaleLanguage(){ 
		// Maps the default locale to a code: "0" for English, "1" for zh-CN, "2" for zh-TW; any
		// other locale, including Chinese with another country such as zh-HK, leaves it null.
		String lan = null;    
		 //获取此实例的当前默认语言环境    
	    Locale l = Locale.getDefault();    
	    if (l.getLanguage().equals("en")){    
	        lan = "0";	//English    
	    }else if(l.getLanguage().equals("zh")){    
	        if(l.getCountry().equals("CN")) 
	        	lan = "1";  //简体 
	        else if(l.getCountry().equals("TW")) 
	        	lan = "2";  //繁体
	    }    
	    return lan;    
	}
	
	/**
	 * 按键响应动作
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and shows the exit confirmation; any other key returns
		// false.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				DialogUtil.confirmExit(mEmployeeService, 
						(MainTabActivity)ActivityManagerUtil.getObject("MainTabActivity"));
			}
		}
		return result;
	}
	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		// Drop the row list and unregister this screen before the platform teardown.
		mDataList = null;
		ActivityManagerUtil.remove("MoreActivity");
		super.onDestroy();
	}

	
	
}
