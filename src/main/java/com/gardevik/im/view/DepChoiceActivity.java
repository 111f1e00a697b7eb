/*
 * Lets the user browse the organization's department tree page by page and tick departments,
 * writing each pick straight into the mDepList of the registered BroadSendActivity. onCreate shows
 * a wait dialog and asks DepartmentService for the root level, with this activity as the callback.
 * onCallback turns each result into a Message keyed by callid, and mHandler then rebuilds or
 * extends mDataList. Tapping a row that has children drills one level down, tracked by mPage with
 * the mParentIds and mParentNames stacks, and the back key or left button walks back up. A footer
 * button loads further pages of 15 until the departments' count is reached, and the right button
 * returns result code 111 and closes.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevik.im.R;
import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Department;
import com.gardevik.im.service.DepartmentService;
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

public class DepChoiceActivity extends Activity implements OnClickListener, ThreadCallback {
	public List<Map<String, Object>> mDataList;// 列表数据
	/**
	 * Static, so the footer and its button outlive one instance; init reuses them when non-null,
	 * and onDestroy nulls them so a later instance builds its own.
	 */
	public static LinearLayout mFooterView;// 底层视图
	public static Button mRefreshButton;// 刷新按钮
	public ListView group_listView;// ListView
	/**
	 * True while a further page is loading: getData then appends to mDataList instead of clearing
	 * it and skips the synthetic rows, and init does not add the footer.
	 */
	public boolean mSroll;// 是否正在加载下一页
	/**
	 * Records whether the footer is attached, so showOrHideFooterView adds it at most once.
	 */
	private boolean mShowFooterView;// 是否显示刷新按钮
	public int mCurrentPageNum;// 当前列表页面号
	/**
	 * -1 marks the root level; back navigation finishes the activity only while it is -1.
	 */
	public int mParentId;// 父ID
	/**
	 * Indexed by mPage: before a drill-down, slot mPage gets the tapped row's parent id, so
	 * stepping back to level n reloads mParentIds[n].
	 */
	public int[] mParentIds;// 父ID
	/**
	 * Id of the department whose children are shown; getData gives it to both the "contain child"
	 * and "direct" rows, which differ only by the name suffix.
	 */
	public String mAll_depid;// 部门ID
	public String mAll_depname;// 部门名称
	public int mClickDepid;// 点击的部门ID
	/**
	 * Slot n holds the name of the department opened at level n, written after mPage is
	 * incremented; slot 0 stays unused because level 0 restores the fixed title.
	 */
	public String[] mParentNames;// 父ID对应的部门名称
	public MainBaseAdapter mMainBaseAdapter;// 列表绑定适配器
	public DepartmentService mDepartmentService;// 部门接口
	public EmployeeService mEmployeeService;// 员工接口
	private LinearLayout mDept_emptylayout;// 如果没有部门，提示没有部门
	/**
	 * Depth of the level shown, 0 at the root; incremented on each drill-down and decremented on
	 * each step back.
	 */
	public int mPage;
	/**
	 * Count from the last Department of the latest result; compared with mDataList.size() - 2
	 * because a child list starts with two rows that are not departments.
	 */
	private int count;
	/**
	 * 1 when the tapped row is the "contain child" row, else 0; stored as "leaf" with the
	 * selection.
	 */
	public int mLeaf;// 是否叶子节点
	/**
	 * Its mDepList is the selection list read by isChecked and changed by put and remove.
	 */
	private BroadSendActivity mBroadSendActivity;// 绑定对象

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
		mSroll = false;
		mShowFooterView = false;
		mCurrentPageNum = 0;
		// Start at the root, so the first back press finishes the activity.
		mParentId = -1;
		mParentIds = new int[10];
		mParentNames = new String[10];
		mPage = 0;
		count = 0;
		mClickDepid = 0;
		// A custom title must be requested before setContentView; UpdateUI then builds the bar
		// with this activity as click listener, so onClick receives the left and right buttons.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.department);
		Constants.currentPage = "DepChoiceActivity";
		// Registered by name so other code can reach this instance; onDestroy removes the entry.
		ActivityManagerUtil.putObject("DepChoiceActivity", this);
		new UpdateUI().setTitleBar(this, R.drawable.titlebar_button_background2, getString(R.string.talk_titlebar__button),
				getString(R.string.depchoice_title), getString(R.string.sign_titlebar_rightbutton), this, this);
		// isChecked, put and remove all read this object's mDepList, so BroadSendActivity must be
		// registered before this activity starts.
		mBroadSendActivity = (BroadSendActivity) ActivityManagerUtil.getObject("BroadSendActivity");
		count = 0;
		FrameLayout m_framelayout = (FrameLayout) this.findViewById(R.id.group_framelayout);
		m_framelayout.setVisibility(View.GONE);
		// 获取service
		mDepartmentService = (DepartmentService) ActivityManagerUtil.getObject("DepartmentService");
		// The services are shared through ActivityManagerUtil and only created and registered here
		// when absent.
		if (mDepartmentService == null) {
			mDepartmentService = new DepartmentService();
			ActivityManagerUtil.putObject("DepartmentService", mDepartmentService);
		}
		mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
		if (mEmployeeService == null) {
			mEmployeeService = new EmployeeService();
			ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
		}
		// 获取没有部门布局
		mDept_emptylayout = (LinearLayout) this.findViewById(R.id.dept_emptylayout);
		// 获取根节点
		ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
		// Root level, 15 per page, page 0; the answer comes back through onCallback.
		mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, Constants.currentPlatid,
				15, 0, this);
	}

	// 设置头标题
	private void setTitle(String title) {
		// Sent as message 5, so mHandler rebuilds the title bar rather than the caller.
		Message msg = new Message();
		msg.what = 5;
		msg.obj = title;
		mHandler.sendMessage(msg);
	}

	// 初始化列表和底层视图
	private void init() {
		// 启用底层视图
		if (mFooterView == null) {
			mFooterView = new LinearLayout(this);
		}
		// init runs on every root load (message 1004), so the same footer is restyled each time.
		mFooterView.setOrientation(LinearLayout.HORIZONTAL);
		mFooterView.setGravity(Gravity.CENTER);
		group_listView = (ListView) this.findViewById(R.id.group_listView);
		if (mRefreshButton == null) {
			mRefreshButton = new Button(this);
		}
		// The listener is replaced on each init. It only loads when the label reads refresh, which
		// also blocks a second tap while the label shows next page, and count > size - 2 means
		// departments remain. Example: count 40 with 17 rows gives 40 > 15, so page
		// mCurrentPageNum + 1 of mClickDepid is requested.
		mRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshButton.getText().equals(getString(R.string.staff_refresh))) {
					// 点击刷新按钮显示更多结果
					if (Constants.currentLoginState) {
						// 刷新
						if (count > mDataList.size() - 2) {
							// The label doubles as a loading state; message 1005 sets it back to
							// refresh.
							mRefreshButton.setText(getString(R.string.staff_nextpage));
							mSroll = true;
							mCurrentPageNum++;
							updateAdapter(mClickDepid, 15, mCurrentPageNum, false);
						}
					} else {
						DialogUtil.showDialog(DepChoiceActivity.this, getString(R.string.shortcut_neterror),
								getString(R.string.login_dialogbutton));
					}
				}
			}
		});
		mRefreshButton.setText(getString(R.string.staff_refresh));
		mRefreshButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		mRefreshButton.setGravity(Gravity.CENTER);
		mRefreshButton.setTextColor(getResources().getColor(R.color.login_buttoncolor));
		mRefreshButton.setTextSize(15.0F);
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		// A reused button still sits in the old footer, and addView throws IllegalStateException
		// for a view that already has a parent, so that parent is emptied first.
		if (mRefreshButton.getParent() != null) {
			ViewGroup vg = (ViewGroup) mRefreshButton.getParent();
			vg.removeAllViews();
		}
		// Footer height is 80 px on screens taller than 1000 px, 60 px otherwise.
		if (dMetrics.heightPixels > 1000) {
			mFooterView.addView(mRefreshButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 80));
		} else {
			mFooterView.addView(mRefreshButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 60));
		}
		// 底层视图上下左右留出空间
		((LinearLayout) mRefreshButton.getParent()).setPadding(50, 10, 50, 10);
		// Added before setAdapter, which older ListView versions require for footers; message 1004
		// removes it right after, and showOrHideFooterView re-adds it if needed.
		if (!mSroll) {
			group_listView.addFooterView(mFooterView);
		}
		mRefreshButton.setText(getString(R.string.staff_refresh));
		mMainBaseAdapter = new MainBaseAdapter(DepChoiceActivity.this, R.layout.depchoice_list_item, getViewIds(),
				mDataList);
		group_listView.setAdapter(mMainBaseAdapter);
		group_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// Only the tapped row gets the pressed "bg" background, and every other row is reset
				// to the normal one.
				for (int i = 0; i < mDataList.size(); i++) {
					if (i == position) {
						mDataList.get(position).put("bg", R.drawable.staff_status_dialog_itembg_pressed + "");
					} else {
						mDataList.get(i).put("bg", R.drawable.staff_status_dialog_itembg + "");
					}
				}
				notifyDataSetChange();
				// The row's id, parent and child flag are read back from the tapped row's views to
				// choose between drilling down and toggling.
				TextView depchoice_list_id = (TextView) view.findViewById(R.id.depchoice_list_id);
				TextView depchoice_list_parentid = (TextView) view.findViewById(R.id.depchoice_list_parentid);
				TextView depchoice_list_ischild = (TextView) view.findViewById(R.id.depchoice_list_ischild);
				TextView depchoice_list_textView = (TextView) view.findViewById(R.id.depchoice_list_textView);
				if (depchoice_list_ischild != null) {
					if ("0".equals(depchoice_list_ischild.getText())) {// 有子部门
						mClickDepid = Integer.parseInt(depchoice_list_id.getText().toString());
						mParentId = Integer.parseInt(depchoice_list_parentid.getText().toString());
						// Trace: at the root, tapping A (id 7) stores A's parent in slot 0, mPage
						// becomes 1 and mParentNames[1] = A; tapping child B stores 7 in slot 1
						// and mPage becomes 2. Back then sets mPage to 1 and reloads 7 titled A.
						mParentIds[mPage] = Integer.parseInt(depchoice_list_parentid.getText().toString());
						setTitle(depchoice_list_textView.getText().toString());
						mCurrentPageNum = 0;
						// mAll_depid and mAll_depname are set below, after this request; getData
						// reads them only when mHandler handles the result, which is queued after
						// this method returns.
						updateAdapter(Integer.parseInt(depchoice_list_id.getText().toString()),
								15, 0, false);
						mPage++;
						mParentNames[mPage] = depchoice_list_textView.getText().toString();
						mAll_depid = depchoice_list_id.getText().toString();
						mAll_depname = depchoice_list_textView.getText().toString();
					} else {// 无子部门
						String department_id = mDataList.get(position).get("id").toString();
						String parent_id = mDataList.get(position).get("parentid").toString();
						// The "contain child" row is told apart by its full label, mAll_depname
						// plus the suffix; any other toggle is stored with leaf 0.
						if ((mAll_depname + "(" + getString(R.string.contain_child_dept) + ")").equals(
								depchoice_list_textView.getText().toString())) {// 全选
							mLeaf = 1;
						} else {// 非全选
							mLeaf = 0;
						}
						String department_name = mDataList.get(position).get("title").toString();
						int arrowhead = 0;
						// The check icon id is the toggle state: the default icon means
						// unselected, so the tap selects and adds to mDepList; otherwise it
						// deselects and removes.
						if (Integer.parseInt(mDataList.get(position).get("arrowhead").toString()) == R.drawable.login_check_default) {
							arrowhead = R.drawable.login_check_pressed;
							put(department_id, department_name, mLeaf);
						} else {
							arrowhead = R.drawable.login_check_default;
							remove(department_id, department_name);
						}
						mDataList.get(position).put("arrowhead", arrowhead);
						mMainBaseAdapter.mDataList = mDataList;
						mMainBaseAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Shows the footer when there is more than one page (count > 15) and fewer than count
	 * departments are listed; removes it once count fits one page or all are listed. Example:
	 * count 40 with 17 rows shows it; at 42 rows, 42 - 2 = 40 equals count and it goes. In
	 * between, with mShowFooterView already true, nothing changes.
	 */
	public void showOrHideFooterView() {
		if (count > 15 && (mDataList.size() - 2 < count) && !mShowFooterView) {
			// 设置底层视图
			group_listView.addFooterView(mFooterView);
			mShowFooterView = true;
		} else if (count <= 15 || (mDataList.size() - 2 == count)) {
			group_listView.removeFooterView(mFooterView);
			mShowFooterView = false;
		}
	}

	/**
	 * 5003 is the id getData gives the frequent-departments row, so that id fetches those instead
	 * of child departments; -1 requests nothing. isReturn only skips the wait dialog.
	 */
	public void updateAdapter(int department_id, int numperpage, int currentpage, boolean isReturn) {
		if (department_id == 5003) {// 常用部门
			if (isReturn) {// 返回
				// do nothing
			} else {
				// 屏幕提示等待
				ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), this);
			}
			mDepartmentService.getOftenDepartment(Constants.currentPlatid, numperpage, currentpage, this);
		} else if (department_id != -1) {
			if (isReturn) {// 返回
				// do nothing
			} else {
				// 屏幕提示等待
				ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), this);
			}
			mDepartmentService.getChildDepartment(Constants.currentPlatid, department_id, numperpage, currentpage, this);
		}
	}

	private List<Integer> getViewIds() {
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.depchoice_list_id);
		viewIds.add(R.id.depchoice_list_parentid);
		viewIds.add(R.id.depchoice_list_imageView);
		viewIds.add(R.id.depchoice_list_textView);
		viewIds.add(R.id.depchoice_list_ischild);
		viewIds.add(R.id.depchoice_list_arrowhead);
		return viewIds;
	}

	/**
	 * Type 0 builds the root list with a frequent-departments row on top; other types start a
	 * child list with "contain child" and "direct" rows for mAll_depid. Unless mSroll is set, the
	 * list is cleared first, so a new level replaces the old one. Each row's check icon comes from
	 * isChecked against the current selection.
	 */
	public void getData(int type, List<Department> departments) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (!mSroll) {
			mDataList.clear();
		}
		if (type == 0) {// 常用部门
			map = new HashMap<String, Object>();
			map.put("img", R.drawable.dept_oftendept_img);
			map.put("id", "5003");
			map.put("title", "" + getString(R.string.dept_often_dept));
			map.put("parentid", "-11");
			map.put("leaf", "0");
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			if (isChecked("" + mClickDepid, mAll_depname + "(" + getString(R.string.contain_child_dept) + ")")) {// 全选
				map.put("arrowhead", R.drawable.login_check_pressed);
			} else {// 非全选
				map.put("arrowhead", R.drawable.login_check_default);
			}
			mDataList.add(map);
		} else {// 子节点
			// 添加全选
			if (mSroll || getString(R.string.dept_often_dept).equals(mAll_depname)) {
			} else {
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.dept_subordinate_img);
				map.put("id", "" + mAll_depid);
				map.put("title", mAll_depname + "(" + getString(R.string.contain_child_dept) + ")");
				map.put("parentid", "" + mClickDepid);
				map.put("leaf", "1");
				map.put("bg", R.drawable.staff_status_dialog_itembg + "");
				if (isChecked("" + mClickDepid, mAll_depname + "(" + getString(R.string.contain_child_dept) + ")")) {// 全选
					map.put("arrowhead", R.drawable.login_check_pressed);
				} else {// 非全选
					map.put("arrowhead", R.drawable.login_check_default);
				}
				mDataList.add(map);
				// 添加直属
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.tree_child);
				map.put("id", "" + mAll_depid);
				map.put("title", mAll_depname + "(" + getString(R.string.dept_direct) + ")");
				map.put("parentid", "" + mClickDepid);
				map.put("leaf", "1");
				map.put("bg", R.drawable.staff_status_dialog_itembg + "");
				if (isChecked(mAll_depid, mAll_depname + "(" + getString(R.string.dept_direct) + ")")) {// 已经选中
					map.put("arrowhead", R.drawable.login_check_pressed);
				} else {// 没有选中
					map.put("arrowhead", R.drawable.login_check_default);
				}
				mDataList.add(map);
			}
		}
		// 具体组织
		for (Department department : departments) {
			map = new HashMap<String, Object>();
			if ("1".equals(department.getLeaf())) {
				map.put("img", R.drawable.tree_super);
			} else {
				map.put("img", R.drawable.tree_super);
			}
			map.put("id", department.getDepid());
			map.put("title", department.getDepname());
			// The opened department becomes the row's parent, so a drill-down from this row stores
			// mClickDepid as the level to come back to.
			map.put("parentid", "" + mClickDepid);
			map.put("leaf", department.getLeaf());
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			if (isChecked(department.getDepid(), department.getDepname())) {// 已经选中
				map.put("arrowhead", R.drawable.login_check_pressed);
			} else {// 没有选中
				map.put("arrowhead", R.drawable.login_check_default);
			}
			mDataList.add(map);
			// Overwritten for each department, so the last one's count is kept; an empty page
			// leaves count unchanged.
			count = department.getCount();
		}
	}

	/**
	 * A selection matches only on both id and name, which keeps the "contain child" and "direct"
	 * rows of one department apart.
	 */
	private boolean isChecked(String id, String name) {
		boolean isChecked = false;
		List<Map<String, Object>> depList = mBroadSendActivity.mDepList;
		// 选择的部门
		for (Map<String, Object> map : depList) {
			if (map.get("id") != null && map.get("id").equals(id)) {
				if (map.get("name").equals(name)) {// 名称也相同
					isChecked = true;
					break;
				}
			}
		}
		return isChecked;
	}

	/**
	 * Adds without looking for an equal entry; the click handler only calls it after seeing the
	 * row's unchecked icon.
	 */
	private void put(String id, String name, int leaf) {
		List<Map<String, Object>> depList = mBroadSendActivity.mDepList;
		// 选择的部门
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("name", name);
		map.put("leaf", leaf);
		depList.add(map);
	}

	/**
	 * Only the first entry with a matching id and name is removed, as the "contain child" and
	 * "direct" rows share an id. The loop stops right after the removal, so the iterator is not
	 * advanced past a changed list.
	 */
	private void remove(String id, String name) {
		List<Map<String, Object>> depList = mBroadSendActivity.mDepList;
		// 选择的部门
		for (Map<String, Object> map : depList) {
			if (map.get("id") != null && map.get("id").equals(id) && name.equals(map.get("name"))) {
				depList.remove(map);
				break;
			}
		}
	}

	/**
	 * Scrolls to the first row of the page just appended: with 17 rows and 15 new ones the list
	 * holds 32, and row 17 is selected. Does nothing outside paging.
	 */
	public void setSelection(int len) {
		if (mSroll) {
			group_listView.setSelection(mDataList.size() - len);
		}
	}

	/**
	 * Shows the empty-department layout whenever no rows remain.
	 */
	public void notifyDataSetChange() {
		mMainBaseAdapter.mDataList = mDataList;
		if (mDataList.size() == 0) {
			mDept_emptylayout.setVisibility(View.VISIBLE);
		} else {
			mDept_emptylayout.setVisibility(View.GONE);
		}
		mMainBaseAdapter.notifyDataSetChanged();
	}

	// 事件监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:// 后退
			// Same stepping as onKeyDown, except that a non-root step shows the wait dialog and
			// the footer is not removed at the root.
			if (mParentId != -1) {
				if (mPage > 0) {
					mPage--;
				}
				if (mPage == 0) {
					setTitle(getString(R.string.depchoice_title));
					mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, Constants.currentPlatid,
							15, 0, this);
					mParentId = -1;
				} else {
					mAll_depid = "" + mParentIds[mPage];
					mAll_depname = mParentNames[mPage];
					mClickDepid = mParentIds[mPage];
					setTitle(mAll_depname);
					updateAdapter(mParentIds[mPage], 15, 0, false);
				}
			} else {
				if (mParentId == -1) {
					this.finish();
				}
			}
			break;
		case R.id.right_button:// 右键：返回结果并关闭
			Intent intent = new Intent();
			// Code 111 with an empty Intent; the picks are already in BroadSendActivity's
			// mDepList.
			setResult(111, intent);
			this.finish();
			break;
		}
	}

	// 后退事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false without calling
		// super.onKeyDown.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mParentId != -1) {
				if (mPage > 0) {
					mPage--;
				}
				if (mPage == 0) {
					group_listView.removeFooterView(mFooterView);
					setTitle(getString(R.string.depchoice_title));
					mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, Constants.currentPlatid,
							15, 0, this);
					mParentId = -1;
				} else {
					mAll_depid = "" + mParentIds[mPage];
					mAll_depname = mParentNames[mPage];
					mClickDepid = mParentIds[mPage];
					setTitle(mAll_depname);
					updateAdapter(mParentIds[mPage], 15, 0, true);
				}
			} else {
				if (mParentId == -1) {
					this.finish();
				}
			}
			flag = true;
		}
		return flag;
	}

	/*
	 * 线程返回函数
	 */
	@Override
	public void onCallback(Object content, boolean success, int callid) {
		// The handler is read once; onDestroy nulls mHandler, so callbacks after that are dropped.
		// Each listed callid is forwarded as a message, and any other is ignored.
		Handler handler = mHandler;
		if (handler != null) {
			MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
			Message msg = new Message();
			switch (callid) {
			case 1004:
				msg.what = 1004;
				msg.obj = content;
				handler.sendMessage(msg);
				break;
			case 1005:
				msg.what = 1005;
				msg.obj = content;
				handler.sendMessage(msg);
				break;
			case 1001:
				msg.what = 1001;
				msg.obj = content;
				handler.sendMessage(msg);
				break;
			case 0:
				handler.sendEmptyMessage(0);
				break;
			// Ends the session here, then lets mHandler show the dialog as message 4.
			case 1023:// 强制退出
				if (mainTabActivity != null)
					mainTabActivity.mNetRequest = false;
				mEmployeeService.clientClose();
				mEmployeeService.logout();
				mEmployeeService.deleteAutoLogin(this);
				ActivityManagerUtil.remove("MainTabActivity");
				msg.what = 4;
				msg.obj = content;
				handler.sendMessage(msg);
				break;
			}
		}
	}

	/*
	 * 更新事件
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mDataList is null after onDestroy, so late messages stop here.
			if (mDataList == null) {
				return;
			}
			switch (msg.what) {
			case 1004:
				// Root result: init rebuilds the footer and adapter, then the footer is removed
				// and showOrHideFooterView decides again.
				getData(0, (List<Department>) msg.obj);
				init();
				if (mDataList.size() == 0) {
					mDept_emptylayout.setVisibility(View.VISIBLE);
				} else {
					mDept_emptylayout.setVisibility(View.GONE);
				}
				mSroll = false;
				// 移除底层视图
				group_listView.removeFooterView(mFooterView);
				mShowFooterView = false;
				showOrHideFooterView();
				ProgressUtil.dismissProgressDialog();
				break;
			case 1005:
				// The page is appended before the list is refreshed. setSelection then uses the
				// new size minus the page length.
				mRefreshButton.setText(getString(R.string.staff_refresh));
				getData(1, (List<Department>) msg.obj);
				notifyDataSetChange();
				setSelection(((List<Department>) msg.obj).size());
				showOrHideFooterView();
				mSroll = false;
				ProgressUtil.dismissProgressDialog();
				break;
			case 1001:
				// A child-list result handled like 1005 but without resetting the label or
				// scrolling.
				getData(1, (List<Department>) msg.obj);
				notifyDataSetChange();
				showOrHideFooterView();
				mSroll = false;
				ProgressUtil.dismissProgressDialog();
				break;
			case 0:
				// Clears every highlight, then steps back one level as the back key does.
				for (int i = 0; i < mDataList.size(); i++) {
					mDataList.get(i).put("bg", R.drawable.staff_status_dialog_itembg + "");
				}
				mMainBaseAdapter.notifyDataSetChanged();
				mSroll = false;
				if (mParentId != -1) {
					if (mPage > 0) {
						mPage--;
					}
					if (mPage == 0) {
						mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, Constants.currentPlatid,
								15, 0, DepChoiceActivity.this);
						mParentId = -1;
					} else {
						mAll_depid = "" + mParentIds[mPage];
						mAll_depname = mParentNames[mPage];
						mClickDepid = mParentIds[mPage];
						updateAdapter(mParentIds[mPage], 15, 0, false);
					}
				}
				mCurrentPageNum = 0;
				break;
			case 4:// 强制退出
				String mForceQuitResult = (String) msg.obj;
				// The reason from Util.getReason must parse as an integer; it selects the dialog
				// type.
				int type = Integer.parseInt(Util.getReason(mForceQuitResult));
				// 强制退出对话框
				DialogUtil.showForceQuitDialog(DepChoiceActivity.this, type);
				break;
			case 5:// 设置头标题
				new UpdateUI().setTitleBar(DepChoiceActivity.this, R.drawable.titlebar_button_background2,
						getString(R.string.talk_titlebar__button), msg.obj.toString(),
						getString(R.string.sign_titlebar_rightbutton), DepChoiceActivity.this, DepChoiceActivity.this);
				break;
			}
		}
	};

	// 释放资源
	@Override
	protected void onDestroy() {
		ActivityManagerUtil.remove("DepChoiceActivity");
		// Hands the current-page marker back to BroadSendActivity.
		Constants.currentPage = "BroadSendActivity";
		mHandler = null;
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		// The static views are nulled so the next instance's init creates new ones with its own
		// context.
		mFooterView = null;
		mRefreshButton = null;
		mSroll = false;
		mShowFooterView = false;
		mCurrentPageNum = 0;
		if (mMainBaseAdapter != null) {
			mMainBaseAdapter.onDestroy();
			mMainBaseAdapter = null;
		}
		mParentId = 0;
		mParentIds = null;
		mParentNames = null;
		mDepartmentService = null;
		mEmployeeService = null;
		mPage = 0;
		count = 0;
		mLeaf = 0;
		mClickDepid = 0;
		mAll_depid = null;
		mAll_depname = null;
		if (group_listView != null) {
			group_listView.destroyDrawingCache();
			group_listView = null;
		}
		mBroadSendActivity = null;
		super.onDestroy();
	}
}
