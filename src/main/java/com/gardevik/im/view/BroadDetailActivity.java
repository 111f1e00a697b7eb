/*
 * Shows one broadcast in full and records that it has been read. onCreate looks up the record from
 * the "id" extra and fills the sender, receiver, content and date views, rendering "[face:"
 * markers through FaceUtil. If the "headimg" extra carries the unread icon, it stores the read
 * state, then clears the conversation's broadcast marker and the main tab's new-message image once
 * no unread messages remain. Services come from the shared ActivityManagerUtil registry or are
 * created and registered. Callback 1023 ends the session and shows a forced-quit dialog through
 * mHandler.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardevik.im.bean.BroadcaseBean;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.FaceUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

/**
 * 互动消息的详细信息界面 主要是内容、时间等等
 */
public class BroadDetailActivity extends Activity implements View.OnClickListener, ThreadCallback {

	private BroadcaseService mBroadcaseService;
	private TalkService mTalkService;
	private MainTabActivity mMainTabActivity;
	private EmployeeService mEmployeeService;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
		}
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置标题
		setContentView(R.layout.broaddetail);
		Constants.currentPage = "BroadDetailActivity";
		ActivityManagerUtil.putObject("BroadDetailActivity", BroadDetailActivity.this);
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mBroadcaseService = (BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
		if (mBroadcaseService == null) {
			mBroadcaseService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
		}
		ActivityManagerUtil.putObject("BroadSendActivity", BroadDetailActivity.this);
		UpdateUI util = new UpdateUI();
		util.setTalkTitleBar(this, getString(R.string.more_list_text2), -1, this, null);
		Intent i = getIntent();
		// Both extras default to 0 when the caller omits them; the list screen always passes its
		// row's id and icon.
		int id = i.getIntExtra("id", 0);
		int headimg = i.getIntExtra("headimg", 0);
		BroadcaseBean broadcaseBean = mBroadcaseService.find(id);
		TextView text = (TextView) findViewById(R.id.broaddetail_sendname);
		text.setText(broadcaseBean.getSendName());
		TextView person = (TextView) findViewById(R.id.broaddetail_receiver);
		person.setText(broadcaseBean.getReceiver());
		TextView content = (TextView) findViewById(R.id.broaddetail_content);
		// Only content containing a "[face:" marker goes through FaceUtil; everything else is set
		// as plain text.
		if (broadcaseBean.getContent().contains("[face:"))
			FaceUtil.getFaceUtil().addFacesToTextView(BroadDetailActivity.this, content, broadcaseBean.getContent());
		else
			content.setText(broadcaseBean.getContent());
		TextView date = (TextView) findViewById(R.id.broaddetail_date);
		// The date is shown exactly as stored, unlike the list, which formats it through
		// UpdateUI.parseDate.
		date.setText(broadcaseBean.getTalkdate());
		mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		// The caller's icon stands in for the unread flag: only a row that showed the "new" icon
		// is written back as read.
		if (R.drawable.broad_recived_new == headimg) {
			// This update runs before isNewMessage below, so the broadcast just opened no longer
			// counts as new in that check.
			mBroadcaseService.updata(R.drawable.broad_recived, id);
		}
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
		// When no unread broadcasts remain, the broadcast conversation entry is updated with its
		// title text and -1.
		if (!mBroadcaseService.isNewMessage()) {
			mTalkService.updataBroadMsg(Constants.currentPlatid, getString(R.string.conversation_broad1), -1);
		}
		SystemMessageService systemMessageService = (SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
		if (systemMessageService == null) {
			systemMessageService = new SystemMessageService(BroadDetailActivity.this);
			ActivityManagerUtil.putObject("SystemMessageService", systemMessageService);
		}
		// The main tab's new-message image is hidden only when the talk service reports no unread
		// messages at all.
		if (!mTalkService.isNewMessage()) {
			mMainTabActivity.hideNewImage();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's left button just closes the screen and, unlike the list screen, sets no
		// result code.
		case R.id.title_left_layout:
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean n = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			n = true;
		}
		return n;
	}

	@Override
	public void onCallback(Object object, boolean success, int callid) {
		// mHandler is nulled in onDestroy, so a callback after teardown does nothing.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callid) {
			case 1023:// 异地登录
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				// Ends the session before queuing the dialog: closes the connection, logs out,
				// removes auto-login and unregisters the main tab.
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		mHandler = null;
		ActivityManagerUtil.remove("BroadDetailActivity");
		// Hands the current-page marker back to whichever screen is still registered underneath,
		// with history taking precedence over the list; if neither is registered the marker is
		// left unchanged.
		if (ActivityManagerUtil.getObject("BroadHistoryActivity") != null) {
			Constants.currentPage = "BroadHistoryActivity";
		}else if(ActivityManagerUtil.getObject("BroadCastActivity")!=null && ActivityManagerUtil.getObject("BroadHistoryActivity")==null){
			Constants.currentPage="BroadCastActivity";
		}
		mTalkService = null;
		mBroadcaseService = null;
		mMainTabActivity = null;
		mEmployeeService = null;
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String message = (String) msg.obj;
				// The message string must yield a numeric reason, because parseInt throws on
				// anything else.
				int warn_state = Integer.parseInt(Util.getReason(message));
				DialogUtil.showForceQuitDialog(BroadDetailActivity.this, warn_state);
				break;
			}
		}
	};

}
