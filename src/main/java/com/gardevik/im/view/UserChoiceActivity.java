/*
 * Lets the user search the platform's employees and tick those who should get a broadcast, writing
 * each choice straight into the mUserList of the BroadSendActivity found in ActivityManagerUtil. A
 * search sends the trimmed text to EmployeeService.searchUser and asks for 51 rows. The result
 * returns through onCallback as key 1012, and mHandler turns it into row maps, marking rows
 * already in mUserList as checked. Tapping a row flips its check icon and adds or removes the
 * matching mUserList entry. The button beside the search box switches between cancel and search by
 * its label, which an InputFilter updates as text is typed.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.service.EmployeeService;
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
 * 广播发送人员选择
 */
public class UserChoiceActivity extends Activity implements View.OnClickListener,
		ThreadCallback, AdapterView.OnItemClickListener {

	/**
	 * Serves as both the cancel and the search button; onClick tells the two modes apart by
	 * comparing its text with the two string resources.
	 */
	private Button mUserchoice_cancelbutton;

	private ImageView mUserchoice_head_deleteImageView;

	private EditText mUserchoice_search;

	private EditText mUserchoice_focusable;

	private MainBaseAdapter mAdapter;

	private EmployeeService mEmployeeService;

	/**
	 * Holds the shared selection list. It is fetched once in onCreate, so BroadSendActivity must
	 * be registered before this screen opens, or isChecked, put and remove fail.
	 */
	private BroadSendActivity mBroadSendActivity;

	/**
	 * Rows shown in the list, each map holding the Employee plus "id", "name", "sign", "headimg",
	 * "arrowhead" and "deptname"; mAdapter is given this same list object.
	 */
	private List<Map<String, Object>> mDataList;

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
		mDataList = new ArrayList<Map<String, Object>>();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.userchoice);
		Constants.currentPage = "UserChoiceActivity";
		// Registering under this name lets other screens find this one; onDestroy removes it.
		ActivityManagerUtil.putObject("UserChoiceActivity", this);
		mBroadSendActivity = (BroadSendActivity) ActivityManagerUtil
				.getObject("BroadSendActivity");
		UpdateUI up = new UpdateUI();
		up.setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.userchoice_title),
				getString(R.string.sign_titlebar_rightbutton), this, this);

		// 初始化员工Servcie
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		// 清空搜索框按钮
		mUserchoice_head_deleteImageView = (ImageView) findViewById(R.id.userchoice_head_deleteImageView);
		mUserchoice_head_deleteImageView.setOnClickListener(this);
		mUserchoice_focusable = (EditText) findViewById(R.id.userchoice_focusable);
		// Keeps the keyboard closed when the screen opens.
		hideKeyboard(mUserchoice_focusable);
		// 搜索编辑框
		mUserchoice_search = (EditText) findViewById(R.id.userchoice_search);
		// Gaining focus reveals the cancel button and clear icon and opens the keyboard; losing
		// focus only hides the keyboard, leaving both controls visible until cancel is pressed.
		mUserchoice_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserchoice_cancelbutton.setVisibility(View.VISIBLE);
					mUserchoice_head_deleteImageView
							.setVisibility(View.VISIBLE);
					showKeyboard(mUserchoice_search);
				} else {
					hideKeyboard(mUserchoice_search);
				}
			}
		});

		// Enter监听
		mUserchoice_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// When logged in, Enter starts a search unless the wait dialog is already showing,
				// which stops a repeated Enter event from sending a second request. When offline,
				// any key shows the network-error dialog. Returning false lets the EditText still
				// handle the key.
				if (Constants.currentLoginState) {

					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& !ProgressUtil.isShow()) {
						seachStaff();
					}
				} else {
					DialogUtil
							.showDialog(
									UserChoiceActivity.this,
									UserChoiceActivity.this
											.getString(R.string.shortcut_neterror),
									UserChoiceActivity.this
											.getString(R.string.login_dialogbutton));
				}
				return false;
			}
		});

		mUserchoice_cancelbutton = (Button) findViewById(R.id.userchoice_cancelbutton);
		mUserchoice_cancelbutton.setOnClickListener(this);

		// 过滤器，根据输入内容切换按钮文字
		mUserchoice_search.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Returning null below accepts the typed text unchanged, so this filter only
				// relabels the button. It sees the text before the edit, so the label reads search
				// while characters are inserted or more than one character exists now. Example:
				// deleting from "ab" leaves "a" and keeps search, while deleting from "a" leaves
				// it empty and shows cancel.
				if (source.length() > 0
						|| mUserchoice_search.getText().toString().length() > 1) {
					mUserchoice_cancelbutton.setText(getString(R.string.staff_seachbutton_text1));
				} else {
					mUserchoice_cancelbutton.setText(getString(R.string.login_cancel));
				}

				return null;
			}
		} });
		ListView userchoice_listView = (ListView) findViewById(R.id.userchoice_listView);
		mAdapter = new MainBaseAdapter(this, R.layout.userchoice_list_item,
				getViewIds(), mDataList);
		userchoice_listView.setAdapter(mAdapter);
		userchoice_listView.setOnItemClickListener(this);
	}

	/**
	 * 软键盘搜索
	 */
	private void seachStaff() {
		// Blank or space-only input shows a toast and sends nothing.
		String cityString = mUserchoice_search.getText().toString().trim();
		if (!"".equals(cityString)) {
			ProgressUtil.showProgressDialog(UserChoiceActivity.this,
					getString(R.string.group_dialog_wait));
			// Asks for 51 rows although at most 50 are shown; a 51st row tells mHandler that the
			// result was cut off.
			mEmployeeService.searchUser(Constants.currentPlatid, cityString,
					51, 0, this);
			hideKeyboard(mUserchoice_search);
		} else {
			DialogUtil.showToast(UserChoiceActivity.this,
					getString(R.string.staff_seach_toast));
		}
	}

	// ListView Id数组
	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.userchoice_list_textView_sign);
		viewIds.add(R.id.userchoice_list_id);
		viewIds.add(R.id.userchoice_list_deptname);
		viewIds.add(R.id.userchoice_list_textView_name);
		viewIds.add(R.id.userchoice_list_department_id);
		viewIds.add(R.id.userchoice_list_arrowhead);
		viewIds.add(R.id.userchoice_list_headimg);
		return viewIds;
	}

	// 隐藏软件盘
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	// 显示软键盘
	public void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getApplicationWindowToken(), 0);
		imm.showSoftInput(view, 0);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Leaving with the left button keeps every toggle already made, because onItemClick writes
		// to mUserList immediately.
		case R.id.left_button:
			finish();
			break;
		// 选择确定
		case R.id.right_button:
			Intent intent = new Intent();
			// Result code 222 comes with an empty Intent; the picks are already in
			// BroadSendActivity's mUserList, so nothing else has to be passed back.
			setResult(222, intent);
			finish();

			break;
		case R.id.userchoice_cancelbutton:
			if (Constants.currentLoginState) {
				// Cancel mode clears the search, hides the two search controls and adjusts focus
				// toward the helper field; the rows from the last search stay.
				if (mUserchoice_cancelbutton.getText().equals(
						getString(R.string.login_cancel))) {
					// 取消
					mUserchoice_search.setText("");
					mUserchoice_search.setFocusable(false);
					mUserchoice_search.setFocusableInTouchMode(true);
					mUserchoice_focusable.setFocusable(true);
					mUserchoice_cancelbutton.setVisibility(View.GONE);
					mUserchoice_head_deleteImageView
							.setVisibility(View.GONE);
					// 隐藏软件盘
					hideKeyboard(view);
					// 更新界面
					mAdapter.notifyDataSetChanged();
				} else {
					// 搜索
					if (mUserchoice_cancelbutton.getText().equals(
							getString(R.string.staff_seachbutton_text1))) {
						seachStaff();
					}
				}
			} else {
				DialogUtil.showDialog(UserChoiceActivity.this,
						getString(R.string.shortcut_neterror),
						getString(R.string.login_dialogbutton));
			}
			break;

		// 删除编辑框数据
		case R.id.userchoice_head_deleteImageView:
			// Clearing the text resets the label to cancel directly, without waiting for the
			// filter.
			mUserchoice_search.setText("");
			mUserchoice_cancelbutton.setText(getString(R.string.login_cancel));
			break;

		default:
			break;
		}
	}

	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isFlag = true;
		}
		return isFlag;
	}

	/**
	 * 回调处理
	 */
	@Override
	public void onCallback(Object content, boolean flag, int KeyId) {

		// Once onDestroy has set mHandler to null, late callbacks are ignored.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (KeyId) {
			// Key 1012 carries the search result list.
			case 1012:
				msg.what = 1012;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			// The session is torn down before message 4 is queued for the force-quit dialog.
			case 1023:
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 回调处理
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 4:
				String status = (String) msg.obj;
				// The status must yield a numeric reason, or parseInt throws
				// NumberFormatException.
				int flag = Integer.parseInt(Util.getReason(status));
				DialogUtil.showForceQuitDialog(UserChoiceActivity.this, flag);

				break;
			case 1012: {
				// The search box is emptied when results arrive, so the list shows what was last
				// searched, not what is typed.
				mUserchoice_search.setText("");
				mUserchoice_cancelbutton.setText(getString(R.string.login_cancel)); 
				
				// 设置搜索结果
				mDataList.clear();
				@SuppressWarnings("unchecked")
				List<Employee> userList = (List<Employee>) msg.obj;
				for (Employee employee : userList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("employee", employee);
					map.put("id", employee.getUserid());
					map.put("name", employee.getUsername());
					map.put("sign", employee.getUsersignature());
					map.put(
							"headimg",
							"男".equals(employee.getSex()) ? R.drawable.head_man
									: R.drawable.head_woman);
					// Example: if mUserList already holds an entry with id "u7", that employee's
					// row starts with login_check_pressed.
					if (isChecked(employee.getUserid())) {
						map.put("arrowhead", R.drawable.login_check_pressed);
					} else {
						map.put("arrowhead", R.drawable.login_check_default);
					}
					map.put("deptname", employee.getDepartmentname());
					mDataList.add(map);
				}
				// Keeps the adapter on the same list object this activity edits.
				mAdapter.mDataList = mDataList;
				// Example: 51 employees returned means more than 50 matched, so row index 50 is
				// dropped, 50 rows show and a toast reports the cut; with 30 returned, all 30
				// show.
				if (mAdapter.mDataList.size() == 51) {
					mAdapter.mDataList.remove(50);
					DialogUtil.showToast(UserChoiceActivity.this,
							getString(R.string.staff_seach_toast1));
				}
				if (mAdapter.mDataList.size() == 0) {
					// 没找到联系人
					DialogUtil.showToast(UserChoiceActivity.this,
							getString(R.string.staff_seach_toast2));
				}
				mAdapter.notifyDataSetChanged();
				// This dismissal pairs with the dialog shown in seachStaff.
				ProgressUtil.dismissProgressDialog();
				break;
				
			}
			default:
				break;
			}
		}

	};

	/**
	 * 是否选中 判断List当中是否存在 Map
	 * 
	 * @param id
	 * @return
	 */
	private boolean isChecked(String id) {
		boolean isFlag = false;
		// Linear scan: entries without an "id" are skipped, and ids are compared with equals, so a
		// String id matches only a String.
		List<Map<String, Object>> list = mBroadSendActivity.mUserList;
		for (Map<String, Object> map : list) {
			if (map.get("id") == null)
				continue;
			if (map.get("id").equals(id)) {
				isFlag = true;
				break;
			}
		}
		return isFlag;
	}

	/**
	 * 添加Map 到 List当中
	 * 
	 * @param id
	 * @param name
	 */
	private void put(String id, String name) {
		// No duplicate check here; onItemClick calls put only for a row whose icon shows
		// unchecked.
		List<Map<String, Object>> userList = mBroadSendActivity.mUserList;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("name", name);
		userList.add(map);
	}

	/**
	 * 移除Map
	 * 
	 * @param id
	 */
	private void remove(String id) {
		List<Map<String, Object>> userList = mBroadSendActivity.mUserList;
		for (Map<String, Object> map : userList) {
			if (map.get("id") == null)
				continue;
			if (map.get("id").equals(id)) {
				// Breaking right after the removal keeps the for-each from advancing its iterator,
				// which would throw ConcurrentModificationException; only the first match is
				// removed.
				userList.remove(map);
				break;
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		int arrowhead = -1;
		// Position indexes mDataList directly; every row built by mHandler has "id", "name" and
		// "arrowhead" set.
		String employee_id = mDataList.get(position).get("id").toString();
		String name = mDataList.get(position).get("name").toString();

		// The icon resource id stored in the row is the selection state: login_check_default means
		// unchecked, so the tap checks it and adds the employee to mUserList; any other value
		// unchecks it and removes the entry.
		if (Integer.parseInt(mDataList.get(position).get("arrowhead")
				.toString()) == R.drawable.login_check_default) {
			arrowhead = R.drawable.login_check_pressed;
			// 添加Map
			put(employee_id, name);
		} else {
			arrowhead = R.drawable.login_check_default;
			// 移除Map
			remove(employee_id);
		}

		mDataList.get(position).put("arrowhead", arrowhead);
		mAdapter.mDataList = mDataList;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("UserChoiceActivity");
		// The page name goes back to BroadSendActivity, which opened this picker.
		Constants.currentPage = "BroadSendActivity";
		// Nulling mHandler makes onCallback drop any result that arrives after this point.
		mHandler = null;
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		mUserchoice_head_deleteImageView = null;
		mUserchoice_search = null;
		mUserchoice_focusable = null;
		mUserchoice_cancelbutton = null;
		mEmployeeService = null;

		if (mAdapter != null) {
			mAdapter.onDestroy();
			mAdapter = null;
		}

		mBroadSendActivity = null;

		super.onDestroy();
	}

}
