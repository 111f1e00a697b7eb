/*
 * Shows the list of trust platforms, and later department names, through one MainBaseAdapter whose
 * row maps hold a "headimg" icon and a "name". onCreate reuses or creates the shared Employee,
 * Group and Department services kept in ActivityManagerUtil, builds the list, shows a wait dialog
 * and asks GroupService for the platforms. Service results come back through onCallback with a key
 * id and are re-posted to mHandler. There, key 1054 fills the platform rows, 1004 replaces them
 * with department names, and 1023 ends the session and shows a forced-quit dialog. The activity
 * registers itself by name on create and removes itself on destroy.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Department;
import com.gardevik.im.bean.TrustPlatsBean;
import com.gardevik.im.service.DepartmentService;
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

public class TrustPlatsListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ThreadCallback {

	/**
	 * Shown only while the last platform list received is empty; mHandler case 1054 toggles it.
	 */
	private LinearLayout mTrustlist_emptylayout;

	private GroupService mGroupService;

	public MainBaseAdapter mAdapter;

	public DepartmentService mDepartmentService;

	/**
	 * The type value getData treats as the top level; mHandler passes it for every 1004 result, so
	 * department rows are rebuilt each time.
	 */
	public int ROOT = 0;

	private EmployeeService mEmployeeService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, which
		// initTrustPlatlist calls later in this method.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityManagerUtil.putObject("TrustPlatsListActivity", this);
		Constants.currentPage = "TrustPlatsListActivity";

		// Services are shared through the ActivityManagerUtil registry: an instance left there by
		// another screen is reused, otherwise a new one is created and registered for later
		// screens.
		mEmployeeService = (EmployeeService) ActivityManagerUtil
				.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}

		mGroupService = (GroupService) ActivityManagerUtil
				.getObject("GroupService");
		if (mGroupService == null) {
			mGroupService = new GroupService(this);
			ActivityManagerUtil.putObject("GroupService", mGroupService);
		}

		mDepartmentService = (DepartmentService) ActivityManagerUtil
				.getObject("DepartmentService");
		if (mDepartmentService == null) {
			mDepartmentService = new DepartmentService();
			ActivityManagerUtil.putObject("DepartmentService", mDepartmentService);
		}

		initTrustPlatlist();
		UpdateUI up = new UpdateUI();
		up.setTitleBar(this, R.drawable.titlebar_button_background2,
				getString(R.string.talk_titlebar__button),
				getString(R.string.trustplats), null, this, this);

		// The wait dialog stays up until mHandler handles the 1054 result and dismisses it.
		ProgressUtil.showProgressDialog(this,
				getString(R.string.group_dialog_wait), this,
				1038);

		// Must run after initTrustPlatlist, because the 1054 handler writes into mAdapter.
		getTrustPlatsList();
	}
	
	public void initTrustPlatlist() {
		setContentView(R.layout.trustlist);

		
		// 列表
		mTrustlist_emptylayout = (LinearLayout) findViewById(R.id.trustlist_emptylayout);
		ListView listView = (ListView) findViewById(R.id.trustlist_listview);
		// The adapter starts with an empty list, so rows appear only once the platform list
		// arrives.
		mAdapter = new MainBaseAdapter(this, R.layout.trustlist_list_item,
				getViewIds(), new ArrayList<Map<String, Object>>());

		// Only the employee-click variant does anything: when offline it shows the network-error
		// dialog, and when online it does nothing.
		mAdapter.setImageViewListener(new OnClickListeners() {

			@Override
			public void OnClick(String name, int type) {
			}

			@Override
			public void OnClick(int id, ProgressBar progressBar,
					ImageView... imageView) {
			}

			@Override
			public void OnClick(int employee_id, String name, int headimg,
					String leftbutton) {
				// 判断网络状态，否则弹出提示框
				if (!Constants.currentLoginState) {
					DialogUtil.showDialog(
							TrustPlatsListActivity.this,
							TrustPlatsListActivity.this
									.getString(R.string.shortcut_neterror),
							TrustPlatsListActivity.this
									.getString(R.string.login_dialogbutton));
				}
			}

		});

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DialogUtil.dismissPopupWindow();
		// The switch is on the clicked row's root view id, so only rows whose layout root is
		// trustlist_list_layout react.
		switch (view.getId()) {
		case R.id.trustlist_list_layout:

			// Guards against a click landing after mDataList was cleared and refilled with fewer
			// rows.
			if( Util.isIndexOutOfBounds(mAdapter.mDataList ,position ) ){
				return;
			}

			Log.d("", "name" + Constants.currentPlatid);
			
			// The request is built from Constants.currentPlatid, passed as both arguments, with
			// page size 15 and page 0; position is used only for the bounds check above.
			mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, 
					Constants.currentPlatid, 15, 
					0, this);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新adapter
	 * 
	 * @param department_id
	 * @param numperpage
	 * @param currentpage
	 * @param isReturn
	 */
	public void updateAdapter(int department_id, int numperpage,
			int currentpage, boolean isReturn) {
		// Picks the request by id: 5003 loads the often-used departments, any other id except -1
		// loads that department's children, and -1 does nothing. isReturn true skips the wait
		// dialog; for example, updateAdapter(12, 15, 0, false) shows the dialog and requests the
		// children of department 12.
		if (department_id == 5003) {
			if (!isReturn)
				ProgressUtil.showProgressDialog(this,
						getString(R.string.group_dialog_wait), this);
			mDepartmentService.getOftenDepartment(Constants.currentPlatid,
					numperpage, currentpage, this);
		} else if (department_id != -1) {

			if (!isReturn)
				ProgressUtil.showProgressDialog(this,
						getString(R.string.group_dialog_wait), this);
			mDepartmentService.getChildDepartment(Constants.currentPlatid,
					department_id, numperpage, currentpage, this);
		}
	}

	/**
	 * Results come back through onCallback on this activity.
	 */
	public void getTrustPlatsList() {
		mGroupService.getTrustPlatsList(this);
	}
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.left_button:
			hideKeyboard(view);
			finish();
			break;
		// The right button only hides the keyboard; it does not close the screen.
		case R.id.right_button:
			hideKeyboard(view);
			break;
		default:
			break;
		}
	}

	// 隐藏软件盘
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow is called only while the input method is active.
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

	// ListView Id数组
	private List<Integer> getViewIds() {
		// Row view ids given to MainBaseAdapter, head image first and name second.
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.trustlist_list_headimg);
		viewIds.add(R.id.trustlist_list_name);
		return viewIds;
	}

	/**
	 * 回调处理
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onCallback only posts messages here, so list and dialog work runs on the thread that
			// created this Handler, the one that constructed the activity.
			switch (msg.what) {
			// Message 4 carries the status string from a 1023 callback; Util.getReason must return
			// a numeric string, or parseInt throws NumberFormatException.
			case 4:
				String status = (String) msg.obj;
				int flag = Integer.parseInt(Util.getReason(status));
				DialogUtil.showForceQuitDialog(TrustPlatsListActivity.this, flag);
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			case 1054:
				// A null list, or an empty layout nulled by onDestroy, skips the refresh, but the
				// wait dialog is still dismissed below.
				if (msg.obj != null && mTrustlist_emptylayout != null) {
					
					@SuppressWarnings("unchecked")
					List<TrustPlatsBean> list = (List<TrustPlatsBean>) msg.obj;

					// Rows are replaced, not appended, and every platform gets the same tree_super
					// icon.
					mAdapter.mDataList.clear();
					for (TrustPlatsBean bean : list) {

						Map<String, Object> map = new HashMap<String, Object>();
						
						map.put("headimg", R.drawable.tree_super);
						map.put("name", bean.getName());

						mAdapter.mDataList.add(map);
					}

					// Example: an empty list from the server leaves zero rows and shows the empty
					// layout.
					if (mAdapter.mDataList.size() == 0) {
						mTrustlist_emptylayout.setVisibility(View.VISIBLE);
					} else {
						mTrustlist_emptylayout.setVisibility(View.GONE);
					}

					mAdapter.notifyDataSetChanged();
				}
				ProgressUtil.dismissProgressDialog();

				break;
			case 1004:
				
				// Unchecked cast: msg.obj must be a List of Department, or getData fails while
				// iterating.
				getData(ROOT, (List<Department>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 用部门列表填充adapter数据
	 * 
	 * @param type
	 * @param departments
	 */
	public void getData(int type, List<Department> departments){

		// The list is cleared for any type, but only ROOT refills it, so another type leaves the
		// list empty.
		Map<String, Object> map = new HashMap<String, Object>();

		mAdapter.mDataList.clear();
		if (type == ROOT) {
			for (Department depart : departments) {
				map = new HashMap<String, Object>();
				map.put("headimg", R.drawable.tree_super);
				map.put("name", depart.getDepname());

				mAdapter.mDataList.add(map);
			}
		}
	}

	@Override
	public void onCallback(Object content, boolean flag, int KeyId) {

		// Posting through mHandler moves each result onto the handler's thread; unknown KeyIds are
		// dropped.
		if (mHandler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
					.getObject("MainTabActivity");
			Message msg = new Message();
			switch (KeyId) {
			case 1004:
				msg.what = 1004;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			case 1023:
				// On 1023 the session is torn down before the force-quit dialog is queued as
				// message 4. mainTabActivity may no longer be registered here.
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
			case 1054:
				msg.what = 1054;
				msg.obj = content;
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = false;
		// Back finishes the screen and consumes the event; every other key returns false without
		// going to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isFlag = true;
		}
		return isFlag;
	}

	@Override
	protected void onDestroy() {
		// The current page name is reset to MainTabActivity when this screen closes.
		ActivityManagerUtil.remove("TrustPlatsListActivity");
		Constants.currentPage = "MainTabActivity";

		// mHandler stays set, so onCallback still posts after destroy; the 1054 case then finds
		// the empty layout null and skips the rows.
		mGroupService = null;

		mTrustlist_emptylayout = null;

		mEmployeeService = null;

		if (mAdapter != null) {
			mAdapter.onDestroy();
		}

		super.onDestroy();
	}

}
