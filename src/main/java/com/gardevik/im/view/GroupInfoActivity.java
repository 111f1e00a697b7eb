/*
 * Shows one group's details and keeps them in step with group events. onCreate reuses or creates
 * the shared services through ActivityManagerUtil, reads the platform id, validation type and type
 * name from the launching Intent, shows a progress dialog and asks GroupService for the group.
 * Service results arrive in onCallback and are passed as Messages to mHandler, which does all view
 * updates. The member type stored in mGroupBean decides whether the title bar offers a join button
 * and whether the intro and announcement rows open GroupAddOrEditActivity, whose results come back
 * through onActivityResult.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.GrouptypeService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

/**
 * The same instance is the click listener for the title bar buttons and the editable rows, and the
 * ThreadCallback given to GroupService, so UI clicks and service results both land here.
 */
public class GroupInfoActivity extends Activity implements OnClickListener,
		ThreadCallback {
	private GroupService mGroupService;
	private GrouptypeService mGrouptypeService;
	private EmployeeService mEmployeeService;
	private ImageView mGroupinfo_headimg;// 头像
	private TextView mGroupinfo_headname;// 群名称
	private TextView mGroupinfo_id;// 群ID
	private TextView mGroupinfo_founder;// 创建者
	private TextView mGroupinfo_type;// 分类
	private TextView mGroupinfo_intro;// 介绍
	private TextView mGroupinfo_announcement;// 公告
	private ImageView mGroupinfo_introarrowhead;//介绍箭头
	private ImageView mGroupinfo_announcementarrowhead;//公告箭头
	/**
	 * Stays null until the first 1027 message reaches setData; onClick and onActivityResult
	 * dereference it, while the 1037 handler branch drops events until it is set.
	 */
	private GroupBean mGroupBean = null;//群对象

	/**
	 * Compared as the string "3" in onClick; when equal, the join button shows a dialog instead of
	 * opening the editor.
	 */
	private String mValidateType;// 加群验证类型，3只允许同企同事加群
	private String mTypeName;// 分类名称
	/**
	 * Defaults to 0 when the Intent has no "platid"; it picks the head image and is passed to the
	 * service and the editor.
	 */
	private int mPlatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.groupinfo);
		// The 1037 handler branch shows its dialog only while this value names this screen;
		// onDestroy hands it back to a remaining screen.
		Constants.currentPage = "GroupInfoActivity";
		ActivityManagerUtil.putObject("GroupInfoActivity", this);
		// Each service is looked up by name in the shared registry and created and registered only
		// when absent, so other screens reuse the same instance.
		mGroupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		mGrouptypeService = (GrouptypeService) ActivityManagerUtil
				.getObject("GrouptypeService");
		if (mGrouptypeService == null) {
			mGrouptypeService = new GrouptypeService(this);
			ActivityManagerUtil.putObject("GrouptypeService", mGrouptypeService);
		}
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mPlatId = getIntent().getIntExtra("platid", 0);
		mValidateType = getIntent().getStringExtra("validateType");
		mTypeName = getIntent().getStringExtra("typeName");
		// 初始化
		mGroupinfo_headimg = (ImageView) findViewById(R.id.groupinfo_headimg);
		mGroupinfo_headname = (TextView) findViewById(R.id.groupinfo_headname);
		mGroupinfo_id = (TextView) findViewById(R.id.groupinfo_id);
		mGroupinfo_founder = (TextView) findViewById(R.id.groupinfo_founder);
		mGroupinfo_type = (TextView) findViewById(R.id.groupinfo_type);
		// The type name passed in is shown at once; setData replaces it only when the loaded bean
		// has a non-null type name.
		if (mTypeName != null) {
			mGroupinfo_type.setText(mTypeName);
		}
		// 设置头像背景
		if (mPlatId == Constants.currentPlatid) {
			mGroupinfo_headimg.setBackgroundResource(R.drawable.head_group);
		} else {
			mGroupinfo_headimg.setBackgroundResource(R.drawable.trust_group);
		}
		mGroupinfo_intro = (TextView) findViewById(R.id.groupinfo_intro);
		mGroupinfo_announcement = (TextView) findViewById(R.id.groupinfo_announcement);
		mGroupinfo_introarrowhead = (ImageView) findViewById(R.id.groupinfo_introarrowhead);
		mGroupinfo_announcementarrowhead = (ImageView) findViewById(R.id.groupinfo_announcementarrowhead);
		// The dialog stays up until the 1027 handler branch has run setData.
		ProgressUtil.showProgressDialog(this,
				getString(R.string.group_dialog_wait), this,
				1040);
		// The group id defaults to 0 when missing; the result comes back to onCallback with callid
		// 1027.
		mGroupService.getGroupInfo(mPlatId, getIntent()
				.getIntExtra("id", 0), this);
		// No right button text or listener yet, because the member type is only known after the
		// group loads.
		new UpdateUI().setTitleBar(this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.groupinfo_title), null, this, null);
	}

	/**
	 * 设置群信息
	 * 
	 * @param groupBean
	 */
	private void setData(GroupBean groupBean) {
		// The right button text needs both a non-null name and a negative member type, while its
		// listener needs only the negative type. Example: member type -1 with name "A" gives the
		// join text and this as listener; member type 0 gives null for both.
		new UpdateUI().setTitleBar(this,
				R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.groupinfo_title), groupBean.getName() != null?groupBean.getMemberType() >= 0?null:getString(R.string.groupsearch_addtext2):null, this,
				groupBean.getMemberType() >= 0?null:this);
		mGroupBean = groupBean;
		// Fails after onDestroy has cleared the views, so a late result updates only the title bar
		// and mGroupBean.
		if (mGroupinfo_headname != null) {
			mGroupinfo_headname.setText(groupBean.getName());
			// Concatenated to a String because setText(int) would treat the number as a resource
			// id.
			mGroupinfo_id.setText(groupBean.getId() + "");
			mGroupinfo_founder.setText(groupBean.getFounderName());
			if (groupBean.getTypeName() != null) {
				mGroupinfo_type.setText(groupBean.getTypeName());
			}
			mGroupinfo_intro.setText(groupBean.getIntro());
			mGroupinfo_announcement.setText(groupBean.getAnnouncement());
			// 如果不是创建者，则不显示箭头
			if (groupBean.getMemberType() > 0) {
				mGroupinfo_introarrowhead.setVisibility(View.VISIBLE);
				((View) mGroupinfo_introarrowhead.getParent())
						.setOnClickListener(this);
				mGroupinfo_announcementarrowhead.setVisibility(View.VISIBLE);
				((View) mGroupinfo_announcementarrowhead.getParent())
						.setOnClickListener(this);
			}
			// -1 hides the whole announcement row through the arrow's parent; every other value
			// shows it.
			if(groupBean.getMemberType() == -1)
			{
				((View) mGroupinfo_announcementarrowhead.getParent())
						.setVisibility(View.GONE);
			}
			else
			{
				((View) mGroupinfo_announcementarrowhead.getParent())
						.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent Event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			finish();
		}
		return result;
	}

	@Override
	public void onCallback(Object object, boolean result, int callid) {
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callid) {
			case 1027:
				msg.what = 1027;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			// Tears down the session first: clears MainTabActivity's request flag, closes the
			// client, logs out, deletes auto-login and unregisters MainTabActivity, then posts
			// what 4 so the handler shows the forced-quit dialog.
			case 1023:
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			case 1037:
				msg.what = 1037;
				msg.obj = object;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		// The right button only has this listener while the member type is negative. With
		// validation type "3" the authority dialog is shown and nothing opens.
		case R.id.right_button:
			intent = new Intent();
			if (Constants.currentLoginState) {
				if ("3".equals(mValidateType)) {
					// 显示对话框
					DialogUtil.showAuthorityDialog(this,
							getString(R.string.groupsearch_dialog_text5));
					return;
				}
				// 把分类名称存储在Intro字段
				mGroupBean.setIntro(mGroupBean.getTypeName());
				intent.putExtra("type", "addgroup");
				intent.putExtra("platid", mPlatId);
				intent.putExtra("groupBean", mGroupBean);
				intent.setClass(this, GroupAddOrEditActivity.class);
				this.startActivityForResult(intent, 1002);
			} else {
				DialogUtil.showDialog(this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		// The intro and announcement rows only get this listener while the member type is
		// positive, from setData or a subGroupOp 8 event.
		case R.id.groupinfo_introlayout:
			if (Constants.currentLoginState) {
				intent = new Intent();
				intent.putExtra("type", "editintro");
				intent.putExtra("platid", mPlatId);
				intent.putExtra("groupBean", mGroupBean);
				intent.setClass(this, GroupAddOrEditActivity.class);
				this.startActivityForResult(intent, 1002);
			} else {
				DialogUtil.showDialog(this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		case R.id.groupinfo_announcementlayout:
			if (Constants.currentLoginState) {
				intent = new Intent();
				intent.putExtra("type", "editannouncement");
				intent.putExtra("platid", mPlatId);
				intent.putExtra("groupBean", mGroupBean);
				intent.setClass(this, GroupAddOrEditActivity.class);
				this.startActivityForResult(intent, 1002);
			} else {
				DialogUtil.showDialog(this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		}
	}

	/**
	 * Switches on the result code, not the request code, and acts only on 1002. Edit results apply
	 * only with non-null text; a join applies only with a non-zero group id. Example: type
	 * "addgroup" with groupid 57 sets member type 0, removes the join button and appends ",57" to
	 * GroupSearchActivity's mIds.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1002:
			if (data != null) {
				String type = data.getStringExtra("type");
				String text = data.getStringExtra("text");
				int groupId = data.getIntExtra("groupid", 0);
				if(text != null && type != null && type.equals("editintro")){
					mGroupinfo_intro.setText(text);
					mGroupBean.setIntro(text);
				}else if(text != null && type != null && type.equals("editannouncement")){
					mGroupinfo_announcement.setText(text);
					mGroupBean.setAnnouncement(text);
				}
				else if(groupId != 0 && type != null && type.equals("addgroup")){
					// Set before rebuilding the title bar so both member type checks yield null
					// and the join button disappears.
					mGroupBean.setMemberType(0);
					((View) mGroupinfo_announcement.getParent()).setVisibility(View.VISIBLE);
					new UpdateUI().setTitleBar(this,
							R.drawable.titlebar_button_background2,
							getString(R.string.talk_titlebar__button),
							getString(R.string.groupinfo_title), mGroupBean.
							getName() != null?mGroupBean.getMemberType() >= 0?
									null:getString(R.string.groupsearch_addtext2):null, this,
							mGroupBean.getMemberType() >= 0?null:this);
					GroupSearchActivity groupSearchActivity = (GroupSearchActivity) ActivityManagerUtil.getObject
							("GroupSearchActivity");
					if(groupSearchActivity != null){
						// mIds grows as a comma-separated string, one entry per join.
						groupSearchActivity.mIds += ","+groupId;
						groupSearchActivity.refreshList(groupId,4);
						groupSearchActivity.mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1027:
				GroupBean groupBean = (GroupBean) msg.obj;
				setData(groupBean);
				ProgressUtil.dismissProgressDialog();
				break;
			case 4:
				String content = (String) msg.obj;
				// Util.getReason's result must parse as an int; a non-numeric reason throws
				// NumberFormatException here.
				int reason = Integer.parseInt(Util.getReason(content));
				DialogUtil.showForceQuitDialog(GroupInfoActivity.this, reason);
				break;
			case 1037:
				// 收到群事件推送
				GroupEvent groupEvent = (GroupEvent) (msg.obj);
				// Events that arrive before the group has loaded are dropped.
				if (mGroupBean == null) {
					break;
				}
				// Ops 6, 18, 20 and 25 for this group set member type -1: arrows and the
				// announcement row are hidden, both rows stop responding and the join button
				// returns. The dialog appears only while GroupManagerActivity is registered and
				// this screen is current.
				if (groupEvent != null
						&& (groupEvent.getSubGroupOp() == 6
								|| groupEvent.getSubGroupOp() == 18
								|| groupEvent.getSubGroupOp() == 20 || groupEvent
								.getSubGroupOp() == 25)
						&& groupEvent.getGroupid() == mGroupBean
								.getId()) {
					mGroupBean.setMemberType(-1);
					mGroupinfo_introarrowhead.setVisibility(View.GONE);
					((View) mGroupinfo_introarrowhead.getParent())
							.setOnClickListener(null);
					mGroupinfo_announcementarrowhead.setVisibility(View.GONE);
					((View) mGroupinfo_announcementarrowhead.getParent())
							.setVisibility(View.GONE);
					((View) mGroupinfo_announcementarrowhead.getParent())
							.setOnClickListener(null);
					new UpdateUI().setTitleBar(
							GroupInfoActivity.this,
							R.drawable.titlebar_button_background2,
							getString(R.string.talk_titlebar__button),
							getString(R.string.groupinfo_title),
							getString(R.string.groupsearch_addtext2),
							GroupInfoActivity.this,GroupInfoActivity.this);
					if (ActivityManagerUtil
							.getObject("GroupManagerActivity") != null) {
						if ("GroupInfoActivity".equals(Constants.currentPage)) {
							// 显示群状态改变的对话框
							DialogUtil
									.showForceQuitGroupDialog(
											GroupInfoActivity.this,
											6,groupEvent.getGroupname());
						}
					}
				} else if (groupEvent != null
						&& (groupEvent.getSubGroupOp() == 4
								|| groupEvent.getSubGroupOp() == 14 || groupEvent
								.getSubGroupOp() == 23)
						&& groupEvent.getGroupid() == mGroupBean
								.getId()) {
					mGroupBean.setMemberType(0);
					((View) mGroupinfo_announcementarrowhead.getParent())
						.setVisibility(View.VISIBLE);
					if (ActivityManagerUtil
							.getObject("GroupManagerActivity") != null) {
						// 关闭对话框
						DialogUtil.dismissforceQuitGroupDialog();
					}
				} else if (groupEvent != null
						&& groupEvent.getSubGroupOp() == 8
						&& groupEvent.getGroupid() == mGroupBean
								.getId()) {
					mGroupBean.setMemberType(1);
					mGroupinfo_introarrowhead.setVisibility(View.VISIBLE);
					((View) mGroupinfo_introarrowhead.getParent())
							.setOnClickListener(GroupInfoActivity.this);
					mGroupinfo_announcementarrowhead.setVisibility(View.VISIBLE);
					((View) mGroupinfo_announcementarrowhead.getParent())
							.setOnClickListener(GroupInfoActivity.this);
				} else if (groupEvent != null
						&& groupEvent.getSubGroupOp() == 10
						&& groupEvent.getGroupid() == mGroupBean
								.getId()) {
					mGroupBean.setMemberType(0);
					mGroupinfo_introarrowhead.setVisibility(View.GONE);
					((View) mGroupinfo_introarrowhead.getParent())
							.setOnClickListener(null);
					mGroupinfo_announcementarrowhead.setVisibility(View.GONE);
					((View) mGroupinfo_announcementarrowhead.getParent())
							.setOnClickListener(null);
				}
				// Runs for every 1037 message, including events for other groups, rebuilding the
				// button from the current member type; unlike setData it does not check the name.
				new UpdateUI().setTitleBar(
						GroupInfoActivity.this,
						R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button),
						getString(R.string.groupinfo_title),
						mGroupBean.getMemberType() >= 0?null:getString(R.string.groupsearch_addtext2),
						GroupInfoActivity.this,
						mGroupBean.getMemberType() >= 0?null:GroupInfoActivity.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores currentPage to GroupManagerActivity if registered, else GroupSearchActivity, else
	 * leaves it. Nulling mGroupBean makes later 1037 messages stop at the null check, and nulling
	 * the head name view makes setData skip its view updates.
	 */
	protected void onDestroy() {
		ActivityManagerUtil.remove("GroupInfoActivity");
		if(ActivityManagerUtil.getObject("GroupManagerActivity") != null){
			Constants.currentPage = "GroupManagerActivity";
		}else if(ActivityManagerUtil.getObject("GroupSearchActivity")!= null)
		{
			Constants.currentPage = "GroupSearchActivity";
		}
		mEmployeeService = null;
		mGroupService = null;
		mGroupinfo_headname = null;
		mGroupinfo_id = null;
		mGroupinfo_founder = null;
		mGroupinfo_type = null;
		mGroupinfo_intro = null;
		mGroupinfo_announcement = null;
		mGroupinfo_introarrowhead = null;
		mGroupinfo_announcementarrowhead = null;
		mGroupBean = null;
		super.onDestroy();
	}

}
