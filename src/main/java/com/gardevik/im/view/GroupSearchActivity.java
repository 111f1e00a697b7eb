/*
 * Searches for groups to join, or for users to invite into a group, depending on the "type" extra
 * passed in. Input comes from the search box or the cancel/search button; seachGroupOrUser asks
 * GroupService or EmployeeService, which answer through onCallback. onCallback only forwards each
 * result as a Message to mHandler, and the handler rebuilds the adapter's row maps on the main
 * thread. Two pieces of state tie the steps together. mIds is a comma-joined id string kept
 * current by service events and returned results, and mUserList holds the users picked for
 * invitation until the finish button sends them.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupBean;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群搜索主类
 */
public class GroupSearchActivity extends Activity implements OnClickListener, OnClickListeners, ThreadCallback, OnItemClickListener {
	private ImageView mGroupsearch_delete;
	private EditText mGroupsearch_search;
	/**
	 * Takes focus when a search is cancelled, so the search box loses focus and the keyboard can
	 * be hidden.
	 */
	private EditText mGroupsearch_focusable;
	private Button mGroupsearch_cancel;
	private LinearLayout mGroupsearch_groupempty;
	private LinearLayout mGroupsearch_userempty;
	private EmployeeService mEmployeeService;// 人员接口实现类
	private GroupService mGroupService;// 群接口实现类
	public MainBaseAdapter mAdapter;// 列表适配器
	/**
	 * Comma-joined ids, or null. In "addgroup" mode these are the groups the user already belongs
	 * to, read from the intent. In "invitemember" mode they are the user ids of the current
	 * group's members, filled in by the 1008 result.
	 */
	public String mIds;// 群成员ID
	/**
	 * Either "addgroup" or "invitemember". It chooses which service is searched and what a row
	 * click does.
	 */
	private String mType;// 判断标记
	private int mGroupId;// 群ID
	/**
	 * Users picked for invitation, each a map with "id" and "name". The list is not cleared by a
	 * new search, so picks made in earlier searches are kept and are shown as selected again by
	 * isSelect.
	 */
	private List<Map<String, Object>> mUserList;// 选中用户集
	/**
	 * Created on the main thread with the activity, so every UI change made from service results
	 * happens here. It is set to null in onDestroy, which makes onCallback drop late results.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				String forcequit = (String) msg.obj;
				// The force-quit text carries a reason code. Util.getReason extracts it and it is
				// parsed as an int, so a non-numeric reason would throw here.
				int reason = Integer.parseInt(Util.getReason(forcequit));
				DialogUtil.showForceQuitDialog(GroupSearchActivity.this, reason);// 弹出被强制退出对话框
				break;
			case 1012:
				// 查询联系人
				mGroupsearch_cancel.setText(getString(R.string.login_cancel));
				// Every search result replaces the whole list rather than adding to it.
				mAdapter.mDataList.clear();
				List<Employee> empList = (List<Employee>)msg.obj;
				Map<String, Object> map = null;
				for (Employee employee : empList) {
					map = new HashMap<String, Object>();
					if (employee.getUserid().equals(Constants.currentUserid)) {
						// Your own row gets the "my" head image, chosen by sex, while other users
						// get the offline variants.
						map.put("headimg", "男".equals(employee.getSex())? R.drawable.staff_myheadimg1 : R.drawable.staff_myheadimg2);// 我的头像
					} else {
						map.put("headimg", "男".equals(employee.getSex())? R.drawable.head_man_off : R.drawable.head_woman_off);
					}
					map.put("id", employee.getUserid());// ID
					map.put("name", employee.getUsername());// 姓名
					map.put("intro", employee.getUsersignature());// 签名
					// A user is marked selected if they are already a group member or were picked
					// in an earlier search.
					map.put("isselect", isSelect(employee.getUserid()));// 是否选中
					map.put("validateType", "");// 行布局按群的字段绑定，人员没有验证类型
					
					mAdapter.mDataList.add(map);
				}
				// The user search asks for 51 results. Getting all 51 means there are more matches
				// than can be shown, so the 51st row is dropped and a toast is shown. For example,
				// 51 rows become 50 plus the toast, while exactly 50 rows are left untouched with
				// no toast.
				if (mAdapter.mDataList.size() == 51) {
					mAdapter.mDataList.remove(50);
					DialogUtil.showToast(GroupSearchActivity.this, getString(R.string.staff_seach_toast1));// 弹出提示信息
				}
				if (mAdapter.mDataList.size() == 0) {
					DialogUtil.showToast(GroupSearchActivity.this, getString(R.string.staff_seach_toast2));// 弹出提示信息
				}
				mAdapter.notifyDataSetChanged();// 刷新列表
				if (mAdapter.mDataList.size() == 0) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				
				ProgressUtil.dismissProgressDialog();
				break;
			case 1008:// 取得群成员
				// Only the member ids are stored, later used to block inviting existing members.
				// getIds gives null for an empty group.
				mIds = getIds((List<Employee>) msg.obj);
				break;
			case 1028:
				// 查询群
				mGroupsearch_cancel.setText(getString(R.string.login_cancel));
				mAdapter.mDataList.clear();
				List<GroupBean> groupList = (List<GroupBean>)msg.obj;
				Map<String, Object> map_group = null;
				for (GroupBean groupBean : groupList) {
					map_group = new HashMap<String, Object>();
					// A group whose map type is 2 gets the trust-group image; any other type gets
					// the plain group image.
					map_group.put("headimg", groupBean.getMapGrpType() == 2 ? R.drawable.trust_group : R.drawable.head_group);	// 群头像或讨论组头像
					map_group.put("id", groupBean.getId() + "");	// ID
					map_group.put("name", groupBean.getName());	// 组名
					map_group.put("intro", groupBean.getTypeName());	// 组简介
					if (mIds != null) {
						// mIds is a comma-joined string, so only a whole id between commas counts
						// as a member.
						map_group.put("ismember", containsId(mIds, groupBean.getId() + ""));	// 是否是群成员
					} else {
						map_group.put("ismember", false);
					}
					// 1:公开 2:需要验证 3:不允许加入
					map_group.put("validateType", groupBean.getValidateType());
					map_group.put("groupBean", groupBean);	// 群属性
					mAdapter.mDataList.add(map_group);
				}
				// The same 51-to-50 trimming as the user search, applying the same rule to group
				// results.
				if (mAdapter.mDataList.size() == 51) {
					mAdapter.mDataList.remove(50);
					DialogUtil.showToast(GroupSearchActivity.this, getString(R.string.staff_seach_toast1));// 弹出提示信息
				}
				if (mAdapter.mDataList.size() == 0) {
					DialogUtil.showToast(GroupSearchActivity.this, getString(R.string.groupsearch_toast1));// 弹出提示信息
				}
				mAdapter.notifyDataSetChanged();// 刷新列表
				if (mAdapter.mDataList.size() == 0) {
					setVisibility(View.VISIBLE);
				} else {
					setVisibility(View.GONE);
				}
				ProgressUtil.dismissProgressDialog();
				break;
			case 1033:
				// 加入群
				String joinGroupResult = (String) msg.obj;
				ProgressUtil.dismissProgressDialog();
				// The string "0" from the service means the request succeeded. Any other value,
				// including null, shows the failure dialog. The invite results (1046) also arrive
				// here as what 1033.
				if ("0".equals(joinGroupResult)) {
					showDialog(getString(R.string.groupsearch_dialog_text1));// 申请入群成功
				} else {
					showDialog(getString(R.string.groupsearch_dialog_text2));// 申请入群不成功
				}
				break;
			case 1037:
				GroupEvent groupEvent = (GroupEvent) msg.obj;
				// Group events are read according to the mode: membership updates in "addgroup",
				// quit warnings in "invitemember".
				if ("addgroup".equals(mType)) {
					// 群成员关系变化时，刷新列表
					if (groupEvent != null) {
						// Sub-operations 6, 18, 20 and 25 remove the user from a group. The id is
						// dropped only if present, so a repeated event changes nothing.
						if (groupEvent.getSubGroupOp() == 6 || groupEvent.getSubGroupOp() == 18 || 
							groupEvent.getSubGroupOp() == 20 || groupEvent.getSubGroupOp() == 25) {
							// Whole-id match and removal on the joined id string; removing "12"
							// from "3,120,12" leaves "120" and only stray commas, which
							// containsId ignores.
							if (containsId(mIds, groupEvent.getGroupid() + "")) {
								mIds = ("," + mIds + ",").replace("," + groupEvent.getGroupid() + ",", ",");
								refreshList(groupEvent.getGroupid(), 6);
							}
						} else if (groupEvent.getSubGroupOp() == 4 || groupEvent.getSubGroupOp() == 14 || groupEvent.getSubGroupOp() == 23) {
							if (!containsId(mIds, groupEvent.getGroupid() + "")) {
								mIds = mIds + "," + groupEvent.getGroupid();
								refreshList(groupEvent.getGroupid(), 4);
							}
						}
					} 
				} else if ("invitemember".equals(mType)) {
					if (groupEvent != null && ( 
							groupEvent.getSubGroupOp() == 10 || groupEvent.getSubGroupOp() == 6)) {
						// Only events for the group being invited into matter. Events for other
						// groups are ignored.
						if(groupEvent.getGroupid() == mGroupId) {
							// 当前群发生退群事件时，提示此信息
							DialogUtil.showForceQuitGroupDialog(GroupSearchActivity.this, groupEvent.getSubGroupOp(), groupEvent.getGroupname());	// 弹出退群对话框
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.groupsearch);
		
		// Marks this screen as the current page. onDestroy hands the value back to a group screen
		// that is still registered.
		Constants.currentPage = "GroupSearchActivity";
		ActivityManagerUtil.putObject("GroupSearchActivity", this);// 添加群搜索类
		
		mUserList = new ArrayList<Map<String,Object>>();
		
		mType = getIntent().getStringExtra("type");
		mGroupId = getIntent().getIntExtra("id", 0);	// 透传群ID
		String title = "";	// 标题
		String rightbutton = null;	// 右按钮
		
		// The services are shared through ActivityManagerUtil, so other screens and this one use
		// the same instance. A new one is created and registered only when none exists yet.
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");// 获取人员接口类
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();// 新建人员接口类
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");// 获取群接口类
		if (mGroupService == null) {
			mGroupService = new GroupService(this);// 新建群接口类
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		
		mGroupsearch_delete = (ImageView) findViewById(R.id.groupsearch_delete);
		mGroupsearch_delete.setOnClickListener(this);
		
		mGroupsearch_focusable = (EditText) findViewById(R.id.groupsearch_focusable);
		// Hides any keyboard at start, before the search box is set up.
		hideKeyboard(mGroupsearch_focusable);// 隐藏键盘
		
		mGroupsearch_search = (EditText) findViewById(R.id.groupsearch_search);
		mGroupsearch_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mGroupsearch_cancel.setVisibility(View.VISIBLE);
					mGroupsearch_delete.setVisibility(View.VISIBLE);
					showKeyboard(mGroupsearch_search);// 显示键盘
				} else {
					hideKeyboard(mGroupsearch_search);// 隐藏键盘
				}
				
			}
		});
		mGroupsearch_search.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Each key is checked only while logged in. When offline, every key press shows
				// the network-error dialog instead.
				if (Constants.currentLoginState) {
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						// The isShow check skips a second search while the progress dialog of a
						// running one is still up, for example when a key is delivered more than
						// once.
						if (!ProgressUtil.isShow()) {
							seachGroupOrUser();// 搜索用户或群
						}
					}
				} else {
					DialogUtil.showDialog(GroupSearchActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));// 弹出提示对话框
				}
				// Returning false lets the EditText handle the key normally, so typing is not
				// blocked.
				return false;
			}
		});
		mGroupsearch_cancel = (Button) findViewById(R.id.groupsearch_cancel);
		mGroupsearch_cancel.setOnClickListener(this);
		
		mGroupsearch_search.setFilters(new InputFilter[] { new InputFilter() {
			
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The filter runs before the edit is applied, so getText still holds the old text.
				// Inserting characters, or deleting from text of two or more characters, turns the
				// button into "search". Deleting the last character, from "a" to "", turns it back
				// into "cancel".
				if(source.length() > 0 || mGroupsearch_search.getText().toString().length() > 1) {
					mGroupsearch_cancel.setText(getString(R.string.staff_seachbutton_text1));
				} else {
					mGroupsearch_cancel.setText(getString(R.string.login_cancel));
				}
				// Returning null accepts the input unchanged. The filter exists only to relabel
				// the button.
				return null;
			}
		}});
		
		mGroupsearch_groupempty = (LinearLayout) findViewById(R.id.groupsearch_groupempty);	// 未搜到群时显示
		mGroupsearch_userempty = (LinearLayout) findViewById(R.id.groupsearch_userempty);	// 未搜到用户时显示
		ListView listView = (ListView) findViewById(R.id.groupsearch_listView);
		// The adapter starts with an empty list that the handler fills. The activity also receives
		// row image clicks through the OnClickListeners callbacks.
		mAdapter = new MainBaseAdapter(this, R.layout.groupsearch_list_item, getViewIds(), new ArrayList<Map<String, Object>>());
		mAdapter.setImageViewListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		if ("addgroup".equals(mType)) {
			title = getString(R.string.search_group);
			mGroupsearch_search.setHint(getString(R.string.groupsearch_seachhint));
			// The member group ids come with the intent here. In invite mode they are fetched from
			// the server instead and arrive as message 1008.
			mIds = getIntent().getStringExtra("ids");	// 已是群成员ID集
		} else if ("invitemember".equals(mType)) {
			title = getString(R.string.groupmanager_text2);
			rightbutton = getString(R.string.login_dialogbutton);
			mGroupsearch_search.setHint(getString(R.string.staff_seachedit_text));	// 设置提示文本
			mGroupService.getGroupUserList(Constants.currentPlatid, mGroupId, this);	// 取得群中成员
		}
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2, getString(R.string.talk_titlebar__button), title, rightbutton, this, this);
	}
	
	/**
	 * 搜索群或用户
	 */
	private void seachGroupOrUser() {
		// A query made only of whitespace counts as empty and shows a toast instead of searching.
		// The trimmed text is written back into the box.
		String str = mGroupsearch_search.getText().toString().trim();
		if(!"".equals(str)) {
			mGroupsearch_search.setText(str.trim());
			ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
			if ("addgroup".equals(mType)) {
				mGroupService.searchGroup(Constants.currentPlatid, str.trim(), this);	// 搜索群
			} else if ("invitemember".equals(mType)) {
				// The user search asks for 51 results from offset 0. The handler's check for 51
				// rows depends on this number.
				mEmployeeService.searchUser(Constants.currentPlatid, str.trim(), 51, 0, this);	// 搜索联系人
			}
			hideKeyboard(mGroupsearch_search);// 隐藏键盘
		}else {
			DialogUtil.showToast(this, getString(R.string.staff_seach_toast));// 弹出提示对话框
		}
	}
	
	/**
	 * 取得列表控件ID
	 * 
	 * @return
	 */
	private List<Integer> getViewIds() {
		// The view ids of the row layout, handed to MainBaseAdapter for binding each row.
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.id.groupsearch_list_id);// 用户ID
		list.add(R.id.groupsearch_list_validatetype);// 验证类型
		list.add(R.id.groupsearch_list_intro);// 组简介
		list.add(R.id.groupsearch_list_headimg);// 头像
		list.add(R.id.groupsearch_list_name);// 组名
		return list;
	}
	
	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	public void hideKeyboard(final View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active. The window token comes from
		// the given view.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	public void showKeyboard(final View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getApplicationWindowToken(), 0);
		imm.showSoftInput(view, 0);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.right_button:// 完成按钮
			// Invites are sent only when at least one user is picked. That check also keeps
			// listToInt from running on an empty list.
			if (mUserList.size() > 0) {//验证是否选择人员
				ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), this, 1040);
				// A "grouptype" extra of -5 sends the invite through DiscussService, which is
				// created and registered if absent. Otherwise GroupService sends it. Both take the
				// picked ids joined by commas.
				if (getIntent().getIntExtra("grouptype", 0) == -5) {
					DiscussService discussService = (DiscussService) ActivityManagerUtil.getObject("DiscussService");// 获取讨论组接口类
					if (discussService == null) {
						discussService = new DiscussService(this);// 新建讨论组接口类
						ActivityManagerUtil.putObject("DiscussService", discussService);
					}
					discussService.inviteDiscuMember(Constants.currentPlatid, mGroupId, listToInt(), this);// 邀请讨论组成员
				} else {
					mGroupService.inviteGroupMember(Constants.currentPlatid, mGroupId, listToInt(), this);// 邀请成员
				}
			} else {
				showDialog(getString(R.string.groupsearch_dialog_text3));//弹出请选择邀请人员提示
			}
			break;
		case R.id.left_button:// 返回按钮
			intent = new Intent();// 带回值
			// The back button and the hardware back key both return result code 1001 with an empty
			// intent.
			setResult(1001, intent);
			finish();
			break;
		case R.id.groupsearch_cancel:
			if (Constants.currentLoginState) {
				// The button's label chooses what it does. "Cancel" clears the query and drops
				// focus to the helper field. The search label runs the same search as Enter.
				if (mGroupsearch_cancel.getText().equals(getString(R.string.login_cancel))) {
					mGroupsearch_search.setText("");
					// Turning focus off and then back on for touch moves focus away from the
					// search box while still letting a later touch focus it again.
					mGroupsearch_search.setFocusable(false);
					mGroupsearch_search.setFocusableInTouchMode(true);
					mGroupsearch_focusable.setFocusable(true);
					mGroupsearch_cancel.setVisibility(View.GONE);
					mGroupsearch_delete.setVisibility(View.GONE);
					hideKeyboard(v);// 隐藏键盘
					mAdapter.notifyDataSetChanged();
				} else if(mGroupsearch_cancel.getText().equals(getString(R.string.staff_seachbutton_text1))) {
					seachGroupOrUser();
				}
			} else {
				DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));// 弹出提示对话框
			}
			break;
		case R.id.groupsearch_delete:
			// Clearing the text resets the button to "cancel", since the filter sees no new text.
			mGroupsearch_search.setText("");
			mGroupsearch_cancel.setText(getString(R.string.login_cancel));
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is consumed, returning 1001 just as the left button does. Other keys
		// go to the default handling by returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();// 带回值
			setResult(1001, intent);
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCallback(Object content, boolean flag, int type) {
		if (mHandler != null) {
			// Looked up on every call, because a forced logout must turn off its network flag.
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch (type) {
			// On a forced logout the connection is closed, the user is logged out, auto-login is
			// removed and the main tab is unregistered. Only then is the dialog posted through the
			// handler.
			case 1023:// 用户被强制退出
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;// 网络请求关
				mEmployeeService.clientClose();// 客户端关闭
				mEmployeeService.logout();// 用户退出
				mEmployeeService.deleteAutoLogin(this);// 删除自动登录
				
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1012:// 查询联系人
				msg.what = 1012;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1008:// 取得群成员
				msg.what = 1008;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1028:// 查询群
				msg.what = 1028;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1033:// 加入群
			// Results of a discussion-group invite share the handler path of a group join, so both
			// show the same success or failure dialog.
			case 1046:// 邀请讨论组成员
				msg.what = 1033;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1037:// 加入群通知群操作接口
				msg.what = 1037;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			}
		}
	}

	public void refreshList(int id, int type) {
		for (Map<String,Object> map : mAdapter.mDataList) {
			// Every row id is parsed as an int, so the list must hold only rows with numeric ids,
			// as built by the group search. All rows with that id are updated, then the list is
			// redrawn once.
			if (Integer.parseInt(map.get("id").toString()) == id) {
				if(type == 6 || type == 18 || type == 20 || type == 25) {
					map.put("ismember", false);
				} else if (type == 4 || type == 23) {
					map.put("ismember", true);
				}
			}
		}
		mAdapter.notifyDataSetChanged();// 刷新列表
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result 1002 from a child screen with type "addgroup" and a non-zero "groupid" means the
		// group was joined. Its id is added to mIds and its row is marked as a member.
		case 1002:// 加入群后返回
			if (data != null) {
				String type = data.getStringExtra("type");
				int id = data.getIntExtra("groupid", 0);
				if (id != 0 && type != null) {
					if(type.equals("addgroup")) {
						// When mIds is null this yields "null,<id>", which still works with the
						// whole-id checks used elsewhere.
						mIds = mIds + "," + id;
						refreshList(id, 4);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 取得群成员ID集
	 * 
	 * @param employeeList 群成员
	 * @return 群成员ID
	 */
	public String getIds(List<Employee> employeeList) {
		StringBuffer sb = new StringBuffer();
		for (Employee employee : employeeList) {
			// Ids are joined with a trailing comma that is then removed. For example, users 7 and
			// 9 give "7,9", and an empty list gives null rather than "".
			sb.append(employee.getUserid()).append(",");
		}
		return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : null;
	}

	private boolean containsId(String ids, String id) {
		// Both strings are wrapped in commas so that only whole ids match. For example, with ids
		// "3,120,12", "12" matches through ",12," but "20" does not. A null ids string never
		// matches.
		return ids != null && ("," + ids + ",").indexOf("," + id + ",") != -1;
	}

	/**
	 * 弹出对话框
	 * 
	 * @param text 提示内容
	 */
	private void showDialog(String text) {
		// Every message dialog uses the login dialog layout with one button that only dismisses
		// it.
		final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
		TextView textView = (TextView) dialog.findViewById(R.id.login_dialogmessage);
		textView.setText(text);
		Button button = (Button) dialog.findViewById(R.id.login_dialogbutton);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Both empty-result panels are set to GONE whatever value is passed in.
	 */
	private void setVisibility(int visibility) {
		mGroupsearch_userempty.setVisibility(View.GONE);
		mGroupsearch_groupempty.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (Constants.currentLoginState) {
			Intent intent = null;
			if ("addgroup".equals(mType)) {
				intent = new Intent();
				// The group's platform id, its numeric id, its validate type as a string and its
				// type name are passed to GroupInfoActivity. That screen is started for a result
				// so a join made there comes back through onActivityResult.
				int platid = ((GroupBean)mAdapter.mDataList.get(position).get("groupBean")).getPlatid();	// 平台ID
				intent.putExtra("id", Integer.parseInt(mAdapter.mDataList.get(position).get("id").toString()));
				intent.putExtra("validateType", mAdapter.mDataList.get(position).get("validateType") + "");	// 用户验证类型
				intent.putExtra("typeName", ((GroupBean)mAdapter.mDataList.get(position).get("groupBean")).getTypeName());	//	简介
				intent.putExtra("platid", platid);	// 平台ID
				intent.setClass(this, GroupInfoActivity.class);
				startActivityForResult(intent, 0);
			} else if ("invitemember".equals(mType)) {
				String id = mAdapter.mDataList.get(position).get("id").toString();
				String name = mAdapter.mDataList.get(position).get("name").toString();
				// The same whole-id membership test as in the group search, here against member
				// user ids fetched for the current group.
				if (containsId(mIds, id)) {// 判断ID是否是群成员
					showDialog(getString(R.string.groupsearch_dialog_text4));
				} else {
					// Each click flips the row's flag and adds the user to mUserList or removes
					// them from it. This keeps the flag and the list in step.
					boolean isSelect = Boolean.parseBoolean(mAdapter.mDataList.get(position).get("isselect").toString());
					
					if (isSelect) {
						mAdapter.mDataList.get(position).put("isselect", false);// 将选中状态置为未选中
						remove(id);
					} else {
						mAdapter.mDataList.get(position).put("isselect", true);// 将选中状态置为选中
						put(id, name);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));// 弹出提示对话框
		}
		
	}

	@Override
	public void OnClick(int id, ProgressBar progressBar,	ImageView... imageView) {
		
	}

	@Override
	public void OnClick(int id, String name, int position, String leftbutton) {
		if (Constants.currentLoginState) {
			if ("addgroup".equals(mType)) {
				boolean isgroupuser = Boolean.parseBoolean(mAdapter.mDataList.get(position).get("ismember").toString());
				// The join action does nothing for groups the user already belongs to.
				if (!isgroupuser) {	// 当此用户未入群时
					// A validate type equal to "3" means joining is not allowed, so a refusal
					// dialog is shown. Any other value opens GroupAddOrEditActivity, which is
					// given a GroupBean built from the row.
					if("3".equals(mAdapter.mDataList.get(position).get("validateType"))) {
						DialogUtil.showAuthorityDialog(this, getString(R.string.groupsearch_dialog_text5));	// 群主已拒绝加入群
					} else {
						GroupBean groupBean = new GroupBean();
						int currentplatid = ((GroupBean)mAdapter.mDataList.get(position).get("groupBean")).getPlatid();	// 平台ID
						groupBean.setId(Integer.parseInt(mAdapter.mDataList.get(position).get("id").toString()));
						groupBean.setName(mAdapter.mDataList.get(position).get("name").toString());
						groupBean.setIntro(mAdapter.mDataList.get(position).get("intro").toString());
						Intent intent = new Intent();
						intent.putExtra("type", "addgroup");// 标记
						intent.putExtra("platid", currentplatid);	// 平台ID
						intent.putExtra("groupBean", groupBean);	// 群属性
						intent.setClass(GroupSearchActivity.this, GroupAddOrEditActivity.class);
						startActivityForResult(intent, 0);
					}
				}
			}
		} else {
			DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));// 弹出提示对话框
		}
	}

	@Override
	public void OnClick(String keyWord, int position) {
		
	}
	
	private void put(String id, String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("name", name);
		mUserList.add(map);
	}
	
	private void remove(String id) {
		// The loop stops right after removing the item, which keeps the for-each iterator from
		// failing on the changed list. Only the first entry with that id is removed.
		for (Map<String, Object> map : mUserList) {
			if (map.get("id") != null && map.get("id").equals(id)) {
				mUserList.remove(map);
				break;
			}
		}
	}
	
	/**
	 * 判断是否被选中
	 * 
	 * @param id 人员ID
	 * @return 是否选中
	 */
	private boolean isSelect(String id) {
		boolean flag = false;
		// A user counts as selected if they are a group member or appear in mUserList.
		if (containsId(mIds, id)) {
			flag = true;
		} else {
			for (Map<String, Object> map : mUserList) {
				if (map.get("id") != null && map.get("id").equals(id)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * 将列表转成字符串
	 * 
	 * @return 字符串
	 */
	private String listToInt() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = mUserList.size(); i < len; i++) {
			sb.append(mUserList.get(i).get("id")).append(",");
		}
		// Items are joined with a trailing comma that is then removed, so picks "5" and "8" give
		// "5,8". The caller checks that at least one user is picked, which keeps the deleteCharAt
		// index in range.
		return sb.deleteCharAt(sb.length() - 1).toString();
	}
	
	
	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("GroupSearchActivity");// 删除群搜索
		
		// The current page is handed back to GroupManagerActivity if it is registered, otherwise
		// to GroupListActivity. If neither is registered, the value is left as it was.
		if (ActivityManagerUtil.getObject("GroupManagerActivity") != null) {
			Constants.currentPage = "GroupManagerActivity";
		} else if (ActivityManagerUtil.getObject("GroupListActivity") != null) {
			Constants.currentPage = "GroupListActivity";
		}
		// With the handler set to null, service callbacks that arrive after destruction are
		// ignored by onCallback.
		mHandler = null;
		mGroupsearch_delete = null;
		mGroupsearch_search = null;
		mGroupsearch_focusable = null;
		mGroupsearch_cancel = null;
		mGroupsearch_groupempty = null;
		mGroupsearch_userempty = null;
		mEmployeeService = null;// 人员接口实现类
		mGroupService = null;// 群接口实现类
		if (mAdapter != null) {
			// The adapter gets its own onDestroy before the reference is dropped. The picked users
			// are cleared last.
			mAdapter.onDestroy();
			mAdapter = null;
		}
		mType = null;
		mGroupId = 0;
		if (mUserList != null) {
			mUserList.clear();
			mUserList = null;
		}
		super.onDestroy();
	}

}
