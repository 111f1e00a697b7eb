/*
 * Shows a server-hosted password change form in a WebView and reacts to the page addresses it
 * moves through. onCreate builds the form address from the server host and port saved in the "im"
 * preferences plus Constants.currentUsercode, then init loads it and installs clients that watch
 * each URL. A URL containing "UserPasswordSuccess" raises a confirmation dialog, and confirming it
 * logs out, clears the saved login preferences and restarts at LoginActivity. The activity
 * registers itself and a shared EmployeeService in ActivityManagerUtil and sets
 * Constants.currentPage, both undone in onDestroy, while a forced-quit callback is passed through
 * mHandler to show a dialog.
 */
package com.gardevik.im.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

/**
 * 修改密码界面
 * 
 */
@SuppressLint("NewApi")
public class ModifyPasswordActivity extends Activity implements View.OnClickListener, ThreadCallback{
	
	private WebView mWebView;					//网页
	private String url; 						//网页地址
	private Dialog mDialog;
	/**
	 * Shared through ActivityManagerUtil under "EmployeeService", so the instance used here may be
	 * the one other screens already created.
	 */
	private EmployeeService mEmployeeService; 	//员工数据服务类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView in init, because Android refuses window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		Constants.currentPage = "ModifyPasswordActivity"; 
		
		ActivityManagerUtil.putObject("ModifyPasswordActivity", this);
		
		//修改密码页面地址
		if(url==null){
			url = "http://"+getState("server_adress")+":"+getState("server_port")+"/Org/password/UserPasswordForm.aspx"
					+"?usercode="+Constants.currentUsercode;
		}
		init();
	}
	
	//======================================== 初始化页面 ========================================
	@SuppressLint("NewApi")
	public void init(){
		//设置视图资源
		setContentView(R.layout.shortcutbrowser);
		
		//根据key获取Activity对象
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Creates and registers the service only when no earlier screen registered one, so all
		// screens keep sharing a single instance.
		if(mEmployeeService==null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		//获取网页对象id
		mWebView = (WebView) this.findViewById(R.id.webview);
		//获取网页顶部背景布局
		LinearLayout browser_bg = (LinearLayout) this.findViewById(R.id.browser_bg);
		browser_bg.setVisibility(View.GONE);
		
		//获取窗口的高和宽
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		int width = dMetrics.widthPixels;
		int height = dMetrics.heightPixels;
		
		// The fixed initial scale of 152 applies only to an exact 480 by 800 pixel display; every
		// other size keeps the WebView default.
		if(width==480 && height == 800){
			mWebView.setInitialScale(152);
		}
		
		//获取焦点
		mWebView.requestFocus();
		//设置滚动条样式
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		//加载url
		mWebView.loadUrl(url);
		//重载回调函数
		mWebView.setWebViewClient( new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TAG", "shouldOverrideUrlLoading url ================================================= "+url);
				// The URL is loaded here and true is returned, so the WebView itself never
				// navigates.
				view.loadUrl(url);
				if(url.contains("UserPasswordSuccess")){
					// The same check also runs in onPageStarted, so a success URL can reach
					// showDialog twice; showDialog's isShowing guard keeps it to one dialog.
					showDialog(getString(R.string.password_success));
				}else if(url.contains("UserPasswordFailure")){
					//用户密码不合法
					view.requestFocus();
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("TAG", "onPageFinished url ================================================= "+url);
				// Closes the progress dialog that onPageStarted opens for ordinary loads.
				ProgressUtil.dismissProgressDialog();
				mWebView.requestFocus();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("TAG", "onPageStarted url ================================================= "+url);
				//用户密码一致
				if(url.contains("UserPasswordSuccess")){
					showDialog(getString(R.string.password_success));
				}else if(url.contains("UserPasswordFailure")){
					//用户密码不合法
					view.requestFocus();
				}else{
					// Only ordinary loads show the wait dialog; success and failure URLs skip it.
					ProgressUtil.showProgressDialog(ModifyPasswordActivity.this,
							ModifyPasswordActivity.this.getString(R.string.group_dialog_wait));
				}

				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				//网络错误提示
				DialogUtil.showToast(ModifyPasswordActivity.this, getString(R.string.shortcut_neterror));
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		// 设置各项 WebView 属性
		WebSettings webSettings = mWebView.getSettings();
		// setSetting already turns JavaScript on, so the next call repeats that setting.
		setSetting(webSettings);
		
		// 设置支持 JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置支持调整标题、进度条
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 调用父类方法
				super.onReceivedTitle(view, title);
			}
		});
		
		//初始化标题栏控件
		new UpdateUI().setTitleBar(
				this, 
				R.drawable.titlebar_button_background2, 
				getString(R.string.talk_titlebar__button),
				getString(R.string.password_title), 
				null, 
				this, 
				null);	
	}
	
	/**
	 * 设置
	 * 
	 * @param s
	 */
	public static void setSetting(WebSettings s) {
		// Static and free of activity state, so it applies the same fixed settings to any
		// WebSettings passed in.
		s.setBuiltInZoomControls(false);
		s.setUserAgentString(null);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setLoadsImagesAutomatically(true);
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setMinimumFontSize(8);
		s.setMinimumLogicalFontSize(8);
		s.setDefaultFontSize(16);
		s.setDefaultFixedFontSize(14);
		s.setTextSize(WebSettings.TextSize.NORMAL);
		s.setLightTouchEnabled(false);

		// 是否保存表单数据
		s.setSaveFormData(false);
		// 是否保存密码
		s.setSavePassword(false);
		// 进入是否获得焦点
		s.setNeedInitialFocus(false);
		// 是否支持多窗口
		s.setSupportMultipleWindows(false);
		// 是否允许文件访问
		s.setAllowFileAccess(false);
		// 是否支持缩放
		s.setSupportZoom(false);
	}
	
	/**
	 * 展示对话框
	 */
	private void showDialog(final String message){
		//已存在的对话框是否处于显示
		if(mDialog==null || (mDialog!=null && !mDialog.isShowing())){
			//设置视图资源，相当于ios的导入nib对象
			View loginviews = (View) getLayoutInflater().inflate(R.layout.login_dialog, null);
			mDialog = DialogUtil.showDialog(this, loginviews, "");
			// Not cancelable, so the button is the only way to close it and reach the logout path.
			mDialog.setCancelable(false);
			
			TextView login_dialogmessage = (TextView)mDialog.findViewById(R.id.login_dialogmessage);
			login_dialogmessage.setText(message);
			
			Button login_dialogbutton = (Button)mDialog.findViewById(R.id.login_dialogbutton);
			login_dialogbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mDialog.dismiss();
					// Cleared so the next showDialog call builds a fresh dialog.
					mDialog = null;
					
					// Matching the message text means only the success dialog triggers the logout;
					// any other message just closes.
					if(message.equals(getString(R.string.password_success))){
						//跳转到登录页面
						mEmployeeService.clientClose();
						mEmployeeService.logout();
						
						try {
							// Clears the auto-login flag and the stored password so LoginActivity
							// does not sign in again with the old password.
							SharedPreferences sharedPreferences = getSharedPreferences("im", 0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.remove("autologin");
							editor.remove("login_savepassword");
							editor.remove("login_password");
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						ActivityManagerUtil.finishActivity();
						
						Intent intent = new Intent();
						// CLEAR_TOP brings LoginActivity to the top and closes any activities
						// above it in its task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ModifyPasswordActivity.this, LoginActivity.class);
						ModifyPasswordActivity.this.startActivity(intent);
						ModifyPasswordActivity.this.finish();
					}
				}
			});
		}
	}
	
	/**
	 * 根据后面的字符串获取对应的值
	 * @param key
	 * @return
	 */
	private String getState(String key){
		//SharedPreferences是以键值对的形式保存数据的。这些数据会被智能的保存在.xml文件中，
		//这个文件只能被当前的应用访问。该文件的存放位置是“data/data/你的应用包名/shared_prefs/im.xml”
		SharedPreferences sh = getSharedPreferences("im", 0);
		// "0" is returned both when the key is missing and when the preferences are null.
		String returnString = "0";
		if(sh != null){
			returnString = sh.getString(key, "0");
		}
		return returnString;
	}
	//======================================== 跳转事件 ========================================
	/**
	 * 控件点击事件的入口方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:	//返回
				this.finish();
				break;
		}
	}
	
	//======================================== 业务交互响应方法 ========================================
	@Override
	public void onCallback(Object content, boolean success, int callid) {
		// mHandler is assigned when the activity is constructed, so this check passes for the life
		// of the instance.
		if(mHandler!=null){
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			
			Message msg = new Message();
			switch (callid) {
				// Only call id 1023 is handled; any other id is ignored, leaving the new Message
				// unused.
				case 1023:						//强制退出
					if (mainTabActivity != null)
						mainTabActivity.mNetRequest = false;
					mEmployeeService.logout();
					mEmployeeService.clientClose();
					mEmployeeService.deleteAutoLogin(this);
					ActivityManagerUtil.remove("MainTabActivity");
					
					// The raw status content is passed on, and handleMessage pulls the quit reason
					// out of it on the handler's thread.
					msg.what = 4;
					msg.obj = content;
					mHandler.sendMessage(msg);
					break;	
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and closes the screen, so the WebView never goes back through
		// its history; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			this.finish();
		}
		return result;
	}
	//======================================== 消息处理 ========================================
	/**
	 * 消息处理中心
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressUtil.dismissProgressDialog();
			
			switch (msg.what) {
				case 4:						//强制退出
					String status = (String)msg.obj;
					// Integer.parseInt throws if the text returned by Util.getReason is not a
					// decimal integer.
					int flag = Integer.parseInt(Util.getReason(status));
					DialogUtil.showForceQuitDialog(ModifyPasswordActivity.this, flag);
					break;
			}
		}
	};
	
	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		mEmployeeService = null;
		
		if(mWebView!=null){
			mWebView.destroy();
		}
		mWebView = null;
		// Cleared so a later onCreate on this instance rebuilds the address from the current
		// preferences.
		url = null;
		
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		
		ActivityManagerUtil.remove("ModifyPasswordActivity");
		// Hands the current-page marker back to "AccountManagerActivity", the reverse of what
		// onCreate set.
		Constants.currentPage = "AccountManagerActivity"; 
		super.onDestroy();
	}
	
}
