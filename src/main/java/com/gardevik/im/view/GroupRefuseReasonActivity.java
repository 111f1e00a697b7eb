/*
 * Collects a refusal reason and sends it through the shared GroupService, choosing the group call
 * or the join-request call by groupop. The reply arrives in onCallback and mHandler moves it to
 * the main thread. There its code is mapped to an operate type, stored through GroupapproveService
 * on the record that GroupApprovalActivity shows, and that screen is refreshed before this one
 * closes. Both screens and the service are found by name through ActivityManagerUtil.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.GroupapproveService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;

/**
 * 拒绝入群：审批界面点"拒绝"后在这里填写理由并提交。
 * Bundle: appid, status, groupop, groupid, platid (from GroupApprovalActivity).
 */
public class GroupRefuseReasonActivity extends Activity implements OnClickListener, ThreadCallback {

	private GroupService mGroupService;
	private EditText mInput;
	private String mAppid;
	private int mStatus;
	private int mGroupop;
	private int mGroupid;
	private int mPlatid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.grouprefusereason);
		// GroupService hands the 1031 reply to this screen while it is the current page.
		Constants.currentPage = "GroupRefuseReasonActivity";
		ActivityManagerUtil.putObject("GroupRefuseReasonActivity", this);
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.grouprefusereason_title),
				getString(R.string.groupaddoredit_rightbutton1), this, this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAppid = bundle.getString("appid");
			// status defaults to -1 when absent; the other ints default to 0.
			mStatus = bundle.getInt("status", -1);
			mGroupop = bundle.getInt("groupop");
			mGroupid = bundle.getInt("groupid");
			mPlatid = bundle.getInt("platid");
		}
		mInput = (EditText) findViewById(R.id.grouprefusereason_input);
		// The service is shared: an existing one is reused, and otherwise one is created with this
		// screen and registered for later screens.
		mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.right_button:
			// When offline, only a dialog is shown and no request is sent.
			if (!Constants.currentLoginState) {
				DialogUtil.showDialog(this, getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
				break;
			}
			// mHandler dismisses this progress dialog only for an APPROVEJOINGROUP message.
			ProgressUtil.showProgressDialog(this, getString(R.string.groupapprove_dialogtext4));
			String reason = mInput.getText().toString().trim();
			// Op 1 is a request to create the group (approved by group id); the others are join
			// requests, approved by their appid.
			if (mGroupop == 1) {
				mGroupService.approvalGroup(mPlatid, mGroupid, mStatus, reason, this);
			} else {
				mGroupService.approvalGroupRequest(mPlatid, mAppid, mStatus, reason, this);
			}
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != Constants.APPROVEJOINGROUP) {
				return;
			}
			ProgressUtil.dismissProgressDialog();
			int code = -1;
			try {
				// A null or non-numeric reply throws here and leaves code at -1, which takes the
				// toast branch.
				code = Integer.parseInt((String) msg.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same codes as the approval screen: 0 done (here: refused), 1 and 2 already
			// handled, 404 no longer valid.
			int operateType;
			if (code == 0) {
				operateType = 2;
			} else if (code == 1) {
				operateType = 3;
			} else if (code == 2) {
				operateType = 4;
			} else if (code == 404) {
				operateType = 5;
			} else {
				// On an unknown code the screen stays open, so the user can submit again.
				DialogUtil.showToast(GroupRefuseReasonActivity.this,
						getString(R.string.groupapprove_dialogtext3));
				return;
			}
			GroupApprovalActivity approval = (GroupApprovalActivity) ActivityManagerUtil
					.getObject("GroupApprovalActivity");
			// If the approval screen is gone, nothing is stored, but this screen still closes.
			if (approval != null) {
				GroupapproveService groupapproveService = (GroupapproveService) ActivityManagerUtil
						.getObject("GroupapproveService");
				if (groupapproveService != null) {
					groupapproveService.updataOperateType(approval._id, operateType);
				}
				approval.onCallback(null, true, Constants.GROUPEVENT);
			}
			finish();
		}
	};

	@Override
	public void onCallback(Object object, boolean completed, int callid) {
		// Posting through mHandler runs the reply handling on the main thread, whichever thread
		// calls this.
		Message msg = new Message();
		msg.what = callid;
		msg.obj = object;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("GroupRefuseReasonActivity");
		// currentPage is handed back only while it still names this screen, so a value set by a
		// newer screen is kept.
		if ("GroupRefuseReasonActivity".equals(Constants.currentPage)) {
			Constants.currentPage = "GroupApprovalActivity";
		}
		super.onDestroy();
	}
}
