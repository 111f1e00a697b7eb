/*
 * Shows a scan-error screen whose button, title-bar left area and back key all just close it;
 * start launches it from any Context. onCreate colours the status bar on API 21 and later, sets
 * the custom title, registers the screen and makes sure a shared EmployeeService exists.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.UpdateUI;

import org.greenrobot.eventbus.EventBus;

public class ScanErrorActivity extends Activity implements View.OnClickListener {

	private Button bt_scan;
	private EmployeeService mEmployeeService;
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Translucency is cleared and system-bar drawing enabled first, since setStatusBarColor
		// has no visible effect without them.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		// Has to precede setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sacn_error);
		UpdateUI updateUI = new UpdateUI();
		updateUI.setTalkTitleBar(this, "提示", -1, this, null);
		
		Constants.currentPage="ScanErrorActivity";
		ActivityManagerUtil.putObject("ScanErrorActivity",this);
		
		//service
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		// Reuses the registered EmployeeService or creates and registers one.
		if(mEmployeeService == null){
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		initView();
	}

	public void initView(){
		bt_scan = (Button) findViewById(R.id.bt_scan);
		bt_scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_scan:
			finish();
			break;
		case R.id.title_left_layout:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		mEmployeeService = null;
		ActivityManagerUtil.remove("ScanErrorActivity");
		Constants.currentPage="ScanErrorActivity";
		super.onDestroy();
	}
	
	/**
	 * Registers or unregisters this activity with the default EventBus, depending on regist.
	 */
	public void rigistEventBus(boolean regist){
		if(regist){
			EventBus.getDefault().register(this);
		}else{
			EventBus.getDefault().unregister(this);
		}
	}
	
	public static void start(Context context){
		Intent intent = new Intent(context, ScanErrorActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the private "im" preferences on first use; a missing key yields an empty string.
	 */
	private String getState(String key) {
		if(mSharedPreferences == null)
			mSharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE); 
		return mSharedPreferences.getString(key, "");
	}

}
