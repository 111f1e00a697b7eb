/*
 * Runs the department browser shown inside a StaffActivity: a ListView of map rows backed by
 * MainBaseAdapter, a paging footer button, and a search box with a staff/department toggle. One
 * shared instance is kept statically. onCreate binds views and listeners each time the activity
 * shows the page, updateAdapter picks which service request to send for a department ID, and
 * getData turns a Department list into rows in mDataList. Drill-down is recorded in mPage,
 * mParentIds and mParentNames so that mHandler's 1039 case can step back one level and reload the
 * parent. onDestroy clears the state and drops the static instance, so the next newInstance call
 * builds a fresh one.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Department;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：展示公司组织结构列表
 */

public class DepartmentUI implements ThreadCallback, OnClickListener {
	/**
	 * Platform ID passed to getTrustPlatsList: -2 when the department being opened is the
	 * trust-platforms entry, otherwise the platform of the clicked entry (mClickPlatid).
	 */
	public static int PLATFORMID = -2;

	// 顶部按钮
	public Button mGroup_cancelbutton;

	 public EditText mGroup_first;

	// 输入框
	public EditText mGroup_search;

	 public ImageView mGroup_head_deleteImageView;

	// 输入框布局
	public FrameLayout mGroup_framelayout;

	// 列表对象
	public ListView group_listView;

	 /**
	  * Created eagerly. onDestroy sets it to null and newInstance recreates it, so callers should
	  * always go through newInstance.
	  */
	 private static DepartmentUI mGroup = new DepartmentUI();

	// 页脚布局
	 public LinearLayout mFooterView;
	 /**
	  * seachDepartment assigns mDataList to this field, which makes both names point at the same
	  * list object rather than keeping a separate snapshot.
	  */
	 public List<Map<String, Object>> mOldDataList = new ArrayList<Map<String, Object>>();

	// adapter数据集合
	 public List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	// 加载更多数据Button
	public Button mRefreshButton;

	// 适配器对象
	 public MainBaseAdapter mMainBaseAdapter;

	// 当前点击对象的ID
	 public int mParentId = -1;

	// 记录每个点击对象的ID的集合
	public int[] mParentIds = new int[10];

	// 记录每个点击对象的名称的集合
	 public String[] mParentNames = new String[10];

	// 整个过程中点击的次数
	 public int mPage = 0;

	// 记录每次请求时服务器返回的count
	 public int count = 0;

	// 整个过程中的第一个条目
	 private int mFirstVisibleItem = 0;
	// 当前屏幕可见的数量 mVisibleItemCount
	// 当前有的总count mTotalItemCount
	private int mVisibleItemCount = 0, mTotalItemCount = 0;

	// 刷新中当前请求Page+1;
	public int mCurrentPageNum = 0;

	 /**
	  * Set to 1 when the chosen leaf row is the "all" entry for the current department, and to 0
	  * for any other leaf row.
	  */
	 public int mLeaf;
	// 记录被操作的部门的ID跟名称
	 public int mDepartment_id = -1;
	 /**
	  * ID and name of the department last drilled into. Both are null at the root. getData uses
	  * them for the "all" row, updateAdapter's trust branch compares the name, and the title bar
	  * shows it.
	  */
	 public String mAll_depid;
	 public String mAll_depname;
	 public String mName;
	// 点击进入去的部门ID、名称
	 public int mClickDepid = 0;
	 /**
	  * Platform of the list being browsed. A drill-down sets it from the row's Department; loading
	  * the company root or returning to the root resets it to Constants.currentPlatid.
	  */
	 public int mClickPlatid = Constants.currentPlatid;
	 public String mTempName;
	// 操作时候的部门ID
	public int mTempDepartment_id = -1;

	// 引用StaffActivity
	 public StaffActivity mStaffActivity;

	// 标志页面是否滚动了
	 public boolean mSroll = false;

	// 标志是否添加了页脚
	 public boolean mShowFooterView = false;

	// 是否做人员搜索 true为是
	 public boolean mSelectStaff = true;

	// 是否处于搜索状态
	public boolean isSeach;

	// 是否互信
	public boolean isTrust = false;

	/**
	 * When true, the next onCreate reuses the current content view instead of inflating the
	 * department layout; onCreate clears the flag again, so it applies to one call only.
	 */
	public boolean isTrust() {
		return isTrust;
	}

	public void setTrust(boolean isTrust) {
		this.isTrust = isTrust;
	}

	/**
	 * Lazily replaces the instance after onDestroy has nulled it, so every caller shares the same
	 * navigation state.
	 */
	public static DepartmentUI newInstance() {
		if (mGroup == null) {
			mGroup = new DepartmentUI();
		}
		return mGroup;
	}

	 /**
	  * Wires every view and listener of the page. isSkip is true when the page is opened from the
	  * staff search button; it starts the page in search mode with the staff search text copied
	  * over.
	  */
	 public void onCreate(StaffActivity staffActivity, boolean isSkip) {
		KLog.e("onCreate" + isSkip);
		// Navigation and paging state is reset only on first attach or after onDestroy, which
		// nulls mStaffActivity. Later calls keep the current level and page, so returning to the
		// tab shows the same department.
		if (this.mStaffActivity == null) {
			count = 0;
			mCurrentPageNum = 0;
			mFirstVisibleItem = 0;
			mTotalItemCount = 0;
			mParentIds = new int[10];
			mParentNames = new String[10];
			mClickDepid = 0;
			mPage = 0;
			mParentId = -1;
			mDepartment_id = -1;
			mTempDepartment_id = -1;
			this.mStaffActivity = staffActivity;
		}

		if (!isTrust) {
			mStaffActivity.setContentView(R.layout.department);
		}

		setTrust(false);

		// Clears the activity's skip flag once it has been consumed through the isSkip argument.
		mStaffActivity.mIsSkip = false;

		group_listView = (ListView) mStaffActivity
				.findViewById(R.id.group_listView);

		// The footer is a horizontal, centred row that holds only the "refresh" button used to
		// load the next page.
		mFooterView = new LinearLayout(mStaffActivity);

		mFooterView.setOrientation(LinearLayout.HORIZONTAL);

		mFooterView.setGravity(Gravity.CENTER);

		// 动态添加页脚
		mRefreshButton = new Button(mStaffActivity);
		KLog.e("刷新按钮");
		// Loads the next page only while the button shows the staff_refresh label and the server
		// count exceeds the rows minus two. Example: count 40 with 16 rows gives 40 > 14, so the
		// label changes and page mCurrentPageNum+1 of 15 rows is requested.
		mRefreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Constants.currentLoginState) {
					if (mRefreshButton.getText().equals(
							mStaffActivity.getString(R.string.staff_refresh))) {
						if(Constants.currentLoginState){
							if (count > mDataList.size() - 2) {
								mRefreshButton
										.setText(mStaffActivity
												.getString(R.string.staff_nextpage));
								// mSroll makes getData append instead of clearing, and makes
								// setSelection move to the newly added rows.
								mSroll = true;
								mCurrentPageNum++;
								updateAdapter(mClickPlatid, mClickDepid, 15,
										mCurrentPageNum, false);
							}
						}else{
							DialogUtil.showDialog(mStaffActivity, mStaffActivity.getString(R.string.shortcut_neterror), mStaffActivity.getString(R.string.login_dialogbutton));
						}

					}
				}else{
					DialogUtil.showDialog(mStaffActivity, mStaffActivity.getString(R.string.shortcut_neterror), mStaffActivity.getString(R.string.login_dialogbutton));
				}

			}
		});

		// button布局背景颜色
		mRefreshButton.setText(mStaffActivity.getString(R.string.staff_refresh));
		mRefreshButton.setBackgroundColor(mStaffActivity.getResources()
				.getColor(R.color.transparent));

		// button布局内容居中
		mRefreshButton.setGravity(Gravity.CENTER);

		// button布局内容颜色
		mRefreshButton.setTextColor(mStaffActivity.getResources().getColor(
				R.color.login_buttoncolor));

		// button布局内容大小
		mRefreshButton.setTextSize(15);

		// 获取手机分辨率像素
		DisplayMetrics dMetrics = new DisplayMetrics();

		staffActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dMetrics);

		LinearLayout mLinearLayout;
		if (dMetrics.heightPixels > 1000) {
			mFooterView.addView(mRefreshButton, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			mFooterView.addView(mRefreshButton, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// 设置padding
		mLinearLayout = (LinearLayout) mRefreshButton.getParent();
		// The button's parent is mFooterView, which was just added, so this pads the whole footer
		// by 50 px left and right and 10 px top and bottom.
		mLinearLayout.setPadding(50, 10, 50, 10);

		// The footer is added before setAdapter, which older ListView versions require.
		// mShowFooterView records it so that showOrHideFooterView does not add it twice.
		group_listView.addFooterView(mFooterView);
		mShowFooterView = true;

		mRefreshButton.setText(mStaffActivity.getString(R.string.staff_refresh));

		// The adapter receives the same mDataList object that getData fills, plus the five row
		// view IDs from getViewIds.
		mMainBaseAdapter = new MainBaseAdapter(mStaffActivity,
				R.layout.department_list_item, getViewIds(), mDataList);
		group_listView.setAdapter(mMainBaseAdapter);

		// Reads the clicked row's hidden id, parentid and ischild TextViews. ischild "0" means the
		// department has children and the list drills into it; any other value selects the
		// department through the activity.
		group_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long arg3) {
				if (Constants.currentLoginState) {
					notifyDataSetChange();

					TextView group_list_id = (TextView) view
							.findViewById(R.id.group_list_id);
					TextView group_list_parentid = (TextView) view
							.findViewById(R.id.group_list_parentid);
					TextView group_list_ischild = (TextView) view
							.findViewById(R.id.group_list_ischild);
					TextView group_list_textView = (TextView) view
							.findViewById(R.id.group_list_textView);
					if (group_list_ischild != null) {
						if ("0".equals(group_list_ischild.getText())) {

							// 不是叶子节点，有子部门

							KLog.e("不是叶子节点，有子部门"
									+ group_list_textView.getText());
							SystemUtil.setCurrentName(group_list_textView
									.getText().toString());

							setTitle(group_list_textView.getText().toString());

							// Root rows built by getData(-1) carry no "department" entry, so
							// clicking them falls back to the current platform.
							Department department = (Department) mDataList.get(
									position).get("department");

							mClickPlatid = department != null ? Integer
									.parseInt(department.getPlatformid())
									: Constants.currentPlatid;
							mClickDepid = Integer.parseInt(group_list_id
									.getText().toString());
							mParentId = Integer.parseInt(group_list_parentid
									.getText().toString());
							// The parent ID is stored at the current level before mPage is
							// incremented, and the name is stored after it. Example: at the root
							// (mPage 0), clicking a department with parentid -11 stores
							// mParentIds[0] = -11, sets mPage to 1 and stores its title in
							// mParentNames[1]. Both arrays hold ten levels.
							mParentIds[mPage] = Integer
									.parseInt(group_list_parentid.getText()
											.toString());
							mAll_depid = group_list_id.getText().toString();
							mAll_depname = group_list_textView.getText()
									.toString();

							updateAdapter(mClickPlatid,
									Integer.parseInt(group_list_id.getText()
											.toString()), 15, 0, false);

							mPage++;
							mParentNames[mPage] = group_list_textView.getText()
									.toString();

							// A new level always starts paging at page 0 again.
							mCurrentPageNum = 0;

						} else {

							// Leaf branch: records the department, sends event 6 with its title
							// and then asks the activity to select it.
							SystemUtil.setCurrentDept(SystemUtil
									.getCurrentName());

							EventBusUtil.sendEvent(new Event(6,
									group_list_textView.getText()));

							KLog.e("//是叶子节点，没有子部门，下面直接是人员"
									+ group_list_textView.getText());
							mTempName = group_list_textView.getText()
									.toString();
							mTempDepartment_id = Integer
									.parseInt(group_list_id.getText()
											.toString());

							// The "all" row carries mAll_depid as its ID, so choosing it selects
							// the enclosing department. Its display name is replaced by that
							// department's real name, and mLeaf marks the case.
							if (mStaffActivity.getString(R.string.dept_all)
									.equals(group_list_textView.getText()
											.toString())) {
								mTempName = mAll_depname;
								mLeaf = 1;
							} else {
								mLeaf = 0;
							}

							mStaffActivity.selectDept();

						}
					}
				}else{
					DialogUtil.showDialog(mStaffActivity, mStaffActivity.getString(R.string.shortcut_neterror), mStaffActivity.getString(R.string.login_dialogbutton));
				}
			}
		});

		// Only records the latest scroll position values into the fields.
		group_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
			}

		});
		// The shared title bar is touched only while the staff tab is current. It shows the search
		// title when isSkip is true, otherwise the current department name or the tab name at the
		// root. The back target is null at level 0.
		MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil
				.getObject("MainTabActivity");
		// 判断当前是否StaffActivity位于tab栏
		if (mainTabActivity != null
				&& mainTabActivity.mCurrentTab.equals("StaffActivity")) {

			UpdateUI.newInstance().setTalkTitleBar(
					(MainTabActivity) ActivityManagerUtil
							.getObject("MainTabActivity"),
					isSkip ? mStaffActivity
							.getString(R.string.group_seachedit_text)
							: (mAll_depname == null ? mStaffActivity
									.getString(R.string.tab_group)
									: mAll_depname), 0,
					(mPage == 0 ? null : mStaffActivity), null);
		}
		mGroup_head_deleteImageView = (ImageView) mStaffActivity
				.findViewById(R.id.group_head_deleteImageView);
		mGroup_head_deleteImageView.setOnClickListener(mStaffActivity);

		LinearLayout group_head_deleteImageViewlayout = (LinearLayout) mStaffActivity
				.findViewById(R.id.group_head_deleteImageViewlayout);
		group_head_deleteImageViewlayout.setOnClickListener(mStaffActivity);

		mGroup_first = (EditText) mStaffActivity
				.findViewById(R.id.group_first);

		mGroup_search = (EditText) mStaffActivity
				.findViewById(R.id.group_search);

		// Shows the clear icon only while the trimmed search text is non-empty.
		mGroup_search.addTextChangedListener(new TextWatcher() {

			// 输入框文字将要变化
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// 输入框文字正在变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框的文字内容判断删除按钮的状态
				if (mGroup_search.getText().toString().trim().equals("")) {
					mGroup_head_deleteImageView.setVisibility(View.GONE);
				} else {
					mGroup_head_deleteImageView.setVisibility(View.VISIBLE);
				}

			}

			// 输入框文字已经变化
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Gaining focus shows the cancel/search button, the keyboard and the staff/department
		// chooser; in staff mode control passes to switchStaffSeach. Losing focus hides them and
		// restores the department title.
		mGroup_search.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				KLog.e("onFocusChange");

				if (hasFocus) {

					mGroup_search.setHint(R.string.staff_seachbutton_group);

					if (mGroup_search.getText().toString().length() > 0) {
						mGroup_cancelbutton.setText(mStaffActivity
								.getString(R.string.staff_seachbutton_text1));
					} else {
						mGroup_cancelbutton.setText(mStaffActivity
								.getString(R.string.login_cancel));
					}

					mGroup_cancelbutton.setVisibility(View.VISIBLE);

					mStaffActivity.showKeyboard(mGroup_search);

					mDept_seachselect_layout.setVisibility(View.VISIBLE);

					if (mSelectStaff) {
						KLog.e("switchStaffSeach");
						mStaffActivity.switchStaffSeach();
					} else {
						UpdateUI.newInstance().setTalkTitleBar(
								(MainTabActivity) ActivityManagerUtil
										.getObject("MainTabActivity"),
								mStaffActivity
										.getString(R.string.group_seachedit_text),
								0, (mStaffActivity), null);
					}

				} else {

					mGroup_head_deleteImageView.setVisibility(View.GONE);

					mStaffActivity.hideKeyboard(mGroup_search);

					mDept_seachselect_layout.setVisibility(View.GONE);

					UpdateUI.newInstance().setTalkTitleBar(
							(MainTabActivity) ActivityManagerUtil
									.getObject("MainTabActivity"),
							mAll_depname == null ? mStaffActivity
									.getString(R.string.tab_group)
									: mAll_depname, 0,
							(mPage == 0 ? null : mStaffActivity), null);
				}
			}
		});

		// Key code 66 is KeyEvent.KEYCODE_ENTER. Searching is skipped while a progress dialog is
		// showing. Turning focusable off and touch-mode focus back on drops focus, which hides the
		// chooser through the focus listener, while still letting a tap refocus the box.
		mGroup_search.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// 回车键开始搜索
				if (keyCode == 66) {
					if (!ProgressUtil.isShow()) {
						mGroup_search.setFocusable(false);
						mGroup_search.setFocusableInTouchMode(true);
						mGroup_head_deleteImageView.setVisibility(View.GONE);
						mDept_seachselect_layout.setVisibility(View.GONE);
						seachDepartment();
					}
				}

				// Returning false leaves the key event to the EditText's default handling.
				return false;
			}
		});

		mGroup_cancelbutton = (Button) mStaffActivity
				.findViewById(R.id.group_cancelbutton);
		mGroup_cancelbutton.setOnClickListener(mStaffActivity);

		// While a search is active, a rebuilt page shows the cancel button again.
		if (isSeach) {
			mGroup_cancelbutton.setText(mStaffActivity
					.getString(R.string.login_cancel));
			mGroup_cancelbutton.setVisibility(View.VISIBLE);
		}

		// Returning null accepts the input unchanged; the filter only relabels the cancel button.
		// Example: deleting from "ab" has an empty source but 2 existing chars, so it shows
		// "search"; deleting the last char of "a" shows "cancel".
		mGroup_search.setFilters(new InputFilter[] { new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// source:当前输入的字符

				if (source.length() > 0
						|| mGroup_search.getText().toString().length() > 1) {
					mGroup_cancelbutton.setText(mStaffActivity
							.getString(R.string.staff_seachbutton_text1));
				} else {
					mGroup_cancelbutton.setText(mStaffActivity
							.getString(R.string.login_cancel));
				}

				return null;
			}
		} });

		mGroup_framelayout = (FrameLayout) mStaffActivity
				.findViewById(R.id.group_framelayout);

		tablinestaff = (LinearLayout) mStaffActivity
				.findViewById(R.id.searchdep_tab1_line);

		tablinedep = (LinearLayout) mStaffActivity
				.findViewById(R.id.searchdep_tab2_line);

		mDept_emptylayout = (LinearLayout) mStaffActivity
				.findViewById(R.id.dept_emptylayout);

		mDept_seachselect_layout = (LinearLayout) mStaffActivity
				.findViewById(R.id.dept_seachselect_layout);
		mDept_seachselect_layout.setOnClickListener(this);

		mDept_seachstaff_tv = (TextView) mStaffActivity
				.findViewById(R.id.dept_seachstaff_tv);
		mDept_seachstaff_tv.setOnClickListener(this);

		mDept_seachdept_tv = (TextView) mStaffActivity
				.findViewById(R.id.dept_seachdept_tv);
		mDept_seachdept_tv.setOnClickListener(this);

		// Highlights the active search tab, staff or department, and shows only that tab's
		// underline.
		if (mSelectStaff) {
			mDept_seachstaff_tv.setTextColor(mStaffActivity.getResources()
					.getColor(R.color.file_tabblue));

			tablinestaff.setVisibility(View.VISIBLE);

			mDept_seachdept_tv.setTextColor(mStaffActivity.getResources()
					.getColor(R.color.groupname_gray));

			tablinedep.setVisibility(View.GONE);
		} else {
			mDept_seachstaff_tv.setTextColor(mStaffActivity.getResources()
					.getColor(R.color.groupname_gray));

			tablinestaff.setVisibility(View.GONE);

			mDept_seachdept_tv.setTextColor(mStaffActivity.getResources()
					.getColor(R.color.file_tabblue));

			tablinedep.setVisibility(View.VISIBLE);
		}

		// Carries the text typed on the staff page over into this page's search box.
		if (mStaffActivity.mStaff_search != null) {
			mGroup_search.setText(mStaffActivity.mStaff_search.getText());
		}

		// 如果点击的搜索按钮
		if (isSkip) {

			mGroup_search.setHint(R.string.staff_seachbutton_group);

			mGroup_search.requestFocus();

			mGroup_search.setText(mStaffActivity.mStaff_search.getText());

			mDept_seachselect_layout.setVisibility(View.VISIBLE);

			mGroup_cancelbutton.setVisibility(View.VISIBLE);

		} else {

			// In normal entry the keyboard, chooser and both search boxes are cleared so that no
			// old query remains.
			mStaffActivity.hideKeyboard(mGroup_search);

			mDept_seachselect_layout.setVisibility(View.GONE);

			if (mStaffActivity.mStaff_search != null) {
				mStaffActivity.mStaff_search.setText("");
			}
			mGroup_search.setText("");
		}

		// 选人UI
		initPersonSelect(staffActivity);
	}
	
	/**
	 * @description：取消搜索
	 */
	public void cancelSearch() {
		// Drops focus without blocking a later tap. Only when logged in does it reset paging and
		// send message 114 to the activity's handler.
		mGroup_search.setFocusable(false);
		mGroup_search.setFocusableInTouchMode(true);
		mGroup_head_deleteImageView.setVisibility(View.GONE);
		if (Constants.currentLoginState) {
			mCurrentPageNum = 0;
			mStaffActivity.mHandler.sendEmptyMessage(114);
		}

	}

	// 通过Handler设置标题
	public void setTitle(String name) {
		// Message 1 is handled in mHandler, which shows the name in the title bar with a back
		// target.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}

	/**
	 * @description：查找部门或人员
	 */
	public void seachDepartment() {

		// An empty or blank keyword sends no request, but it still resets the page and points
		// mOldDataList at mDataList. A non-empty keyword requests up to 100 results from page 0
		// for the current platform, with results returned to the activity.
		mCurrentPageNum = 0;

		mOldDataList = mDataList;

		String keyword = mGroup_search.getText().toString().trim();
		if (!"".equals(keyword)) {
			mGroup_search.setText(keyword.trim());
			mSroll = true;
			ProgressUtil.showProgressDialog(mStaffActivity,
					mStaffActivity.getString(R.string.group_dialog_wait));
			mStaffActivity.mDepartmentService.searchDept(mClickPlatid,
					keyword.trim(), 100, 0, mStaffActivity);
		}
	}

	/**
	 * @description：设置焦点
	 */
	public void setSelection(int len) {
		// Acts only when appending. Example: with 30 rows and len 15, it selects row 15.
		if (mSroll) {
			group_listView.setSelection(mDataList.size() - len);
		}
	}

	/**
	 * @description：更新底部刷新按钮
	 */
	public void showOrHideFooterView() {
		// The footer is shown while the server count exceeds the loaded rows and the list is not
		// empty, and removed once all rows are loaded. Example: count 40 with 15 rows adds it;
		// count 12 with 15 rows removes it.
		if (count > mDataList.size() && !mShowFooterView
				&& mDataList.size() > 0) {
			group_listView.addFooterView(mFooterView);
			mShowFooterView = true;
		} else if (count <= mDataList.size() && mFooterView != null) {
			group_listView.removeFooterView(mFooterView);
			mShowFooterView = false;
		}
	}

	/**
	 * @description：更新适配器
	 * @param department_id
	 *            点击ID
	 * @param numperpage
	 *            每页多少条
	 * @param currentpage
	 *            第几页
	 */
	public void updateAdapter(int platid, int department_id, int numperpage,
			int currentpage, boolean isReturn) {

		KLog.e("updateAdapter" + department_id + "小於0" + platid);

		// The fixed IDs 5004, 5001, 5002 and 5003 are the special rows built by getData(-1) and
		// named in the comments beside them. Each one calls a different service request.
		if (department_id == 5004) { // 公司通讯录
			KLog.e("公司通讯录");
			ProgressUtil.showProgressDialog(mStaffActivity,
					mStaffActivity.getString(R.string.group_dialog_wait),
					mStaffActivity, 1038);
			// The company root always belongs to the user's own platform, so the stored platform
			// from an earlier trust browse is discarded.
			mClickPlatid = Constants.currentPlatid;// 重置本地值
			mStaffActivity.mDepartmentService.getOrganizeFirstNode(
					Constants.currentPlatid, 0, numperpage, currentpage,
					mStaffActivity);
		} else if (department_id == 5001) { // 我的部门
			KLog.e("我的部门");
			ProgressUtil.showProgressDialog(mStaffActivity,
					mStaffActivity.getString(R.string.group_dialog_wait),
					mStaffActivity, 1038);
			mStaffActivity.mDepartmentService.getMyDepAndUserList(
					Constants.currentPlatid, numperpage, currentpage,
					mStaffActivity);

		} else if (department_id == 5002) { // 常用联系人
			KLog.e("常用联系人");
			ProgressUtil.showProgressDialog(mStaffActivity,
					mStaffActivity.getString(R.string.group_dialog_wait),
					mStaffActivity, 1038);
			mStaffActivity.mEmployeeService.getOftenContacts(
					Constants.currentPlatid, numperpage, currentpage,
					mStaffActivity);
		} else if (department_id == 5003) { // 常用部门
			KLog.e("常用部门");

			// When isReturn is true no dialog is shown. Otherwise the dialog is given this class
			// with ID 1039; onCallback forwards any callback ID to mHandler, whose 1039 case steps
			// back one level.
			if (!isReturn) {
				ProgressUtil.showProgressDialog(mStaffActivity, mStaffActivity
						.getString(R.string.group_dialog_wait), this,
						1039);
			}

			mStaffActivity.mDepartmentService.getOftenDepartment(
					Constants.currentPlatid, numperpage, currentpage,
					mStaffActivity);

		} else if (department_id != 1054 && platid >= 0) {

			if (department_id == -1054) {
				KLog.e("互信根节点");

				if (!isReturn) {
					ProgressUtil.showProgressDialog(mStaffActivity, mStaffActivity
							.getString(R.string.group_dialog_wait), this,
							1039);
				}

				// 互信列表根节点
				mStaffActivity.mDepartmentService.getOrganizeFirstNode(platid, 0,
						15, 0, mStaffActivity);
			} else if (department_id != -1) {
				KLog.e("我的子部门");
				if (!isReturn) {
					ProgressUtil.showProgressDialog(mStaffActivity, mStaffActivity
							.getString(R.string.group_dialog_wait), this,
							1039);
				}
				KLog.e(platid + "***" + department_id + "***" + numperpage);
				mStaffActivity.mDepartmentService.getChildDepartment(platid,
						department_id, numperpage, currentpage, mStaffActivity);
			}

		} else {

			// Opening the trust-platforms entry itself uses -2. Any other entry reached here uses
			// the clicked platform.
			KLog.e("互信--第二步");

			if (mAll_depname.equals(mStaffActivity
					.getResources().getString(R.string.trustplats))) {
				PLATFORMID = -2;
			}else{
				//互信对方平台
				PLATFORMID = mClickPlatid;
			}

			if (!isReturn) {
				ProgressUtil.showProgressDialog(mStaffActivity, mStaffActivity
						.getString(R.string.group_dialog_wait), this,
						1039);
			}

			mStaffActivity.mGroupService.getTrustPlatsList(mStaffActivity,
					PLATFORMID);
		}
	}

	private LinearLayout tablinestaff;
	private LinearLayout tablinedep;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			KLog.e(msg.what);
			super.handleMessage(msg);
			switch (msg.what) {

			// Resets every row's background and clears append mode. Unless at the root (mParentId
			// -1), it pops one level. Example: at mPage 2, mPage becomes 1 and mParentIds[1], the
			// level-1 department, is reloaded with its name from mParentNames[1]. Reaching mPage 0
			// reloads the root and clears the stored department.
			case 1039:

				for (int i = 0; i < mDataList.size(); i++) {
					mDataList.get(i).put("bg", R.drawable.staff_status_dialog_itembg + "");
				}
				mMainBaseAdapter.notifyDataSetChanged();

				// 处理列表高亮问题
				mSroll = false;

				if (mParentId != -1) {
					// 返回上一级
					if (mPage > 0) {
						mPage--;
					}
					if (mPage == 0) {
						mStaffActivity.mDepartmentService.getOrganizeFirstNode(
								Constants.currentPlatid, Constants.currentPlatid,
								15, 0, mStaffActivity);
						mStaffActivity.mDepartmentUI.mParentId = -1;
						mClickDepid = 0;
						mClickPlatid = Constants.currentPlatid;
						mAll_depid = null;
						mAll_depname = null;
					} else {
						mAll_depid = mParentIds[mPage] + "";
						mAll_depname = mParentNames[mPage];
						mClickDepid = mParentIds[mPage];
						updateAdapter(mClickPlatid, mParentIds[mPage], 15,
								0, false);
					}
				}

				mCurrentPageNum = 0;

				break;

			// Sent by setTitle, with the name in msg.obj.
			case 1:

				UpdateUI.newInstance().setTalkTitleBar(
						(MainTabActivity) ActivityManagerUtil
								.getObject("MainTabActivity"),
						msg.obj.toString(), -1, mStaffActivity, null);

				break;

			default:

				break;

			}
		}
	};
	
	/**
	 * @description：获取列表条目对象的ID
	 */
	private List<Integer> getViewIds() {
		// These are the five row views the adapter is built with; the row click handler reads four
		// of them by ID.
		List<Integer> viewIds = new ArrayList<Integer>();
		viewIds.add(R.id.group_list_id);
		viewIds.add(R.id.group_list_parentid);
		viewIds.add(R.id.group_list_imageView);
		viewIds.add(R.id.group_list_textView);
		viewIds.add(R.id.group_list_ischild);
		return viewIds;
	}

	/**
	 * @description：封装数据集合
	 * @param staffActivity
	 *            StaffActivity
	 * @param type
	 *            -1 根列表、0 第一级部门、其他为子部门
	 * @param departments
	 *            List<Department> 封装了数据的集合
	 */
	public void getData(StaffActivity staffActivity, int type,
			List<Department> departments,boolean isTrust) {

		if (departments != null) {
			KLog.e("getData" + departments.size());
		}
		KLog.e("getData");

		if (mStaffActivity == null) {
			mStaffActivity = staffActivity;
		}

		if (!mSroll) {
			mDataList.clear();
		}

		Map<String, Object> map;
		// Among these rows only the company root (5004) is a non-leaf. Group and discussion rows
		// are added only when their modes are enabled and selection mode is off.
		if (type == -1) {
			map = new HashMap<String, Object>();
			map.put("img", R.drawable.dep_root);
			map.put("id", "5004");
			map.put("title", mStaffActivity
					.getString(R.string.staff_head_deproot));
			map.put("parentid", -11 + "");
			map.put("leaf", "0");
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			mDataList.add(map);

			map = new HashMap<String, Object>();
			map.put("img", R.drawable.my_dept);
			map.put("id", "5001");
			map.put("title", mStaffActivity
					.getString(R.string.staff_head_centertext));
			map.put("parentid", -11 + "");
			map.put("leaf", "1");
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			mDataList.add(map);

			if (Constants.groupMode) {
				// 我的群组
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.head_group);
				map.put("id", "1000");
				map.put("title", mStaffActivity.getString(R.string.my_groups));
				map.put("parentid", -11 + "");
				map.put("leaf", "1");
				map.put("bg", R.drawable.staff_status_dialog_itembg + "");
				if (!SystemUtil.isSelset()) {
					mDataList.add(map);
				}
			}
			if (Constants.discMode) {
				// 我的讨论组
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.head_discu);
				map.put("id", "10420");
				map.put("title", mStaffActivity
						.getString(R.string.disculist_title));
				map.put("parentid", -11 + "");
				map.put("leaf", "1");
				map.put("bg", R.drawable.staff_status_dialog_itembg + "");
				if (!SystemUtil.isSelset()) {
					mDataList.add(map);
				}
			}
			map = new HashMap<String, Object>();
			map.put("img", R.drawable.often_contact);
			map.put("id", "5002");
			map.put("title", mStaffActivity.getString(R.string.dept_often_user));
			map.put("parentid", -11 + "");
			map.put("leaf", "1");
			map.put("bg", R.drawable.staff_status_dialog_itembg + "");
			mDataList.add(map);

		}
		else if (type == 0) {

			for (Department department : departments) {

				map = new HashMap<String, Object>();

				if (isTrust) {
					map.put("img", R.drawable.trust_tree_super);
				}else{
					map.put("img", R.drawable.tree_super);
				}

				map.put("id", department.getDepid());

				map.put("title", department.getDepname());

				map.put("parentid", mClickDepid + "");

				map.put("leaf", department.getLeaf());

				map.put("bg", R.drawable.staff_status_dialog_itembg + "");

				map.put("department", department);

				mDataList.add(map);

				// Set on each loop pass, so the last department's count is kept; an empty list
				// leaves count unchanged.
				count = department.getCount();

			}

			// 互信

			if (Constants.trustMode) {
				KLog.e("互信--第一步");
				map = new HashMap<String, Object>();
				map.put("img", R.drawable.trust_tree_super);
				map.put("id", "1054");
				map.put("title", mStaffActivity.getString(R.string.trustplats));
				map.put("parentid", "5004" + "");
				map.put("leaf", "0");
				map.put("bg", R.drawable.staff_status_dialog_itembg + "");
				mDataList.add(map);
			}

			// Marks the first level so that mHandler's 1039 case steps back to the root.
			mParentId = 0;
		} else {

			// The "all" row goes first, only on a fresh load of a positive department, never for
			// type 2, and never for the common-departments list.
			if (type != 2 && !mSroll && mAll_depid != null
					&& Integer.parseInt(mAll_depid) > 0) {
				if (!mStaffActivity.getString(R.string.dept_often_dept).equals(
						mAll_depname)) {
					map = new HashMap<String, Object>();
					if (isTrust) {
						map.put("img", R.drawable.trust_tree_child_all);
					}else{
						map.put("img", R.drawable.dept_subordinate_img);
					}
					
					map.put("id", mAll_depid + "");
					map.put("title", mStaffActivity.getString(R.string.dept_all));
					map.put("parentid", mClickDepid + "");
					map.put("leaf", "1");
					map.put("bg", R.drawable.staff_status_dialog_itembg + "");
					mDataList.add(map);
				}

			}

			for (Department department : departments) {
				KLog.e("服务器上的部门列表" + isTrust);

				map = new HashMap<String, Object>();
				if (isTrust) {
					map.put("img", R.drawable.trust_tree_super);
				}else{
					map.put("img", R.drawable.tree_super);
				}
				
				map.put("id", department.getDepid());

				map.put("title", department.getDepname());

				map.put("parentid", mClickDepid + "");

				 map.put("leaf", department.getLeaf());

				map.put("bg", R.drawable.staff_status_dialog_itembg + "");

				map.put("department", department);

				mDataList.add(map);

				count = department.getCount();
			}
		}
	}

	/**
	 * Points the adapter back at the current mDataList, since that field can be reassigned, then
	 * redraws.
	 */
	public void notifyDataSetChange() {
		mMainBaseAdapter.mDataList = mDataList;
		mMainBaseAdapter.notifyDataSetChanged();
	}

	// ****************************************************************************************选人UI

	public RelativeLayout titlebar_layout;
	public TextView head_name;
	public ImageView backImg;
	public ImageView closeImg;

	@Override
	public void onCallback(Object obj, boolean isSuccess, int callbackid) {
		// Ignores the result object and success flag; only the ID picks the handler case.
		mHandler.sendEmptyMessage(callbackid);
	}

	 public LinearLayout mDept_emptylayout;
	public LinearLayout mDept_seachselect_layout;// 选择布局
	public TextView mDept_seachstaff_tv;// 搜索联系人
	public TextView mDept_seachdept_tv;// 搜索部门

	/**
	 * Clears both lists and every view reference, resets paging and navigation, and nulls the
	 * static instance. Because mStaffActivity becomes null, the next onCreate reinitialises the
	 * arrays.
	 */
	public void onDestroy() {
		if (mOldDataList != null) {
			mOldDataList.clear();
			mOldDataList = null;
		}

		if (mDataList != null) {
			KLog.e("设置为空");
			mDataList.clear();
		}
		mStaffActivity = null;
		mFooterView = null;
		mRefreshButton = null;

		if (mMainBaseAdapter != null) {
			mMainBaseAdapter.onDestroy();
			mMainBaseAdapter = null;
		}
		mParentId = -1;
		mParentIds = null;
		mParentNames = null;
		mPage = 0;
		mGroup_first = null;
		mGroup_search = null;
		mGroup_cancelbutton = null;
		mGroup_head_deleteImageView = null;
		mName = null;
		mTempName = null;
		count = 0;
		mFirstVisibleItem = 0;
		mVisibleItemCount = 0;
		mTotalItemCount = 0;
		mCurrentPageNum = 0;
		mLeaf = 0;
		mDepartment_id = -1;
		mClickDepid = 0;
		mTempDepartment_id = -1;
		mAll_depid = null;
		mAll_depname = null;
		group_listView = null;
		mSroll = false;
		mShowFooterView = false;
		isSeach = false;
		mDept_emptylayout = null;

		mGroup = null;
	}

	@Override
	public void onClick(View v) {

		// The department tab only flips the flag, and the staff tab also hands over to the
		// activity's staff search. The chooser layout itself just ends editing.
		switch (v.getId()) {

		case R.id.dept_seachselect_layout:// 点击选择部门布局
			mGroup_search.setHint(R.string.staff_seachbutton_group_search);
			mGroup_search.setFocusable(false);
			mGroup_search.setFocusableInTouchMode(true);
			mGroup_head_deleteImageView.setVisibility(View.GONE);
			mStaffActivity.hideKeyboard(mGroup_search);
			break;

		case R.id.dept_seachstaff_tv:
			mSelectStaff = true;
			mStaffActivity.switchStaffSeach();
			break;

		case R.id.dept_seachdept_tv:
			mSelectStaff = false;
			break;

		}
	}

	/**
	 * Binds the selection-mode title bar. Back and close send events 4 and 5, and the bar is
	 * visible only while SystemUtil reports selection mode.
	 */
	public void initPersonSelect(Activity activity) {
		KLog.e("initPersonSelect" + SystemUtil.getCurrentName());
		KLog.e(SystemUtil.getCurrentName());
		titlebar_layout = (RelativeLayout) activity
				.findViewById(R.id.titlebar_layout);

		head_name = (TextView) activity.findViewById(R.id.head_name);

		head_name.setText(SystemUtil.getCurrentName());

		backImg = (ImageView) activity.findViewById(R.id.head_back);
		closeImg = (ImageView) activity.findViewById(R.id.head_close);

		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EventBusUtil.sendEvent(new Event(4, null));

			}
		});

		closeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				EventBusUtil.sendEvent(new Event(5, null));

			}
		});

		if (SystemUtil.isSelset()) {
			KLog.e("展示");
			titlebar_layout.setVisibility(View.VISIBLE);
		} else {
			KLog.e("隐藏了额");
			titlebar_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Safe to call before initPersonSelect has bound head_name; the name is then ignored.
	 */
	public void setSelectTitle(String name) {
		KLog.e("setSelectTitle");
		if (head_name != null) {
			KLog.e(name);
			head_name.setText(name);
		}
	}

	// *****************************************************************************************
}
