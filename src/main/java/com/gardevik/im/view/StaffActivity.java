/*
 * Drives the contacts screen. It switches between a department tree, drawn through the shared
 * DepartmentUI helper, and a paged staff list held in mStaffDataList as one map per row. Service
 * calls on EmployeeService and DepartmentService pass this activity as the callback. onCallback
 * copies each result into a Message whose what is the call id and posts it to mHandler. mHandler
 * rebuilds the rows, redraws them through initStaff or DepartmentUI, and then asks for presence
 * through setUserListState; the presence reply (1019) recolours avatars and regroups the rows.
 * Navigation depends on the mParentMode/mCurrentMode pair plus the department id, name and leaf
 * flag saved per user in SharedPreferences. When started with isSelect the screen also works as a
 * person picker: EventBus events then open TalkActivity for the remembered row.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.zenbetro.filepicker.bean.Event;
import com.zenbetro.filepicker.util.AppManager;
import com.zenbetro.filepicker.util.EventBusUtil;
import com.zenbetro.filepicker.util.SystemUtil;
import com.gardevik.im.adapter.MainBaseAdapter;
import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.Department;
import com.gardevik.im.bean.Employee;
import com.gardevik.im.bean.StaffState;
import com.gardevik.im.bean.TrustPlatsBean;
import com.gardevik.im.bean.UserImage;
import com.gardevik.im.service.AsyncImageLoader;
import com.gardevik.im.service.DepartmentService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.ImageLoaderCallback;
import com.gardevik.im.service.OnClickListeners;
import com.gardevik.im.service.RequestAPI;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.service.UserImageService;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.ThreadPool;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.widget.ContactsTransportObject;
import com.gardevik.im.widget.MyListView;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 员工信息界面
 */
public class StaffActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ThreadCallback, ImageLoaderCallback {

    /**
     * Rows of the staff list, one map per person, keyed id, name, sign, headimg, status, mobile,
     * arrowhead, employee, deptname and isDirectUnder. headimg, status and mobile hold drawable
     * ids, and later code reads gender and online state back out of them. The adapter is usually
     * given this same list object, so changing a map here changes what the list draws after the
     * next notifyDataSetChanged.
     */
    private List<Map<String, Object>> mStaffDataList = new ArrayList<>();

    /**
     * setUserListState sets this to "setUserListState". The presence handler (1019) then treats
     * users missing from the reply as offline instead of leaving their avatar unchanged.
     */
    public java.lang.String mCurrentStateType;
    public RelativeLayout titlebar_layout;
    /**
     * Works as a pair with mCurrentMode: "root"/"department" means the department tree is on
     * screen, and "department"/"staff" means the staff list is on screen. The back button, the
     * title back arrow and the cancel button all branch on this pair, and initStaff and the
     * DepartmentUI calls keep it in step with the layout.
     */
    public @SuppressWarnings("UnusedDeclaration")
    String mParentMode = "root";
    public @SuppressWarnings("UnusedDeclaration")
    String mCurrentMode = "department";
    /**
     * Time of the last focus change that was acted on. The search box focus listener ignores any
     * focus event that comes within 2000 ms of it, which stops repeated focus changes from
     * rebuilding the screen twice.
     */
    public long focusDate = 0;
    /**
     * Starts null and is set to an empty Bundle the first time onCreate builds the department
     * root. The code uses it only as a "first build done" flag; it is never filled from the saved
     * state passed to onCreate.
     */
    private Bundle mSavedInstanceState;
    public Handler editHandler;
    private MyListView mStaff_listView;

    public EditText mStaff_search;
    public ImageView closeImg, backImg;
    private EditText mStaff_first;
    public TextView mStaff_seachstaff_tv;
    public TextView mStaff_seachdept_tv;
    public TextView head_name;
    private LinearLayout tablinestaff, tablinedep;
    private LinearLayout mFooterView = null;
    private Button mRefreshButton;
    /**
     * Zero-based page index for paged staff requests of 15 rows. Reset to 0 before each fresh load
     * and raised by one each time the footer button asks for the next page.
     */
    private int mCurrentPageNum = 0;
    /**
     * True while a next-page request is pending. The result handlers then append to mStaffDataList
     * instead of clearing it and scroll to the first new row; they set it back to false once the
     * page is drawn.
     */
    public boolean mSroll = false;
    /**
     * Total number of users the server reports for the current list, copied from Employee.getCount
     * of each newly added row. It is compared with mStaffDataList.size() to decide whether the
     * "load more" footer is shown, and it is reset to 0 when a reply is empty.
     */
    private int count = 0;
    private long refreshTime;
    private AsyncTask refreshAsyncTask;
    /**
     * Background drawable of the left header image, captured once by initStaff. Its level works as
     * a toggle: level 0 shows the rows and level 1 binds an empty list.
     */
    public Drawable mHeadDrawable;
    private ImageView mStaff_head_leftImageView, mStaff_head_deleteImageView;
    private TextView mStaff_head_centerTextView;
    private Button mStaff_cancelbutton;
    /**
     * Trimmed keyword of the search being shown, or null when the list shows a department. The
     * footer's next-page handler fetches department pages only while this is null, because search
     * results are not paged.
     */
    private String mSeach = null;
    private MainBaseAdapter mStaffAdapter;
    private java.util.List<java.lang.String> mOnlineUserList = new ArrayList<>();
    private LinearLayout mStaff_emptylayout;// 空白背景
    private TextView mStaff_emptytext;
    public LinearLayout mStaff_seachselect_layout;
    public Timer mTimer;
    private LinearLayout mHeadView;
    /**
     * Kept in step with platids, index for index: position i of both lists describes the same
     * user. Both are sent to setUserListState to ask for presence, and fresh loads clear them so
     * only visible users are asked for.
     */
    public List<Integer> userids = new ArrayList<>();
    public List<Integer> platids = new ArrayList<>();
    private Dialog mDialog;
    /**
     * True while the staff list shows search results rather than a department. It changes the
     * title and tells the cancel-search handler (115) whether the previous list must be reloaded.
     */
    private boolean isSeach;
    // 群组
    public GroupService mGroupService;
    // 员工信息
    public EmployeeService mEmployeeService;
    // 部门
    public DepartmentService mDepartmentService;
    // 部门
    public DepartmentUI mDepartmentUI;
    private UserImageService mUserImageService;
    private TalkService mTalkService;
    public Activity activity;
    private boolean mShowFooterView = false;
    private AsyncImageLoader mAsyncImageLoader;
    /**
     * Copied from the argument of initStaff. True when the staff layout was opened straight into
     * search mode, for example from the department search box, so the title is left alone and the
     * search box gets focus.
     */
    public boolean mIsSkip = false;
    boolean debug = false;
    /**
     * Employees loaded so far, minus the current user. The custom export action wraps this list in
     * a ContactsTransportObject.
     */
    private List<Employee> exportList = new ArrayList<>();
    /**
     * isSelect, isFromBrowser and isLocal are read from the launching Intent in onCreate. isSelect
     * turns on picker mode: a tap confirms a recipient instead of opening the person's details.
     */
    public boolean isSelect = false;
    public boolean isFromBrowser = false;
    public boolean isLocal = false;

    /**
     * Set when the user confirmed a recipient before the shared file's details were ready. Event
     * code 20 then finishes the send through sendPanFile.
     */
    public boolean isClickSend = false;
    public int selectPosition = 0;

    /**
     * Receives every service result, already wrapped by onCallback, plus a few internal commands.
     * It is created as a field of the Activity, so its messages are handled on the thread that
     * builds the activity, the main thread. msg.what chooses the branch and msg.obj carries the
     * payload.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KLog.e(msg.what);
            switch (msg.what) {
                // Title refresh. The saved depid picks the text: -1 gives the "my department"
                // title, -2 the frequent contacts title and -3 the groups title. Any other id
                // keeps the saved department name, and search mode overrides all of them.
                case -11: {
                    // 修改标题栏
                    int dep_id = Integer.parseInt(getState("depid"));
                    String dep_name = getState("depname");
                    if (isSeach) {
                        dep_name = getString(R.string.staff_seachedit_text);
                    } else if (!mIsSkip && !isSeach) {
                        if (dep_id == -1) {
                            dep_name = getString(R.string.staff_head_centertext);
                        } else if (dep_id == -2) {
                            dep_name = getString(R.string.dept_often_user);
                        } else if (dep_id == -3) {
                            dep_name = getString(R.string.groupperation_titlebar_buttontext);
                            getString(R.string.staff_head_righttext1);
                        }
                    }
                    if (mStaffAdapter != null && mStaffAdapter.mDataList.size() > 0) {
                        getString(R.string.contacts_information);
                    }
                    // The title bar belongs to MainTabActivity, so it is only written while that
                    // tab host is registered and its current tab is this screen.
                    MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                    if (mainTabActivity != null && mainTabActivity.mCurrentTab.equals("StaffActivity")) {
                        UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), dep_name, 0, StaffActivity.this, null);
                    }
                    break;
                }
                case 7:
                    // 显示网络超时
                    DialogUtil.showDialog(StaffActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    break;
                // Internal command that rebuilds the staff layout in skip mode, with the search
                // box focused and the search overlay visible.
                case 100:
                    initStaff(true);
                    break;
                // Cancels a department search by clearing both search boxes. If a department
                // search was active, page 0 reloads the first-level nodes for the clicked
                // platform; deeper pages reload the children of the remembered parent department
                // mAll_depid, 15 per page from offset 0.
                case 114:
                    // 取消部门搜索
                    if (mStaff_search != null) {
                        mStaff_search.setText("");
                    }
                    mDepartmentUI.mGroup_search.setText("");
                    if (mDepartmentUI.isSeach) {
                        mDepartmentUI.mSroll = false;
                        mDepartmentUI.mDataList.clear();
                        mDepartmentUI.count = 0;
                        if (mDepartmentUI.mPage == 0) {
                            mDepartmentService.getOrganizeFirstNode(mDepartmentUI.mClickPlatid, Constants.currentPlatid, 15, 0, StaffActivity.this);
                        } else {
                            mDepartmentUI.setTitle(mDepartmentUI.mAll_depname);
                            mDepartmentUI.updateAdapter(mDepartmentUI.mClickPlatid, Integer.parseInt(mDepartmentUI.mAll_depid), 15, 0, true);
                        }
                    }
                    break;
                // Cancels a staff search and reloads the list the user was in, chosen by the saved
                // depid. "5001" or "-1" loads my department and its users, "-2" loads frequent
                // contacts, and any other id loads that department's users with the saved leaf
                // flag. Nothing is reloaded unless isSeach is set.
                case 115: {
                    // 取消人员搜索，重新加载当前列表
                    mStaff_search.setText("");
                    if (mDepartmentUI.mGroup_search != null) {
                        mDepartmentUI.mGroup_search.setText("");
                    }
                    String depid = getState("depid");
                    String depname = getState("depname");
                    // A depname of "-1" is the getState default, meaning no name was saved, so the
                    // DepartmentUI name is left as it is.
                    if (!depname.equals("-1")) {
                        mDepartmentUI.mName = depname;
                    }
                    if (isSeach) {
                        String leaf = getState("leaf");
                        userids.clear();
                        platids.clear();
                        count = 0;
                        if (!"5001".equals(depid) && !"-1".equals(depid)) {
                            if ("-2".equals(depid)) {
                                mEmployeeService.getOftenContacts(Constants.currentPlatid, 15, 0, StaffActivity.this);
                            } else {
                                mEmployeeService.getDepartmentUserList(mDepartmentUI.mClickPlatid, Integer.parseInt(depid),
                                        Integer.parseInt(leaf), 15, 0, StaffActivity.this);
                            }
                        } else {
                            mDepartmentService.getMyDepAndUserList(Constants.currentPlatid, 15, 0, StaffActivity.this);
                        }
                        mSroll = false;
                        mSeach = null;
                    }
                    break;
                }
                // An avatar download finished. The progress bar is hidden and the image is marked
                // updated, so imageLoaded will not ask for it again. The path is saved and the
                // image drawn only when a path exists and no network error was flagged.
                case 131:
                    // 头像下载完成
                    if (msg.obj != null && msg.obj instanceof UserImage) {
                        UserImage userImage = (UserImage) msg.obj;
                        userImage.setShowProgress(false);
                        userImage.setUpdate(true);
                        userImage.getProgressBar().setVisibility(View.GONE);
                        if (userImage.getImagePath() != null && !userImage.isNET_ERROR()) {
                            mUserImageService.save(userImage);
                            mAsyncImageLoader.loadDrawable(StaffActivity.this, userImage.getImagePath(), userImage.getImageView(), userImage.isOnline());
                        }
                    }
                    break;
                // Department list result: fills DepartmentUI with mode 1, refreshes it, shows the
                // empty placeholder when there are no rows, then updates the footer and closes the
                // progress dialog.
                case 1001:
                    mDepartmentUI.isSeach = false;
                    mDepartmentUI.getData(StaffActivity.this, 1, (List) msg.obj, false);
                    mDepartmentUI.notifyDataSetChange();
                    if (mDepartmentUI.mDataList.size() == 0) {
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.GONE);
                    }
                    mDepartmentUI.showOrHideFooterView();
                    ProgressUtil.dismissProgressDialog();
                    break;
                // Result for "my department and its users". Rows are rebuilt from the employees in
                // the reply: a fresh load (mSroll false) clears the rows and export list first,
                // and a next-page load appends to them.
                case 1002: {
                    KLog.e("获取我的部门及人员列表");
                    isSeach = false;
                    mOnlineUserList.clear();
                    if (!mSroll) {
                        mStaffDataList.clear();
                        exportList.clear();
                    }
                    List<Employee> employees = (List<Employee>) msg.obj;
                    // Sorts using Employee's own natural ordering before any rows are built, so
                    // each page is added in that order.
                    Collections.sort(employees);
                    // An empty reply sets count to 0, so initStaff and removeFooterView treat the
                    // list as complete and drop the footer.
                    if (employees.size() == 0) {
                        count = 0;
                    }
                    for (Employee employee : employees) {
                        // Skips users whose numeric id is already in the list, so overlapping
                        // pages do not add a person twice. isContains parses every id with
                        // Integer.parseInt, so ids must be numeric strings.
                        if (!isContains(mStaffDataList, Integer.parseInt(employee.getUserid()))) {
                            KLog.e(employee.getUsername());
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", employee.getUserid());
                            map.put("name", employee.getUsername());
                            map.put("sign", employee.getUsersignature());
                            if (employee.getUserid().equals(Constants.currentUserid)) {
                                // The signed-in user gets the "own head" drawable. Everyone else
                                // starts with the offline male or female head, chosen by comparing
                                // getSex with the male marker string, until the presence reply
                                // recolours it.
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.staff_myheadimg1 : R.drawable.staff_myheadimg2);
                            } else {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.head_man_off : R.drawable.head_woman_off);
                            }
                            map.put("arrowhead", R.drawable.groupperation_arrowhead);
                            map.put("status", R.drawable.staff_status_default);
                            map.put("mobile", R.drawable.staff_status_default);
                            map.put("employee", employee);
                            map.put("deptname", employee.getDepartmentname());
                            KLog.e("不判断getIsDirectUnder");
                            map.put("isDirectUnder", "1");
                            // Overwritten by each new row, so the total from the last added
                            // employee is kept. With count > mStaffDataList.size(), initStaff
                            // shows the load-more footer.
                            count = employee.getCount();
                            mStaffDataList.add(map);
                            userids.add(Integer.parseInt(employee.getUserid()));
                            platids.add(employee.getPlatid());
                        }
                    }
                    copyExportList(employees);
                    // Rebuilds the whole staff layout and adapter around the updated
                    // mStaffDataList. It must run before setSelection, because it replaces
                    // mStaff_listView.
                    initStaff(false);
                    mSeach = null;
                    // On a page append, setSelection(n) scrolls to size minus n, the first new
                    // row. For example, 15 old rows plus 15 new rows gives position 15.
                    if (mSroll) {
                        setSelection(employees.size());
                    }
                    mSroll = false;
                    ProgressUtil.dismissProgressDialog();
                    mStaff_emptytext.setText(getString(R.string.staff_emptytext));
                    if (mStaffDataList.size() == 0) {
                        mStaff_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mStaff_emptylayout.setVisibility(View.GONE);
                    }
                    // Asks for the presence of every user in userids/platids. The reply arrives as
                    // 1019 and recolours and regroups the rows built here.
                    setUserListState();
                    break;
                }
                // First-level department nodes. When the clicked platform differs from the
                // signed-in platform, DepartmentUI is filled in mode 1 with its flag set and the
                // refresh label reset; otherwise it is rebuilt first and then filled in mode 0.
                // Both paths close the progress dialog and clear the department paging flag.
                case 1004:
                    if (msg.obj != null) {
                        mDepartmentUI.isSeach = false;
                        List<Department> departments = (List<Department>) msg.obj;
                        KLog.e(departments.size() + "部门的个数");
                        if (mDepartmentUI.mClickPlatid != Constants.currentPlatid) {
                            KLog.e("mDepartmentUI.mClickPlatid != Constants.currentPlatid");
                            mDepartmentUI.mRefreshButton.setText(getString(R.string.staff_refresh));
                            mDepartmentUI.getData(StaffActivity.this, 1, departments, true);
                            mDepartmentUI.onCreate(StaffActivity.this, false);
                            if (mDepartmentUI.mDataList.size() == 0) {
                                mDepartmentUI.mDept_emptylayout.setVisibility(View.VISIBLE);
                            } else {
                                mDepartmentUI.mDept_emptylayout.setVisibility(View.GONE);
                            }
                            ProgressUtil.dismissProgressDialog();
                            mDepartmentUI.mSroll = false;
                        } else {
                            KLog.e("切换成部门界面");
                            mDepartmentUI.onCreate(StaffActivity.this, false);
                            mDepartmentUI.getData(StaffActivity.this, 0, departments, false);
                            mDepartmentUI.mSroll = false;
                            ProgressUtil.dismissProgressDialog();
                        }
                        mDepartmentUI.showOrHideFooterView();
                    }
                    break;
                // Child departments of the clicked node. DepartmentUI is filled in mode 1, with
                // its flag set when the clicked platform is not the signed-in one. It then scrolls
                // to the newly added block and updates the footer and the empty placeholder.
                case 1005:
                    KLog.e("获取子部门");
                    mDepartmentUI.isSeach = false;
                    mDepartmentUI.mRefreshButton.setText(getString(R.string.staff_refresh));
                    mDepartmentUI.mGroup_framelayout.setVisibility(View.VISIBLE);
                    mDepartmentUI.getData(StaffActivity.this, 1, (List) msg.obj, mDepartmentUI.mClickPlatid != Constants.currentPlatid);
                    mDepartmentUI.onCreate(StaffActivity.this, false);
                    mDepartmentUI.setSelection(((List) msg.obj).size());
                    mDepartmentUI.showOrHideFooterView();
                    if (mDepartmentUI.mDataList.size() == 0) {
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.GONE);
                    }
                    ProgressUtil.dismissProgressDialog();
                    mDepartmentUI.mSroll = false;
                    break;
                // Frequent contacts. Rows are built as in 1002, but the footer is handled here
                // after initStaff, because this list reports its own paging total.
                case 1006: {
                    isSeach = false;
                    mOnlineUserList.clear();
                    if (!mSroll) {
                        mStaffDataList.clear();
                        exportList.clear();
                    }
                    List<Employee> employees = (List<Employee>) msg.obj;
                    Collections.sort(employees);
                    if (employees.size() == 0) {
                        count = 0;
                    }
                    for (Employee employee : employees) {
                        if (!isContains(mStaffDataList, Integer.parseInt(employee.getUserid()))) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", employee.getUserid());
                            map.put("name", employee.getUsername());
                            map.put("sign", employee.getUsersignature());
                            if (employee.getUserid().equals(Constants.currentUserid)) {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.staff_myheadimg1 : R.drawable.staff_myheadimg2);
                            } else {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.head_man_off : R.drawable.head_woman_off);
                            }
                            map.put("arrowhead", R.drawable.groupperation_arrowhead);
                            map.put("status", R.drawable.staff_status_default);
                            map.put("mobile", R.drawable.staff_status_default);
                            map.put("employee", employee);
                            map.put("deptname", employee.getDepartmentname());
                            map.put("isDirectUnder", "1");
                            count = employee.getCount();
                            mStaffDataList.add(map);
                            userids.add(Integer.parseInt(employee.getUserid()));
                            platids.add(employee.getPlatid());
                        }
                    }
                    copyExportList(employees);
                    initStaff(false);
                    mSeach = null;
                    if (mSroll) {
                        setSelection(employees.size());
                    }
                    // Only fresh loads change the footer: more than 15 in total adds it once, and
                    // 15 or fewer removes it. For example, count 40 adds the footer, and count 12
                    // removes it. Page appends leave the footer as it is.
                    if (count > 15 && !mSroll && !mShowFooterView) {
                        mStaff_listView.addFooterView(mFooterView);
                        mShowFooterView = true;
                    } else if (count <= 15 && !mSroll) {
                        removeFooterView();
                        mShowFooterView = false;
                    }
                    mSroll = false;
                    ProgressUtil.dismissProgressDialog();
                    mStaff_emptytext.setText(getString(R.string.staff_emptytext));
                    if (mStaffDataList.size() == 0) {
                        mStaff_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mStaff_emptylayout.setVisibility(View.GONE);
                    }
                    setUserListState();
                    break;
                }
                // Users of one department. Unlike 1002, people on another platform get the
                // trust-head drawables, and every row gets the "more" arrow.
                case 1007: {
                    KLog.e("Constants.GETDEPARTMENTUSERLIST");
                    isSeach = false;
                    mOnlineUserList.clear();
                    if (!mSroll) {
                        mStaffDataList.clear();
                        exportList.clear();
                    }
                    mSeach = null;
                    List<Employee> employees = (List<Employee>) msg.obj;
                    Collections.sort(employees);
                    if (employees.size() == 0) {
                        count = 0;
                    }
                    for (Employee employee : employees) {
                        if (!isContains(mStaffDataList, Integer.parseInt(employee.getUserid()))) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", employee.getUserid());
                            map.put("name", employee.getUsername());
                            map.put("sign", employee.getUsersignature());
                            // The platform check comes first, so a user from another platform gets
                            // a trust head even if their id matches the signed-in user.
                            if (employee.getPlatid() != Constants.currentPlatid) {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.trust_man_head_off : R.drawable.trust_women_head_off);
                            } else if (employee.getUserid().equals(Constants.currentUserid)) {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.staff_myheadimg1 : R.drawable.staff_myheadimg2);
                            } else {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.head_man_off : R.drawable.head_woman_off);
                            }
                            map.put("arrowhead", R.drawable.more);
                            map.put("status", R.drawable.staff_status_default);
                            map.put("mobile", R.drawable.staff_status_default);
                            map.put("employee", employee);
                            map.put("deptname", employee.getDepartmentname());
                            map.put("isDirectUnder", "1");
                            count = employee.getCount();
                            mStaffDataList.add(map);
                            userids.add(Integer.parseInt(employee.getUserid()));
                            platids.add(employee.getPlatid());
                        }
                    }
                    if (!mSroll) {
                    }
                    copyExportList(employees);
                    initStaff(false);
                    if (mSroll) {
                        setSelection(employees.size());
                    }
                    mSroll = false;
                    ProgressUtil.dismissProgressDialog();
                    mStaff_emptytext.setText(getString(R.string.staff_emptytext));
                    if (mStaffDataList.size() == 0) {
                        mStaff_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mStaff_emptylayout.setVisibility(View.GONE);
                    }
                    setUserListState();
                    break;
                }
                // Staff search results. The adapter and list are updated in place rather than
                // through initStaff, so the search box and its focus survive.
                case 1012: {
                    // 人员搜索结果
                    isSeach = true;
                    mStaff_cancelbutton.setText(getString(R.string.login_cancel));
                    mOnlineUserList.clear();
                    if (!mSroll) {
                        mStaffDataList.clear();
                        mStaffAdapter.mDataList.clear();
                        exportList.clear();
                    }
                    // Keeps the keyword so that the footer's next-page handler knows search
                    // results are on screen and does not fetch department pages.
                    mSeach = mStaff_search.getText().toString().trim();
                    List<Employee> employees = (List<Employee>) msg.obj;
                    Collections.sort(employees);
                    if (employees.size() == 0) {
                        count = 0;
                    }
                    for (Employee employee : employees) {
                        if (!isContains(mStaffDataList, Integer.parseInt(employee.getUserid()))) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", employee.getUserid());
                            map.put("name", employee.getUsername());
                            map.put("sign", employee.getUsersignature());
                            if (employee.getPlatid() != Constants.currentPlatid) {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.trust_man_head_off : R.drawable.trust_women_head_off);
                            } else if (employee.getUserid().equals(Constants.currentUserid)) {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.staff_myheadimg1 : R.drawable.staff_myheadimg2);
                            } else {
                                map.put("headimg", "男".equals(employee.getSex()) ? R.drawable.head_man_off : R.drawable.head_woman_off);
                            }
                            map.put("arrowhead", R.drawable.groupperation_arrowhead);
                            map.put("status", R.drawable.staff_status_default);
                            map.put("mobile", R.drawable.staff_status_default);
                            map.put("employee", employee);
                            map.put("deptname", employee.getDepartmentname());
                            map.put("isDirectUnder", "1");
                            count = employee.getCount();
                            mStaffDataList.add(map);
                            userids.add(Integer.parseInt(employee.getUserid()));
                            platids.add(employee.getPlatid());
                        }
                    }
                    copyExportList(employees);
                    // 搜索结果最多显示50条
                    if (mStaffDataList.size() == 51) {
                        mStaffDataList.remove(50);
                        DialogUtil.showToast(StaffActivity.this, getString(R.string.staff_seach_toast1));
                    }
                    if (mStaffDataList.size() == 0) {
                        DialogUtil.showToast(StaffActivity.this, getString(R.string.staff_seach_toast2));
                    }
                    if (mStaffDataList.size() > 0) {
                        mStaff_listView.setDrag(true);
                    } else {
                        mStaff_listView.setDrag(false);
                    }
                    mStaffAdapter.mDataList = mStaffDataList;
                    // Search results are never paged, so the load-more footer is removed whatever
                    // the count.
                    if (mFooterView != null) {
                        mStaff_listView.removeFooterView(mFooterView);
                        mShowFooterView = false;
                    }
                    mStaffAdapter.notifyDataSetChanged();
                    // Scrolls to the list size minus the reply length, which on a fresh search
                    // points at the top.
                    mStaff_listView.setSelection(mStaffDataList.size() - employees.size());
                    mSroll = false;
                    ProgressUtil.dismissProgressDialog();
                    mStaff_emptytext.setText(getString(R.string.staff_emptytext));
                    if (mStaffDataList.size() == 0) {
                        mStaff_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mStaff_emptylayout.setVisibility(View.GONE);
                    }
                    setSeachTitle(false);
                    setUserListState();
                    break;
                }
                // Department search results. Resets the department count, hides the search overlay
                // and keyboard, turns the cancel button into a cancel action, and fills
                // DepartmentUI in mode 1. A toast is shown when nothing matched.
                case 1017:
                    // 部门搜索结果
                    mDepartmentUI.count = 0;
                    mDepartmentUI.mDept_seachselect_layout.setVisibility(View.GONE);
                    hideKeyboard(mDepartmentUI.mGroup_search);
                    mDepartmentUI.isSeach = true;
                    mDepartmentUI.mGroup_cancelbutton.setText(getString(R.string.login_cancel));
                    mDepartmentUI.mDataList.clear();
                    mDepartmentUI.getData(StaffActivity.this, 1, (List) msg.obj, mDepartmentUI.mClickPlatid != Constants.currentPlatid);
                    mDepartmentUI.notifyDataSetChange();
                    if (mDepartmentUI.mDataList.size() == 0) {
                        DialogUtil.showToast(StaffActivity.this, getString(R.string.staff_seach_toast3));
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.VISIBLE);
                    } else {
                        mDepartmentUI.mDept_emptylayout.setVisibility(View.GONE);
                    }
                    mDepartmentUI.showOrHideFooterView();
                    ProgressUtil.dismissProgressDialog();
                    mDepartmentUI.mSroll = false;
                    break;
                // Presence reply. msg.obj is a list of StaffState objects, or null when there is
                // no state data. Avatars and status icons are rewritten on each row, then the rows
                // are regrouped and the current user moved to the top.
                case 1019:
                    KLog.e("更新状态");
                    if (mStaff_listView != null) {
                        if (mStaffDataList.size() > 0) {
                            mStaff_listView.setDrag(true);
                        } else {
                            mStaff_listView.setDrag(false);
                        }
                    }
                    if (mStaffAdapter != null) {
                        List<StaffState> staffStates = (List<StaffState>) msg.obj;
                        // With no state data every row is drawn offline. Gender is read back from
                        // the current drawable: anything that is not a male variant becomes the
                        // female variant. For example, head_man becomes head_man_off and
                        // head_woman becomes head_woman_off.
                        if (staffStates == null) {
                            // 没有状态信息，全部显示为离线
                            for (Map<String, Object> map : mStaffDataList) {
                                int headimg = Integer.parseInt(map.get("headimg").toString());
                                if (!map.get("id").toString().equals(Constants.currentUserid)) {
                                    if (getPlatidById(Integer.parseInt(map.get("id").toString())) != Constants.currentPlatid) {
                                        map.put("headimg", headimg != R.drawable.trust_man_head_on && headimg != R.drawable.trust_man_head_off
                                                ? R.drawable.trust_women_head_off : R.drawable.trust_man_head_off);
                                    } else {
                                        map.put("headimg", headimg != R.drawable.head_man && headimg != R.drawable.head_man_off
                                                ? R.drawable.head_woman_off : R.drawable.head_man_off);
                                    }
                                    setOnline(map, false);
                                } else if (getPlatidById(Integer.parseInt(map.get("id").toString())) != Constants.currentPlatid) {
                                    if ("男".equals(Constants.currentSex)) {
                                        map.put("headimg", R.drawable.trust_man_head_off);
                                    } else {
                                        map.put("headimg", R.drawable.trust_women_head_off);
                                    }
                                } else if ("男".equals(Constants.currentSex)) {
                                    map.put("headimg", R.drawable.head_man_off);
                                } else {
                                    map.put("headimg", R.drawable.head_woman_off);
                                }
                                map.put("status", R.drawable.staff_status_default);
                                map.put("mobile", R.drawable.staff_status_default);
                            }
                        } else {
                            // With state data, every row first gets its "online" avatar: trust
                            // heads for other platforms, the own-head drawable for the current
                            // user, and plain heads otherwise. The per-user state below then sets
                            // the status icon or turns the avatar back to offline.
                            for (Map<String, Object> map : mStaffDataList) {
                                int headimg = Integer.parseInt(map.get("headimg").toString());
                                if (getPlatidById(Integer.parseInt(map.get("id").toString())) != Constants.currentPlatid) {
                                    map.put("headimg", headimg != R.drawable.trust_man_head_on && headimg != R.drawable.trust_man_head_off
                                            ? R.drawable.trust_wemen_head_on : R.drawable.trust_man_head_on);
                                } else if (map.get("id") != null && map.get("id").toString().equals(Constants.currentUserid)) {
                                    if ("男".equals(Constants.currentSex)) {
                                        map.put("headimg", R.drawable.staff_myheadimg1);
                                    } else {
                                        map.put("headimg", R.drawable.staff_myheadimg2);
                                    }
                                } else {
                                    map.put("headimg", headimg != R.drawable.head_man && headimg != R.drawable.head_man_off
                                            ? R.drawable.head_woman : R.drawable.head_man);
                                }
                                KLog.e("状态更新");
                                // Finds the state of the first StaffState whose id matches the
                                // row. null means the user is missing from the reply or has a
                                // state outside the five known ones.
                                String state = isContains(0, staffStates, map.get("id").toString());
                                if ("Online".equals(state)) {
                                    map.put("status", R.drawable.staff_status_default);
                                    putMobile(staffStates, map);
                                    setOnline(map, true);
                                } else if ("Disturb".equals(state)) {
                                    map.put("status", R.drawable.staff_status_busy);
                                    putMobile(staffStates, map);
                                    setOnline(map, true);
                                } else if ("Leave".equals(state)) {
                                    map.put("status", R.drawable.staff_status_leave);
                                    putMobile(staffStates, map);
                                    setOnline(map, true);
                                } else if ("Hide".equals(state)) {
                                    map.put("status", R.drawable.staff_status_hide);
                                    putMobile(staffStates, map);
                                    setOnline(map, true);
                                } else if ("Offline".equals(state)
                                        || ("setUserListState".equals(mCurrentStateType) && state == null)) {
                                    // 离线或没有返回状态的人员显示为离线
                                    if (getPlatidById(Integer.parseInt(map.get("id").toString())) != Constants.currentPlatid) {
                                        map.put("headimg", headimg != R.drawable.trust_man_head_on && headimg != R.drawable.trust_man_head_off
                                                ? R.drawable.trust_women_head_off : R.drawable.trust_man_head_off);
                                    } else {
                                        map.put("headimg", headimg != R.drawable.head_man && headimg != R.drawable.head_man_off
                                                ? R.drawable.head_woman_off : R.drawable.head_man_off);
                                    }
                                    map.put("status", R.drawable.staff_status_default);
                                    map.put("mobile", R.drawable.staff_status_default);
                                    setOnline(map, false);
                                }
                            }
                            KLog.e("数据筛选--在线忙碌离开");
                            // Sorts rows into buckets by status icon: online, busy and leave each
                            // have their own bucket. A default status with an "on" avatar also
                            // counts as online, which is how plain Online users are caught.
                            // Everything else, including Hide, goes to offline.
                            List<Map<String, Object>> online = new ArrayList<>();
                            List<Map<String, Object>> busy = new ArrayList<>();
                            List<Map<String, Object>> offline = new ArrayList<>();
                            List<Map<String, Object>> leave = new ArrayList<>();
                            for (Map<String, Object> map : mStaffDataList) {
                                int headimg = Integer.parseInt(map.get("headimg").toString());
                                int status = Integer.parseInt(map.get("status").toString());
                                List<Integer> allstatus = new ArrayList<>();
                                allstatus.add(R.drawable.staff_status_online);
                                allstatus.add(R.drawable.staff_status_leave);
                                allstatus.add(R.drawable.staff_status_busy);
                                if (status == R.drawable.staff_status_online) {
                                    online.add(map);
                                } else if (status == R.drawable.staff_status_leave) {
                                    leave.add(map);
                                } else if (status == R.drawable.staff_status_busy) {
                                    busy.add(map);
                                } else if ("Online".equals("Online") && status == R.drawable.staff_status_default
                                        && (headimg == R.drawable.head_man || headimg == R.drawable.head_woman
                                        || headimg == R.drawable.trust_man_head_on || headimg == R.drawable.trust_wemen_head_on
                                        || headimg == R.drawable.staff_myheadimg1 || headimg == R.drawable.staff_myheadimg2)) {
                                    online.add(map);
                                } else {
                                    offline.add(map);
                                }
                            }
                            // 按在线、忙碌、离开、离线排序
                            mStaffDataList.clear();
                            mStaffDataList.addAll(online);
                            mStaffDataList.addAll(busy);
                            mStaffDataList.addAll(leave);
                            mStaffDataList.addAll(offline);
                        }
                        mStaffAdapter.mDataList = mStaffDataList;
                        // order() moves the current user's row to the front and may replace
                        // mStaffDataList with a new list. The adapter is then refreshed with
                        // whichever list it now holds.
                        order(mStaffAdapter.mDataList);
                        mStaffAdapter.notifyDataSetChanged();
                    }
                    break;
                // Trusted platforms. Each platform becomes a pseudo-department with id "-1054" and
                // level 1 that carries the platform id, and DepartmentUI shows them in mode 2 with
                // trust mode on.
                case 1054:
                    KLog.e("互信");
                    if (msg.obj != null) {
                        List<TrustPlatsBean> trustBeans = (List<TrustPlatsBean>) msg.obj;
                        List<Department> departments = new ArrayList<>();
                        for (TrustPlatsBean trustBean : trustBeans) {
                            Log.e("xmlData", trustBean.getName() + trustBean.getDepOrAgent() + trustBean.getInternetUrl() + trustBean.getPlatformid());
                            Department department = new Department("-1054", trustBean.getName(), "0", 1);
                            department.setPlatformid(trustBean.getPlatformid());
                            departments.add(department);
                        }
                        mDepartmentUI.isSeach = false;
                        if (mDepartmentUI.mRefreshButton != null) {
                            mDepartmentUI.mRefreshButton.setText(getString(R.string.staff_refresh));
                        }
                        mDepartmentUI.setTrust(true);
                        mDepartmentUI.getData(StaffActivity.this, 2, departments, true);
                        mDepartmentUI.onCreate(StaffActivity.this, false);
                        KLog.e(mDepartmentUI.mDataList.size());
                        mDepartmentUI.showOrHideFooterView();
                        if (mDepartmentUI.mDataList.size() == 0) {
                            mDepartmentUI.mDept_emptylayout.setVisibility(View.VISIBLE);
                        } else {
                            mDepartmentUI.mDept_emptylayout.setVisibility(View.GONE);
                        }
                        ProgressUtil.dismissProgressDialog();
                        mDepartmentUI.mSroll = false;
                        KLog.e("之前代码隐藏mGroup_framelayout");
                        // Outside picker mode the department frame is hidden once the
                        // trusted-platform list is drawn.
                        if (!SystemUtil.isSelset()) {
                            mDepartmentUI.mGroup_framelayout.setVisibility(View.GONE);
                        } else if (SystemUtil.getCurrentName().equals("互信列表")) {
                            KLog.e(SystemUtil.getCurrentName());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers for EventBus, reads the picker flags from the Intent, and gets or creates each
     * shared service. The department root is built on the first pass, then the screen matching the
     * current mode is restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusUtil.register(this);
        }
        isFromBrowser = getIntent().getBooleanExtra("isFromBrowser", false);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        isLocal = getIntent().getBooleanExtra("isLocal", false);

        // Services are kept in the ActivityManagerUtil registry by name, so other screens that
        // look them up get the same instance. A new one is created and registered only when the
        // name is missing.
        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }

        mDepartmentService = (DepartmentService) ActivityManagerUtil.getObject("DepartmentService");
        if (mDepartmentService == null) {
            mDepartmentService = new DepartmentService();
            ActivityManagerUtil.putObject("DepartmentService", mDepartmentService);
        }
        mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }

        mUserImageService = (UserImageService) ActivityManagerUtil.getObject("UserImageService");
        if (mUserImageService == null) {
            mUserImageService = new UserImageService(this);
            ActivityManagerUtil.putObject("UserImageService", mUserImageService);
        }
        mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
        if (mGroupService == null) {
            mGroupService = new GroupService(this);
            ActivityManagerUtil.putObject("GroupService", mGroupService);
        }
        //设置员工按钮选中
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        // In picker mode the main tab host is left alone, so opening the picker does not change
        // the selected tab.
        if (!isSelect && mainTabActivity != null)
            mainTabActivity.mCurrentTab = "StaffActivity";
        // Registers this instance only when no StaffActivity is registered yet, so an earlier
        // instance keeps the slot.
        if (ActivityManagerUtil.getObject("StaffActivity") == null) {
            KLog.e("StaffActivity");
            ActivityManagerUtil.putObject("StaffActivity", this);
        }
        // First build, or a department view that has emptied: a new image loader and DepartmentUI
        // are created, both modes are reset to the department root, and the root items are loaded
        // (getData with -1).
        if (mSavedInstanceState == null || (mDepartmentUI != null && mDepartmentUI.mDataList.size() == 0)) {
            mAsyncImageLoader = new AsyncImageLoader();
            mParentMode = "root";
            mCurrentMode = "department";
            mDepartmentUI = DepartmentUI.newInstance();
            UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), getString(R.string.tab_group), 0, null, null);
            mSavedInstanceState = new Bundle();
            mDepartmentUI.isSeach = false;
            mDepartmentUI.getData(StaffActivity.this, -1, null, true);
            mDepartmentUI.mStaffActivity = null;
            mDepartmentUI.mAll_depname = null;
            mDepartmentUI.onCreate(StaffActivity.this, false);
            mDepartmentUI.mSroll = false;
            ProgressUtil.dismissProgressDialog();
            mDepartmentUI.showOrHideFooterView();
        }

        KLog.e(mIsSkip);
        // Skip mode: if staff selection and search are both on, the search title is shown
        // directly; otherwise the department view is rebuilt in search mode.
        if (mIsSkip) {
            if (mDepartmentUI.mSelectStaff && isSeach) {
                setSeachTitle(true);// 群组搜索界面点进来直接搜索。
                mStaff_seachselect_layout.setVisibility(View.GONE);
            } else {
                mParentMode = "root";
                mCurrentMode = "department";
                mDepartmentUI.onCreate(StaffActivity.this, true);
                mDepartmentUI.showOrHideFooterView();
            }

        } else if (!mIsSkip && mSavedInstanceState != null && "staff".equals(mCurrentMode)) {
            initStaff(false);
            mStaff_emptytext.setText(getString(R.string.staff_emptytext));
            if (mStaffDataList.size() == 0) {
                mStaff_emptylayout.setVisibility(View.VISIBLE);
            } else {
                mStaff_emptylayout.setVisibility(View.GONE);

            } // 页面重新加载人员信息
        } else if (mSavedInstanceState != null && "department".equals(mCurrentMode)) {
            mDepartmentUI.onCreate(StaffActivity.this, false);// 页面重新加载群信息，这里加载未更改的情况
            mDepartmentUI.showOrHideFooterView();
        }
        activity = this;
        mDepartmentUI.mGroup_search.setHint("搜索");
        // Must run after setContentView, because it looks up the picker title bar views in
        // whichever layout is now on screen.
        initPersonSelect();
    }

    /**
     * Despite its name, this sets the current mode; mParentMode is not touched.
     */
    public void setPreviousMode(String currentMode) {
        mCurrentMode = currentMode;
    }

    public String getCurrentMode() {
        return mCurrentMode;
    }

    // 刷新当前列表
    public void refleshList() {
        KLog.e("refleshList");
        String depid = getState("depid");// 部门id
        String leaf = getState("leaf");// 是否子节点部门
        if ("5001".equals(depid) || "-1".equals(depid)) {
            userids.clear();
            platids.clear();
            mDepartmentService.getMyDepAndUserList(Constants.currentPlatid, 15, 0, this);
        } else if ("-2".equals(depid)) {// 常用联系人
            mEmployeeService.getOftenContacts(Constants.currentPlatid, 15, 0, this);
        } else {
            userids.clear();
            platids.clear();
            mEmployeeService.getDepartmentUserList(Constants.currentPlatid, Integer.parseInt(depid), Integer.parseInt(leaf), 15, 0, this);
        }
    }


    /** StaffActivity OnItemClick */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
        switch (view.getId()) {
            case R.id.basedata_list_layout:
                TextView basedata_list_key = (TextView) view.findViewById(R.id.basedata_list_key);
                String key = basedata_list_key.getText().toString();
                TextView bt_vlaue = (TextView) view.findViewById(R.id.basedata_list_value);
                CharSequence value = bt_vlaue.getText();
                // 拨打电话
                if (getString(R.string.basedata_text5).equals(key) && (value != null && !"".equals(value))) {
                    DialogUtil.showDialog("phone", this, R.layout.callphone_dialog,
                            getString(R.string.basedata_text5) + value.toString(), null, null);
                } else if (getString(R.string.basedata_text6).equals(key) && (value != null && !"".equals(value))) {
                    DialogUtil.showDialog("phone", this, R.layout.callphone_dialog,
                            getString(R.string.basedata_text6) + value.toString(), null, null);
                } else if (getString(R.string.basedata_text10).equals(key) && (value != null && !"".equals(value))) {
                    // 发送邮件
                    DialogUtil.showDialog("email", this, R.layout.callphone_dialog,
                            getString(R.string.basedata_text10) + value.toString(), null, null);
                }
                break;
            case R.id.staff_list_layout:
                KLog.e("人员列表");
                Intent intent = new Intent();
                // The code treats the first two list positions as rows that are not staff rows, so
                // when the list has rows the tapped position is moved back by 2. For example,
                // position 2 becomes index 0.
                if (mStaffDataList.size() > 0) {
                    position = position - 2;
                }
                // Tapping your own row on your own platform does nothing.
                if (mStaffDataList.get(position).get("id").equals(Constants.currentUserid) && getPlatidById(Integer.parseInt(mStaffDataList.get(position).get("id").toString())) == Constants.currentPlatid) {
                    return;
                }
                // Remembers both the index and the row map. The presence handler may later reorder
                // or replace the list, and resolveSelected uses the map to find the row again.
                selected = position;
                selectedItem = mStaffDataList.get(position);
                if (isSelect) {
                    Dialog dialog = DialogUtil.showPersonSelect(this, "确认发送给", mStaffDataList.get(position).get("name").toString());
                    dialog.show();
                    return;
                }
                intent.setClass(this, PersonaldataActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Reads gender back from the avatar drawable: male variants give 1 and female
                // variants give -1. Own-head drawables and anything else give 0.
                int headimg = Integer.parseInt(mStaffDataList.get(position).get("headimg").toString());
                int sex = 0;
                switch (headimg) {
                    case R.drawable.head_man:
                        sex = 1;
                        break;
                    case R.drawable.head_man_off:
                        sex = 1;
                        break;
                    case R.drawable.head_woman:
                        sex = -1;
                        break;
                    case R.drawable.head_woman_off:
                        sex = -1;
                        break;
                    case R.drawable.trust_man_head_off:
                        sex = 1;
                        break;
                    case R.drawable.trust_man_head_on:
                        sex = 1;
                        break;
                    case R.drawable.trust_wemen_head_on:
                        sex = -1;
                        break;
                    case R.drawable.trust_women_head_off:
                        sex = -1;
                        break;
                    default:
                        break;
                }
                intent.putExtra("platid", getPlatidById(Integer.parseInt(mStaffDataList.get(position).get("id").toString())));// 传递员工分公司标注
                intent.putExtra("employee_id", Integer.parseInt(mStaffDataList.get(position).get("id").toString()));// 传递员工ID
                intent.putExtra("name", mStaffDataList.get(position).get("name").toString());// 传递员工名称
                intent.putExtra("sex", sex);
                Employee employee = (Employee) mStaffDataList.get(position).get("employee");
                if (employee != null) {
                    intent.putExtra("employee", employee);
                    // Before opening the details screen, sends the employee's phone, work phone
                    // and e-mail to the talk service's contact record.
                    mTalkService.updataUserContact(Constants.currentPlatid, employee.getMobilePhone(), employee.getWorkphone(), employee.getWorkemail(), employee.getUserid());// 更新联系人方式
                }
                // Request code 0. onActivityResult acts only on result code 118.
                startActivityForResult(intent, 0);
                break;

            default:
                break;
        }

    }

    private int selected;// 选择
    private Map<String, Object> selectedItem;

    /**
     * Looks up the remembered row map in the current list, using map equality. The index is
     * updated only when the map is found, so a row that has disappeared leaves the old index in
     * place.
     */
    private void resolveSelected() {
        int index = mStaffDataList.indexOf(selectedItem);
        if (index >= 0) {
            selected = index;
        }
    }

    /**
     * Result code 118 rebuilds the staff layout and scrolls back near the tapped row. An index of
     * 2 or more is moved back by 2 to match the leading rows: index 5 scrolls to 3, while 0 or 1
     * scroll to themselves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 118:
                initStaff(false);
                if (selected >= 2) {
                    mStaff_listView.setSelection(selected - 2);
                } else {
                    mStaff_listView.setSelection(selected);// 返回后定位在点击的位置
                }
                break;
            default:
                break;
        }
    }

    // 部门选择
    public void selectDept() {
        KLog.e("selectDept");
        // A pending temporary selection (name and id) is committed first, and the temporary id is
        // reset to -1, so the branches below see the newly chosen node.
        if (mDepartmentUI.mTempName != null) {
            mDepartmentUI.mName = mDepartmentUI.mTempName;
            mDepartmentUI.mTempName = null;
            mDepartmentUI.mDepartment_id = mDepartmentUI.mTempDepartment_id;
            mDepartmentUI.mTempDepartment_id = -1;
        }
        if (mDepartmentUI.mDepartment_id == 5004) {
            // 部门通讯录
            mDepartmentUI.mSelectStaff = true;
            mCurrentPageNum = 0;
            userids.clear();
            platids.clear();
            // Saves depid, depname and leaf, so that refreshes, next pages, cancelling a search
            // and the title can rebuild this list later without DepartmentUI.
            saveState("depid", "-10");// 对选中的人员信息id进行保存。
            saveState("depname", getString(R.string.staff_head_deproot));
            saveState("leaf", "0");// 是否子节点。
            // The progress dialog is given this activity and id 1038. The frequent-department
            // branch passes DepartmentUI with 1039 instead.
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), StaffActivity.this, 1038);
            mDepartmentService.getOrganizeFirstNode(Constants.currentPlatid, Constants.currentPlatid, 15, 0, this);
        } else if (mDepartmentUI.mDepartment_id == 5001) {
            // 我的部门
            mDepartmentUI.mSelectStaff = true;
            mCurrentPageNum = 0;
            userids.clear();
            platids.clear();
            saveState("depid", "-1");// 对选中的人员信息id进行保存。
            saveState("depname", getString(R.string.staff_head_centertext));
            saveState("leaf", "0");// 是否子节点。
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), StaffActivity.this, 1038);
            mDepartmentService.getMyDepAndUserList(Constants.currentPlatid, 15, 0, this);
        } else if (mDepartmentUI.mDepartment_id == 5002) {
            // 跳转到常用联系人
            mDepartmentUI.mSelectStaff = true;
            mCurrentPageNum = 0;
            userids.clear();
            platids.clear();
            saveState("depid", "-2");// 对选中的人员信息id进行保存。
            saveState("depname", getString(R.string.dept_often_user));
            saveState("leaf", "0");// 是否子节点。
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), StaffActivity.this, 1038);
            mEmployeeService.getOftenContacts(Constants.currentPlatid, 15, 0, this);
        } else if (mDepartmentUI.mDepartment_id == 5003) {
            // 常用部门
            mCurrentPageNum = 0;
            mDepartmentUI.mCurrentPageNum = 0;
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), mDepartmentUI, 1039);
            mDepartmentService.getOftenDepartment(Constants.currentPlatid, 15, 0, this);
        } else if (mDepartmentUI.mDepartment_id == 1000) {
            // 我的群组
            Intent intent = new Intent();
            intent.putExtra("grouptype", -3);
            intent.setClass(this, GroupListActivity.class);
            startActivity(intent);
        } else if (mDepartmentUI.mDepartment_id == 10420) {
            Intent intent = new Intent();
            intent.putExtra("grouptype", -5);
            intent.setClass(this, GroupListActivity.class);
            startActivity(intent);
        } else if (mDepartmentUI.mDepartment_id != -1) {
            mDepartmentUI.mSelectStaff = true;
            userids.clear();
            platids.clear();
            mCurrentPageNum = 0;
            saveState("depid", "" + mDepartmentUI.mDepartment_id);// 对选中的人员信息id进行保存。
            saveState("depname", mDepartmentUI.mName);
            saveState("leaf", "" + mDepartmentUI.mLeaf);// 是否子节点。
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait), StaffActivity.this, 1038);// 部门初始化
            mEmployeeService.getDepartmentUserList(mDepartmentUI.mClickPlatid, mDepartmentUI.mDepartment_id, mDepartmentUI.mLeaf, 15, 0, this);
        } else {
            mDepartmentUI.mSelectStaff = true;
            initStaff(false);
        }

    }

    /**
     * 设置搜索标题
     *
     */
    private void setSeachTitle(boolean hasFocus) {
        KLog.e("setSeachTitle");
        String title = null;
        if (mStaffAdapter.mDataList.size() > 0) {
            getString(R.string.contacts_information);
        }
        if (isSeach || hasFocus) {
            title = getString(R.string.staff_seachedit_text);
        } else if (!mIsSkip && !isSeach) {
            title = getState("depname");
            KLog.e(title);
        }
        MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        if (mainTabActivity != null && mainTabActivity.mCurrentTab.equals("StaffActivity")) {
            UpdateUI.newInstance().setTalkTitleBar((MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"), title, 0, this, null);
        }
    }

    /**
     * Clears the search flag, paging, the ids and the rows, then opens the staff layout in skip
     * mode with the search title, leaving an empty list with a focused search box.
     */
    public void switchStaffSeach() {
        KLog.e("switchStaffSeach");
        isSeach = false;
        mCurrentPageNum = 0;
        userids.clear();
        platids.clear();
        mStaffDataList.clear();
        initStaff(true);
        setSeachTitle(true);
    }

    @Override
    public void onClick(View v) {
        DialogUtil.dismissPopupWindow();
        switch (v.getId()) {
            case R.id.title_left_layout:
                // 员工信息页面返回按钮
                KLog.e("title_left_layout");
                hideKeyboard(v);
                // Back in the department tree goes up one level. At the top level (page 0) the
                // root items are reloaded; otherwise the parent's id and name come from
                // mParentIds/mParentNames at the new page. With no parent (mParentId -1) it only
                // leaves search mode.
                if ("root".equals(mParentMode) && "department".equals(mCurrentMode)) {
                    if (Constants.currentLoginState) {
                        mDepartmentUI.mSroll = false;
                        if (mDepartmentUI.mParentId != -1) {
                            if (mDepartmentUI.mPage > 0) {
                                mDepartmentUI.mPage--;
                            }
                            if (mDepartmentUI.mPage == 0) {
                                mDepartmentUI.isSeach = false;
                                mDepartmentUI.getData(StaffActivity.this, -1, null, true);
                                mDepartmentUI.mStaffActivity = null;
                                mDepartmentUI.mAll_depname = null;
                                mDepartmentUI.onCreate(StaffActivity.this, false);
                                mDepartmentUI.mSroll = false;
                                ProgressUtil.dismissProgressDialog();
                                mDepartmentUI.showOrHideFooterView();
                            } else {
                                // mParentIds and mParentNames are indexed by depth. For example,
                                // going from mPage 2 to 1 reloads the department mParentIds[1], 15
                                // rows from offset 0.
                                mDepartmentUI.mAll_depid = "" + mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                                mDepartmentUI.mAll_depname = mDepartmentUI.mParentNames[mDepartmentUI.mPage];
                                mDepartmentUI.mClickDepid = mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                                mDepartmentUI.setTitle(mDepartmentUI.mAll_depname);
                                mDepartmentUI.updateAdapter(mDepartmentUI.mClickPlatid, mDepartmentUI.mParentIds[mDepartmentUI.mPage], 15, 0,
                                        true);
                            }
                        } else {
                            mDepartmentUI.mGroup_search.setHint(R.string.staff_seachbutton_group_search);
                            mDepartmentUI.mGroup_search.setFocusable(false);
                            mDepartmentUI.mGroup_search.setFocusableInTouchMode(true);
                            mDepartmentUI.mGroup_cancelbutton.setVisibility(View.GONE);
                            mDepartmentUI.mGroup_head_deleteImageView.setVisibility(View.GONE);
                            mDepartmentUI.mStaffActivity.hideKeyboard(mDepartmentUI.mGroup_search);
                        }
                        mDepartmentUI.mCurrentPageNum = 0;

                    } else {
                        // 显示网络超时
                        DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    }
                } else if ("department".equals(mParentMode) && "staff".equals(mCurrentMode)) {
                    mParentMode = "root";
                    mCurrentMode = "department";
                    mDepartmentUI.onCreate(StaffActivity.this, false);
                    mDepartmentUI.showOrHideFooterView();
                } else if ("staff".equals(mParentMode)) {
                    initStaff(false);
                }
                break;
            case R.id.right_button:
                // Export menu. The whole-department export is left out when the saved depid is -2
                // (frequent contacts), so that list only gets the custom export.
                int dep_id = Integer.parseInt(getState("depid"));
                Log.d("", "depid = " + dep_id);
                if (dep_id != -2) {
                    DialogUtil.showPopupWindow(this, v, null, new String[]{getString(R.string.contacts_department), getString(R.string.contacts_diy)}, new View.OnClickListener[]{exportWholeDepListener, exportSettingListener}, 2, 0);
                } else {
                    DialogUtil.showPopupWindow(this, v, null, new String[]{getString(R.string.contacts_diy)}, new View.OnClickListener[]{exportSettingListener}, 2, 0);
                }


                break;
            case R.id.group_cancelbutton:
                // 部门界面
                if (mDepartmentUI.mGroup_cancelbutton.getText().equals(getString(R.string.login_cancel))) {
                    mDepartmentUI.mGroup_search.setHint(R.string.staff_seachbutton_group_search);
                    mDepartmentUI.mGroup_search.setText("");
                    mDepartmentUI.mGroup_search.setFocusable(false);
                    mDepartmentUI.mGroup_search.setFocusableInTouchMode(true);
                    mDepartmentUI.mGroup_cancelbutton.setVisibility(View.GONE);
                    mDepartmentUI.mGroup_head_deleteImageView.setVisibility(View.GONE);
                    hideKeyboard(v);
                    if (Constants.currentLoginState) {
                        KLog.e(Constants.currentLoginState + "点击取消");
                        mDepartmentUI.mPage = 0;
                        mDepartmentUI.isSeach = false;
                        mDepartmentUI.getData(StaffActivity.this, -1, null, true);
                        mDepartmentUI.mStaffActivity = null;
                        mDepartmentUI.mAll_depname = null;
                        mDepartmentUI.onCreate(StaffActivity.this, false);
                        mDepartmentUI.mSroll = false;
                        ProgressUtil.dismissProgressDialog();
                        mDepartmentUI.showOrHideFooterView();
                    } else {
                        DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    }

                } else if (mDepartmentUI.mGroup_cancelbutton.getText().equals(getString(R.string.staff_seachbutton_text1))) {
                    KLog.e("mDepartmentUImGroup_cancelbutton");
                    if (Constants.currentLoginState) {
                        mDepartmentUI.mGroup_search.setHint(R.string.staff_seachbutton_group_search);
                        mDepartmentUI.mGroup_search.setFocusable(false);
                        mDepartmentUI.mGroup_search.setFocusableInTouchMode(true);
                        mDepartmentUI.mGroup_cancelbutton.setVisibility(View.GONE);
                        // The button is hidden and then shown again, so it ends up visible after a
                        // search is started.
                        mDepartmentUI.mGroup_cancelbutton.setVisibility(View.VISIBLE);
                        KLog.e("GONE");
                        mDepartmentUI.mGroup_head_deleteImageView.setVisibility(View.GONE);
                        mDepartmentUI.mDept_seachselect_layout.setVisibility(View.GONE);
                        hideKeyboard(v);
                        mDepartmentUI.seachDepartment();
                    } else {
                        DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    }
                }
                break;
            case R.id.group_head_deleteImageViewlayout:
                mDepartmentUI.mGroup_search.setText("");
                break;
            case R.id.group_head_deleteImageView:
                mDepartmentUI.mGroup_search.setText("");
                mDepartmentUI.mGroup_cancelbutton.setText(getString(R.string.login_cancel));
                break;
            // A tap on the search overlay closes it. In skip mode with no rows it goes back to the
            // department root. Outside skip mode it resets the search box and, when signed in,
            // sends 115 to reload the list that came before the search.
            case R.id.staff_seachselect_layout:
                mStaff_seachselect_layout.setVisibility(View.GONE);
                if (mIsSkip && mStaffDataList.size() == 0) {
                    mParentMode = "root";
                    mCurrentMode = "department";
                    mDepartmentUI.onCreate(StaffActivity.this, false);
                    mDepartmentUI.showOrHideFooterView();
                    hideKeyboard(v);
                } else if (!mIsSkip) {
                    KLog.e("没有焦点");
                    mStaff_search.setFocusable(false);
                    mStaff_search.setFocusableInTouchMode(true);
                    mStaff_cancelbutton.setVisibility(View.GONE);
                    mStaff_head_deleteImageView.setVisibility(View.GONE);
                    hideKeyboard(v);
                    if (Constants.currentLoginState) {
                        mCurrentPageNum = 0;
                        mHandler.sendEmptyMessage(115);
                    }
                } else {
                    KLog.e("没有焦点");
                    mStaff_search.setFocusable(false);
                    mStaff_search.setFocusableInTouchMode(true);
                    mStaff_cancelbutton.setVisibility(View.GONE);
                    mStaff_head_deleteImageView.setVisibility(View.GONE);
                    hideKeyboard(v);
                }
                break;
            case R.id.staff_seachdept_tv:
                mDepartmentUI.mSelectStaff = false;
                mParentMode = "root";
                mCurrentMode = "department";
                mDepartmentUI.onCreate(StaffActivity.this, true);
                mDepartmentUI.showOrHideFooterView();
                break;
            // Cancel button in the staff layout. The cancel label acts like back, for each mode
            // pair. The search label runs seachStaff when signed in.
            case R.id.staff_cancelbutton:
                // 通讯录界面
                mStaff_seachselect_layout.setVisibility(View.GONE);
                if (mStaff_cancelbutton.getText().equals(getString(R.string.login_cancel))) {
                    hideKeyboard(v);
                    KLog.e(mParentMode + "****" + mCurrentMode);
                    if ("root".equals(mParentMode) && "department".equals(mCurrentMode)) {
                        if (Constants.currentLoginState) {
                            mDepartmentUI.mSroll = false;
                            if (mDepartmentUI.mParentId != -1) {
                                if (mDepartmentUI.mPage > 0) {
                                    mDepartmentUI.mPage--;
                                }
                                if (mDepartmentUI.mPage == 0) {
                                    mDepartmentUI.isSeach = false;
                                    mDepartmentUI.getData(StaffActivity.this, -1, null, true);
                                    mDepartmentUI.mStaffActivity = null;
                                    mDepartmentUI.mAll_depname = null;
                                    mDepartmentUI.onCreate(StaffActivity.this, false);
                                    mDepartmentUI.mSroll = false;
                                    ProgressUtil.dismissProgressDialog();
                                    mDepartmentUI.showOrHideFooterView();
                                } else {
                                    mDepartmentUI.mAll_depid = "" + mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                                    mDepartmentUI.mAll_depname = mDepartmentUI.mParentNames[mDepartmentUI.mPage];
                                    mDepartmentUI.mClickDepid = mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                                    mDepartmentUI.setTitle(mDepartmentUI.mAll_depname);
                                    mDepartmentUI.updateAdapter(mDepartmentUI.mClickPlatid,
                                            mDepartmentUI.mParentIds[mDepartmentUI.mPage], 15, 0, true);

                                }

                            }
                            mDepartmentUI.mCurrentPageNum = 0;
                        } else {
                            DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                        }

                    } else if ("department".equals(mParentMode) && "staff".equals(mCurrentMode)) {
                        KLog.e(mParentMode);
                        mParentMode = "root";
                        mCurrentMode = "department";
                        mDepartmentUI.onCreate(StaffActivity.this, false);// 点击取消，加载群信息
                        mDepartmentUI.showOrHideFooterView();
                    } else if ("staff".equals(mParentMode)) {
                        KLog.e(mParentMode);
                        initStaff(false);
                    }
                } else if (mStaff_cancelbutton.getText().equals(getString(R.string.staff_seachbutton_text1))) {
                    KLog.e("搜索！");
                    if (Constants.currentLoginState) {
                        isSeach = true;
                        KLog.e("没有焦点");
                        mStaff_search.setFocusable(false);
                        mStaff_search.setFocusableInTouchMode(true);
                        mStaff_head_deleteImageView.setVisibility(View.GONE);
                        mStaff_seachselect_layout.setVisibility(View.GONE);
                        hideKeyboard(v);
                        seachStaff();
                    } else {
                        // 显示网络超时
                        DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                    }
                }
                break;
            case R.id.staff_head_deleteImageViewlayout:
                mStaff_search.setText("");
                break;
            case R.id.staff_head_deleteImageView:
                mStaff_search.setText("");
                mStaff_cancelbutton.setText(getString(R.string.login_cancel));
                break;
            // Toggles between showing the rows and an empty list using the header drawable's
            // level. The footer is removed or re-added only while more pages remain: count > (page
            // + 1) × 15, for example count 40 on page 0.
            case R.id.staff_head_leftImageView:
                // 员工信息页面左按钮
                if (mHeadDrawable.getLevel() == 0) {
                    mHeadDrawable.setLevel(1);
                    mStaff_head_leftImageView.setBackgroundResource(R.drawable.staff_head_leftimage_pressed);
                    mStaffAdapter.mDataList = new ArrayList<>();
                    mStaffAdapter.notifyDataSetChanged();
                    if (count > 15 && count > (mCurrentPageNum * 15 + 15)) {
                        mStaff_listView.removeFooterView(mFooterView);
                        mShowFooterView = false;
                    }
                } else {
                    mHeadDrawable.setLevel(0);
                    mStaff_head_leftImageView.setBackgroundResource(R.drawable.staff_head_leftimage_default);
                    mStaffAdapter.mDataList = mStaffDataList;
                    mStaffAdapter.notifyDataSetChanged();
                    if (count > 15 && count > (mCurrentPageNum * 15 + 15)) {
                        mStaff_listView.addFooterView(mFooterView);
                        mShowFooterView = true;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the soft keyboard for the window that holds the given view, but only while the input
     * method is active.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Makes the view focusable and asks the input method to show the keyboard for it. The view
     * must be an EditText or the cast fails.
     */
    public void showKeyboard(View v) {
        ((EditText) v).setFocusable(true);
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(v.getApplicationWindowToken(), 0);
        imm.showSoftInput(v, 0);
    }

    /**
     * Builds the load-more footer once and reuses it after that. Its button asks for the next page
     * of whichever list is shown, as long as the server total is larger than the number of rows
     * loaded.
     */
    private void buildFooterView() {
        if (mFooterView == null) {
            mFooterView = new LinearLayout(this);
            mFooterView.setOrientation(LinearLayout.HORIZONTAL);
            mFooterView.setGravity(Gravity.CENTER);

            mRefreshButton = new Button(this);
            mRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label doubles as a busy flag. Clicking changes it to the next-page
                    // label, so further clicks are ignored until buildFooterView puts the refresh
                    // label back after the page arrives.
                    if (mRefreshButton.getText().equals(getString(R.string.staff_refresh))) {
                        if (Constants.currentLoginState) {
                            if (count > mStaffDataList.size()) {
                                mRefreshButton.setText(getString(R.string.staff_nextpage));
                                mSroll = true;
                                mCurrentPageNum = mCurrentPageNum + 1;
                                String depid = getState("depid");// 部门id
                                String leaf = getState("leaf");// 是否子节点部门
                                // My department is fetched when depid is "-1", or "5001" with no
                                // search showing. Frequent contacts and department pages are
                                // fetched only when no search is showing.
                                if ((mSeach == null && "5001".equals(depid)) || "-1".equals(depid)) {
                                    mDepartmentService.getMyDepAndUserList(Constants.currentPlatid, 15, mCurrentPageNum, StaffActivity.this);
                                } else if (mSeach == null && "-2".equals(depid)) {
                                    mEmployeeService.getOftenContacts(Constants.currentPlatid, 15, mCurrentPageNum, StaffActivity.this);
                                } else if (mSeach == null) {
                                    mEmployeeService.getDepartmentUserList(mDepartmentUI.mClickPlatid, Integer.parseInt(depid),
                                            Integer.parseInt(leaf), 15, mCurrentPageNum, StaffActivity.this);
                                }
                            }
                        } else {
                            // 显示网络超时
                            DialogUtil.showDialog(StaffActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                        }
                    }
                }
            });

            mRefreshButton.setText(getString(R.string.staff_refresh));
            mRefreshButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            mRefreshButton.setGravity(Gravity.CENTER);
            mRefreshButton.setTextColor(getResources().getColor(R.color.login_buttoncolor));
            mRefreshButton.setTextSize(15);

            /**
             * 获得分辨率
             */
            DisplayMetrics dMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
            if (dMetrics.heightPixels > 1000) {
                mFooterView.addView(mRefreshButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                mFooterView.addView(mRefreshButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            ((LinearLayout) mRefreshButton.getParent()).setPadding(50, 10, 50, 10);
        }
        mRefreshButton.setText(getString(R.string.staff_refresh));
    }

    /**
     * Copies the current user's latest signature into their own row. Rows are found by comparing
     * the stored id with Constants.currentUserid.
     */
    private void editSign() {
        for (Map<String, Object> map : mStaffDataList) {
            if (Constants.currentSign != null && Constants.currentUserid.equals(map.get("id"))) {
                map.put("sign", Constants.currentSign);
            }
        }
    }

    /**
     * Looks up the platform id through the rows the adapter currently holds, matching the numeric
     * id. Returns 0 when the id is missing or the row has no Employee.
     */
    private int getPlatidById(int employeeId) {
        int platid = 0;
        for (Map<String, Object> map : mStaffAdapter.mDataList) {
            Employee employee = (Employee) map.get("employee");
            if (employee != null) {
                if (map.get("id") != null && Integer.parseInt(map.get("id").toString()) == employeeId) {
                    platid = employee.getPlatid();
                    break;
                }
            }
        }
        return platid;
    }

    /**
     * Replaces the whole content view with the staff layout every time it is called, so every view
     * field, listener and the adapter are created again. Earlier references to the old views no
     * longer point at anything on screen. The modes become "department"/"staff".
     */
    public void initStaff(boolean isSkip) {
        KLog.e(isSkip);
        mIsSkip = isSkip;
        mParentMode = "department";
        mCurrentMode = "staff";
        setContentView(R.layout.staff);
        mStaff_listView = (MyListView) findViewById(R.id.staff_listView);
        mStaff_listView.setOnTouchListener(this);
        mHeadView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.staff_list_header, null);
        // The header row cannot be selected, and it shifts adapter positions; onItemClick and
        // onActivityResult take the leading rows into account.
        mStaff_listView.addHeaderView(mHeadView, null, false);
        // The footer is added only while the server total is larger than the rows loaded. For
        // example, count 40 with 15 rows shows it, and count 15 with 15 rows removes it.
        if (count > mStaffDataList.size()) {
            buildFooterView();
            mStaff_listView.addFooterView(mFooterView);
            mShowFooterView = true;
        } else {
            removeFooterView();
            mShowFooterView = false;
        }

        // 空白背景
        mStaff_emptylayout = (LinearLayout) findViewById(R.id.staff_emptylayout);
        mStaff_emptytext = (TextView) findViewById(R.id.staff_emptytext);
        Button staff_head_rightTextView = (Button) findViewById(R.id.staff_head_rightTextView);
        staff_head_rightTextView.setOnClickListener(this);
        mStaff_head_deleteImageView = (ImageView) findViewById(R.id.staff_head_deleteImageView);
        mStaff_head_deleteImageView.setOnClickListener(this);
        LinearLayout staff_head_deleteImageViewlayout = (LinearLayout) findViewById(R.id.staff_head_deleteImageViewlayout);
        staff_head_deleteImageViewlayout.setOnClickListener(this);
        mStaff_head_centerTextView = (TextView) findViewById(R.id.staff_head_centerTextView);
        if (mDepartmentUI.mName != null) {
            mStaff_head_centerTextView.setText(mDepartmentUI.mName);
        }
        mStaff_head_leftImageView = (ImageView) findViewById(R.id.staff_head_leftImageView);
        mStaff_head_leftImageView.setOnClickListener(this);
        mStaff_first = (EditText) findViewById(R.id.staff_first);
        // The hidden first field takes the initial focus, so hiding the keyboard against it keeps
        // the keyboard from opening when the layout appears.
        hideKeyboard(mStaff_first);
        mStaff_search = (EditText) findViewById(R.id.staff_search);
        mStaff_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mStaff_search.getText().toString().trim().equals("")) {
                    mStaff_head_deleteImageView.setVisibility(View.GONE);
                } else {
                    mStaff_head_deleteImageView.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Focuses the search box when a message arrives. In picker mode the focus listener posts
        // to it with a 1 s delay.
        editHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mStaff_search.setFocusable(true);
                mStaff_search.setFocusableInTouchMode(true);
                mStaff_search.requestFocus();
                super.handleMessage(msg);
            }
        };
        mStaff_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("onTouch");
                if (mStaff_search.getText().toString().length() > 0) {
                    mStaff_cancelbutton.setText(getString(R.string.staff_seachbutton_text1));
                    mStaff_head_deleteImageView.setVisibility(View.VISIBLE);
                } else {
                    mStaff_cancelbutton.setText(getString(R.string.login_cancel));
                    mStaff_head_deleteImageView.setVisibility(View.GONE);
                }
                mStaff_cancelbutton.setVisibility(View.VISIBLE);
            }
        });
        // Focus changes are throttled to one every 2 s through focusDate. If the user is not in
        // staff selection, gaining focus turns the screen into the department view in search mode;
        // otherwise it shows the search title.
        mStaff_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (System.currentTimeMillis() - focusDate >= 2 * 1000) {
                    focusDate = System.currentTimeMillis();
                    if (hasFocus) {// 选中获得焦点
                        KLog.e("hasFocus");
                        mStaff_seachselect_layout.setVisibility(View.VISIBLE);

                        if (!mDepartmentUI.mSelectStaff) {
                            KLog.e("mSelectStaff");
                            mParentMode = "root";
                            mCurrentMode = "department";
                            mDepartmentUI.onCreate(StaffActivity.this, true);
                            mDepartmentUI.showOrHideFooterView();
                        } else {
                            KLog.e("Staff");
                            if (isSelect) {
                                Message message = Message.obtain();
                                editHandler.sendMessageDelayed(message, 1000);
                            }
                            setSeachTitle(true);
                        }
                    } else {
                        KLog.e("不在隐藏界面");
                    }
                }
            }
        });

        // 回车键
        mStaff_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (Constants.currentLoginState) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (!ProgressUtil.isShow()) {
                            isSeach = true;
                            KLog.e("点击回车键");
                            mStaff_head_deleteImageView.setVisibility(View.GONE);
                            mStaff_seachselect_layout.setVisibility(View.GONE);
                            hideKeyboard(v);
                            seachStaff();
                        }
                    }
                } else {
                    // 显示网络超时
                    DialogUtil.showDialog(StaffActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                }
                return false;
            }
        });

        mStaff_cancelbutton = (Button) findViewById(R.id.staff_cancelbutton);
        mStaff_cancelbutton.setOnClickListener(this);
        if (isSeach) {
            mStaff_cancelbutton.setText(getString(R.string.login_cancel));
            mStaff_cancelbutton.setVisibility(View.VISIBLE);
        } else {
            KLog.e("隐藏");
        }

        // The filter never changes what is typed (returning null keeps the input) and only sets
        // the cancel button's label. For example, pressing backspace on "a" (empty source, one
        // char left) gives the cancel label, and typing any character gives the search label.
        mStaff_search.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() <= 0 && mStaff_search.getText().toString().length() <= 1) {
                    mStaff_cancelbutton.setText(getString(R.string.login_cancel));
                } else {
                    mStaff_cancelbutton.setText(getString(R.string.staff_seachbutton_text1));
                }
                return null;
            }
        }});

        // Captured from the first layout only. Later rebuilds keep toggling the level of this
        // first drawable.
        if (mHeadDrawable == null) {
            mHeadDrawable = mStaff_head_leftImageView.getBackground();
        }

        // 更新自己的签名
        editSign();
        for (int i = 0; i < mStaffDataList.size(); i++) {
            KLog.e(mStaffDataList.get(i).get("name").toString());
        }
        // A new adapter each rebuild, bound to the same mStaffDataList object and to the view ids
        // from getViewIds.
        mStaffAdapter = new MainBaseAdapter(this, R.layout.staff_list_item, getViewIds(), mStaffDataList);
        mStaffAdapter.setImageLoadedListener(this);
        if (mStaffDataList.size() > 0) {
            mStaff_listView.setDrag(true);
        } else {
            mStaff_listView.setDrag(false);
        }
        mStaffAdapter.setImageViewListener(new OnClickListeners() {
            @Override
            public void OnClick(String depid, int count) {
            }

            @Override
            public void OnClick(int employee_id, String name, int headimg, String leftbutton) {
                if (Constants.currentLoginState) {
                    Intent intent = new Intent();
                    intent.setClass(StaffActivity.this, PersonaldataActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("platid", getPlatidById(employee_id));
                    intent.putExtra("employee_id", employee_id);
                    startActivityForResult(intent, 0);
                } else {
                    // 显示网络超时
                    DialogUtil.showDialog(StaffActivity.this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                }
            }

            @Override
            public void OnClick(int id, ProgressBar progressBar, ImageView... imageView) {
            }
        });
        mStaff_listView.setAdapter(mStaffAdapter);
        mStaff_listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                KLog.e("刷新人员信息");
                // Pull-to-refresh runs selectDept again, which reloads the list for the current
                // DepartmentUI selection from page 0.
                selectDept();
            }
        });
        mStaff_listView.setOnItemClickListener(this);
        mStaff_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mStaff_listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mStaff_listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // In skip mode the title is left as it is; otherwise -11 is posted to mHandler, with the
        // flag in the message set to whether the user is signed in.
        if (!isSkip) {
            if (Constants.currentLoginState) {
                setTitle(true);
            } else {
                setTitle(false);
            }
        }
        // 搜索选择框
        mStaff_seachselect_layout = (LinearLayout) findViewById(R.id.staff_seachselect_layout);// 选择
        mStaff_seachselect_layout.setOnClickListener(this);
        mStaff_seachstaff_tv = (TextView) findViewById(R.id.staff_seachstaff_tv);
        mStaff_seachstaff_tv.setOnClickListener(this);
        mStaff_seachdept_tv = (TextView) findViewById(R.id.staff_seachdept_tv);
        mStaff_seachdept_tv.setOnClickListener(this);
        tablinestaff = (LinearLayout) findViewById(R.id.searchstaff_tab1_line);// 员工下划线
        tablinedep = (LinearLayout) findViewById(R.id.searchstaff_tab2_line);// 部门下划线
        mStaff_seachstaff_tv.setTextColor(getResources().getColor(R.color.file_tabblue));// 设置人员选中风格
        tablinestaff.setVisibility(View.VISIBLE); // 默认为人员
        tablinedep.setVisibility(View.GONE);
        mStaff_seachdept_tv.setTextColor(getResources().getColor(R.color.groupname_gray));

        // Skip mode copies the department search text into the staff search box, focuses it with a
        // simulated tap, and shows the search overlay and cancel button.
        if (isSkip) {
            mStaff_search.requestFocus();
            setKeyboardFocus(mStaff_search);
            mStaff_search.setText(mDepartmentUI.mGroup_search.getText());
            mStaff_seachselect_layout.setVisibility(View.VISIBLE);
            mStaff_cancelbutton.setVisibility(View.VISIBLE);
        } else {
            mStaff_seachselect_layout.setVisibility(View.GONE);
        }

        initPersonSelect();
    }

    // 刷新超时检测
    private void beginRefreshTimer() {
        cancelRefreshTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - refreshTime) > 20000L) {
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

    /**
     * Stops the timer, cancels the refresh task, shows a timeout toast and ends the list's refresh
     * state. Because the handler is a field, these run on the activity's thread, not the timer's.
     */
    Handler mTimeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelRefreshTimer();
            refreshAsyncTask.cancel(true);
            Toast.makeText(getApplicationContext(), getString(R.string.refresh_timeOut), Toast.LENGTH_SHORT).show();
            mStaff_listView.onRefreshComplete();
        }
    };

    /**
     * An empty keyword only shows a toast. Otherwise paging and the ids are reset, the box is set
     * to the trimmed text, and 51 rows are requested from offset 0 so that result 1012 can tell
     * when there are more than 50 matches.
     */
    private void seachStaff() {
        KLog.e("seachStaff");
        String keyword = mStaff_search.getText().toString().trim();
        if (!"".equals(keyword)) {
            mCurrentPageNum = 0;
            userids.clear();
            platids.clear();
            mStaff_search.setText(keyword.trim());
            ProgressUtil.showProgressDialog(this, getString(R.string.group_dialog_wait));
            mEmployeeService.searchUser(mDepartmentUI.mClickPlatid, keyword.trim(), 51, 0, this);
            hideKeyboard(mStaff_search);
        } else {
            DialogUtil.showToast(this, getString(R.string.staff_seach_toast));
        }
    }

    // 修改标题栏
    public void setTitle(boolean temp) {
        // The title is changed through mHandler message -11, which reads the saved department
        // state when it runs.
        Message msg = new Message();
        msg.obj = temp;
        msg.what = -11;
        mHandler.sendMessage(msg);
    }

    /**
     * View ids of one staff row, in the order MainBaseAdapter receives them along with each row
     * map.
     */
    private List<Integer> getViewIds() {
        // 员工信息
        List<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.staff_list_textView_sign);
        viewIds.add(R.id.staff_list_id);
        viewIds.add(R.id.staff_list_status);
        viewIds.add(R.id.staff_list_headimg);
        viewIds.add(R.id.staff_list_textView_name);
        viewIds.add(R.id.staff_list_department_id);
        viewIds.add(R.id.staff_list_deptname);
        viewIds.add(R.id.staff_list_arrowhead);
        viewIds.add(R.id.staff_list_mobile);

        return viewIds;
    }

    @Override
    public void onCallback(Object content, boolean success, int callid) {

        Message msg = new Message();
        KLog.e(callid);

        Log.i("", "xmlData = " + "互信" + "staff" + msg.obj);
        switch (callid) {
            case 131:
                msg.what = 131;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1001:
                msg.what = 1001;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1002:
                msg.what = 1002;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1004:
                msg.what = 1004;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1005:
                msg.what = 1005;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1006:
                msg.what = 1006;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1007:
                msg.what = 1007;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1009:
                msg.what = 1009;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1012:
                msg.what = 1012;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1017:
                msg.what = 1017;
                msg.obj = content;
                mHandler.sendMessage(msg);
                break;
            case 1019:
                msg.what = 1019;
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

    /**
     * Scrolls so that the first row of the page just appended is at the top; it does nothing
     * unless a next-page load is pending.
     */
    private void setSelection(int len) {
        if (mSroll) {
            mStaff_listView.setSelection(mStaffDataList.size() - len);
        }
    }

    /**
     * Removes the footer only when every row the server counted has been loaded and the footer
     * exists.
     */
    private void removeFooterView() {
        if (count <= mStaffDataList.size() && mFooterView != null) {
            mStaff_listView.removeFooterView(mFooterView);
        }
    }

    /**
     * Linear scan that compares parsed ids. Every row must have a numeric "id", or parseInt
     * throws.
     */
    private boolean isContains(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> map : list) {
            if (Integer.parseInt(map.get("id").toString()) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the online flag of a row's UserImage, which the image loader uses when it draws the
     * avatar. Rows without a UserImage are left as they are.
     */
    private void setOnline(Map<String, Object> map, boolean isOnline) {
        if (map.get("userImage") != null && map.get("userImage") instanceof UserImage) {
            UserImage userImage = (UserImage) map.get("userImage");
            userImage.setOnline(isOnline);
        }
    }

    /**
     * Returns the rows that match a state name by their icons: Online needs the default status
     * with an "on" avatar, and Offline needs the default status with an "off" avatar. Disturb,
     * Leave and Hide match their own status icons.
     */
    private List<Map<String, Object>> getListByStatu(List<Map<String, Object>> srclist, String statu) {
        List<Map<String, Object>> tarlist = new ArrayList<>();
        for (Map<String, Object> map : srclist) {
            int headimg = Integer.parseInt(map.get("headimg").toString());
            int status = Integer.parseInt(map.get("status").toString());
            if ("Online".equals(statu) && status == R.drawable.staff_status_default &&
                    (headimg == R.drawable.head_man || headimg == R.drawable.head_woman
                            || headimg == R.drawable.trust_man_head_on || headimg == R.drawable.trust_wemen_head_on
                            || headimg == R.drawable.staff_myheadimg1 || headimg == R.drawable.staff_myheadimg2)) {
                tarlist.add(map);
            } else if ("Disturb".equals(statu) && status == R.drawable.staff_status_busy) {
                tarlist.add(map);
            } else if ("Leave".equals(statu) && status == R.drawable.staff_status_leave) {
                tarlist.add(map);
            } else if ("Hide".equals(statu) && status == R.drawable.staff_status_hide) {
                tarlist.add(map);
            } else if ("Offline".equals(statu) && status == R.drawable.staff_status_default &&
                    (headimg == R.drawable.head_man_off || headimg == R.drawable.head_woman_off
                            || headimg == R.drawable.trust_man_head_off || headimg == R.drawable.trust_women_head_off)) {
                tarlist.add(map);
            }
        }
        return tarlist;
    }

    /**
     * Returns the rows whose isDirectUnder equals the given flag. Rows without the key count as
     * "0".
     */
    private List<Map<String, Object>> getListByDirect(List<Map<String, Object>> srclist, String isDirectUnder) {
        List<Map<String, Object>> tarlist = new ArrayList<>();
        for (Map<String, Object> map : srclist) {
            if ((map.get("isDirectUnder") == null && "0".equals(isDirectUnder)) || (map.get("isDirectUnder") != null && isDirectUnder.equals(map.get("isDirectUnder")))) {
                tarlist.add(map);
            }
        }
        return tarlist;
    }

    /**
     * Marks the request type before sending, so the 1019 reply treats users missing from it as
     * offline. The two id lists go in unchanged and in step.
     */
    public void setUserListState() {
        mCurrentStateType = "setUserListState";
        mEmployeeService.setUserListState(platids, userids, this);
    }

    @SuppressWarnings("UnusedParameters")
    private void putMobile(List<StaffState> staffStates, Map<String, Object> map) {
        if ("android".equals(isContains(1, staffStates, map.get("id").toString()))) {
            map.put("mobile", R.drawable.staff_mobile_android);
        } else if ("iphone".equals(isContains(1, staffStates, map.get("id").toString()))) {
            map.put("mobile", R.drawable.staff_mobile_iphone);
        }
    }

    /**
     * type 0 returns the state name and type 1 the device name ("android" or "iphone") of the
     * first StaffState with this user id. It returns null when no entry matches, or when that
     * entry's value is not a known one.
     */
    private String isContains(int type, List<StaffState> staffStates, String userId) {
        for (StaffState staffState : staffStates) {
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

    private void showStateNotification() {
    }

    /**
     * Bubble-sorts rows in place in ascending numeric id and returns the same list. For example,
     * ids 7, 3, 5 become 3, 5, 7.
     */
    private List<Map<String, Object>> orderById(List<Map<String, Object>> list1) {
        List<Map<String, Object>> list = list1;
        int len = list.size();
        for (int i = 0; i < len - 1; i++) {
            for (int j = 0; j < len - 1 - i; j++) {
                Map<String, Object> map1 = list.get(j);
                Map<String, Object> map2 = list.get(j + 1);
                {
                    if (Integer.parseInt(map1.get("id").toString()) > Integer.parseInt(map2.get("id").toString())) {
                        Map<String, Object> temp = map1;
                        list.set(j, map2);
                        list.set(j + 1, temp);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KLog.e("onKeyDown");
        DialogUtil.dismissPopupWindow();
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            // 搜索按键处理
            KLog.e("KEYCODE_SEARCH");
            if (findViewById(R.id.staff_search) != null) {
                if (!mStaff_search.isFocused()) {
                    mStaff_first.setFocusable(false);
                    mStaff_first.setFocusableInTouchMode(true);
                    mStaff_search.setFocusable(true);
                }
            }
            if (findViewById(R.id.group_search) != null) {
                if (!mDepartmentUI.mGroup_search.isFocused()) {
                    mDepartmentUI.mGroup_first.setFocusable(false);
                    mDepartmentUI.mGroup_first.setFocusableInTouchMode(true);
                    mDepartmentUI.mGroup_search.setFocusable(true);
                }
            }
            return true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 后退 按键处理
            KLog.e("点击后退", "back");
            // In picker mode back uses goBack and returns false, so normal back handling can still
            // run after it.
            if (isSelect) {
                KLog.e("sdffs");
                goBack();
                return false;
            }
            KLog.e(mParentMode + "**" + mCurrentMode);
            if ("root".equals(mParentMode) && "department".equals(mCurrentMode)) {
                if (Constants.currentLoginState) {
                    KLog.e("点击后退", "0");
                    mDepartmentUI.mSroll = false;
                    if (mDepartmentUI.mParentId != -1) {
                        if (mDepartmentUI.mPage > 0) {
                            mDepartmentUI.mPage--;
                        }
                        KLog.e(mDepartmentUI.mParentId + "^^^" + mDepartmentUI.mPage);
                        if (mDepartmentUI.mPage == 0) {
                            mDepartmentUI.isSeach = false;
                            mDepartmentUI.getData(StaffActivity.this, -1, null, true);
                            mDepartmentUI.mStaffActivity = null;
                            mDepartmentUI.mAll_depname = null;
                            mDepartmentUI.onCreate(StaffActivity.this, false);
                            mDepartmentUI.mSroll = false;
                            ProgressUtil.dismissProgressDialog();
                            mDepartmentUI.showOrHideFooterView();
                        } else {
                            mDepartmentUI.mAll_depid = "" + mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                            mDepartmentUI.mAll_depname = mDepartmentUI.mParentNames[mDepartmentUI.mPage];
                            mDepartmentUI.mClickDepid = mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                            mDepartmentUI.setTitle(mDepartmentUI.mAll_depname);
                            mDepartmentUI.updateAdapter(mDepartmentUI.mClickPlatid, mDepartmentUI.mParentIds[mDepartmentUI.mPage], 15, 0, true);
                        }
                    } else {
                        // At the department root with no parent level, back asks to confirm
                        // leaving instead of navigating.
                        DialogUtil.dismissPopupWindow();
                        DialogUtil.confirmExit(mEmployeeService, (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
                    }
                    mDepartmentUI.mCurrentPageNum = 0;
                } else {
                    // 显示网络超时
                    DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                }

            } else if ("department".equals(mParentMode) && "staff".equals(mCurrentMode)) {
                KLog.e("点击后退", "1");
                mParentMode = "root";
                mCurrentMode = "department";
                mDepartmentUI.onCreate(StaffActivity.this, false);
                mDepartmentUI.showOrHideFooterView();
            } else if ("staff".equals(mParentMode)) {
                KLog.e("点击后退", "2");
                initStaff(false);
            } else {
                KLog.e("点击后退", "3");
                DialogUtil.dismissPopupWindow();
                DialogUtil.confirmExit(mEmployeeService, (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity"));
            }
            return true;
        }
        return false;
    }

    /**
     * 保存状态
     *
     */
    private void saveState(String key, String value) {
        SharedPreferences sharedPreferences = null;
        if (sharedPreferences == null) {
            sharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key + "_" + Constants.currentUserid, value);
        editor.commit();

    }

    /**
     * 获取状态
     *
     */
    private String getState(String key) {
        SharedPreferences sharedPreferences = null;
        if (sharedPreferences == null) {
            sharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getString(key + "_" + Constants.currentUserid, "-1");

    }

    /**
     * 获取状态
     *
     */
    private String getAState(String key) {
        SharedPreferences sharedPreferences = null;
        if (sharedPreferences == null) {
            sharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getString(key, "0");

    }

    /**
     * Per-user boolean from the same preferences file, defaulting to false.
     */
    private boolean getRemindState(String key) {
        SharedPreferences sharedPreferences = null;
        if (sharedPreferences == null) {
            sharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(key + "_" + Constants.currentUserid, false);
    }

    /**
     * Shows one of two confirmation layouts in the parent activity and wires its buttons. OK with
     * n 2 clears the conversation list, deletes stored talks and hides the new-message mark. OK
     * with n 3 logs out, clears cached data and finishes.
     */
    private void showDialogs(final int n, int layoutId, String title, String message, String ok, String cancel) {
        Button okButton = null;
        Button cancelButton = null;
        switch (layoutId) {
            case R.layout.logout_confirm:
                mDialog = DialogUtil.showDialog(getParent(), getLayoutInflater().inflate(layoutId, null), "");
                okButton = (Button) (mDialog.findViewById(R.id.loginconfirm_ok));
                cancelButton = (Button) (mDialog.findViewById(R.id.loginconfirm_cancel));
                break;
            case R.layout.logout_dialog:
                mDialog = DialogUtil.showDialog(getParent(), getLayoutInflater().inflate(layoutId, null), "coversation");
                final Button switchButton = (Button) (mDialog.findViewById(R.id.conversation_switchuser));
                switchButton.setVisibility(View.GONE);
                final TextView dialog_title = (TextView) (mDialog.findViewById(R.id.dialog_title));
                dialog_title.setText(title);
                dialog_title.setVisibility(View.VISIBLE);
                okButton = (Button) (mDialog.findViewById(R.id.conversation_logout));
                cancelButton = (Button) (mDialog.findViewById(R.id.conversation_cancel));
                break;
        }
        okButton.setText(ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainTabActivity mainTabActivity = (MainTabActivity) (ActivityManagerUtil.getObject("MainTabActivity"));
                mDialog.dismiss();
                if (n == 2) {
                    ConversationActivity conversationActivity = ((ConversationActivity) (ActivityManagerUtil.getObject("ConversationActivity")));
                    conversationActivity.mMainBaseAdapter.mDataList.clear();
                    mTalkService.deleteAll();
                    mainTabActivity.hideNewImage();
                } else if (n == 3) {
                    mainTabActivity.mNetRequest = false;
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mTalkService.deleteAll();
                    ActivityManagerUtil.clearDataAll();
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * Slot 0 of a new list is kept for the current user. If the user's row is found it fills slot
     * 0 and the new list replaces both the adapter list and mStaffDataList; for example, [A, Me,
     * B] becomes [Me, A, B]. If it is not found, both lists stay as they were.
     */
    private void order(List<Map<String, Object>> dataList) {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(new HashMap<>());
        Map<String, Object> temp = null;
        for (Map<String, Object> map : dataList) {
            if (!Constants.currentUserid.equals(map.get("id"))) {
                list.add(map);
            } else {
                temp = map;
            }
        }
        if (temp != null) {
            list.set(0, temp);
            mStaffAdapter.mDataList = list;
            mStaffDataList = list;
        }
    }

    /**
     * Cancels network requests tagged "panSendToGxt" and stops listening for events. In picker
     * mode it also drops view references and stops the timer, then either releases the image
     * loader or, when there is none, resets SystemUtil's selection state.
     */
    @Override
    protected void onDestroy() {
        OkGo.getInstance().cancelTag("panSendToGxt");
        KLog.e("人员列表界面退出");
        EventBusUtil.unregister(this);
        if (isSelect) {
            KLog.e("onDestroy");
            mSavedInstanceState = null;
            mStaff_listView = null;
            mHeadDrawable = null;
            mCurrentMode = null;
            mStaff_listView = null;
            mStaff_head_leftImageView = null;
            mStaff_search = null;
            mStaff_cancelbutton = null;
            mStaff_head_deleteImageView = null;
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mAsyncImageLoader != null) {
                mAsyncImageLoader.onDestroy();
                mAsyncImageLoader = null;
            } else {
                SystemUtil.setIsSelset(false);
                SystemUtil.getSelectPaths().clear();
                SystemUtil.setPandSendBean(null);
            }
        }

        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Adds every employee in the list to exportList except the signed-in user. The duplicate check
     * used when rows are built is not applied here.
     */
    public void copyExportList(List<Employee> list) {
        for (Employee employee : list) {
            if (!employee.getUserid().equals(Constants.currentUserid)) {
                exportList.add(employee);
            }
        }
    }

    /**
     * Exports the whole department through ContactsSettingActivity, passing the selected
     * department id, the clicked platform and the server total of users.
     */
    View.OnClickListener exportWholeDepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.dismissPopupWindow();
            // 整组导入
            Intent intent = new Intent();
            intent.setClass(StaffActivity.this, ContactsSettingActivity.class);
            intent.putExtra("depId", mDepartmentUI.mDepartment_id);
            intent.putExtra("platId", mDepartmentUI.mClickPlatid);
            intent.putExtra("count", StaffActivity.this.count);
            startActivity(intent);
        }
    };

    /**
     * Custom export: opens ContactsChooseActivity with the collected employees wrapped in a
     * ContactsTransportObject.
     */
    View.OnClickListener exportSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.dismissPopupWindow();
            // 自定义导入
            Intent intent = new Intent();
            intent.setClass(StaffActivity.this, ContactsChooseActivity.class);
            ContactsTransportObject myTrans = new ContactsTransportObject(exportList);
            intent.putExtra("list", myTrans);
            startActivity(intent);
        }
    };

    /**
     * Reads a stored server setting by its plain key, defaulting to "0".
     */
    private String getServerIpOrPort(String name) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("im", Context.MODE_PRIVATE);
        return sharedPreferences.getString(name, "0");
    }

    @Override
    public synchronized void imageLoaded(Object obj) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UserImage userImage = (UserImage) obj;
            if ((userImage.getImagePath() != null) && (new File(userImage.getImagePath()).exists())) {
                mAsyncImageLoader.loadDrawable(this, userImage.getImagePath(), userImage.getImageView(),
                        userImage.isOnline());
                userImage.getProgressBar().setVisibility(View.GONE);
            } else if ((userImage.getImagePath() == null || !(new File(userImage.getImagePath()).exists()))
                    && !userImage.isUpdate()) {
                userImage.getProgressBar().setVisibility(View.VISIBLE);
            }
            if (!userImage.isUpdate()) {
                if (!userImage.isShowProgress()) {
                    userImage.setShowProgress(true);
                    String adress = getServerIpOrPort("server_adress");
                    String port = getServerIpOrPort("server_port");
                    String md5 = "";
                    if (userImage.getMd5() != null && userImage.getImagePath() != null
                            && new File(userImage.getImagePath()).exists()) {
                        md5 = userImage.getMd5();
                    }
                    String url = "http://" + adress + ":" + port
                            + "/WebService/IM/BaseData/MobileT6BaseDataService.aspx?os=GetUserBaseInfo&nPlatID=0&nUserID="
                            + userImage.getUserId() + "&szMd5=" + md5;
                    ThreadPool.getThreadPool().execute(new RequestAPI("getSimpleUserImage", this, url, userImage, this));
                }
            }
        }
    }

    @Override
    public void imageLoaded(String imageUrl, ImageView imageView) {
    }

    // 设置输入框获取焦点(光标)
    private static void setKeyboardFocus(final EditText primaryTextField) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                primaryTextField
                        .dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField
                        .dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }


    /**
     * Fills the picker title bar with the current name and wires back to goBack and close to
     * finishing every activity. The bar is shown only in picker mode.
     */
    private void initPersonSelect() {
        titlebar_layout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        head_name = (TextView) findViewById(R.id.head_name);
        head_name.setText(SystemUtil.getCurrentName());
        KLog.e(SystemUtil.getCurrentName());

        backImg = (ImageView) findViewById(R.id.head_back);
        closeImg = (ImageView) findViewById(R.id.head_close);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.finishAllActivity();
                finish();
            }
        });
        if (isSelect) {
            titlebar_layout.setVisibility(View.VISIBLE);
        } else {
            titlebar_layout.setVisibility(View.GONE);
        }
    }

    /**
     * If a department name was stored, it becomes the current name. When the name is the top
     * contacts label, the screen finishes. Top-level section names reset to that label, and then
     * the usual mode-pair back navigation runs.
     */
    public void goBack() {
        if (!StringUtil.isEmpty(SystemUtil.getCurrentDept())) {
            KLog.e(SystemUtil.getCurrentDept());
            SystemUtil.setCurrentName(SystemUtil.getCurrentDept());
            SystemUtil.setCurrentDept("");
        }
        if (SystemUtil.getCurrentName().equals("通讯录")) {
            finish();
        } else {
            if (SystemUtil.getCurrentName().equals("公司通讯录")
                    || SystemUtil.getCurrentName().equals("我的部门")
                    || SystemUtil.getCurrentName().equals("我的群组")
                    || SystemUtil.getCurrentName().equals("讨论组")
                    || SystemUtil.getCurrentName().equals("常用联系人")) {
                SystemUtil.setCurrentName("通讯录");
            }
            if ("root".equals(mParentMode) && "department".equals(mCurrentMode)) {
                if (Constants.currentLoginState) {
                    mDepartmentUI.mSroll = false;
                    if (mDepartmentUI.mParentId != -1) {
                        if (mDepartmentUI.mPage > 0) {
                            mDepartmentUI.mPage--;
                        }
                        if (mDepartmentUI.mPage == 0) {
                            mDepartmentUI.isSeach = false;
                            mDepartmentUI.getData(StaffActivity.this, -1, null, true);
                            mDepartmentUI.mStaffActivity = null;
                            mDepartmentUI.mAll_depname = null;
                            mDepartmentUI.onCreate(StaffActivity.this, false);
                            mDepartmentUI.mSroll = false;
                            ProgressUtil.dismissProgressDialog();
                            mDepartmentUI.showOrHideFooterView();
                        } else {
                            mDepartmentUI.mAll_depid = "" + mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                            mDepartmentUI.mAll_depname = mDepartmentUI.mParentNames[mDepartmentUI.mPage];
                            mDepartmentUI.mClickDepid = mDepartmentUI.mParentIds[mDepartmentUI.mPage];
                            mDepartmentUI.setTitle(mDepartmentUI.mAll_depname);
                            mDepartmentUI.updateAdapter(mDepartmentUI.mClickPlatid, mDepartmentUI.mParentIds[mDepartmentUI.mPage], 15, 0, true);
                        }
                    } else {
                        mDepartmentUI.mGroup_search.setHint(R.string.staff_seachbutton_group_search);
                        mDepartmentUI.mGroup_search.setFocusable(false);
                        mDepartmentUI.mGroup_search.setFocusableInTouchMode(true);
                        mDepartmentUI.mGroup_cancelbutton.setVisibility(View.GONE);
                        mDepartmentUI.mGroup_head_deleteImageView.setVisibility(View.GONE);
                        mDepartmentUI.mStaffActivity.hideKeyboard(mDepartmentUI.mGroup_search);
                    }
                    mDepartmentUI.mCurrentPageNum = 0;

                } else {
                    // 显示网络超时
                    DialogUtil.showDialog(this, getString(R.string.shortcut_neterror), getString(R.string.login_dialogbutton));
                }

            } else if ("department".equals(mParentMode) && "staff".equals(mCurrentMode)) {
                KLog.e("进入这里");
                mParentMode = "root";
                mCurrentMode = "department";
                mDepartmentUI.onCreate(StaffActivity.this, false);
                mDepartmentUI.showOrHideFooterView();
            } else if ("staff".equals(mParentMode)) {
                initStaff(false);
            }
        }
    }

    /**
     * Handled only in picker mode. 3 and 6 set the current name (3 also sets the DepartmentUI
     * title), 4 goes back, 5 closes every activity, 20 finishes a pending send, and 7 sends to the
     * confirmed recipient.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event) {
        KLog.e("onEventBusCome" + event.getCode() + (String) event.getData());
        if (isSelect) {
            if (event.getCode() == 3) {
                SystemUtil.setCurrentName((String) event.getData());
                mDepartmentUI.setSelectTitle((String) event.getData());
            } else if (event.getCode() == 4) {
                goBack();
            } else if (event.getCode() == 5) {
                KLog.e("finish");
                finish();
                AppManager.finishAllActivity();
            } else if (event.getCode() == 6) {
                SystemUtil.setCurrentName((String) event.getData());
            } else if (event.getCode() == 20) {
                // Code 20 sends only when a wait dialog is up or a send was already confirmed;
                // otherwise a late event is ignored.
                if (ProgressUtil.isShow() || isClickSend) {
                    ProgressUtil.dismissProgressDialog();
                    sendPanFile();
                }
            } else if (event.getCode() == 7) {
                // Code 7 finds the confirmed row again after any regrouping. From the browser, if
                // the shared file's details are not ready, a wait dialog is shown and isClickSend
                // waits for code 20; otherwise TalkActivity opens for that row.
                resolveSelected();
                if (isFromBrowser) {
                    if (SystemUtil.getPandSendBean() == null) {// 文件信息还未获取到，显示等待
                        KLog.e("显示等待");
                        isClickSend = true;
                        ProgressUtil.showProgressDialog(this, "请稍后，文件获取中...");
                    } else {
                        int headimg = Integer.parseInt(mStaffDataList.get(selected).get("headimg").toString());
                        int sex = 0;
                        switch (headimg) {
                            case R.drawable.head_man:
                                sex = 1;
                                break;
                            case R.drawable.head_man_off:
                                sex = 1;
                                break;
                            case R.drawable.head_woman:
                                sex = -1;
                                break;
                            case R.drawable.head_woman_off:
                                sex = -1;
                                break;
                            case R.drawable.trust_man_head_off:
                                sex = 1;
                                break;
                            case R.drawable.trust_man_head_on:
                                sex = 1;
                                break;
                            case R.drawable.trust_wemen_head_on:
                                sex = -1;
                                break;
                            case R.drawable.trust_women_head_off:
                                sex = -1;
                                break;
                            default:
                                break;

                        }
                        Intent intent = new Intent();
                        intent.setClass(this, TalkActivity.class);
                        intent.putExtra("platid", getPlatidById(Integer.parseInt(mStaffDataList.get(selected).get("id").toString())));// 传递员工分公司标注
                        intent.putExtra("employee_id", Integer.parseInt(mStaffDataList.get(selected).get("id").toString()));// 传递员工ID
                        intent.putExtra("name", mStaffDataList.get(selected).get("name").toString());// 传递员工名称
                        intent.putExtra("sex", sex);
                        intent.putExtra("isSelect", true);
                        intent.putExtra("isFromBrowser", isFromBrowser);
                        Employee employee = (Employee) mStaffDataList.get(selected).get("employee");
                        if (employee != null) {
                            intent.putExtra("employee", employee);
                        }

                        startActivity(intent);
                        // Sends event 9 before finishing, so that other screens listening for it
                        // can react to the chosen recipient.
                        EventBusUtil.sendEvent(new Event<String>(9, ""));
                        finish();
                        KLog.e("转发");
                    }
                } else {
                    int headimg = Integer.parseInt(mStaffDataList.get(selected).get("headimg").toString());
                    int sex = 0;
                    switch (headimg) {
                        case R.drawable.head_man:
                            sex = 1;
                            break;
                        case R.drawable.head_man_off:
                            sex = 1;
                            break;
                        case R.drawable.head_woman:
                            sex = -1;
                            break;
                        case R.drawable.head_woman_off:
                            sex = -1;
                            break;
                        case R.drawable.trust_man_head_off:
                            sex = 1;
                            break;
                        case R.drawable.trust_man_head_on:
                            sex = 1;
                            break;
                        case R.drawable.trust_wemen_head_on:
                            sex = -1;
                            break;
                        case R.drawable.trust_women_head_off:
                            sex = -1;
                            break;
                        default:
                            break;

                    }
                    Intent intent = new Intent();
                    intent.setClass(this, TalkActivity.class);
                    intent.putExtra("platid", getPlatidById(Integer.parseInt(mStaffDataList.get(selected).get("id").toString())));// 传递员工分公司标注
                    intent.putExtra("employee_id", Integer.parseInt(mStaffDataList.get(selected).get("id").toString()));// 传递员工ID
                    intent.putExtra("name", mStaffDataList.get(selected).get("name").toString());// 传递员工名称
                    intent.putExtra("sex", sex);
                    intent.putExtra("isSelect", true);
                    intent.putExtra("isFromBrowser", isFromBrowser);
                    Employee employee = (Employee) mStaffDataList.get(selected).get("employee");
                    if (employee != null) {
                        intent.putExtra("employee", employee);
                    }
                    startActivity(intent);
                    finish();
                    KLog.e("转发");
                }
            }
        }

    }

    /**
     * Opens TalkActivity for the confirmed recipient after re-finding its row. Gender comes from
     * the avatar drawable as in onItemClick. It then sends event 9 and finishes the picker.
     */
    public void sendPanFile() {
        resolveSelected();
        int headimg = Integer.parseInt(mStaffDataList.get(selected).get("headimg").toString());
        int sex = 0;
        switch (headimg) {
            case R.drawable.head_man:
                sex = 1;
                break;
            case R.drawable.head_man_off:
                sex = 1;
                break;
            case R.drawable.head_woman:
                sex = -1;
                break;
            case R.drawable.head_woman_off:
                sex = -1;
                break;
            case R.drawable.trust_man_head_off:
                sex = 1;
                break;
            case R.drawable.trust_man_head_on:
                sex = 1;
                break;
            case R.drawable.trust_wemen_head_on:
                sex = -1;
                break;
            case R.drawable.trust_women_head_off:
                sex = -1;
                break;
            default:
                break;

        }
        Intent intent = new Intent();
        intent.setClass(this, TalkActivity.class);
        intent.putExtra("platid", getPlatidById(Integer.parseInt(mStaffDataList.get(selected).get("id").toString())));// 传递员工分公司标注
        intent.putExtra("employee_id", Integer.parseInt(mStaffDataList.get(selected).get("id").toString()));// 传递员工ID
        intent.putExtra("name", mStaffDataList.get(selected).get("name").toString());// 传递员工名称
        intent.putExtra("sex", sex);
        intent.putExtra("isSelect", true);
        intent.putExtra("isFromBrowser", isFromBrowser);
        Employee employee = (Employee) mStaffDataList.get(selected).get("employee");
        if (employee != null) {
            intent.putExtra("employee", employee);
        }
        startActivity(intent);
        EventBusUtil.sendEvent(new Event<String>(9, ""));
        finish();
        KLog.e("转发");
    }
}
