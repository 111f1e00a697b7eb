/*
 * Shows the members of a group chat (group type -3) or a discussion group (group type -5) and lets
 * a member of higher rank remove members of lower rank. onCreate reads the group id, plat id, the
 * caller's member type and the group type from the intent, reuses or creates the shared services,
 * and requests the member list. Service results reach onCallback under numeric call ids and are
 * passed to mHandler as Messages. The handler builds row maps with getData, asks for presence,
 * then recolors, buckets and sorts the rows when presence arrives. Every method reads and edits
 * the string-keyed maps in mAdapter.mDataList, and deletion relies on mPosition being set before
 * its result returns.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.bean.StaffState;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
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
 * 群成员列表UI
 * 
 */
public class GroupMemberActivity extends Activity implements View.OnClickListener,
		OnClickListeners, AdapterView.OnItemClickListener, ThreadCallback {

	// 群ID
	private int mGroupId;
	// 当前用户身份
	private int mMembertype;
	// 是否维护界面
	private boolean isEditUI;
	/**
	 * Handles presence lookup and the logout steps; shared with other screens through
	 * ActivityManagerUtil under the key "EmployeeService".
	 */
	private EmployeeService mEmployeeService;
	// 群服务
	private GroupService mGroupService;
	/**
	 * Used only when mGrouptype is -5, to send discussion-group member deletions.
	 */
	private DiscussService mDiscussService;
	/**
	 * Its mDataList holds one map per member row. getData and order both replace that list object,
	 * so code must read mAdapter.mDataList again rather than keep an older reference.
	 */
	private MainBaseAdapter mAdapter;
	/**
	 * User ids of the listed members, refilled by getData and kept index-aligned with platids, so
	 * index i of both lists describes the same member when both are passed to setUserListState.
	 */
	private List<Integer> userids;
	/**
	 * Plat id for each entry of userids, at the same index.
	 */
	private List<Integer> platids;
	// 大会议ID
	private int mPlatId;
	// 会议类型：-3 群聊，-5 讨论组
	private int mGrouptype;
	/**
	 * Row index of the last delete request; handler case 1 removes this index once the server
	 * reports success.
	 */
	private int mPosition;

	/**
	 * Opens the profile screen for the tapped row, passing its name, plat id, employee id, the
	 * Employee object, and a sex flag of 1 when getSex() is "男" and -1 otherwise. The index is
	 * checked first, so a tap on a position the list no longer has does nothing. The "platid" and
	 * "id" values must be numeric text, which is how getData stores them.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes any open popup before leaving the screen.
		DialogUtil.dismissPopupWindow();
		if (!Util.isIndexOutOfBounds(mAdapter.mDataList, position)) {
			Intent intent = new Intent();
			intent.setClass(this, PersonaldataActivity.class);
			intent.putExtra("name", mAdapter.mDataList.get(position).get("name")
					.toString());
			intent.putExtra("platid", Integer.parseInt(mAdapter.mDataList
					.get(position).get("platid").toString()));
			intent.putExtra("employee_id", Integer
					.parseInt(mAdapter.mDataList.get(position).get("id")
							.toString()));
			Employee mEmployee = (Employee) mAdapter.mDataList.get(position)
					.get("employee");
			intent.putExtra("employee", mEmployee);
			intent.putExtra("sex", "男".equals(mEmployee.getSex()) ? 1 : -1);
			startActivity(intent);
		}

	}

	/**
	 * Sets up the window, services, intent values, list and adapter, then shows a wait dialog and
	 * requests the member list. The list stays empty until callback 1008 arrives; the wait dialog
	 * is closed in handler case 1019.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态栏颜色
		Window window = getWindow();
		// Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
		// take effect; that call exists only from API 21, hence the version check.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getResources().getColor(
					R.color.login_buttoncolor));
		}

		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.groupmember);
		// Handler case 1037 compares Constants.currentPage with this name to decide whether this
		// screen is in front before showing a force-quit dialog.
		Constants.currentPage = "GroupMemberActivity";
		ActivityManagerUtil.putObject("GroupMemberActivity", this);
		// A service instance is taken from the shared registry and created and registered only
		// when none is there, so other screens and this one share the same instance.
		mGroupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}
		mDiscussService = (DiscussService) ActivityManagerUtil
				.getObject("DiscussService");
		if (mDiscussService == null) {
			mDiscussService = new DiscussService(this);
			ActivityManagerUtil.putObject("DiscussService", mDiscussService);
		}
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		userids = new ArrayList<Integer>();
		platids = new ArrayList<Integer>();
		isEditUI = false;
		// Missing extras default to 0; with group type 0 neither title branch matches and the
		// title stays empty.
		mGroupId = getIntent().getIntExtra("id", 0);
		mPlatId = getIntent().getIntExtra("platid", 0);
		mMembertype = getIntent().getIntExtra("membertype", 0);
		mGrouptype = getIntent().getIntExtra("grouptype", 0);
		if (mMembertype > 0) {
			getString(R.string.groupmember_titleright);
		}
		String title = "";
		if (mGrouptype == -3) {
			title = getString(R.string.groupperation_text1);
		} else if (mGrouptype == -5) {
			title = getString(R.string.discumember_text1);
		}
		new UpdateUI().setTalkTitleBar(GroupMemberActivity.this, title, -1,
				GroupMemberActivity.this, null);
		ListView groupmember_listview = (ListView) findViewById(R.id.groupmember_listview);
		// The adapter starts with an empty list and gets its rows in handler case 1008.
		mAdapter = new MainBaseAdapter(this, R.layout.groupmember_list_item,
				getViewIds(), new ArrayList<Map<String, Object>>());
		// Registers this activity as the adapter's OnClickListeners target.
		mAdapter.setImageViewListener(this);
		groupmember_listview.setAdapter(mAdapter);
		groupmember_listview.setOnItemClickListener(this);
		ProgressUtil.showProgressDialog(this,
				getString(R.string.group_dialog_wait), this, 1040);
		// 获得群成员列表
		mGroupService.getGroupUserList(mPlatId, mGroupId, this);
	}

	/**
	 * 判断当前用户是否有群维护权限
	 * 
	 * @return
	 */
	private boolean isAuthority() {
		// Returns true at the first row whose member type is strictly below the caller's. For
		// example, with mMembertype 1 and rows of types 1 and 0 it returns true at the second row;
		// if every row has type 1 it returns false. Rows without "membertype" are skipped.
		for (Map<String, Object> map : mAdapter.mDataList) {
			if (map.get("membertype") != null
					&& mMembertype > Integer.parseInt(map.get("membertype")
							.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The left title area closes the screen; the right button toggles edit mode.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			finish();
			break;
		// Edit mode can be toggled only while logged in and only when the caller outranks at least
		// one member; otherwise a dialog explains why.
		case R.id.right_button:
			// 判断网络是否连接
			if (Constants.currentLoginState) {
				// 判断当前用户是否有群维护权限
				if (isAuthority()) {
					String right1 = null;
					String title = "";
					if (mGrouptype == -3) {
						title = getString(R.string.groupperation_text1);
					} else if (mGrouptype == -5) {
						title = getString(R.string.discumember_text1);
					}
					// Entering edit mode needs at least one row. The right button gets a label
					// only when mMembertype > 0.
					if (mAdapter.mDataList.size() > 0 && !isEditUI) {
						isEditUI = true;
						// 群聊:群主能删除群成员，其他成员隐藏删除按钮
						// 讨论组:讨论组管理员能删除成员，其他成员隐藏删除按钮
						right1 = mMembertype > 0 ? getString(R.string.sign_titlebar_rightbutton)
								: null;
						new UpdateUI()
								.setTitleBar(
										GroupMemberActivity.this,
										R.drawable.titlebar_button_background2,
										getString(R.string.talk_titlebar__button),
										title, right1,
										GroupMemberActivity.this,
										GroupMemberActivity.this);
						// Sets deleteimg on every row ranked below the caller, except the caller's
						// own row (matched by the id string), so the adapter can show a delete
						// icon on it.
						for (Map<String, Object> map : mAdapter.mDataList) {
							if (map.get("membertype") != null
									&& Integer.parseInt(map.get("membertype")
											.toString()) < mMembertype) {
								if (!Constants.currentUserid
										.equals(map.get("id"))) {
									map.put("deleteimg", true);
									map.put("deletebutton", false);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					} else if (mAdapter.mDataList.size() > 0 && isEditUI) {
						isEditUI = false;
						right1 = mMembertype > 0 ? getString(R.string.groupmember_titleright)
								: null;
						new UpdateUI()
								.setTitleBar(
										GroupMemberActivity.this,
										R.drawable.titlebar_button_background2,
										getString(R.string.talk_titlebar__button),
										title, right1,
										GroupMemberActivity.this,
										GroupMemberActivity.this);
						for (Map<String, Object> map : mAdapter.mDataList) {
							if (map.get("membertype") != null
									&& Integer.parseInt(map.get("membertype")
											.toString()) < mMembertype) {
								if (!Constants.currentUserid
										.equals(map.get("id"))) {
									map.put("deleteimg", false);
									map.put("deletebutton", false);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// The caller outranks nobody.
					showDialog(getString(R.string.groupmember_dialog_text5));
				}
			} else {
				// Shown when not logged in.
				DialogUtil.showDialog(this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取控件ID
	 * 
	 * @return
	 */
	private List<Integer> getViewIds() {
		// Lists the row layout's view ids in a fixed order; they are handed to MainBaseAdapter
		// together with that layout.
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.groupmember_list_sign);
		viewIds.add(R.id.groupmember_list_userid);
		viewIds.add(R.id.groupmember_list_status);
		viewIds.add(R.id.groupmember_list_membertypename);
		viewIds.add(R.id.groupmember_list_headimg);
		viewIds.add(R.id.groupmember_list_name);
		viewIds.add(R.id.groupmember_list_membertype);
		viewIds.add(R.id.groupmember_list_mobile);
		return viewIds;
	}

	/**
	 * 获得群成员数据
	 * 
	 * @param employees
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getData(List<Employee> employees) {
		// Builds one map per Employee and refills userids and platids in the same loop. Every row
		// starts with default status and mobile drawables and an "off" head image, chosen by sex
		// "0", and by whether the employee's plat id matches Constants.currentPlatid (head_*
		// versus trust_* images). The caller's own row instead gets staff_myheadimg1 or
		// staff_myheadimg2. Presence is applied later, in handler case 1019.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// userids and platids are null only after onDestroy, which is what this check handles.
		if (userids != null) {
			userids.clear();
			platids.clear();
		}
		for (Employee employee : employees) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The id and plat id are stored as strings, and later code parses them back with
			// Integer.parseInt.
			map.put("id", employee.getUserid() + "");
			map.put("name", employee.getUsername());
			// 签名显示
			map.put("sign", employee.getDepartmentname());
			if (employee.getUserid().equals(Constants.currentUserid)) {
				map.put("headimg", "0".equals(employee.getSex()) ? R.drawable.staff_myheadimg1
						: R.drawable.staff_myheadimg2);
			} else {
				if ("0".equals(employee.getSex())) {
					if (employee.getPlatid() == Constants.currentPlatid) {
						map.put("headimg", R.drawable.head_man_off);
					} else {
						map.put("headimg", R.drawable.trust_man_head_off);
					}
				} else {
					if (employee.getPlatid() == Constants.currentPlatid) {
						map.put("headimg", R.drawable.head_woman_off);
					} else {
						map.put("headimg", R.drawable.trust_women_head_off);
					}
				}
			}
			map.put("deleteimg", false);
			map.put("deletebutton", false);
			map.put("status", R.drawable.staff_status_default);
			map.put("mobile", R.drawable.staff_status_default);
			// Member type 0 shows an empty type name.
			if (employee.getMemberType() == 0) {
				map.put("membertypename", "");
			} else {
				map.put("membertypename", employee.getMemberTypeName());
			}
			map.put("membertype", employee.getMemberType() + "");
			map.put("platid", employee.getPlatid() + "");
			map.put("employee", employee);
			list.add(map);
			if (userids != null) {
				// Integer.parseInt throws if a user id is not numeric.
				userids.add(Integer.parseInt(employee.getUserid()));
				platids.add(employee.getPlatid());
			}
			if (!(employee.getUserid().equals(Constants.currentUserid) && employee
					.getPlatid() == Constants.currentPlatid)) {
				if (mMembertype > employee.getMemberType()) {
					getString(R.string.groupmember_titleright);
				}
			}
		}
		// The new rows carry no delete flags, so edit mode is reset to match.
		isEditUI = false;
		String title = "";
		if (mGrouptype == -3) {
			title = getString(R.string.groupperation_text1);
		} else if (mGrouptype == -5) {
			title = getString(R.string.discumember_text1);
		}
		return list;
	}

	/**
	 * 判断当前用户是管理员，还是讨论组
	 * 
	 * @return
	 */
	private boolean isManager() {
		// Returns true when any row other than the caller's own has a lower member type than the
		// caller.
		for (Map<String, Object> map : mAdapter.mDataList) {
			if (!Constants.currentUserid.equals(map.get("id"))) {
				if (mMembertype > Integer.parseInt(map.get("membertype")
						.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Service results can arrive on other threads. Each result is wrapped in a Message for
	 * mHandler, which was created with the activity on the main thread, so list changes run there.
	 */
	public void onCallback(Object content, boolean success, int callid) {
		if (mHandler != null) {
			// Looked up on every call but used only by the logout case.
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callid) {
			// 群成员列表
			case 1008:
				msg.what = 1008;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// 员工状态
			case 1019:
				msg.what = 1019;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// 注销
			case 1023:
				// Logout: the shared MainTabActivity entry, when registered, is used and then
				// removed from the registry.
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				// Logout closes the client, logs out, removes auto-login data and unregisters
				// MainTabActivity, then sends what 4 so the handler shows the forced-quit dialog
				// using the reason in content.
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// 删除群成员
			case 1032:
				msg.what = 1032;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// 收到群操作消息
			case 1037:
				msg.what = 1037;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// 讨论组删除成员动作接口回调
			case 1044:
				msg.what = 1044;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 显示对话框
	 * 
	 * @param message
	 *            信息
	 */
	private void showDialog(String message) {
		// Builds a one-button dialog from the login_dialog layout; the button only dismisses it.
		final Dialog dialog = DialogUtil.showDialog(this, getLayoutInflater()
				.inflate(R.layout.login_dialog, null), "");
		TextView login_dialogmessage = (TextView) dialog
				.findViewById(R.id.login_dialogmessage);
		login_dialogmessage.setText(message);
		Button login_dialogbutton = (Button) dialog
				.findViewById(R.id.login_dialogbutton);
		login_dialogbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 根据状态分类
	 * 
	 * @param srclist
	 *            原列表
	 * @param statu
	 *            分类状态
	 * @return
	 */
	private List<Map<String, Object>> getListByStatu(
			List<Map<String, Object>> srclist, String statu) {
		// Returns the rows in one presence bucket, judged by both "status" and "headimg". Disturb,
		// Leave and Hide are matched on status alone. Online and Offline both have the default
		// status and differ only in the head image: status default with head_man is Online, with
		// head_man_off it is Offline. A row matching none of the five cases is in none of the
		// bucket lists.
		List<Map<String, Object>> tarlist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : srclist) {
			int headimg = Integer.parseInt(map.get("headimg").toString());
			int status = Integer.parseInt(map.get("status").toString());
			if ("Online".equals(statu) && status == R.drawable.staff_status_default && (headimg == R.drawable.head_man
					|| headimg == R.drawable.head_woman
					|| headimg == R.drawable.trust_man_head_on
					|| headimg == R.drawable.trust_wemen_head_on
					|| headimg == R.drawable.staff_myheadimg1 || headimg == R.drawable.staff_myheadimg2)) {
				tarlist.add(map);
			} else if ("Disturb".equals(statu) && status == R.drawable.staff_status_busy) {
				tarlist.add(map);
			} else if ("Leave".equals(statu) && status == R.drawable.staff_status_leave) {
				tarlist.add(map);
			} else if ("Hide".equals(statu) && status == R.drawable.staff_status_hide) {
				tarlist.add(map);
			} else if ("Offline".equals(statu) && status == R.drawable.staff_status_default && (headimg == R.drawable.head_man_off
					|| headimg == R.drawable.head_woman_off
					|| headimg == R.drawable.trust_man_head_off || headimg == R.drawable.trust_women_head_off)) {
				tarlist.add(map);
			}
		}
		return tarlist;
	}

	/**
	 * 根据自己下级分类
	 * 
	 * @param srclist
	 *            原列表
	 * @param isDirectUnder
	 *            是否直接下级
	 * @return
	 */
	private List<Map<String, Object>> getListByDirect(
			List<Map<String, Object>> srclist, String isDirectUnder) {
		// Splits rows on the "isDirectUnder" value: rows without the key go to the "0" list, and
		// others match by string equality with the argument.
		List<Map<String, Object>> tarlist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : srclist) {
			if ((map.get("isDirectUnder") == null && "0".equals(isDirectUnder))
					|| (map.get("isDirectUnder") != null && isDirectUnder
							.equals(map.get("isDirectUnder")))) {
				tarlist.add(map);
			}
		}
		return tarlist;
	}

	/**
	 * 根据ID排序
	 * 
	 * @param list1
	 * @return
	 */
	private List<Map<String, Object>> orderById(List<Map<String, Object>> list1) {
		// Bubble sort on the numeric "id", ascending, done in place; the same list object is
		// returned. For example, ids [5,2,9]: pass one swaps 5 and 2 to give [2,5,9], pass two
		// makes no swaps. Equal ids keep their order.
		List<Map<String, Object>> list = list1;
		// 外层循环控制排序趟数
		int len = list.size();
		for (int i = 0; i < len - 1; i++) {
			// 内层循环控制每一趟排序多少次
			for (int j = 0; j < len - 1 - i; j++) {
				Map<String, Object> map1 = list.get(j);
				Map<String, Object> map2 = list.get(j + 1);
				if (Integer.parseInt(map1.get("id").toString()) > Integer
						.parseInt(map2.get("id").toString())) {
					Map<String, Object> temp = map1;
					list.set(j, map2);
					list.set(j + 1, temp);
				}
			}
		}
		return list;
	}

	/**
	 * 当前用户排第一位
	 * 
	 * @param dataList
	 */
	private void order(List<Map<String, Object>> dataList) {
		// Moves the caller's row to the front by filling a new list with a placeholder at index 0,
		// appending the other rows, then putting the caller's row at index 0. For example, [A, Me,
		// B] becomes [Me, A, B]. If the caller's row is absent, mAdapter.mDataList is left
		// unchanged.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(new HashMap<String, Object>());
		Map<String, Object> temp = null;
		for (Map<String, Object> map : dataList) {
			if (!Constants.currentUserid.equals(map.get("id")))
				list.add(map);
			else
				temp = map;
		}
		if (temp != null) {
			list.set(0, temp);
			mAdapter.mDataList = list;
		}
	}

	/**
	 * 判断手机类型
	 * 
	 * @param status
	 * @param map
	 */
	private void putMobile(List<StaffState> status, Map<String, Object> map) {
		// Mobile type 3 shows the Android icon and type 2 the iPhone icon; any other value leaves
		// the row's "mobile" entry as it was.
		if ("android".equals(isContains(1, status, map.get("id").toString()))) {
			map.put("mobile", R.drawable.staff_mobile_android);
		} else if ("iphone".equals(isContains(1, status, map.get("id")
				.toString()))) {
			map.put("mobile", R.drawable.staff_mobile_iphone);
		}
	}

	/**
	 * 判断包含关系
	 * 
	 * @param type
	 *            类型 ：0：状态，1：手机类型
	 * @param status
	 *            成员状态集合
	 * @param userId
	 * @return
	 */
	private String isContains(int type, List<StaffState> status, String userId) {
		// Scans the states for entries whose id equals userId. Type 0 returns one of the five
		// known state names, and type 1 returns "android" or "iphone". An entry with an
		// unrecognized value does not stop the scan, and null is returned when no entry yields a
		// known value.
		for (StaffState staffState : status) {
			if (userId.equals(staffState.getId())) {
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

	/**
	 * Empty; present only to satisfy the OnClickListeners interface, as is the overload below.
	 */
	@Override
	public void OnClick(String text, int position) {
	}

	@Override
	public void OnClick(int id, ProgressBar progressBar, ImageView... imageView) {
	}

	/**
	 * Handles a delete press. While logged in: the caller's own row shows a refusal dialog; a row
	 * ranked below the caller sends a one-user deletion to the group or discussion service, by
	 * group type; any other row shows a second refusal. The result comes back as 1032 or 1044.
	 */
	@Override
	public void OnClick(int userId, String name, final int position,
			String headimg) {
		// 判断网络是否连接
		if (Constants.currentLoginState) {
			// The index is saved before the request so that handler case 1 removes this same row
			// on success.
			mPosition = position;
			// 判断是否登录用户
			if (Constants.currentUserid.equals(mAdapter.mDataList.get(position)
					.get("id"))) {
				showDialog(getString(R.string.groupmember_dialog_text3));
				// 比较身份等级
			} else if (mMembertype > Integer.parseInt(mAdapter.mDataList
					.get(position).get("membertype").toString())) {
				ProgressUtil.showProgressDialog(GroupMemberActivity.this,
						getString(R.string.group_dialog_wait));
				int platid = Integer.parseInt(mAdapter.mDataList.get(position)
						.get("platid").toString());
				// Logs the request body built by getDelXml.
				Log.v("========getDelXml(userId,platid)=======", "========="
						+ "getDelXml" + "=========" + getDelXml(userId, platid));
				// 群聊时
				if (mGrouptype == -3) {// 调群成员删除接口
					mGroupService.deleteGroupmember(mPlatId, mGroupId,
							getDelXml(userId, platid),
							GroupMemberActivity.this);
					// 讨论组删除成员
				} else if (mGrouptype == -5) {// 调讨论组删除成员接口
					mDiscussService.deleteDiscumember(mPlatId, mGroupId,
							getDelXml(userId, platid),
							GroupMemberActivity.this);
				}
			} else {
				showDialog(getString(R.string.groupmember_dialog_text4));
			}
		} else {
			DialogUtil.showDialog(this, getString(R.string.shortcut_neterror),
					getString(R.string.login_dialogbutton));
		}

	}

	/**
	 * 监听键盘上的按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys are reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Copies Constants.currentSign into the caller's own row when it is set.
	 */
	private void editSign() {
		// change sign
		for (Map<String, Object> map : mAdapter.mDataList) {
			if (Constants.currentSign != null
					&& Constants.currentUserid.equals(map.get("id"))) {
				map.put("sign", Constants.currentSign);
			}
		}
	}

	/**
	 * 删除群成员时传递的xml格式
	 * 
	 * @param userId
	 * @param platId
	 *            大会议Id
	 * 
	 * @return
	 */
	private String getDelXml(int userId, int platId) {
		// Builds a one-user deletion body. For example, userId 12 and platId 3 give
		// <root><UserList><UserInfo id="12" platID="3" /></UserList></root>.
		String content = "<root>" + "<UserList>" + "<UserInfo id=" + "\""
				+ userId + "\"" + " platID=" + "\"" + platId + "\"" + " />"
				+ "</UserList>" + "</root>";
		return content;
	}

	// 分组管理修改签名
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode; result 118 refreshes the caller's signature in
		// the list.
		switch (resultCode) {
		case 118:
			editSign();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops references and unregisters this screen. The shared services stay in the registry
		// for other screens. Handler cases 1008, 1019 and 1 check mAdapter for null, so late
		// messages for those cases do nothing.
		mGroupId = 0;
		isEditUI = false;
		mEmployeeService = null;
		mGroupService = null;
		mPosition = 0;
		if (userids != null) {
			userids.clear();
			userids = null;
			platids.clear();
			platids = null;
		}
		if (mAdapter != null) {
			mAdapter.onDestroy();
			mAdapter = null;
		}
		ActivityManagerUtil.remove("GroupMemberActivity");
		Constants.currentPage = "GroupManagerActivity";
		super.onDestroy();
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper; every list
	 * change runs here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1008:
				if (mAdapter != null && mAdapter.mDataList != null) {
					// Replaces the rows, then asks for presence of the same members using the
					// index-aligned id lists; the answer arrives as 1019.
					mAdapter.mDataList = getData((List<Employee>) msg.obj);
					mAdapter.notifyDataSetChanged();
					mEmployeeService.setUserListState(platids, userids,
							GroupMemberActivity.this);
				}
				break;
			case 1019:
				if (mAdapter != null && mAdapter.mDataList != null) {
					List<StaffState> staffStates = (List<StaffState>) msg.obj;
					// With no presence list, every row is shown offline. Other members keep the
					// sex of their current image (head_woman becomes head_woman_off), the caller's
					// row follows Constants.currentSex, and status and mobile are reset.
					if (staffStates == null) {
						for (Map<String, Object> map : mAdapter.mDataList) {
							int headimg = Integer.parseInt(map.get("headimg")
									.toString());
							int platid = Integer.parseInt(map.get("platid") .toString());
							if (!map.get("id").toString()
									.equals(Constants.currentUserid)) {
								if(platid == Constants.currentPlatid){
								map.put("headimg",headimg == R.drawable.head_man
                              || headimg == R.drawable.head_man_off ? R.drawable.head_man_off : R.drawable.head_woman_off);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                              || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_off : R.drawable.trust_women_head_off);
								}
						 } else {
								if ("男".equals(Constants.currentSex)) {
									if(platid == Constants.currentPlatid){
									map.put("headimg",R.drawable.head_man_off);
									}else{
										map.put("headimg",R.drawable.trust_man_head_off);
									}
								} else {
									if(platid == Constants.currentPlatid){
										map.put("headimg",R.drawable.head_woman_off);
										}else{
											map.put("headimg",R.drawable.trust_women_head_off);
										}
								}
							}
							map.put("status", R.drawable.staff_status_default);
							map.put("mobile", R.drawable.staff_status_default);
						}
					} else {
						// The caller's row gets its own head image and the Android icon. Its
						// status is hide or default according to ConversationActivity.imgId when
						// that screen is registered, and default otherwise.
						for (Map<String, Object> map : mAdapter.mDataList) {
							int headimg = Integer.parseInt(map.get("headimg").toString());
							int platid = Integer.parseInt(map.get("platid") .toString());
							if (map.get("id") != null
									&& map.get("id").toString()
											.equals(Constants.currentUserid)) {
								if ("男".equals(Constants.currentSex)) {
									map.put("headimg",R.drawable.staff_myheadimg1);
								} else {
									map.put("headimg",R.drawable.staff_myheadimg2);
								}
								ConversationActivity conv = (ConversationActivity) ActivityManagerUtil.getObject("ConversationActivity");
												if(conv == null){
													map.put("status", R.drawable.staff_status_default);
												}else{
												map.put("status", conv.imgId != R.drawable.staff_status_hide ? R.drawable.staff_status_default : R.drawable.staff_status_hide);
												}
												map.put("mobile", R.drawable.staff_mobile_android);
							} else if ("Online"
									.equals(isContains(0, staffStates, map.get(
											"id").toString()))) {
								if(platid == Constants.currentPlatid){
							    map.put("headimg", headimg == R.drawable.head_man
                                  || headimg == R.drawable.head_man_off ? R.drawable.head_man
											: R.drawable.head_woman);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_on
											: R.drawable.trust_wemen_head_on);
								}
								map.put("status", R.drawable.staff_status_default);
								putMobile(staffStates, map);
							} else if ("Disturb"
									.equals(isContains(0, staffStates, map.get(
											"id").toString()))) {
								if(platid == Constants.currentPlatid){
								map.put("headimg", headimg == R.drawable.head_man
                                  || headimg == R.drawable.head_man_off ? R.drawable.head_man
											: R.drawable.head_woman);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_on
											: R.drawable.trust_wemen_head_on);
								}
								map.put("status", R.drawable.staff_status_busy);
								putMobile(staffStates, map);
							} else if ("Leave"
									.equals(isContains(0, staffStates, map.get(
											"id").toString()))) {
								if(platid == Constants.currentPlatid){
								map.put("headimg", headimg == R.drawable.head_man
                                  || headimg == R.drawable.head_man_off ? R.drawable.head_man
											: R.drawable.head_woman);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_on
											: R.drawable.trust_wemen_head_on);
								}
								map.put("status", R.drawable.staff_status_leave);
								putMobile(staffStates, map);
							} else if ("Hide"
									.equals(isContains(0, staffStates, map.get(
											"id").toString()))) {
								if(platid == Constants.currentPlatid){
								map.put("headimg", headimg == R.drawable.head_man
                                  || headimg == R.drawable.head_man_off ? R.drawable.head_man
											: R.drawable.head_woman);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_on
											: R.drawable.trust_wemen_head_on);
								}
								map.put("status", R.drawable.staff_status_hide);
								putMobile(staffStates, map);
							} else if ("Offline"
									.equals(isContains(0, staffStates, map.get(
											"id").toString()))) {
								if(platid == Constants.currentPlatid){
								map.put("headimg", headimg == R.drawable.head_man
                                  || headimg == R.drawable.head_man_off ? R.drawable.head_man_off
											: R.drawable.head_woman_off);
								}else{
									map.put("headimg", headimg == R.drawable.trust_man_head_on
		                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_off
											: R.drawable.trust_women_head_off);
								}
								map.put("status", R.drawable.staff_status_default);
								map.put("mobile", R.drawable.staff_status_default);
							} else {
								// Each branch calls isContains again, so one row can cost up to
								// six scans of staffStates.
								if (isContains(0, staffStates,
										map.get("id").toString()) == null) {
									if(platid == Constants.currentPlatid){
									map.put("headimg", headimg == R.drawable.head_man
                                      || headimg == R.drawable.head_man_off ? R.drawable.head_man_off
												: R.drawable.head_woman_off);
									}else{
										map.put("headimg", headimg == R.drawable.trust_man_head_on
			                             || headimg == R.drawable.trust_man_head_off ? R.drawable.trust_man_head_off
												: R.drawable.trust_women_head_off);
									}
									map.put("status", R.drawable.staff_status_default);
									map.put("mobile", R.drawable.staff_status_default);
								}
							}
						}
						// 判断状态分类，并进行分类
						List<Map<String, Object>> online = getListByStatu(mAdapter.mDataList, "Online");
						List<Map<String, Object>> online_1 = getListByDirect(online, "1");
						List<Map<String, Object>> online_0 = getListByDirect(online, "0");

						List<Map<String, Object>> busy = getListByStatu(mAdapter.mDataList, "Disturb");
						List<Map<String, Object>> busy_1 = getListByDirect(busy, "1");
						List<Map<String, Object>> busy_0 = getListByDirect(busy, "0");

						List<Map<String, Object>> leave = getListByStatu(mAdapter.mDataList, "Leave");
						List<Map<String, Object>> leave_1 = getListByDirect(leave, "1");
						List<Map<String, Object>> leave_0 = getListByDirect(leave, "0");

						List<Map<String, Object>> hide = getListByStatu(mAdapter.mDataList, "Hide");
						List<Map<String, Object>> hide_1 = getListByDirect(hide, "1");
						List<Map<String, Object>> hide_0 = getListByDirect(hide, "0");

						List<Map<String, Object>> offline = getListByStatu(mAdapter.mDataList, "Offline");
						List<Map<String, Object>> offline_1 = getListByDirect(offline, "1");
						List<Map<String, Object>> offline_0 = getListByDirect(offline, "0");

						// The bucket lists are separate ArrayLists that refer to the same map
						// objects, so clearing mDataList keeps their contents; only rows that
						// landed in no bucket are not added back.
						mAdapter.mDataList.clear();
						
						mAdapter.mDataList.addAll(orderById(online_1)); //我的直接上级：在线
						mAdapter.mDataList.addAll(orderById(online_0)); //其他：在线
						mAdapter.mDataList.addAll(orderById(busy_1));   //我的直接上级：忙碌
						mAdapter.mDataList.addAll(orderById(busy_0));   //其他：忙碌
						mAdapter.mDataList.addAll(orderById(leave_1));  //我的直接上级：离开
						mAdapter.mDataList.addAll(orderById(leave_0));  //其他：离开
						mAdapter.mDataList.addAll(orderById(hide_1));   //我的直接上级：隐身
						mAdapter.mDataList.addAll(orderById(hide_0));   //其他：隐身
						mAdapter.mDataList.addAll(orderById(offline_1));//我的直接上级：离线
						mAdapter.mDataList.addAll(orderById(offline_0));//其他：离线
					}
					// 当前用户放到第一个
					order(mAdapter.mDataList);
					mAdapter.notifyDataSetChanged();
				}
				// The wait dialog shown in onCreate ends here, once presence has been applied.
				ProgressUtil.dismissProgressDialog();
				break;
			// 删除群成员接口
			case 1032:
				// "0" means success; message 1 then removes the row at mPosition.
				String status = (String) msg.obj;
				ProgressUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					showDialog(getString(R.string.groupmember_dialog_text2));
					mHandler.sendEmptyMessage(1);
				} else {
					showDialog(getString(R.string.groupmember_dialog_text1));
				}
				break;
			// 从列表移除已删除的成员
			case 1:
				if (mAdapter != null && mAdapter.mDataList != null) {
					// Removes by index, which relies on the rows not having been reordered since
					// OnClick; only cases 1008 and 1019 reorder them.
					mAdapter.mDataList.remove(mPosition);
					mAdapter.notifyDataSetChanged();
				}
				break;
			// 被强制下线
			case 4:
				String reasonMessage = (String) msg.obj;
				// Util.getReason must return numeric text, or Integer.parseInt throws.
				int flag = Integer.parseInt(Util.getReason(reasonMessage));
				DialogUtil.showForceQuitDialog(GroupMemberActivity.this, flag);
				break;
			// 收到群操作消息
			case 1037:
				// Only events whose group id equals mGroupId take effect. Ops 6, 18, 20, 25 and 41
				// set the rank to -1 and show a quit dialog when this screen is current. Ops 4, 14
				// and 23 set it to 0. Op 10 sets it to 0 and reloads, op 8 sets it to 1 and
				// reloads, and ops 11, 7, 5, 37, 38 and 9 only reload.
				GroupEvent groupEvent = (GroupEvent) msg.obj;
				if (groupEvent != null
						&& (groupEvent.getSubGroupOp() == 6
								|| groupEvent.getSubGroupOp() == 18
								|| groupEvent.getSubGroupOp() == 20 || groupEvent
								.getSubGroupOp() == 25)
						&& groupEvent.getGroupid() == mGroupId) {
					// 群解散
					mMembertype = -1;
					if ("GroupMemberActivity".equals(Constants.currentPage)) {
						DialogUtil.showForceQuitGroupDialog(
								GroupMemberActivity.this, 6,
								groupEvent.getGroupname());
					}
				}
				else if (groupEvent != null && (groupEvent.getSubGroupOp() == 41)
						&& groupEvent.getGroupid() == mGroupId) {
					// 本人被踢出群
					mMembertype = -1;
					if ("GroupMemberActivity".equals(Constants.currentPage)) {
						DialogUtil.showForceQuitGroupDialog(
								GroupMemberActivity.this, 41,
								groupEvent.getGroupname());
					}
				}else if (groupEvent != null
						&& (groupEvent.getSubGroupOp() == 4
								|| groupEvent.getSubGroupOp() == 14 || groupEvent
								.getSubGroupOp() == 23)
						&& groupEvent.getGroupid() == mGroupId) {
					// 当前用户成为群内普通成员
					mMembertype = 0;
					DialogUtil.dismissforceQuitGroupDialog();
				} else if (groupEvent != null
						&& groupEvent.getSubGroupOp() == 10
						&& groupEvent.getGroupid() == mGroupId) {
					// 当前用户从群移除成为新成员，删除按钮消失
					mMembertype = 0;
					mGroupService.getGroupUserList(mPlatId, mGroupId,
							GroupMemberActivity.this);
				}else if (groupEvent != null
						&& groupEvent.getSubGroupOp() == 8
						&& groupEvent.getGroupid() == mGroupId) {
					// 当前用户成为管理员，增加删除按钮
					mMembertype = 1;
					if (isManager()) {
					}
					mGroupService.getGroupUserList(mPlatId, mGroupId,
							GroupMemberActivity.this);
				} else if (groupEvent != null && (groupEvent.getSubGroupOp() == 11
								|| groupEvent.getSubGroupOp() == 7
								|| groupEvent.getSubGroupOp() == 5
								|| groupEvent.getSubGroupOp() == 37
								|| groupEvent.getSubGroupOp() == 38 || groupEvent
								.getSubGroupOp() == 9)
						&& groupEvent.getGroupid() == mGroupId) {
					// 从群移除成员，成为新成员，离开讨论组，同意入群请求，同意加入讨论组，同意后加入组
					mGroupService.getGroupUserList(mPlatId, mGroupId,
							GroupMemberActivity.this);
				}
				// 非管理员删除按钮消失
				if (mMembertype <= 0
						&& mAdapter.mDataList.size() > 0) {
					isEditUI = false;
					for (Map<String, Object> map : mAdapter.mDataList) {
						map.put("deleteimg", false);
						map.put("deletebutton", false);

					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			// 讨论组删除成员动作接口回调
			case 1044:
				// Same handling as 1032, for discussion-group deletions.
				String status1 = (String) msg.obj;
				ProgressUtil.dismissProgressDialog();
				if ("0".equals(status1)) {
					showDialog(getString(R.string.groupmember_dialog_text2));
					mHandler.sendEmptyMessage(1);
				} else {
					showDialog(getString(R.string.groupmember_dialog_text1));
				}
				break;
			default:
				break;
			}
		}
	};
}
