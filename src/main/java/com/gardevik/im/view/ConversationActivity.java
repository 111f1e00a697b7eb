package com.gardevik.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Conversation;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.StaffState;
import com.gardevik.im.bean.UserImage;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.BroadcaseService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupapproveService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.MyDefaultHandler;
import com.gardevik.im.service.OfficeService;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.PushService;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.SaxParse;
import com.gardevik.im.service.SystemMessageService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UserImageService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.MyListView;
import com.gardevik.im.widget.MyListView.OnRefreshListener;
import com.gardevik.im.widget.SelectConversationPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationActivity extends Activity implements OnClickListener,OnItemClickListener,OnTouchListener,ThreadCallback,ImageLoaderCallback{

	public int imgId = 0;
	private MainTabActivity mMainTabActivity;
	private AsyncImageLoader mAsyncImageLoader; // 头像异步加载管理器
	private MyListView mGroupListView;
	private ScrollView mConversationScrollView;
	private LinearLayout mConversationEmptyLinearLayout;
	public MainBaseAdapter mMainBaseAdapter;
	private BroadcaseService mBroadcaseService;
	private SystemMessageService mSystemMessageService;
	private OfficeService mOfficeService;
	private GroupapproveService mGroupapproveService;
	private TalkService mTalkService;
	public EmployeeService mEmployeeService;
	private UserImageService mUserImageService;
	private int mScrollOffset;// 滚动位移
	public Timer mTimer;
	private long refreshTime;
	private SaxParse mSaxParse;// sax解析
	private MyDefaultHandler mMyDefaultHandler;// sax解析
	public String mCurrentStateType;
	public Employee mEmployee;
	private int mFirstVisibleItem=0;
	private int mTotalItemCount=0;
	private SelectConversationPopupWindow menuWindow;
	public List<Integer> userids=new ArrayList<Integer>();
	public List<Integer> platids=new ArrayList<Integer>();
	private List<String> mOnlineUserList = new ArrayList<String>();
	private AsyncTask refreshAsyncTask;
	// 是否为编辑状态
	private boolean isEditUI;
	private int position; 
	private int newpos;
	private Button curDel_btn;
	private int pointX;
	private int pointY;
	private int endX;
	private int endY;

	// 设置标题
	private final int SETTITLE = 6002;
	private View.OnClickListener onlineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentStateType = "getUserListState";
			mEmployeeService.userStateUpdate(1,ConversationActivity.this);
			setTitle(true);
			imgId = R.drawable.staff_status_online;
			DialogUtil.dismissPopupWindow();
		}
	};

	
	// 获取设备id

	private String getDeviceId_2() {
		String prefix = "";
		// 小米设备加上XIAOMI_前缀
		String be = Build.BRAND;
		if (be.toLowerCase().contains("mi")) {
			prefix = "XIAOMI_";
		}
		// 获取设备id方法1
		String device_id;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getDeviceId() == null) {
			device_id = android.provider.Settings.Secure.getString(
					getBaseContext().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			device_id = prefix + device_id;
		} else {
			device_id = prefix + tm.getDeviceId();
		}
		return device_id;
	}

	private void startPushService(Context context) {
		// 启动消息推送服务
		new Thread() {
			@Override
			public void run() {
				super.run();
				String device_id = getDeviceId_2();
				Intent loginIntent = new Intent(ConversationActivity.this,
						PushService.class);
				loginIntent.putExtra("device_id", device_id);
				loginIntent.putExtra("pushserver_ip", Constants.pushserver_ip);
				loginIntent.putExtra("pushserver_port",
						Constants.pushserver_port);
				loginIntent.putExtra("currentuserid", Constants.currentUserid);
				startService(loginIntent);
			}
		}.start();

	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mMainBaseAdapter.mDataList = getData(0);
				setBackgroundView();
				mMainBaseAdapter.notifyDataSetChanged();
				break;
			case SETTITLE:
				if (mMainTabActivity != null&&mMainTabActivity.mCurrentTab.equals("ConversationActivity")) {
					if (Constants.currentLoginState) {
						UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"),
								getString(R.string.tab_conversation), 0, null,
								null);
					} else {
						MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
								.getObject("MainTabActivity"
										);
						if (mainTabActivity != null) {
							UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity")
									, getString(R.string.tab_conversation),
									0, null, null);
						}

					}
				}
				break;
			case 131:// 头像异步加载返回消息
				if (msg.obj != null) {
					if (msg.obj instanceof UserImage) {
						UserImage userImage = (UserImage) msg.obj;
						userImage.setShowProgress(false);
						userImage.setUpdate(true);
						userImage.getProgressBar().setVisibility(View.GONE);
						if (userImage.getImagePath() != null
								&& !userImage.isNET_ERROR()) {
							mUserImageService.save(userImage);
							mAsyncImageLoader
									.loadDrawable(
											ConversationActivity.this,
											userImage.getImagePath(),
											userImage.getImageView(), userImage.isOnline());
						}
					}
				}
				break;
			case 1016:
				userids.clear();
				platids.clear();
				mMainBaseAdapter.mDataList = getData(0);
				setBackgroundView();
				mMainBaseAdapter.notifyDataSetChanged();
				if("MainTabActivity".equals(Constants.currentPage)){
					if(mMainTabActivity!=null&&mMainTabActivity.mCurrentTab.equals("ConversationActivity")){
						setUserListState();
					}
				}
				isEditUI = false;
				setTitle(true);
				break;
			case 1018:
				getData(1018);
				setBackgroundView();
				mMainBaseAdapter.notifyDataSetChanged();
				ProgressUtil.dismissProgressDialog();
				break;
			case 1019:
				List<StaffState> staffStates = (List<StaffState>) msg.obj;
				if (staffStates == null) {
					for (Map<String, Object> map : mMainBaseAdapter.mDataList) {
						int headimg = Integer.parseInt(map.get("headimg")
								.toString());
						if (headimg != R.drawable.conversation_broad_new
								&& headimg != R.drawable.head_broadcast
								&& headimg != R.drawable.head_sysmsg
								&& headimg != R.drawable.head_sysmsg
								&& headimg != R.drawable.head_group
								&& headimg != R.drawable.head_group_off
								&& headimg != R.drawable.trust_group
								&& headimg != R.drawable.trust_group1
								&& headimg != R.drawable.head_discu
								&& headimg != R.drawable.head_discu_off
								&& headimg != R.drawable.trust_discu
								&& headimg != R.drawable.trust_discu1
								&& headimg != R.drawable.head_notify
								&& headimg != R.drawable.notification_icon
								&& headimg != R.drawable.groupapprove) {
							map.put("headimg",
									getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 0, headimg,Integer.parseInt(map.get("employee_id").toString())));
							map.put("status",
									R.drawable.staff_status_default);
							map.put("mobile",
									R.drawable.staff_status_default);
							setOnline(map,false);
						}
					}
				} else {
					for (Map<String, Object> map : mMainBaseAdapter.mDataList) {
						int headimg = Integer.parseInt(map.get("headimg")
								.toString());
						
						if (headimg != R.drawable.conversation_broad_new
								&& headimg != R.drawable.head_broadcast
								&& headimg != R.drawable.head_sysmsg
								&& headimg != R.drawable.head_sysmsg
								&& headimg != R.drawable.head_group
								&& headimg != R.drawable.head_group_off
								&& headimg != R.drawable.trust_group
								&& headimg != R.drawable.trust_group1
								&& headimg != R.drawable.head_discu
								&& headimg != R.drawable.head_discu_off
								&& headimg != R.drawable.trust_discu
								&& headimg != R.drawable.trust_discu1
								&& headimg != R.drawable.groupapprove &&
								headimg != R.drawable.head_notify
								&&headimg != R.drawable.notification_icon) {
							if ("Online".equals(isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")))) {
								map.put("headimg", getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 1, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",R.drawable.staff_status_default);
								putMobile(staffStates, map);
								setOnline(map,true);
							} else if ("Disturb".equals(isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")))) {
								map.put("headimg",  getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 1, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",
										R.drawable.staff_status_busy);
								putMobile(staffStates, map);
								setOnline(map,true);
							} else if ("Leave".equals(isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")))) {
								map.put("headimg",  getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 1, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",
										R.drawable.staff_status_leave);
								putMobile(staffStates, map);
								setOnline(map,true);
							} else if ("Hide".equals(isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")))) {
								map.put("headimg",  getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 1, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",
										R.drawable.staff_status_hide);
								putMobile(staffStates, map);
								setOnline(map,true);
							} else if ("Offline".equals(isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")))) {
								map.put("headimg",  getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 0, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",
										R.drawable.staff_status_default);
								map.put("mobile",
										R.drawable.staff_status_default);
								setOnline(map,false);
							} else if("setUserListState".equals(mCurrentStateType)&&isContains(
									0,
									staffStates,
									map.get("employee_id").toString(),
									(Employee) map.get("employee")) == null){
								map.put("headimg",  getUserHeadimg(Integer.parseInt(map.get("platid").toString()), 0, headimg,Integer.parseInt(map.get("employee_id").toString())));
								map.put("status",
										R.drawable.staff_status_default);
								map.put("mobile",
										R.drawable.staff_status_default);
								setOnline(map,false);
							}
						}
					}
				}
				setBackgroundView();
				mMainBaseAdapter.notifyDataSetChanged();
				break;
			case 6:
				reboundScrollView(mConversationScrollView, mScrollOffset, 1);
				break;
			case 5:
				reboundScrollView(mConversationScrollView, mScrollOffset, 0);
				break;
			case 7:
				DialogUtil.showDialog(ConversationActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
				break;
			case 1025:// 初始化消息推送数据库
				mEmployeeService.initMessageDB(ConversationActivity.this);
				startPushService(getApplicationContext());
				break;
			case 1037:
				GroupEvent groupEvent = (GroupEvent) msg.obj;
				if (groupEvent != null) {
					replaceGroupMap(groupEvent.getPlatid(),groupEvent.getGroupid(),
							groupEvent.getSubGroupOp());
					GroupBean bean = Constants.groupNames.get(groupEvent
							.getGroupid());
					if (bean == null) {
						bean = new GroupBean();
						bean.setId(groupEvent.getGroupid());
						bean.setName(groupEvent.getGroupname());
						bean.setPlatid(groupEvent.getPlatid());
						bean.setMemberType(0);
						Constants.groupNames
								.put(groupEvent.getGroupid(), bean);
					}
					mMainBaseAdapter.notifyDataSetChanged();
				}
				break;
			case 1055:
				if(mSaxParse==null){
					mSaxParse = SaxParse.newInstance();
				}
				if(mMyDefaultHandler==null){
					mMyDefaultHandler = new MyDefaultHandler();
				}
				try {
					mSaxParse.parse(msg.obj.toString(), mMyDefaultHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<Map<String,String>> list = mMyDefaultHandler.getNodeList();
				for(Map<String,String> map : list){
					if(map.get("item")!=null){
						if (Integer.parseInt(map.get("sessiontype")) == 1) {
							mTalkService.updata(Integer.parseInt(map.get("platid")),
									Integer.parseInt(map.get("nid").toString()), -3);
						} else if (Integer.parseInt(map.get("sessiontype")) == 2) {
							mTalkService.updata(Integer.parseInt(map.get("platid")),
									Integer.parseInt(map.get("nid").toString()), -5);
						} else {
							mTalkService.updata(Integer.parseInt(map.get("platid")),
									Integer.parseInt(map.get("nid").toString()), 0);
						}
					}
				}
				initConversation(false);
				if (mTalkService.isNewMessage() == false) {
					MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
							.getObject("MainTabActivity");
					if (mainTabActivity != null)
						mainTabActivity.hideNewImage();
				}
				break;
			}
		}

	};
	
	private String getServerIpOrPort(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("im",
				Context.MODE_PRIVATE);
		String result = sharedPreferences.getString(key, "0");
		return result;
	}

	// 下拉刷新超时处理
	Handler mTimeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新超过20秒未完成，停止刷新
			cancelRefreshTimer();
			 refreshAsyncTask.cancel(true);
			 mGroupListView.onRefreshComplete();

		}
	};

	/**
	 * Performing initialization
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		if (mMainTabActivity != null){
			mMainTabActivity.mCurrentTab ="ConversationActivity";
		}

		mBroadcaseService = (BroadcaseService) ActivityManagerUtil
				.getObject("BroadcaseService");
		if (mBroadcaseService == null) {
			mBroadcaseService = new BroadcaseService(this);
			ActivityManagerUtil.putObject("BroadcaseService",
					mBroadcaseService);
		}

		mSystemMessageService = (SystemMessageService) ActivityManagerUtil
				.getObject("SystemMessageService");
		if (mSystemMessageService == null) {
			mSystemMessageService = new SystemMessageService(this);
			ActivityManagerUtil.putObject("SystemMessageService",
					mSystemMessageService);
		}

		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		mOfficeService = (OfficeService) ActivityManagerUtil
				.getObject("OfficeService");
		if (mOfficeService == null) {
			mOfficeService = new OfficeService(this);
			ActivityManagerUtil.putObject("OfficeService", mOfficeService);
		}

		mGroupapproveService = (GroupapproveService) ActivityManagerUtil
				.getObject("GroupapproveService");
		if (mGroupapproveService == null) {
			mGroupapproveService = new GroupapproveService(this);
			ActivityManagerUtil.putObject("GroupapproveService",
					mGroupapproveService);
		}
		mTalkService = (TalkService) ActivityManagerUtil
				.getObject("TalkService");
		if (mTalkService == null) {
			mTalkService = new TalkService(this);
			ActivityManagerUtil.putObject("TalkService", mTalkService);
		}
		mAsyncImageLoader = new AsyncImageLoader();
		mUserImageService = (UserImageService) ActivityManagerUtil
				.getObject("UserImageService");
		if (mUserImageService == null) {
			mUserImageService = new UserImageService(this);
			ActivityManagerUtil.putObject("UserImageService", mUserImageService);
		}
		if (ActivityManagerUtil.getObject("ConversationActivity") == null) {
			ActivityManagerUtil.putObject("ConversationActivity", this);
		}
		setContentView(R.layout.conversation);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int emptyLayoutHeight = getScrollHeight(dm.heightPixels, 0);

		mConversationScrollView = (ScrollView) findViewById(R.id.conversation_ScrollView);
		mConversationEmptyLinearLayout = (LinearLayout) findViewById(R.id.conversation_emptyLinearLayout);
		mConversationEmptyLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, emptyLayoutHeight));

		mGroupListView = (MyListView) findViewById(R.id.conversation_listView);
		mGroupListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				String name = (String) mMainBaseAdapter.mDataList.get(position-1).get("name").toString(); 
				showPopWindow(ConversationActivity.this, view, name, position-1);
				return true;
			}
		});
		mGroupListView.setDrag(true);
		initConversation(false);
		mHandler.sendEmptyMessage(1025);
	}
	
	public void showPopWindow(Activity context,View view,String name,int position){
		menuWindow = new SelectConversationPopupWindow(ConversationActivity.this,name,position);
		menuWindow.showAtLocation(view,
				Gravity.CENTER, 0, 0);
	}
	

	public void init() {
		mMainTabActivity.mCurrentTab = "ConversationActivity";
		initConversation(true);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (Constants.currentLoginState&&userids.size()>0) {
			mCurrentStateType = "setUserListState";
			mEmployeeService.setUserListState(platids, userids, this);
		}
		
	}

	/**
	 * OnClick of Listener
	 */
	@Override
	public void onClick(View v) {
		DialogUtil.dismissPopupWindow();
		Button button;
		if(v.getClass().getSimpleName().equals("Button")){
			button = (Button) v;
		}else{
			button = null;
		}
		switch (v.getId()) {
		case R.id.left_button:
			if (getString(R.string.conversation_titlebar_editbutton).equals(
					button.getText().toString())) {
				if(mMainBaseAdapter.mDataList.size()>0){
					isEditUI = true;
					setTitle(true);
					for (Map<String, Object> map : mMainBaseAdapter.mDataList) {
						map.put("deleteimg", true);
						map.put("deletebutton", false);
					}		
					setBackgroundView();
					mGroupListView.getChildAt(0).setVisibility(View.INVISIBLE);
					mMainBaseAdapter.notifyDataSetChanged();
				}
			} else if (getString(R.string.sign_titlebar_rightbutton).equals(
					button.getText().toString())) {
				isEditUI = false;
				setTitle(true);
				for (Map<String, Object> map : mMainBaseAdapter.mDataList) {
					map.put("deleteimg", false);
					map.put("deletebutton", false);
				}
				mGroupListView.getChildAt(0).setVisibility(View.VISIBLE);
				setBackgroundView();
				mMainBaseAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.right_button:
			if (getString(R.string.conversation_titlebar_logoutbutton).equals(
					button.getText().toString())) {
				showDialogs(R.layout.logout_dialog);
			} else if (getString(R.string.conversation_titlebar_deleteall)
					.equals(button.getText().toString())) {
				showLogoutOrClearConfirm(getString(R.string.conversation_cleartoast),getString(R.string.dialog_button_yes),getString(R.string.dialog_button_no));
			}
			break;
		case R.id.title_textView_layout:
			// 聊天
			//设置为我的状态
			if (mMainTabActivity != null&&mMainTabActivity.mCurrentTab.equals("ConversationActivity")) {
				
				if (Constants.currentLoginState) {
					
					DialogUtil.showPopupWindow(
							ConversationActivity.this,
							v,
							new int[] { R.drawable.staff_status_online,
									R.drawable.staff_status_hide },
							new String[] {
									getString(R.string.staff_status1),
									getString(R.string.staff_status2)},
							new OnClickListener[] { onlineListener,hideListener },
							1,
							 Constants.currentUsername.length());
				} else {
					DialogUtil.showDialog(ConversationActivity.this,
							getString(R.string.shortcut_neterror),
							getString(R.string.login_dialogbutton));
				}
			}
			break;
		case R.id.staff_titlebar_statusImageView:
			// 聊天
			//设置为我的状态
			if (Constants.currentLoginState) {
				
				DialogUtil.showPopupWindow(
						ConversationActivity.this,
						v,
						new int[] { R.drawable.staff_status_online,
								R.drawable.staff_status_hide  },
						new String[] { 
								getString(R.string.staff_status1),
								getString(R.string.staff_status2)},
						new OnClickListener[] { onlineListener,
								hideListener},
						1, Constants.currentUsername.length());
			} else {
				DialogUtil.showDialog(ConversationActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 已退出的群/讨论组查看历史记录确认提示窗口
	 */
	private void showInTalkHistoryConfirm(final int elementId,final String title,final int groupType) {
		// 提示框
		final Dialog dialog = DialogUtil
				.showDialog(ConversationActivity.this, getLayoutInflater()
						.inflate(R.layout.logout_confirm, null), "");
		final Button loginconfirm_ok = (Button) dialog
				.findViewById(R.id.loginconfirm_ok);
		TextView loginconfirm_msg = (TextView) dialog
				.findViewById(R.id.loginconfirm_msg);
		if(groupType==-3){
			loginconfirm_msg.setText(getString(R.string.groupmanager_eventtext5));
		}
		else if(groupType==-5){
			loginconfirm_msg.setText(getString(R.string.discumanager_eventtext1));
		}
		loginconfirm_ok.setText(getString(R.string.dialog_button_yes));
		// 确定按钮
		loginconfirm_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent logoutIntent = new Intent();
				logoutIntent.setClass(ConversationActivity.this,TalkHistoryActivity.class);
				logoutIntent.putExtra("name",title);
				logoutIntent.putExtra("platid", getPlatIdById(true, elementId));
				logoutIntent.putExtra("employee_id", elementId);
				logoutIntent.putExtra("membertype", -1);
				TalkService  mTalkService=(TalkService) ActivityManagerUtil.getObject("TalkService");
				logoutIntent.putExtra(
						"conversation_id",mTalkService.getConversationByEmployee
								(getPlatIdById(true, elementId), elementId, groupType));
				logoutIntent.putExtra("grouptype",groupType);
				startActivityForResult(logoutIntent, 0);
				
			}
		});

		final Button loginconfirm_cancel = (Button) dialog
				.findViewById(R.id.loginconfirm_cancel);
		loginconfirm_cancel.setText(getString(R.string.dialog_button_no));
		// 取消按钮
		loginconfirm_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
	}
	
	/**
	 * 注销或清空列表确认窗口
	 * 
	 * @param msg
	 *            为null时注销，否则清空列表
	 */
	private void showLogoutOrClearConfirm(final String  msg,final String  ok,final String cancel) {
		// 提示框
		final Dialog dialog = DialogUtil.showDialog(ConversationActivity.this,
				getLayoutInflater().inflate(R.layout.logout_confirm, null), "");
		final Button loginconfirm_ok = (Button) dialog
				.findViewById(R.id.loginconfirm_ok);
		TextView loginconfirm_msg = (TextView) dialog
				.findViewById(R.id.loginconfirm_msg);
		if(msg!=null){
			loginconfirm_msg.setText(msg);
		}
		final Button loginconfirm_cancel = (Button) dialog
				.findViewById(R.id.loginconfirm_cancel);
		loginconfirm_ok.setText(ok);
		// 确定按钮
		loginconfirm_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(msg==null){
					PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
					if(pushService!=null)
						pushService.onDestroys();
					mMainTabActivity.mNetRequest = false;
					mEmployeeService.deleteAllInfo(ConversationActivity.this);// 清除内存和本地数据库缓存数据
					mTalkService.deleteAll();// 清除内存和本地数据库缓存数据
					mOfficeService.deleteAll();// 清除内存和本地数据库缓存数据
					mBroadcaseService.deleteAll();
					mSystemMessageService.deleteAll();
					mGroupapproveService.delete();
					ActivityManagerUtil.clearData();
					mEmployeeService.clientClose();
					mEmployeeService.logout();
					ConversationActivity.this.finish();
					Intent logoutIntent = new Intent();
					logoutIntent.setClass(ConversationActivity.this,LoginActivity.class);
					logoutIntent.putExtra("mode", "ConversationActivity");
					ConversationActivity.this.startActivity(logoutIntent);
				}else{
					MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
					mainTabActivity.hideNewImage();
					userids.clear();
					platids.clear();
					mTalkService.deleteConversations();
					mMainBaseAdapter.mDataList.clear();
					setBackgroundView();
					setTitle(true);
					mMainBaseAdapter.notifyDataSetChanged();
				}

			}
		});

		if(cancel!=null){
			loginconfirm_cancel.setText(cancel);
		}
		// 取消按钮
		loginconfirm_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private OnClickListener hideListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(Constants.authority.isAllowStealth()||!Constants.authority.isBetween()){
				mCurrentStateType = "getUserListState";
				mEmployeeService.userStateUpdate(0, ConversationActivity.this);
				setTitle(true);
				imgId = R.drawable.staff_status_hide;
			}else{
				DialogUtil.showAuthorityDialog(ConversationActivity.this, getString(R.string.authority_alert1));
			}
			DialogUtil.dismissPopupWindow();
		}
	};
	/**
	 * OnItemClickListener of list
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		switch (view.getId()) {
		case R.id.conversation_list_layout:
			Intent setIntent = null;
			if ("-1".equals(mMainBaseAdapter.mDataList.get(position-1).get("employee_id"))) {
				mEmployeeService.sendSessionReadNotify(((Employee)mMainBaseAdapter.mDataList.get(position-1).get("employee")).getPlatid(), 3,Integer.parseInt(mMainBaseAdapter.mDataList.get(position-1).get("employee_id").toString()), ConversationActivity.this);
				setIntent = new Intent();
				setIntent.setClass(ConversationActivity.this,BroadCastActivity.class);// 转向广播页面
				startActivityForResult(setIntent, 0);
			} else if ("-2"
					.equals(mMainBaseAdapter.mDataList.get(position-1).get("employee_id"))) {
				mEmployeeService.sendSessionReadNotify(((Employee)mMainBaseAdapter.mDataList.get(position-1).get("employee")).getPlatid(), 4,Integer.parseInt(mMainBaseAdapter.mDataList.get(position-1).get("employee_id").toString()), ConversationActivity.this);
				setIntent = new Intent();
				setIntent
						.setClass(ConversationActivity.this,SystemMessageActivity.class);// 转向系统消息页面
				startActivityForResult(setIntent, 0);
			} else if ("-4"
					.equals(mMainBaseAdapter.mDataList.get(position-1).get("employee_id"))) {
				setIntent = new Intent();
				setIntent
						.setClass(ConversationActivity.this, GroupApprovalActivity.class);
				setIntent.putExtra("platid",(((Employee)mMainBaseAdapter.mDataList.get(position-1).get("employee")).getPlatid()));
				startActivityForResult(setIntent, 0);
			} else {
				Intent employeeIntent = new Intent();
				employeeIntent.setClass(ConversationActivity.this,TalkActivity.class);
				int sex = 0;
				int image =Integer.parseInt(mMainBaseAdapter.mDataList.get(position-1).get("headimg").toString());
				 switch (image) {
				case R.drawable.head_man:
					 sex =1;
					break;
				case R.drawable.head_man_off:
					 sex =1;
					break;
				case R.drawable.head_woman:
					 sex =-1;
					break;
				case R.drawable.head_woman_off:
					 sex =-1;
					break;
				case R.drawable.trust_man_head_off:
					 sex =1;
					break;
				case R.drawable.trust_man_head_on:
					 sex =1;
					break;
				case R.drawable.trust_wemen_head_on:
					 sex =-1;
					break;
				case R.drawable.trust_women_head_off:
					 sex =-1;
					break;
				default:
					break;
				}			
				String name = mMainBaseAdapter.mDataList.get(position-1).get("name").toString();
				int employee_id = Integer.parseInt(mMainBaseAdapter.mDataList.get(position-1).get("employee_id").toString());
				employeeIntent.putExtra("name", name);// 传递员工名称
				// 转向员工聊天页面
				employeeIntent.putExtra(
						"conversation_id", Integer.parseInt(mMainBaseAdapter.mDataList.get(position-1).get("id").toString()));// 传递对话ID
				Employee selectEmployee = (Employee)mMainBaseAdapter.mDataList.get(position-1).get("employee");
				if(selectEmployee!=null){
					employeeIntent.putExtra("employee", selectEmployee);
					employeeIntent.putExtra("platid", selectEmployee.getPlatid());
				}
				employeeIntent.putExtra("employee_id", employee_id);
				employeeIntent.putExtra("sex", sex);
				if (image == R.drawable.head_group
						|| image == R.drawable.trust_group) {
					mEmployeeService
							.sendSessionReadNotify(selectEmployee.getPlatid(),1, employee_id, ConversationActivity.this);
					mTalkService.updata(selectEmployee.getPlatid(), employee_id, -3);
					employeeIntent.putExtra("grouptype", -3);
					employeeIntent.putExtra("groupBean",(GroupBean)mMainBaseAdapter.mDataList.get(position-1).get("groupBean"));
				} else if (image == R.drawable.head_discu
						|| image == R.drawable.trust_discu) {
					  
					mEmployeeService.sendSessionReadNotify(selectEmployee.getPlatid(),2, employee_id, ConversationActivity.this);
					mTalkService.updata(selectEmployee.getPlatid(), employee_id, -5);
					employeeIntent.putExtra("grouptype", -5);
					employeeIntent.putExtra("groupBean",(GroupBean)mMainBaseAdapter.mDataList.get(position-1).get("groupBean"));
					employeeIntent.putExtra("name", ((GroupBean)mMainBaseAdapter.mDataList.get(position-1).get("groupBean")).getName());
				} else {
					mEmployeeService.sendSessionReadNotify(selectEmployee.getPlatid(), 0, employee_id, ConversationActivity.this);
					mTalkService.updata(selectEmployee.getPlatid(), employee_id, 0);
				}
				if (image == R.drawable.head_group_off
						|| image == R.drawable.trust_group1) {
					showInTalkHistoryConfirm(employee_id,name,-3);
				} else if (image == R.drawable.head_discu_off
						|| image == R.drawable.trust_discu1) {
					
					showInTalkHistoryConfirm(employee_id,name,-5);
				} else {
					startActivityForResult(employeeIntent, 0);// 转向聊天页面
				}
			}
			break;
		default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		initConversation(false);
	}

	/**
	 * 注销 切换用户
	 * 
	 * @param layoutId
	 */
	@SuppressWarnings("deprecation")
	private void showDialogs(int layoutId) {
		final Dialog dialog = DialogUtil.showDialog(getParent(),
				getLayoutInflater().inflate(layoutId, null), "coversation");
		Button conversation_logout = (Button) dialog
				.findViewById(R.id.conversation_logout);
		conversation_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showLogoutOrClearConfirm(null,getString(R.string.accountmanager_ok), null);
			}
		});

		Button conversation_switchuser = (Button) dialog
				.findViewById(R.id.conversation_switchuser);
		conversation_switchuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();// 关闭对话框
				PushService pushService = (PushService) ActivityManagerUtil.getObject("PushService");
				if(pushService!=null)
					pushService.onDestroys();
				String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				mMainTabActivity.mNetRequest = false;
				mEmployeeService.deleteUserInfo(ConversationActivity.this);// 清除内存和本地数据库缓存用户信息
				ActivityManagerUtil.clearData();
				mEmployeeService.clearMobileDeviceToken(device_id);
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				ConversationActivity.this.finish();
				Intent logoutIntent = new Intent();
				logoutIntent.setClass(ConversationActivity.this,LoginActivity.class);
				logoutIntent.putExtra("mode", "ConversationActivity");
				ConversationActivity.this.startActivity(logoutIntent);
				return;
			}
		});

		Button conversation_cancel = (Button) dialog
				.findViewById(R.id.conversation_cancel);
		conversation_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				return;
			}
		});
	}

	/**
	 * 获取空白布局高度，并设置ScrollView回弹位移
	 * 
	 * @param heightPixels
	 * @param type
	 * @return
	 */
	private int getScrollHeight(int heightPixels, int type) {
		int emptyLayoutHeight = 0;
		switch (heightPixels) {
		case 0x1e0:// 480
			mScrollOffset = 150;
			if (type == 0) {
				emptyLayoutHeight = heightPixels - 150;
			} else {
				emptyLayoutHeight = heightPixels + 150;
			}
			break;
		default:
			mScrollOffset = 200;
			if (type == 0) {
				emptyLayoutHeight = heightPixels - 200;
			} else {
				emptyLayoutHeight = heightPixels + 200;
			}
			break;
		}
		return emptyLayoutHeight;
	}

	/**
	 * 初始化会话列表
	 */
	private void initConversation(boolean windowFlag) {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		isEditUI = false;
		if (!windowFlag)
			setTitle(true);
		mConversationScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DialogUtil.dismissPopupWindow();
				mConversationEmptyLinearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, getScrollHeight(
										dm.heightPixels, 1)));
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mScrollOffset != mConversationScrollView.getScrollY())
						mHandler.sendEmptyMessage(6);
				}
				return false;
			}
		});
		
		mMainBaseAdapter = new MainBaseAdapter(this,R.layout.conversation_list_item, getViewIds(), getData(0));
		mMainBaseAdapter.setImageLoadedListener(this);
		mMainBaseAdapter.setImageViewListener(new OnClickListeners() {
			
			@Override
			public void OnClick(int employee_id,  String str,  int position,String title) {
				DialogUtil.dismissPopupWindow();
				if ((employee_id != -1 && employee_id != -2 && employee_id != -4)&&(position!=R.drawable.head_group&& position!=R.drawable.head_group_off&&
						position!=R.drawable.trust_group&&position!=R.drawable.trust_group1&&position!=R.drawable.head_discu&&position!=R.drawable.head_discu_off&&position!=R.drawable.trust_discu&&position!=R.drawable.trust_discu1)) {
					if (Constants.currentLoginState) {
						// 点击员工头像
						Intent personaldataIntent = new Intent();
						personaldataIntent
								.setClass(ConversationActivity.this,PersonaldataActivity.class);// 转向员工个人信息页面
						personaldataIntent.putExtra("name", str);// 传递员工名称
						personaldataIntent.putExtra("platid", getPlatIdById(false,employee_id));
						personaldataIntent.putExtra("employee_id", employee_id);// 传递员工ID
						startActivityForResult(personaldataIntent, 0);// 切换页面
					} else {
						DialogUtil.showDialog(ConversationActivity.this,
								getString(R.string.shortcut_neterror),
								getString(R.string.login_dialogbutton));
					}
				} else  {
					if (employee_id == -1) {
						Intent broadcast = new Intent();
						broadcast.setClass(ConversationActivity.this,BroadCastActivity.class);// 转向广播页面
						startActivityForResult(broadcast, 0);
					} else if (employee_id == -2) {
						Intent systemmessage = new Intent();
						systemmessage
								.setClass(ConversationActivity.this, SystemMessageActivity.class);// 转向系统消息页面
						startActivityForResult(systemmessage, 0);
					}
					 else if (employee_id == -4) {
							Intent systemmessage = new Intent();
							systemmessage
									.setClass(ConversationActivity.this, GroupApprovalActivity.class);// 转向群审批页面
							startActivityForResult(systemmessage, 0);
					 }
					 else if(position==R.drawable.head_group|| position==R.drawable.trust_group){
							Intent grpManagerIntent = new Intent();
							grpManagerIntent.setClass(ConversationActivity.this,GroupManagerActivity.class);
							grpManagerIntent.putExtra("platid", getPlatIdById(true,employee_id));
							grpManagerIntent.putExtra("id", employee_id);
							grpManagerIntent.putExtra("name", str);
							grpManagerIntent.putExtra("membertype", getMembertypeById(employee_id));
							grpManagerIntent.putExtra("grouptype", -3);
							startActivityForResult(grpManagerIntent, 0);
					 }
					 else if(position==R.drawable.head_discu||position==R.drawable.trust_discu){
							Intent grpManagerIntent = new Intent();
							grpManagerIntent.setClass(ConversationActivity.this,GroupManagerActivity.class);
							grpManagerIntent.putExtra("platid", getPlatIdById(true,employee_id));
							grpManagerIntent.putExtra("id", employee_id);
							if(Constants.discuNames.get(employee_id)!=null){
								grpManagerIntent.putExtra("name", Constants.discuNames.get(employee_id).getName());
							}else{
								grpManagerIntent.putExtra("name", str);
							}
							grpManagerIntent.putExtra("membertype", getMembertypeById(employee_id));
							grpManagerIntent.putExtra("grouptype", -5);
							startActivityForResult(grpManagerIntent, 0);
					 }
					 else if (position == R.drawable.head_group_off
								|| position == R.drawable.trust_group1) {
							showInTalkHistoryConfirm(employee_id,str,-3);
				     } else if (position == R.drawable.head_discu_off
								|| position == R.drawable.trust_discu1) {
							
							showInTalkHistoryConfirm(employee_id,str,-5);
				   } 
			}
			
		}
			@Override
			public void OnClick(int position, ProgressBar progressBar, ImageView... imageViews) {
				
			}
			
			@Override
			public void OnClick(String str, int position) {
			}
		});
		mGroupListView.setAdapter(mMainBaseAdapter);
		mGroupListView.setOnItemClickListener(this);
		mGroupListView.setOnTouchListener(this);
		mGroupListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshAsyncTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if (Constants.currentLoginState) {
							if(mMainBaseAdapter.mDataList.size()>0){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								refreshTime = System.currentTimeMillis();
								
								beginRefreshTimer();
								mCurrentStateType = "getUserListState";
								mEmployeeService.getUserListState(ConversationActivity.this);
	
							}
						} else {
							mHandler.sendEmptyMessage(7);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						setBackgroundView();
						if(mMainBaseAdapter.mDataList.size()>0){
							cancelRefreshTimer();
							setUserListState();
							mMainBaseAdapter.notifyDataSetChanged();
							mGroupListView.onRefreshComplete();
						}
					}
				}.execute();
			}
		});
		setBackgroundView();
		if (userids.size()>0) {
			mCurrentStateType = "setUserListState";
			mEmployeeService.setUserListState(platids, userids, this);
		}
	}
	
	/**
	 * 通过群ID获取mDataList中群类型
	 * @param employee_id
	 * @return
	 */
		private int getMembertypeById(int employee_id) {
			if(mMainBaseAdapter!=null&&mMainBaseAdapter.mDataList!=null){
				for(Map<String,Object> map:mMainBaseAdapter.mDataList){
					if(Integer.parseInt(map.get("employee_id").toString())==employee_id){
						GroupBean bean=(GroupBean) map.get("groupBean");
						if(bean!=null)
							return bean.getMemberType();
					}
				}
				return -11;
			}
			return -11;
		}
		
		/**
		 * 通过ID获取mDataList中企业ID
		 * @param group
		 * @param employee_id
		 * @return
		 */
		private int getPlatIdById(boolean group,int employee_id) {
			if(mMainBaseAdapter!=null&&mMainBaseAdapter.mDataList!=null){
				for(Map<String,Object> map:mMainBaseAdapter.mDataList){
					if(Integer.parseInt(map.get("employee_id").toString())==employee_id){
						if(group){
							GroupBean bean=(GroupBean) map.get("groupBean");
							if(bean!=null)
								return bean.getPlatid();
						}else{
							Employee employee=(Employee) map.get("employee");
							if(employee!=null)
								return employee.getPlatid();
						}
					}
				}
			}
			return -11;
		}

	

	public void setUserListState() {
		if (userids.size()>0) {
			mCurrentStateType = "setUserListState";
			mEmployeeService.setUserListState(platids, userids, ConversationActivity.this);
		}
	}
	
	/**
	 * 回弹ScrollView
	 * 
	 * @param mScrollView
	 * @param scrollOffset
	 * @param type
	 */
	private void reboundScrollView(ScrollView mScrollView, int scrollOffset, int type) {
		switch (type) {
		case 0:
			mScrollView.scrollTo(0, scrollOffset);
			break;
		case 1:
			mScrollView.smoothScrollTo(0, scrollOffset);
			break;
		default:
			break;
		}

	}

	public void setTitle() {
		if (mMainTabActivity != null) {
			isEditUI = false;
			UpdateUI.newInstance().setTalkTitleBar(
					(MainTabActivity) ActivityManagerUtil
							.getObject("MainTabActivity"),
					getString(R.string.tab_conversation), 0, null, null);
		}
	}

	/**
	 * 设置标题，为false时延迟2.5秒设置
	 * @param issuccess
	 */
	
	public void setTitle(boolean issuccess) {
		if (issuccess) {
			mHandler.sendEmptyMessage(SETTITLE);
		} else {
			mHandler.sendEmptyMessage(4);
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(2500);
						mHandler.sendEmptyMessage(SETTITLE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	private void beginRefreshTimer() {
		cancelRefreshTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - refreshTime > 20*1000) {
					mTimeOutHandler.sendEmptyMessage(0);
				}
			}
		}, 2000, 2000);
	}

	public void cancelRefreshTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private List<Integer> getViewIds() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(R.id.conversation_list_textView_content);
		ids.add(R.id.conversation_list_id);
		ids.add(R.id.conversation_list_textView_date);
		ids.add(R.id.conversation_list_status);
		ids.add(R.id.conversation_list_imageView);
		ids.add(R.id.conversation_list_textView_title);
		ids.add(R.id.conversation_list_employee_id);
		ids.add(R.id.conversation_list_mobile);
		ids.add(R.id.conversation_list_newnum);
		return ids;
	}
	
	private int getHeadimgByType(int platid,int employee_id, int sex, int headimg) {
		int headimgByType = 0;
		if (employee_id == -1) {
			headimgByType = R.drawable.head_broadcast;
		} else if (employee_id == -2) {
			headimgByType = R.drawable.head_sysmsg;
		}else if (employee_id == -4) {
			headimgByType = R.drawable.head_notify;
		} else if (employee_id != -2 && employee_id != -1&&employee_id != -4 && sex == 0) {
			if(headimg==R.drawable.abc_item_background_holo_dark||headimg==R.drawable.abc_item_background_holo_light||
					headimg==R.drawable.abc_list_longpressed_holo||headimg==R.drawable.abc_list_pressed_holo_dark){
				headimgByType = R.drawable.head_man_off;
				Log.e("头像性别男女", "1");
			}else{
				Log.e("头像性别男女", "2");
				headimgByType = R.drawable.head_woman_off;
			}
		} else if (employee_id != -2
				&& employee_id != -1&&employee_id != -4 && sex == -1) {
			if(platid!=Constants.currentPlatid){
				Log.e("头像性别男女", "3");
				headimgByType = R.drawable.trust_women_head_off;
			}else{
				Log.e("头像性别男女", "4");
				headimgByType = R.drawable.head_woman_off;
			}
		} else if (employee_id != -2
				&& employee_id != -1&&employee_id != -4 && sex == 1) {
			if(platid!=Constants.currentPlatid){
				Log.e("头像头像性别男女", "5");
				headimgByType = R.drawable.trust_man_head_off;
			}else{
				Log.e("头像性别男女", "6");
				headimgByType = R.drawable.head_man_off;
			}
		}
		return headimgByType;
	}
	/**
	 * 通过ID获取mDataList中状态
	 * @param platid
	 * @param employee_id
	 * @param type
	 * @return
	 */
		private int getStatusById(int platid,int employee_id,String type) {
			if(mMainBaseAdapter!=null&&mMainBaseAdapter.mDataList!=null){
				for(Map<String,Object> map:mMainBaseAdapter.mDataList){
					if(Integer.parseInt(map.get("employee_id").toString())==employee_id&&Integer.parseInt(map.get("platid").toString())==platid){
						if("headimg".equals(type)){
							return Integer.parseInt(map.get("headimg").toString());
						}
						if("status".equals(type)){
							return Integer.parseInt(map.get("status").toString());
						}
						if("mobile".equals(type)){
							return Integer.parseInt(map.get("mobile").toString());
						}
					}
				}
				return -11;
			}
			return -11;
		}
	public List<Map<String, Object>> getData(int flag) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		List<Conversation> conversations = mTalkService
				.getConversationScrollData(0, 30);
		for (int i = 0; i < conversations.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			Conversation conversation = conversations.get(i);
			map.put("id", "" + conversation.getId());
			map.put("employee_id", "" + conversation.getEmployee_id());
			map.put("content", conversation.getContent());
			map.put("platid", conversation.getPlatid());
			map.put("top", conversation.getTop());
			if (conversation.getGrouptype()==-3) {
				if(Constants.groupMode){
					if (conversation.getMembertype() == -1)  {
						if(conversation.getPlatid()==Constants.currentPlatid)
							map.put("headimg",R.drawable.head_group_off);// 退出的群
						else
							map.put("headimg",R.drawable.trust_group1);
					} else {
						if(conversation.getPlatid()==Constants.currentPlatid)
							map.put("headimg", R.drawable.head_group);
						else
							map.put("headimg", R.drawable.trust_group);
					}
					map.put("content", conversation.getSubname()!=null?conversation.getSubname()+"："+conversation.getContent():conversation.getContent());
					GroupBean groupBean = new GroupBean(
							conversation.getMembertype());
					groupBean.setId(conversation.getEmployee_id());
					groupBean.setName(conversation.getName());
					groupBean.setPlatid(conversation.getPlatid());
					map.put("groupBean", groupBean);
				}else{
					continue;
				}
			} else if (conversation.getGrouptype()==-5) {
				if(Constants.discMode){
					if (conversation.getMembertype() == -1)  {
						if(conversation.getPlatid()==Constants.currentPlatid)
							map.put("headimg", R.drawable.head_discu_off);// 退出的群
						else
							map.put("headimg", R.drawable.trust_discu1);
					} else {
						if(conversation.getPlatid()==Constants.currentPlatid)
							map.put("headimg", R.drawable.head_discu);
						else
							map.put("headimg", R.drawable.trust_discu);
					}
					map.put("content", conversation.getSubname()!=null?conversation.getSubname()+"："+conversation.getContent():conversation.getContent());
					GroupBean groupBean = new GroupBean(
							conversation.getMembertype());
					groupBean.setId(conversation.getEmployee_id());
					groupBean.setName(conversation.getName());
					groupBean.setPlatid(conversation.getPlatid());
					map.put("groupBean", groupBean);
				}else{
					continue;
				}
			} else {
				int headimg= getStatusById(conversation.getPlatid(),conversation.getEmployee_id(), "headimg");
				if (headimg!=-11) {
					Log.e("头像", conversation.getName()+headimg);
					map.put("headimg", headimg);
				} else if (conversation.getEmployee_id() == Integer
						.parseInt(Constants.currentUserid)&&conversation.getPlatid()==Constants.currentPlatid) {
					if ("男".equals(Constants.currentSex)) {
						Log.e("头像2", conversation.getName());
						map.put("headimg", R.drawable.head_man);// 男
					} else {
						Log.e("头像3", conversation.getName());
						map.put("headimg", R.drawable.head_woman);// 女
					}
				} else {
					Log.e("头像4", conversation.getName()+getHeadimgByType(conversation.getPlatid(),conversation.getEmployee_id(), conversation.getSex(), conversation.getHeadimg()));
					map.put("headimg",
							getHeadimgByType(conversation.getPlatid(),conversation.getEmployee_id(), conversation.getSex(),conversation.getHeadimg()));
				}
			}
			if(conversation.getGrouptype()==-5&&Constants.discuNames.get(conversation.getEmployee_id())!=null){
				map.put("name",conversation.getName());
			}else{
				map.put("name", conversation.getName());
			}
			map.put("talkdate",UpdateUI.parseDate(conversation.getTalkdate(),"other"));// 聊天记录时间
			map.put("deleteimg", false);
			map.put("deletebutton", false);
			int headimg = getStatusById(conversation.getPlatid(), conversation.getEmployee_id(), "status");
			if (headimg!=-11) {
				map.put("status", headimg);// 在线/离线
			} else {
				map.put("status", R.drawable.staff_status_default);// 在线/离线
			}if ((conversation.getGrouptype()==-3&&!getGroupState("receivergroupmsg",conversation.getEmployee_id()))||(conversation.getGrouptype()==-5&&!getGroupState("receiverdiscumsg",conversation.getEmployee_id()))) {
				map.put("status", R.drawable.grouplist_status_disturb);
			}else if((conversation.getGrouptype()==-3&&getGroupState("receivergroupmsg",conversation.getEmployee_id()))||(conversation.getGrouptype()==-5&&getGroupState("receiverdiscumsg",conversation.getEmployee_id()))){
				map.put("status", R.drawable.staff_status_default);
			} 
			int mobileState = getStatusById(conversation.getPlatid(), conversation.getEmployee_id(), "mobile");
			if (mobileState!=-11 ) {
				map.put("mobile", mobileState);// 移动端类型
			} else {
				map.put("mobile", R.drawable.staff_status_default);// 移动端类型
			}
			if (conversation.getEmployee_id() == -1) {
				map.put("newnum",mBroadcaseService.getNewmsgCount() > 99 ? "99+" : mBroadcaseService.getNewmsgCount()
						+ "");
			} else if (conversation.getEmployee_id() == -2) {
				map.put("newnum",mSystemMessageService.getNewmsgCount() > 99 ? "99+"
						: mSystemMessageService.getNewmsgCount() + "");
			}  else if (conversation.getEmployee_id() ==-4) {
				map.put("newnum",mTalkService.getNewnum( conversation.getPlatid(), false,-4,0) > 99 ? "99+" 
						: mTalkService.getNewnum( conversation.getPlatid(), false,-4,0) + "");
			} 
			else {
				map.put("newnum", mTalkService.getNewnum(conversation.getPlatid(), false,conversation.getEmployee_id(),conversation.getGrouptype())
						> 99 ? "99+" 
						: mTalkService.getNewnum( conversation.getPlatid(), false,conversation.getEmployee_id(),conversation.getGrouptype()) + "");
			}
			Employee e=new Employee(conversation.getPlatid(), conversation.getMobilephone(), conversation.getWorkphone(), conversation.getWorkemail());
			map.put("employee",e);
			if (flag == 1018) {
				mMainBaseAdapter.mDataList.add(map);
			}
			dataList.add(map);

			if (conversation.getGrouptype()!=-3&&conversation.getGrouptype()!=-5&&conversation.getEmployee_id() != -1 && conversation.getEmployee_id() != -2 && conversation.getEmployee_id() != -4) {
				if(!userids.contains(conversation.getEmployee_id())){
					userids.add(conversation.getEmployee_id());
					platids.add(conversation.getPlatid());
				}
			}
		}
		return dataList;
	}
	
	
	/**
	 * 获取群/讨论组免打扰状态
	 * @param key
	 * @param id
	 * @return
	 */
	private boolean getGroupState(String key,int id) {
		SharedPreferences mSharedPreferences = getSharedPreferences("im",
				Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean(key+"_"+Constants.currentUserid+"_"+id, true);
	}
		

	/**
	 * Click the Android keypad key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			DialogUtil.dismissPopupWindow();
			consumed = true;
			DialogUtil
					.confirmExit(mEmployeeService,(MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
			break;
		}
		return consumed;
	}

	/**
	 * Resource release
	 */
	@Override
	protected void onDestroy() {
		if (mMainBaseAdapter != null) {
			mMainBaseAdapter.onDestroy();
			mMainBaseAdapter = null;
		}
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.onDestroy();
			mAsyncImageLoader = null;
		}
		ActivityManagerUtil.remove("ConversationActivity");
		super.onDestroy();
	}

	/**
	 * 网络请求回调，转交mHandler处理
	 */
	@Override
	public void onCallback(Object content, boolean isSuccess, int callId) {
		Message msg = new Message();
		switch (callId) {
		case 1016:
			msg.what = 1016;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1019:
			msg.what = 1019;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1037:
			msg.what = 1037;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		case 1055:
			msg.what = 1055;
			msg.obj = content;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	
	private void setOnline(Map<String, Object> map,boolean isOnline){
		if(map.get("userImage")!=null&&map.get("userImage") instanceof UserImage){
			UserImage userImage = (UserImage) map.get("userImage");
			userImage.setOnline(isOnline);
		}
	}
	
	/**
	 * 群组变化时，刷新mDataList中信息
	 * 
	 * @param platid
	 * @param groupid
	 * @param subGroupOp
	 */
	private void replaceGroupMap(int platid,int groupid, int subGroupOp) {
		int membertype = -2;
		for (Map<String, Object> map : mMainBaseAdapter.mDataList) {
			if (map.get("groupBean") == null) {
				continue;
			}
			if (Integer.parseInt(map.get("employee_id").toString())==groupid) {
				if (subGroupOp == 10 || subGroupOp == 4
						|| subGroupOp == 23) {
					if(platid==Constants.currentPlatid)
						map.put("headimg", R.drawable.head_group);
					else
						map.put("headimg", R.drawable.trust_group);
					membertype = 0;

				} else if (subGroupOp == 8) {
					if(platid==Constants.currentPlatid)
						map.put("headimg", R.drawable.head_group);
					else
						map.put("headimg", R.drawable.trust_group);
					membertype = 1;
				} else if (subGroupOp == 6 || subGroupOp == 16
						|| subGroupOp == 18 || subGroupOp == 20
						|| subGroupOp == 25) {
					membertype = -1;// 已退出
					if(platid==Constants.currentPlatid)
						map.put("headimg", R.drawable.head_group_off);
					else
						map.put("headimg", R.drawable.trust_group1);
				}
				else if (subGroupOp == 41 || subGroupOp == 40){
					membertype = -1;// 已退出
					if(platid==Constants.currentPlatid)
						map.put("headimg", R.drawable.head_discu_off);
					else
						map.put("headimg", R.drawable.trust_discu1);
				}

				if (membertype != -2) {
					GroupBean bean = (GroupBean) map.get("groupBean");
					bean.setMemberType(membertype);
					bean.setPlatid(platid);
					map.put("groupBean", bean);
				}
			}
		}
	}
	
	

	private void putMobile(List<StaffState> staffStates, Map<String, Object> map) {
		if ("android".equals(isContains(1, staffStates,
				map.get("employee_id").toString(), (Employee) map.get("employee")))) {
			map.put("mobile", R.drawable.staff_mobile_android);
		} else if ("iphone".equals(isContains(1,
				staffStates, map.get("employee_id").toString(), (Employee) map.get("employee")))) {
			map.put("mobile",R.drawable.staff_mobile_iphone);
		}
	}

	private String isContains(int type, List<StaffState> staffStates,
			String userId, Employee employee) {
		for (StaffState staffState : staffStates) {
			if (userId.equals(staffState.getId())&&staffState.getPlatid()== employee.getPlatid()) {
				if (type == 0) {
					if ("Online".equals(staffState.getState())) {
						return "Online";
					} else if ("Disturb".equals(staffState.getState())) {
						return "Disturb";
					} else if ("Leave".equals(staffState.getState())) {
						return "Leave";
					} else if ("Hide".equals(staffState.getState())) {
						return "Hide";
					} else if ("Offline".equals(staffState.getState())) {
						return "Offline";
					}
				} else if (type == 1) {
					if (staffState.getMobileType() == 3) {
						return "android";
					} else if (staffState.getMobileType() == 2) {
						return "iphone";
					}
				}
			}
		}
		return null;
	}

	private boolean getRemindState(String key) {
		SharedPreferences mSharedPreferences = null;
		if (mSharedPreferences == null)
			mSharedPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean(key+"_"+Constants.currentUserid, false);
	}
	

	/**
	 * 显示通知栏
	 */
	private void showStateNotification() {
			mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			final NotificationManager mNotificationManager = (NotificationManager) mMainTabActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.notification_icon, getString(R.string.online_status_msg), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent mIntent = new Intent(mMainTabActivity, MainTabActivity.class);
			PendingIntent.getActivity(mMainTabActivity, 0,mIntent, 0);
			mNotificationManager.notify(1, notification);
			new Thread() {
				public void run() {
					super.run();
					try {
						Thread.sleep(1000);
						mNotificationManager.cancel(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
	}
	
	
	private int getUserHeadimg(int platid,  int type,
			int headimg,int employeeid) {
			int myUserHeadimg = 0;
			if (type == 0) {
				if(platid!=Constants.currentPlatid){
					if (headimg == R.drawable.trust_man_head_on
							|| headimg == R.drawable.trust_man_head_off) {
						myUserHeadimg = R.drawable.trust_man_head_off;
					} else if (headimg == R.drawable.trust_wemen_head_on
							|| headimg == R.drawable.trust_women_head_off) {
						myUserHeadimg = R.drawable.trust_women_head_off;
					}
				}else{
					if (headimg == R.drawable.head_man
							|| headimg == R.drawable.head_man_off
							|| headimg == R.drawable.staff_myheadimg1) {
						myUserHeadimg = R.drawable.head_man_off;
					} else if (headimg == R.drawable.head_woman
							|| headimg == R.drawable.head_woman_off
							|| headimg == R.drawable.staff_myheadimg2) {
						myUserHeadimg = R.drawable.head_woman_off;
					}
				}
			} else if (type == 1) {
				if(platid!=Constants.currentPlatid){
					if (headimg == R.drawable.trust_man_head_on
							|| headimg == R.drawable.trust_man_head_off) {
						myUserHeadimg = R.drawable.trust_man_head_on;
					} else if (headimg == R.drawable.trust_wemen_head_on
							|| headimg == R.drawable.trust_women_head_off) {
						myUserHeadimg = R.drawable.trust_wemen_head_on;
					}
				}else{
					if (headimg == R.drawable.head_man
							|| headimg == R.drawable.head_man_off) {
						myUserHeadimg = R.drawable.head_man;
					} else if (headimg == R.drawable.head_woman
							|| headimg == R.drawable.head_woman_off) {
						myUserHeadimg = R.drawable.head_woman;
					}
				}
			}
		return myUserHeadimg;
	}

	public void setBackgroundView() {
		if (mMainBaseAdapter.mDataList.size() > 0) {
			mGroupListView.setVisibility(View.VISIBLE);
			mConversationEmptyLinearLayout.setVisibility(View.INVISIBLE);
		}
		else if (mMainBaseAdapter.mDataList.size() == 0) {
			isEditUI = false;
			mGroupListView.setVisibility(View.INVISIBLE);
			mConversationEmptyLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DialogUtil.dismissPopupWindow();
		return false;
	}

	@Override
	public synchronized void imageLoaded(Object obj) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			UserImage userImage = (UserImage) obj;
			if (userImage.getImagePath() != null
					&& new File(userImage.getImagePath()).exists()) {
				mAsyncImageLoader.loadDrawable(this, userImage.getImagePath(),
						userImage.getImageView(), userImage.isOnline());
				userImage.getProgressBar().setVisibility(View.GONE);
			} else if ((userImage.getImagePath() == null || !new File(userImage
					.getImagePath()).exists()) && !userImage.isUpdate()) {
				userImage.getProgressBar().setVisibility(View.VISIBLE);
			}
			if (!userImage.isUpdate() && !userImage.isShowProgress()) {
				userImage.setShowProgress(true);
				String server_adress = getServerIpOrPort("server_adress");
				String server_port = getServerIpOrPort("server_port");
				String md5 = "";
				if (userImage.getMd5() != null
						&& userImage.getImagePath() != null
						&& new File(userImage.getImagePath()).exists())
					md5 = userImage.getMd5();
				String url = "http://"
						+ server_adress
						+ ":"
						+ server_port
						+ "/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID="
						+ 0 + "&nUserID=" + userImage.getUserId() + "&szMd5="
								+ md5;
				ThreadPool.getThreadPool().execute(
						new RequestAPI("getSimpleUserImage",
								ConversationActivity.this, url, userImage,
								ConversationActivity.this));
			}
		}
	}

	@Override
	public void imageLoaded(String imageUrl, ImageView imageView) {

	}
	
	public void  showCopyDialog(final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[] {getString(R.string.conversation_delete)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!isIndexOutOfBounds(position)){
					int platid = Integer.parseInt(mMainBaseAdapter.mDataList.get(position).get("platid").toString());
					ConversationActivity conversationActivity=(ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
					TalkService mTalkService=(TalkService) ActivityManagerUtil.getObject("TalkService");
					mTalkService.deleteConversation(Integer.parseInt(mMainBaseAdapter.mDataList.get(position).get("id").toString()));
					BroadcaseService mBroadcaseService=(BroadcaseService) ActivityManagerUtil.getObject("BroadcaseService");
					if (mBroadcaseService == null) {
						mBroadcaseService = new BroadcaseService(ConversationActivity.this);
						ActivityManagerUtil.putObject("BroadcaseService", mBroadcaseService);
					}
					SystemMessageService mSystemMessageService=(SystemMessageService) ActivityManagerUtil.getObject("SystemMessageService");
					if (mSystemMessageService == null) {
						mSystemMessageService = new SystemMessageService(ConversationActivity.this);
						ActivityManagerUtil.putObject("SystemMessageService", mSystemMessageService);
					}
					if ((mBroadcaseService.isNewMessage() == false || mTalkService
							.getCountByType(platid, -1) == 0)&& 
							(mSystemMessageService.isNewMessage(!Constants.currentOfflineMsgFin) == false || mTalkService
							.getCountByType(platid, -2) == 0)
							&& (mTalkService.isNewMessage() == false || mTalkService.getCountByType(platid, 0) == 0)) {
						MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
								.getObject("MainTabActivity");
						mainTabActivity.hideNewImage();
					}
					mMainBaseAdapter.mDataList.remove(position);
					if(conversationActivity!=null){
						conversationActivity.mMainBaseAdapter.notifyDataSetChanged();
						conversationActivity.setBackgroundView();
						conversationActivity.setTitle(true);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	
	}
		
		public boolean isIndexOutOfBounds(int position){
			
			if(mMainBaseAdapter.mDataList==null||mMainBaseAdapter.mDataList.size()<=position){
				return true;
			}
			return false;
		}

}
