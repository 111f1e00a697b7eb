/*
 * Shows the settings screen for one group or discussion, whose platform id, group id, member type,
 * name and group type arrive as intent extras. onCreate takes the shared services from
 * ActivityManagerUtil, creating and registering any that are absent, and shows or hides rows by
 * member type and group type (-3 takes the group path, -5 the discussion path). Clicks start
 * service requests with this activity as ThreadCallback. onCallback turns each reply into a
 * Message for mHandler, which updates views and dialogs. The top-chat and do-not-disturb flags are
 * saved in the "im" preferences, keyed by current user and group id.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 群组管理
 */
public class GroupManagerActivity extends Activity implements OnClickListener,
		ThreadCallback {
	// 群组ID
	private int mGroupId;
	// 群组名
	private String mGroupName;
	// 群组类型
	private int mGrouptype;
	// 服务
	private EmployeeService mEmployeeService;
	private GroupService mGroupService;
	private DiscussService mDiscussService;
	private TalkService mTalkService;
	// 当前员工所属平台ID（协同平台唯一）
	private int mPlatId;
	// 邀请群组成员
	private LinearLayout mGroupmanager_invitemember;
	private LinearLayout mGroupmanager_info;
	private LinearLayout mGroupmanager_file;
	// 查看群组员工
	private LinearLayout mGroupmanager_lookmember;
	// 查看群组申请
	private LinearLayout mGroupmanager_approval;
	// 置顶聊天
	private ImageButton mivTopMsg;
	// 消息免打扰
	private ImageButton mGroupmanager_noreceivermsg;
	/**
	 * Mirrors the do-not-disturb toggle. initNoReceiveMsg loads it, and onClick flips it before
	 * saving it and sending the new setting to GroupService.
	 */
	private boolean mbNoReceiveMsg;
	/**
	 * Mirrors the top-chat toggle. initTopChat loads it, and onClick flips it before saving it and
	 * passing it to TalkService.setTop.
	 */
	private boolean mbTop;
	// 讨论组信息（标题）
	private TextView mGroupmanager_infotext1;
	// 群组名称
	private TextView mGroupmanager_infotext2;
	// 退出群组/讨论组/恢复加入讨论组
	private TextView mGroupmanager_exit;
	// 员工类别
	private int mMembertype;
	/**
	 * Holds the clear-history dialog so the button listeners created in showDeleteMsgDialog can
	 * dismiss it.
	 */
	private Dialog mDialog;
	// 存储服务器配置
	private SharedPreferences mSharedPreferences;
	/**
	 * A divider that is shown only together with the invite row, when the member type is above 0.
	 */
	private View mGroupmanager_lookline;
	// 删除聊天记录
	private LinearLayout mGroupmanager_clearcharlog;

	// 执行此方法查看消息是否置顶
	private void initTopChat() {
		// getState falls back to false, so a group that was never toggled shows the off image.
		// onCreate must call this after mivTopMsg is found, or setBackgroundResource hits a null
		// field.
		mbTop = getState("userTopChat");
		if (mbTop) {
			mivTopMsg.setBackgroundResource(R.drawable.on);
		} else {
			mivTopMsg.setBackgroundResource(R.drawable.off);
		}
	}

	// 查看消息是否消息免打扰
	private void initNoReceiveMsg() {
		// Same lookup as the top-chat flag but under the "noReceiveMsg" key. onCreate runs it only
		// after the image button has been found.
		mbNoReceiveMsg = getState("noReceiveMsg");
		if (mbNoReceiveMsg) {
			mGroupmanager_noreceivermsg.setBackgroundResource(R.drawable.on);
		} else {
			mGroupmanager_noreceivermsg.setBackgroundResource(R.drawable.off);
		}
	}

	/**
	 * The Handler has no Looper argument, so it binds to the thread that builds the activity,
	 * which is the main thread. handleMessage can therefore touch views even when onCallback runs
	 * on a service thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4: {
				// 踢下
				String obj1 = (String) msg.obj;
				// The string from Util.getReason must be a decimal integer, or parseInt throws
				// NumberFormatException before the dialog appears.
				int nReason = Integer.parseInt(Util.getReason(obj1));
				DialogUtil.showForceQuitDialog(GroupManagerActivity.this,
						nReason);
				break;
			}
			case 1034: {
				// 退出群组
				String obj = (String) msg.obj;
				// Only a payload equal to "0" takes the removal path; any other string, null
				// included, shows the other message. With member type 2 the messages are text3 and
				// text4, the same pair used for dissolve replies.
				if ("0".equals(obj) && mMembertype != 2) {
					removeGroupById();
					if (mGroupService != null) {
						// onDestroy sets mGroupService to null, so a reply that arrives after the
						// screen is gone skips the reload instead of throwing.
						mGroupService.getGroupList(mPlatId,
								GroupManagerActivity.this);
					}
					// The cache entry is removed first, so screens that read Constants.groupNames
					// after this dialog closes no longer see the group.
					showDialog(getString(R.string.groupmanager_dialog_text1));
				} else if (!"0".equals(obj) && mMembertype != 2) {
					showDialog(getString(R.string.groupmanager_dialog_text2));
				} else if ("0".equals(obj) && mMembertype == 2) {
					removeGroupById();
					if (mGroupService != null) {
						mGroupService.getGroupList(mPlatId,
								GroupManagerActivity.this);
					}
					showDialog(getString(R.string.groupmanager_dialog_text3));
				} else if (!"0".equals(obj) && mMembertype == 2) {
					showDialog(getString(R.string.groupmanager_dialog_text4));
				}
				// Closes the progress dialog opened in showExitGroupConfirm, whichever branch ran
				// above.
				ProgressUtil.dismissProgressDialog();
				break;
			}
			case 1035: {
				// 解散群组
				String obj1 = (String) msg.obj;
				if ("0".equals(obj1)) {
					showDialog(getString(R.string.groupmanager_dialog_text3));
				} else {
					showDialog(getString(R.string.groupmanager_dialog_text4));
				}
				ProgressUtil.dismissProgressDialog();

				break;
			}
			case 1036: {
				// 重新加载群组列表
				String obj1 = (String) msg.obj;
				// On "0" the list reload is chosen by mGrouptype, and any other type reloads
				// nothing. Both services must be non-null, although only one is used.
				if ("0".equals(obj1)) {
					if (mGroupService != null && mDiscussService != null) {
						if (mGrouptype == -3) {
							mGroupService.getGroupList(mPlatId,
									GroupManagerActivity.this);
						} else if (mGrouptype == -5) {
							mDiscussService.getDiscuList(mPlatId,
									GroupManagerActivity.this);
						}

					}
				}
				break;
			}
			case 1037: {
				// 群组事件，设置群信息，包括群名称和群状态等
				GroupEvent groupevent = (GroupEvent) msg.obj;
				// Events that are null or that name another group id fall through every branch.
				// Ops 6, 41, 18, 20 and 25 set member type -1 and hide the same membership rows
				// that onCreate hides for a negative member type.
				if (groupevent != null
						&& (groupevent.getSubGroupOp() == 6
								|| groupevent.getSubGroupOp() == 41
								|| groupevent.getSubGroupOp() == 18
								|| groupevent.getSubGroupOp() == 20 || groupevent
								.getSubGroupOp() == 25)
						&& groupevent.getGroupid() == mGroupId) {
					mMembertype = -1;
					mGroupmanager_approval.setVisibility(View.GONE);
					mGroupmanager_lookmember.setVisibility(View.GONE);
					((View) mGroupmanager_lookmember.getParent())
							.setVisibility(View.GONE);
					((View) mGroupmanager_noreceivermsg.getParent())
							.setVisibility(View.GONE);
					mGroupmanager_exit.setVisibility(View.GONE);
					// For op 41 the info row is hidden as well, so the user can no longer open the
					// group details.
					if (groupevent.getSubGroupOp() == 41
							|| groupevent.getSubGroupOp() == 40) {
						mGroupmanager_info.setVisibility(View.GONE);
					}
					// The forced-quit dialog appears only while this screen is
					// Constants.currentPage. Op 6 passes 6 and every other op in this branch
					// passes 41; for example, op 18 shows the dialog with 41.
					if ("GroupManagerActivity".equals(Constants.currentPage)) {
						DialogUtil.showForceQuitGroupDialog(
								GroupManagerActivity.this,
								groupevent.getSubGroupOp() == 6 ? 6 : 41,
								groupevent.getGroupname());
					}
				} else if (groupevent != null
						&& groupevent.getSubGroupOp() == 40
						&& groupevent.getGroupid() == mGroupId) {
					// Op 40 only resets the member type and leaves every view as it is.
					mMembertype = -1;
				} else if (groupevent != null
						&& (groupevent.getSubGroupOp() == 4
								|| groupevent.getSubGroupOp() == 14 || groupevent
								.getSubGroupOp() == 23)
						&& groupevent.getGroupid() == mGroupId) {
					// Ops 4, 14 and 23 restore the ordinary-member layout (member type 0). They
					// hide approval, show the member and mute rows, re-enable the exit label and
					// listener, and close any forced-quit dialog still on screen.
					mMembertype = 0;
					mGroupmanager_approval.setVisibility(View.GONE);
					mGroupmanager_lookmember.setVisibility(View.VISIBLE);
					((View) mGroupmanager_lookmember.getParent())
							.setVisibility(View.VISIBLE);
					((View) mGroupmanager_noreceivermsg.getParent())
							.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setText(getString(R.string.groupmanager_text4));
					mGroupmanager_exit.setOnClickListener(GroupManagerActivity.this);
					DialogUtil.dismissforceQuitGroupDialog();
				} else if (groupevent != null
						&& groupevent.getSubGroupOp() == 10
						&& groupevent.getGroupid() == mGroupId) {
					// Op 10 restores the same layout as the branch above but leaves any
					// forced-quit dialog open.
					mMembertype = 0;
					mGroupmanager_approval.setVisibility(View.GONE);
					mGroupmanager_lookmember.setVisibility(View.VISIBLE);
					((View) mGroupmanager_lookmember.getParent())
							.setVisibility(View.VISIBLE);
					((View) mGroupmanager_noreceivermsg.getParent())
							.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setText(getString(R.string.groupmanager_text4));
					mGroupmanager_exit.setOnClickListener(GroupManagerActivity.this);
				} else if (groupevent != null
						&& groupevent.getSubGroupOp() == 8
						&& groupevent.getGroupid() == mGroupId) {
					// Op 8 raises the member type to 1 and shows the member rows and exit. It does
					// not change the approval row's visibility.
					mMembertype = 1;
					mGroupmanager_lookmember.setVisibility(View.VISIBLE);
					((View) mGroupmanager_lookmember.getParent())
							.setVisibility(View.VISIBLE);
					((View) mGroupmanager_noreceivermsg.getParent())
							.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setVisibility(View.VISIBLE);
					mGroupmanager_exit.setText(getString(R.string.groupmanager_text4));
					mGroupmanager_exit.setOnClickListener(GroupManagerActivity.this);
				} else if (groupevent != null
						&& groupevent.getSubGroupOp() == 39
						&& groupevent.getGroupid() == mGroupId) {
					// The field is updated as well as the label, so later intents, setTop and the
					// synthetic event built in onCallback() carry the new name.
					mGroupName = groupevent.getGroupname();
					mGroupmanager_infotext2.setText(mGroupName);
				}
				break;
			}
			case 1045: {
				// 退出讨论组
				String obj = (String) msg.obj;
				// A payload of "0" drops the discussion from Constants.discuNames before the list
				// is reloaded. Any other value only shows the failure text.
				if ("0".equals(obj)) {
					removeDiscuById();
					mDiscussService.getDiscuList(mPlatId,
							GroupManagerActivity.this);
					showDialog(getString(R.string.groupmanager_dialog_text1));
				} else if (!"0".equals(obj)) {
					showDialog(getString(R.string.groupmanager_dialog_text2));
				}
				ProgressUtil.dismissProgressDialog();

				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态栏颜色
		Window window = getWindow();
		// The status-bar flags are set before the color; setStatusBarColor exists only from API
		// 21, hence the version check.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(
					R.color.login_buttoncolor));
		}
		// requestWindowFeature must run before setContentView, or Android throws when the content
		// is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.groupmanager);
		// 设置Activity唯一标识
		Constants.currentPage = "GroupManagerActivity";
		// Registered under a fixed key so other screens can find this instance, and unregistered
		// in onDestroy.
		ActivityManagerUtil.putObject("GroupManagerActivity", this);
		// 获取平台Id
		mPlatId = getIntent().getIntExtra("platid", 0);
		mGroupId = getIntent().getIntExtra("id", 0);
		// 获取成员类别
		mMembertype = getIntent().getIntExtra("membertype", 0);
		// 获取群组名称
		mGroupName = getIntent().getStringExtra("name");
		// 获取群组类型
		mGrouptype = getIntent().getIntExtra("grouptype", 0);
		String titleName = "";
		// 群组文件
		mGroupmanager_file = (LinearLayout) findViewById(R.id.groupmanager_file);
		mGroupmanager_file.setOnClickListener(this);
		if (mGrouptype == -3) {
			titleName = getString(R.string.groupinformation);
		} else if (mGrouptype == -5) {
			mGroupmanager_file.setVisibility(View.GONE);
			titleName = getString(R.string.discumanager_title);
		}
		// Each service is looked up by its simple class name and, if absent, created and
		// registered under that name. Later screens then reuse the same instance.
		mTalkService = (TalkService) ActivityManagerUtil
				.getObject(TalkService.class.getSimpleName());
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject(TalkService.class.getSimpleName(),
					mTalkService);
		}
		UpdateUI updateUI = new UpdateUI();
		updateUI.setTalkTitleBar(this, titleName, -1, this, null);
		// 初始化群组服务类
		mGroupService = (GroupService) ActivityManagerUtil
				.getObject(GroupService.class.getSimpleName());
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject(GroupService.class.getSimpleName(),
					mGroupService);
		}
		// 讨论组
		mDiscussService = (DiscussService) ActivityManagerUtil
				.getObject(DiscussService.class.getSimpleName());
		if (mDiscussService == null) {
			mDiscussService = new DiscussService(this);
			ActivityManagerUtil.putObject(
					DiscussService.class.getSimpleName(), mDiscussService);
		}
		// 初始化员工服务类
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject(EmployeeService.class.getSimpleName());
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject(
					EmployeeService.class.getSimpleName(), mEmployeeService);
		}
		// 群组信息
		mGroupmanager_info = (LinearLayout) findViewById(R.id.groupmanager_info);
		mGroupmanager_info.setOnClickListener(this);
		// 群组员工
		mGroupmanager_lookmember = (LinearLayout) findViewById(R.id.groupmanager_lookmember);
		mGroupmanager_lookmember.setOnClickListener(this);
		mGroupmanager_invitemember = (LinearLayout) findViewById(R.id.groupmanager_invitemember);
		mGroupmanager_invitemember.setOnClickListener(this);
		mivTopMsg = (ImageButton) findViewById(R.id.groupmanager_topchat_img);
		mivTopMsg.setOnClickListener(this);
		initTopChat();
		mGroupmanager_noreceivermsg = (ImageButton) findViewById(R.id.groupmanager_noreceivermsg);
		mGroupmanager_noreceivermsg.setOnClickListener(this);
		initNoReceiveMsg();
		// 群申请
		mGroupmanager_approval = (LinearLayout) findViewById(R.id.groupmanager_approval);
		mGroupmanager_approval.setOnClickListener(this);
		LinearLayout groupmanager_talkhistory = (LinearLayout) findViewById(R.id.groupmanager_talkhistory);
		groupmanager_talkhistory.setOnClickListener(this);
		mGroupmanager_exit = (TextView) findViewById(R.id.groupmanager_exit);
		mGroupmanager_exit.setOnClickListener(this);
		mGroupmanager_lookline = (View) findViewById(R.id.groupmanager_lookline);
		// A member type above 0 reveals invite and its divider. 2 labels the exit text6, 1 labels
		// it text4, and higher values keep the layout's label. 0 only sets the label. Negative
		// values hide every membership row and the exit button.
		if (mMembertype > 0) {
			mGroupmanager_lookline.setVisibility(View.VISIBLE);
			mGroupmanager_invitemember.setVisibility(View.VISIBLE);
			if (mMembertype == 1) {
				mGroupmanager_exit.setText(getString(R.string.groupmanager_text4));
			} else if (mMembertype == 2) {
				mGroupmanager_exit.setText(getString(R.string.groupmanager_text6));
			}
		} else if (mMembertype == 0) {
			mGroupmanager_exit.setText(getString(R.string.groupmanager_text4));
		} else {
			mGroupmanager_lookline.setVisibility(View.GONE);
			mGroupmanager_invitemember.setVisibility(View.GONE);
			mGroupmanager_approval.setVisibility(View.GONE);
			mGroupmanager_lookmember.setVisibility(View.GONE);
			((View) mGroupmanager_lookmember.getParent())
					.setVisibility(View.GONE);
			((View) mGroupmanager_noreceivermsg.getParent())
					.setVisibility(View.GONE);
			mGroupmanager_exit.setVisibility(View.GONE);
		}
		mGroupmanager_infotext2 = (TextView) findViewById(R.id.groupmanager_infotext2);
		TextView groupmanager_membercountext = (TextView) findViewById(R.id.groupmanager_membercountext);
		// For a discussion, Constants.discuNames must already hold mGroupId, otherwise
		// getUserCount is called on null and onCreate throws. For example, a discussion with 5
		// users shows "(5)" beside the member row.
		if (mGrouptype == -5) {
			mGroupmanager_infotext1 = (TextView) findViewById(R.id.groupmanager_infotext1);
			mGroupmanager_infotext2 = (TextView) findViewById(R.id.groupmanager_infotext2);
			mGroupmanager_infotext1
					.setText(getString(R.string.discueditname_text1));
			int nCount = Constants.discuNames.get(mGroupId).getUserCount();
			mGroupmanager_infotext2.setText(mGroupName);
			TextView groupmanager_lookmembertext = (TextView) findViewById(R.id.groupmanager_lookmembertext);
			groupmanager_lookmembertext
					.setText(getString(R.string.discumanager_text2));
			TextView groupmanager_invitemembertext = (TextView) findViewById(R.id.groupmanager_invitemembertext);
			groupmanager_invitemembertext
					.setText(getString(R.string.discumanager_text3));
			TextView groupmanager_receivermsgtext = (TextView) findViewById(R.id.groupmanager_receivermsgtext);
			// For a discussion this label replaces any exit text chosen by member type above.
			mGroupmanager_exit.setText(getString(R.string.discumanager_text6));
			mGroupmanager_approval.setVisibility(View.GONE);
			groupmanager_membercountext.setVisibility(View.VISIBLE);
			groupmanager_membercountext.setText("(" + nCount + ")");
		} else {
			groupmanager_membercountext.setVisibility(View.GONE);
			mGroupmanager_infotext2.setText(mGroupName);
		}
		mGroupmanager_clearcharlog = (LinearLayout) findViewById(R.id.groupmanager_clearcharlog);
		mGroupmanager_clearcharlog.setOnClickListener(this);
	}

	// 更新Adapter列表项数据
	private void replaceStatus(boolean type) {
		// Finds the GroupListActivity row whose "id" equals mGroupId and sets its "status" to the
		// default or the disturb drawable (true picks default). It then sends what 1 to that
		// list's handler and to ConversationActivity's handler. Each row's "id" must parse as an
		// int.
		GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
				.getObject("GroupListActivity");

		if (groupListActivity != null) {
			List<Map<String, Object>> list = groupListActivity.mAdapter.mDataList;
			for (Map<String, Object> map : list) {
				if (Integer.parseInt(map.get("id").toString()) == mGroupId) {
					map.put("status",
							type ? (Object) R.drawable.staff_status_default
									: (Object) R.drawable.grouplist_status_disturb);
				}
			}
			groupListActivity.mHandler.sendEmptyMessage(1);
		}
		ConversationActivity conversationActivity = (ConversationActivity) ActivityManagerUtil
				.getObject("ConversationActivity");
		if (conversationActivity != null) {
			conversationActivity.mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bFlag = false;
		// Back sets result 118 before finishing. Other keys return false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(118);// 通知Conversation会话关闭
			finish();
			bFlag = true;
		}
		return bFlag;
	}

	@Override
	public void onCallback(Object xml, boolean success, int requestCode) {
		// Only wraps the reply in a Message so that view work happens on mHandler's thread.
		// Request codes without a case are dropped.
		if (mHandler != null) {
			Message msg = null;
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject(MainTabActivity.class.getSimpleName());
			switch (requestCode) {
			// The session is torn down here, before the handler shows the forced-quit dialog.
			// Client close, logout, auto-login removal and main-tab unregistration run in that
			// order, and the payload is forwarded as what 4.
			case 1023: {
				// 强制下线
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil
						.remove(MainTabActivity.class.getSimpleName());
				msg = new Message();
				msg.what = 4;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			case 1034: {
				// 退出群组
				msg = new Message();
				msg.what = 1034;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			case 1035: {
				// 解散群组
				msg = new Message();
				msg.what = 1035;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			case 1036: {
				// 重新加载群组列表
				msg = new Message();
				msg.what = 1036;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			case 1037: {
				// 群组事件，包括群名称和群状态等
				msg = new Message();
				msg.what = 1037;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			case 1045: {
				// 退出讨论组
				msg = new Message();
				msg.what = 1045;
				msg.obj = xml;
				mHandler.sendMessage(msg);
				break;
			}
			default:
				break;
			}

		}
	}

	// 提示信息
	private void showDialog(String text) {
		// The dialog cannot be cancelled, so only its button closes it. That button finishes
		// TalkActivity with result 118, GroupListActivity and this screen, then posts the
		// synthetic group event.
		final Dialog dialog = DialogUtil.showDialog(this,
				getLayoutInflater().inflate(R.layout.login_dialog, null), "");
		dialog.setCancelable(false);
		TextView textView = (TextView) dialog
				.findViewById(R.id.login_dialogmessage);
		textView.setText(text);
		Button btTrue = (Button) dialog.findViewById(R.id.login_dialogbutton);
		btTrue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				TalkActivity talkActivity = (TalkActivity) ActivityManagerUtil
						.getObject("TalkActivity");
				if (talkActivity != null) {
					DialogUtil.dismissPopupWindow();
					DialogUtil.cancelToast();
					talkActivity.stopUploadAndDownloadServer();
					talkActivity.setResult(118);
					talkActivity.finish();
				}
				GroupListActivity groupListActivity = (GroupListActivity) ActivityManagerUtil
						.getObject("GroupListActivity");
				if (groupListActivity != null) {
					groupListActivity.finish();
				}
				GroupManagerActivity.this.finish();
				// finish() only schedules destruction, so mGroupService is still set when
				// onCallback() uses it right after.
				onCallback();
			}
		});
	}

	/**
	 * 显示退出群对话框
	 * 
	 * @param nType 成员类别
	 */
	private void showExitGroupConfirm(final int nType) {
		// For a group, nType 2 picks the text9 prompt and dissolveGroup, and any other value picks
		// text8 and exitGroup. A discussion always uses the discussion prompt and exitDiscu. Any
		// other group type sets no message and sends nothing on confirm.
		final Dialog dialog = DialogUtil
				.showDialog(this, getLayoutInflater().inflate(
						R.layout.logout_confirm, null), "");
		Button btTrue = (Button) dialog.findViewById(R.id.loginconfirm_ok);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.loginconfirm_msg);
		if (mGrouptype == -3) {
			if (nType == 2) {
				tvMsg.setText(getString(R.string.groupmanager_text9));
			} else {
				tvMsg.setText(getString(R.string.groupmanager_text8));
			}
		} else if (mGrouptype == -5) {
			tvMsg.setText(getString(R.string.discumanager_text5));
		}
		btTrue.setText(getString(R.string.login_dialogbutton));
		btTrue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The progress dialog stays up until handler case 1034, 1035 or 1045 dismisses it.
				ProgressUtil.showProgressDialog(GroupManagerActivity.this,
						getString(R.string.group_dialog_wait));
				if ((mGrouptype == -3)) {
					if (nType == 2) {
						// 自己是群主则解散
						mGroupService.dissolutionGroup(mPlatId, mGroupId,
								GroupManagerActivity.this);
					} else {
						// 不是群主则退出
						mGroupService.exitGroup(mPlatId, mGroupId,
								GroupManagerActivity.this);
					}
				} else if ((mGrouptype == -5)) {
					// 退出讨论组
					mDiscussService.exitDiscu(mPlatId, mGroupId,
							GroupManagerActivity.this);
				}
			}
		});
		Button btFalse = (Button) dialog.findViewById(R.id.loginconfirm_cancel);
		btFalse.setText(getString(R.string.login_cancel));
		btFalse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 组装群组事件
	private void onCallback() {
		// Builds an OnGroupMsg XML event and feeds it to GroupService.onCallback as request 1037,
		// as if a server had sent it. For example, group type -3, platid 3, groupid 12 and name
		// "A&B" give item attributes platid="3" groupid="12" groupname="A&amp;B" subtype="6"
		// subGroupOp="16" userid="-2"; a discussion uses 40 for both subtype and op. htmlEncode
		// keeps quotes and ampersands in the name from breaking the attribute. A null name is
		// appended as the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><OnGroupMsg><item")
				.append(" platid=").append('"').append(mPlatId).append('"')
				.append(" groupid=").append('"').append(mGroupId).append('"')
				.append(" groupname=").append('"')
				.append(mGroupName == null ? null : TextUtils.htmlEncode(mGroupName))
				.append('"').append(" subtype=").append('"')
				.append(mGrouptype == -3 ? 6 : 40).append('"')
				.append(" subGroupOp=").append('"')
				.append(mGrouptype == -3 ? 16 : 40).append('"')
				.append(" userid=").append('"').append(-2).append('"')
				.append(" /></OnGroupMsg>[-&-] ");
		mGroupService.onCallback(sb.toString(), true, 1037);
	}

	// 根据ID删除群组
	private void removeGroupById() {
		// Drops the group from the shared cache before the list reload in the exit branch, so
		// readers of the cache stop seeing it.
		Constants.groupNames.remove(Integer.valueOf(mGroupId));
	}

	// 根据ID删除讨论组
	private void removeDiscuById() {
		Constants.discuNames.remove(Integer.valueOf(mGroupId));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sets result 118, the same result the back key sends, so the caller sees one signal for
		// both paths.
		case R.id.title_left_layout:// 返回键，返回上一层Activity
			setResult(118);
			finish();
			break;
		case R.id.groupmanager_info:// 查看群组信息
			// A discussion's info row edits its name (the result comes back as 1002 in
			// onActivityResult); a group's opens its details.
			Intent infointent = new Intent();
			infointent.putExtra("platid", mPlatId);
			if (mGrouptype == -5) {
				infointent.putExtra("type", "editdiscuname");
				infointent.putExtra("groupBean", Constants.discuNames.get(mGroupId));
				infointent.setClass(GroupManagerActivity.this, GroupAddOrEditActivity.class);
			} else {
				infointent.putExtra("id", mGroupId);
				infointent.setClass(GroupManagerActivity.this, GroupInfoActivity.class);
			}
			// Request code 0; a discussion rename returns result 1002, which onActivityResult
			// reads.
			startActivityForResult(infointent, 0);
			break;
		case R.id.groupmanager_lookmember:// 查看群组员工
			// Member viewing, inviting and exiting all require Constants.currentLoginState;
			// without it a network-error dialog is shown instead.
			if (Constants.currentLoginState) {
				Intent groupintent = new Intent();
				groupintent.putExtra("id", mGroupId);
				groupintent.putExtra("platid", mPlatId);
				groupintent.putExtra("membertype", mMembertype);
				groupintent.putExtra("grouptype", mGrouptype);
				groupintent.setClass(GroupManagerActivity.this,
						GroupMemberActivity.class);
				startActivity(groupintent);
			} else {
				DialogUtil.showDialog(GroupManagerActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		case R.id.groupmanager_file:// 查看群组文件
			boolean officeNew = true;
			String textAdress = getSpMess("server_adress");
			String textPort = getSpMess("server_port");
			StringBuffer url = new StringBuffer();
			url.append("http://").append(textAdress).append(":").append(textPort)
			   .append("/GroupShare/index.html?groupid=")
			   .append(mGroupId);
			Log.e("协同平台", url.toString());
			Intent nextIntent = new Intent();
			nextIntent.setClass(GroupManagerActivity.this,
					ShortcutBrowser.class);
			nextIntent.putExtra("url", url.toString());
			nextIntent.putExtra("title", "文件列表");
			if (officeNew) {
				nextIntent.putExtra("type", "office");
			}else{
				nextIntent.putExtra("type", "other");
			}
			startActivityForResult(nextIntent, 1);
			break;
		case R.id.groupmanager_invitemember:// 邀请群组成员
			if (Constants.currentLoginState) {
				Intent containintent1 = new Intent();
				containintent1.putExtra("type", "invitemember");
				containintent1.putExtra("id", mGroupId);
				containintent1.putExtra("grouptype", mGrouptype);
				containintent1.setClass(GroupManagerActivity.this,
						GroupSearchActivity.class);
				startActivity(containintent1);
			} else {
				DialogUtil.showDialog(GroupManagerActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		case R.id.groupmanager_topchat_img:// 置顶聊天
			// The image, field and preference change first; then TalkService.setTop receives 1 for
			// on or 0 for off.
			if (!mbTop) {
				mivTopMsg.setBackgroundResource(R.drawable.on);
				mbTop = true;
			} else {
				mivTopMsg.setBackgroundResource(R.drawable.off);
				mbTop = false;
			}
			saveState("userTopChat", mbTop);
			mTalkService.setTop(mGroupName, mPlatId, mGroupId, mGrouptype, 0,
					mbTop ? 1 : 0);
			break;
		case R.id.groupmanager_noreceivermsg:// 消息免打扰
			// The toggle and saved flag change before the server request. Its reply comes back
			// through onCallback, which has no case for it.
			if (mbNoReceiveMsg) {
				mGroupmanager_noreceivermsg
						.setBackgroundResource(R.drawable.off);
				mbNoReceiveMsg = false;
			} else {
				mGroupmanager_noreceivermsg.setBackgroundResource(R.drawable.on);
				mbNoReceiveMsg = true;
			}
			saveState("noReceiveMsg", mbNoReceiveMsg);
			// 1--接收消息, 4--免打扰
			mGroupService.setGroupMsgCfg(
					mPlatId,
					mGroupId,
					!mbNoReceiveMsg ? 1 : 4,
					this);
			break;
		case R.id.groupmanager_approval:// 查看群组申请
			Intent groupintent2 = new Intent();
			groupintent2.putExtra("id", mGroupId);
			groupintent2.putExtra("platid", mPlatId);
			groupintent2.setClass(GroupManagerActivity.this,
					GroupApprovalActivity.class);
			startActivity(groupintent2);
			break;
		case R.id.groupmanager_talkhistory:// 查看会话记录
			Intent containintent = new Intent();
			containintent.setClass(GroupManagerActivity.this,
					TalkHistoryActivity.class);
			containintent.putExtra("name", mGroupName);
			containintent.putExtra("platid", mPlatId);
			containintent.putExtra("employee_id", mGroupId);
			// Looks up "TalkService" by literal name, which equals the simple class name used when
			// onCreate registered it, so this finds the shared instance.
			TalkService mTalkService = (TalkService) ActivityManagerUtil
					.getObject("TalkService");
			containintent.putExtra("conversation_id", mTalkService
					.getConversationByEmployee(mPlatId, mGroupId, mGrouptype));
			containintent.putExtra("grouptype", mGrouptype);
			containintent.putExtra("membertype", mMembertype);
			// Request code 4; onActivityResult acts only on result 1002, so whatever this screen
			// returns is otherwise unused.
			startActivityForResult(containintent, 4);
			break;
		case R.id.groupmanager_clearcharlog:// 清除聊天记录
			showDeleteMsgDialog();
			break;
		case R.id.groupmanager_exit:// 退出群组/讨论组
			if (Constants.currentLoginState) {
				showExitGroupConfirm(mMembertype);
			} else {
				DialogUtil.showDialog(GroupManagerActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		default:
			break;
		}
	}

	// 清除会话记录提示
	private void showDeleteMsgDialog() {
		// Reuses the logout dialog layout: its logout button is hidden and the switch-user button
		// is relabeled as a red delete action.
		mDialog = DialogUtil.showDialog(
				GroupManagerActivity.this,
				getLayoutInflater().inflate(R.layout.logout_dialog, null),
				"coversation");
		Button btnSwitch = (Button) mDialog
				.findViewById(R.id.conversation_logout);
		btnSwitch.setVisibility(View.GONE);
		btnSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				finish();
			}
		});
		Button btnHelp = (Button) mDialog
				.findViewById(R.id.conversation_switchuser);
		btnHelp.setText(getString(R.string.delete_talk));
		btnHelp.setTextColor(Color.RED);
		btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {// 清除会话记录
				mDialog.dismiss();
				TalkService mTalkService = (TalkService) ActivityManagerUtil
						.getObject("TalkService");
				// Deletes the conversation found for this group and type, then asks the media
				// scanner to rescan the external storage root so the media index catches up with
				// the removal.
				mTalkService.delete(mPlatId, mTalkService
						.getConversationByEmployee(mPlatId, mGroupId,
								mGrouptype), mGroupId, mGrouptype);
				File sdDir = Environment.getExternalStorageDirectory();
				Uri localUri = Uri.fromFile(sdDir);
				Intent localIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
				sendBroadcast(localIntent);
			}
		});
		Button btnCancel = (Button) mDialog
				.findViewById(R.id.conversation_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	// 保存某一通道会话的状态（置顶、免打扰）
	private void saveState(String key, boolean state) {
		// The key joins name, current user id and group id; for example user 7 muting group 12
		// writes "noReceiveMsg_7_12". commit writes synchronously, so a getState call right after
		// sees the new value.
		SharedPreferences sp = getSharedPreferences("im",
				Activity.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putBoolean(key + "_" + Constants.currentUserid + "_" + mGroupId,
				state);
		e.commit(); // 提交修改
	}

	// 读取某一通道会话的状态（置顶、免打扰）
	private boolean getState(String key) {
		SharedPreferences sp = getSharedPreferences("im",
				Activity.MODE_PRIVATE);
		// Uses the same key format as saveState, so each user keeps separate flags for each group
		// on one device.
		return sp.getBoolean(key + "_" + Constants.currentUserid + "_"
				+ mGroupId, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code. A 1002 result with type
		// "editdiscuname" and a non-null "text" updates both the label and mGroupName.
		switch (resultCode) {
		case 1002:// 返回讨论组标题名
			if (data != null && data.getStringExtra("type") != null
					&& data.getStringExtra("type").equals("editdiscuname")) {
				if (data.getStringExtra("text") != null) {
					mGroupmanager_infotext2.setText(data
							.getStringExtra("text"));
					mGroupName = data.getStringExtra("text");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// After unregistering, currentPage falls back to TalkActivity, then GroupListActivity,
		// then MainTabActivity, whichever is still registered first.
		ActivityManagerUtil.remove("GroupManagerActivity");
		if (ActivityManagerUtil.getObject("TalkActivity") != null) {
			Constants.currentPage = "TalkActivity";
		} else if (ActivityManagerUtil.getObject("GroupListActivity") != null) {
			Constants.currentPage = "GroupListActivity";
		} else {
			Constants.currentPage = "MainTabActivity";
		}
		// Nulls the services after the page is removed. A handler message that arrives late for
		// 1034 then skips the group list reload.
		mEmployeeService = null;
		mGroupService = null;

		super.onDestroy();
	}
	
	/**
	 * Lazily caches the "im" preferences; missing keys read as "0".
	 */
	private String getSpMess(String label) {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("im",
					Activity.MODE_PRIVATE);
		}
		return mSharedPreferences.getString(label, "0");
	}
}
