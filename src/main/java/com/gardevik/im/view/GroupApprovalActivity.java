package com.gardevik.im.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.bean.GroupEvent;
import com.gardevik.im.service.DiscussService;
import com.gardevik.im.service.EmployeeService;
import com.gardevik.im.service.GroupService;
import com.gardevik.im.service.GroupapproveService;
import com.gardevik.im.service.GrouptypeService;
import com.gardevik.im.service.TalkService;
import com.gardevik.im.service.ThreadCallback;
import com.gardevik.im.util.ActivityManagerUtil;
import com.gardevik.im.util.DialogUtil;
import com.gardevik.im.util.ProgressUtil;
import com.gardevik.im.util.UpdateUI;
import com.gardevik.im.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 审批界面
 */
public class GroupApprovalActivity extends Activity implements OnClickListener, ThreadCallback {

    LayoutInflater inflater = null;
    private ListView mlv = null;
    public List<GroupEvent> groupEventList = null;
    private GrouptypeService mGrouptypeService;
    private LinearLayout mGroupapproveEmptyLinearLayout;
    private GroupapproveService mGroupapproveService;
    private MainTabActivity mMainTabActivity;
    private GroupService mGroupService;
    public MyAdapter myAdapter = null;
    public int _id;
    private EmployeeService mEmployeeService;
    private DiscussService mDiscussService;
    private TalkService mTalkService;
    private int mPlatId;
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.login_buttoncolor));
        }
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 加载布局
        setContentView(R.layout.groupapproval);
        if (getIntent().getExtras() != null) {
            mPlatId = getIntent().getExtras().getInt("platid");
            groupId = getIntent().getExtras().getInt("id");
        }
        mGroupapproveEmptyLinearLayout = (LinearLayout) findViewById(R.id.groupapprove_emptylayout);

        // 存储数据
        Constants.currentPage = "GroupApprovalActivity";
        // Registered under the name that ActivityManagerUtil callers look up, and removed again in
        // onDestroy.
        ActivityManagerUtil.putObject("GroupApprovalActivity", this);
        // Each service is shared through ActivityManagerUtil: an existing instance is reused, and
        // one is created and registered only if it is missing.
        mGroupService = (GroupService) ActivityManagerUtil.getObject("GroupService");
        if (mGroupService == null) {
            mGroupService = new GroupService(this);
            ActivityManagerUtil.putObject("GroupService", mGroupService);
        }

        mDiscussService = (DiscussService) ActivityManagerUtil.getObject("DiscussService");
        if (mDiscussService == null) {
            mDiscussService = new DiscussService(this);
            ActivityManagerUtil.putObject("DiscussService", mDiscussService);
        }

        mTalkService = (TalkService) ActivityManagerUtil.getObject("TalkService");
        if (mTalkService == null) {
            mTalkService = new TalkService(this);
            ActivityManagerUtil.putObject("TalkService", mTalkService);
        }

        // Conversation type -4 is the approval conversation; the same id is used when it is
        // deleted in showDialogs.
        mTalkService.updataBroadMsg(Constants.currentPlatid, null, -4);
        mMainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
        // mMainTabActivity is assumed to be registered; onClick and onKeyDown also read its
        // mCurrentTab without a null check.
        if (!mTalkService.isNewMessage()) {
            mMainTabActivity.hideNewImage();
        }
        mGrouptypeService = (GrouptypeService) ActivityManagerUtil.getObject("GrouptypeService");
        if (mGrouptypeService == null) {
            mGrouptypeService = new GrouptypeService(this);
            ActivityManagerUtil.putObject("GrouptypeService", mGrouptypeService);
        }

        mEmployeeService = (EmployeeService) ActivityManagerUtil.getObject("EmployeeService");
        if (mEmployeeService == null) {
            mEmployeeService = new EmployeeService();
            ActivityManagerUtil.putObject("EmployeeService", mEmployeeService);
        }
        mGroupapproveService = (GroupapproveService) ActivityManagerUtil.getObject("GroupapproveService");
        if (mGroupapproveService == null) {
            mGroupapproveService = new GroupapproveService(this);
            ActivityManagerUtil.putObject("GroupapproveService", mGroupapproveService);
        }
        // A nonzero groupId coming from the intent limits the list to that group; with no extras
        // both ids stay 0 and every event is shown.
        if (groupId != 0) {
            groupEventList = mGroupapproveService.getGroupEventListByGroupId(mPlatId, groupId);
        } else {
            groupEventList = mGroupapproveService.getGroupEventList();
        }

        String logout = "";
        if (groupEventList.size() > 0) {
            logout = getString(R.string.groupapproval_text6);
        }
        if (groupId != 0) {
            // 标题栏文字显示
            new UpdateUI().setTalkTitleBarText(GroupApprovalActivity.this,
                    getString(R.string.groupmanager_text5),
                    getString(R.string.groupapproval_text6), this,
                    GroupApprovalActivity.this);
        } else {
            // 标题栏文字显示
            new UpdateUI().setTalkTitleBarText(GroupApprovalActivity.this,
                    getString(R.string.groupapproval_text5),
                    getString(R.string.groupapproval_text6), this,
                    GroupApprovalActivity.this);
        }
        // Sorting must happen before the adapter is bound, because row positions become button
        // tags.
        sortData();

        inflater = LayoutInflater.from(GroupApprovalActivity.this);
        mlv = (ListView) findViewById(R.id.myListView);
        myAdapter = new MyAdapter(GroupApprovalActivity.this, inflater);
        mlv.setAdapter(myAdapter);
        setBackgroundView();

    }

    private void setTitle(String right) {
        // 标题栏文字显示
        new UpdateUI().setTalkTitleBarText(GroupApprovalActivity.this,
                getString(R.string.groupapproval_text5),
                getString(R.string.groupapproval_text6), this,
                GroupApprovalActivity.this);

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Result for approving a group or join request (button3 with op other than 36).
                // Codes 0, 1, 2 and 404 store operate types 1, 3, 4 and 5 on the row _id; any
                // other code only shows an error dialog and leaves the row unchanged.
                case 1031: {
                    // msg.obj must be a numeric string; null or non-numeric text throws
                    // NumberFormatException on the UI thread.
                    int code = Integer.parseInt((String) msg.obj);
                    if (code == 0) {
                        mGroupapproveService.updataOperateType(_id, 1);// 修改列表
                        // These branches always reload the full list, even when the screen was
                        // opened filtered by groupId, so after a result the filter is dropped
                        // until 1037 reloads it.
                        groupEventList = mGroupapproveService.getGroupEventList();
                        sortData();
                        myAdapter.notifyDataSetChanged();
                    } else if (code == 1) {
                        mGroupapproveService.updataOperateType(_id, 3);// 修改列表
                        groupEventList = mGroupapproveService.getGroupEventList();
                        sortData();
                        myAdapter.notifyDataSetChanged();
                        // The row is looked up again by _id because the sort may have moved it; if
                        // it is missing, getPositionById returns 0 and row 0 decides the message.
                        if (groupEventList.get(getPositionById(_id)).getSubGroupOp() == 1) {
                            showDialog(getString(R.string.groupapprove_dialogtext2));
                        } else {
                            showDialog(getString(R.string.groupapprove_dialogtext1));
                        }
                    } else if (code == 2) {
                        mGroupapproveService.updataOperateType(_id, 4);// 修改列表
                        groupEventList = mGroupapproveService.getGroupEventList();
                        sortData();
                        myAdapter.notifyDataSetChanged();
                        showDialog(getString(R.string.groupapprove_dialogtext2));
                    } else if (code == 404) {// 已不可处理
                        mGroupapproveService.updataOperateType(_id, 5);// 修改列表
                        groupEventList = mGroupapproveService.getGroupEventList();
                        sortData();
                        myAdapter.notifyDataSetChanged();
                        showDialog(getString(R.string.groupapprove_dialogtext6));
                    } else {
                        showDialog(getString(R.string.groupapprove_dialogtext3));
                    }
                    ProgressUtil.dismissProgressDialog();
                    break;
                }
                // Result of a discussion join request or approval. For another platform the server
                // answers "0" for success and "-2" for refusal. Otherwise, an answer equal to the
                // current user id means success, -2 means refused, 0 means already handled and 404
                // means the request can no longer be processed.
                case 1050: {
                    int error = 0;
                    // 聊天组审批结果
                    if (mPlatId != 0 && mPlatId != Constants.currentPlatid) {
                        if (((String) msg.obj != null) && (((String) msg.obj).equalsIgnoreCase("0"))) {
                            mGroupapproveService.updataOperateType(_id, 1);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                            if (mainTabActivity != null) {
                                mainTabActivity.getDiscuList();
                            }
                        } else if (((String) msg.obj != null) && (((String) msg.obj).equalsIgnoreCase("-2"))) {
                            mGroupapproveService.updataOperateType(_id, 2);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null or empty reply leaves error at 0, so it takes the already-handled
                        // branch.
                        if ((String) msg.obj != null && !((String) msg.obj).equalsIgnoreCase("")) {
                            error = Integer.parseInt((String) msg.obj);
                        }
                        // Constants.currentUserid must be numeric or this parse throws.
                        if (error == Integer.parseInt(Constants.currentUserid)) {
                            mGroupapproveService.updataOperateType(_id, 1);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
                            if (mainTabActivity != null) {
                                mainTabActivity.getDiscuList();
                            }
                        } else if (error == -2) {
                            mGroupapproveService.updataOperateType(_id, 2);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                        } else if (error == 0) {
                            mGroupapproveService.updataOperateType(_id, 3);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                            showDialog(getString(R.string.groupapprove_dialogtext5));
                        } else if (error == 404) {// 已不可处理
                            mGroupapproveService.updataOperateType(_id, 5);// 修改列表
                            groupEventList = mGroupapproveService.getGroupEventList();
                            sortData();
                            myAdapter.notifyDataSetChanged();
                            showDialog(getString(R.string.groupapprove_dialogtext6));
                        }
                    }
                    ProgressUtil.dismissProgressDialog();
                    break;
                }
                // Forced logout, posted by onCallback for 1023 after the session is torn down; the
                // reason string must yield an integer through Util.getReason.
                case 4:
                    String reasonMsg = (String) msg.obj;
                    int errorType = Integer.parseInt(Util.getReason(reasonMsg));
                    DialogUtil.showForceQuitDialog(GroupApprovalActivity.this, errorType);
                    break;
                // Change notification for the approval list. It reloads with the same groupId
                // filter used in onCreate, so the filtered view is restored, and then refreshes
                // the empty-state layout.
                case 1037:
                    if (myAdapter != null) {
                        // The size is checked before the reload, so the title reflects the old
                        // list.
                        if (groupEventList.size() == 0) {
                            setTitle(getString(R.string.groupapproval_text6));// 显示标题栏
                        }
                        if (groupId != 0) {
                            groupEventList = mGroupapproveService.getGroupEventListByGroupId(mPlatId, groupId);
                        } else {
                            groupEventList = mGroupapproveService.getGroupEventList();
                        }
                        sortData();
                        myAdapter.notifyDataSetChanged();
                        setBackgroundView();
                    }
                    break;

            }
        }
    };

    /**
     * Runs on a worker thread; every UI change is routed through mHandler. Unknown callids are
     * ignored.
     */
    @Override
    public void onCallback(Object object, boolean completed, int callid) {
        if (mHandler != null) {
            MainTabActivity mainTabActivity = (MainTabActivity) ActivityManagerUtil.getObject("MainTabActivity");
            Message msg = new Message();
            switch (callid) {
                case 1037:
                    msg.what = 1037;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
                case 1050:
                    msg.what = 1050;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
                case 1031:
                    msg.what = 1031;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
                // Forced offline: the network flag and session are cleared here, before the UI
                // message is posted. mainTabActivity may no longer be
                // registered.
                case 1023:
                    // 被强制下线
                    if (mainTabActivity != null)
                        mainTabActivity.mNetRequest = false;
                    mEmployeeService.clientClose();
                    mEmployeeService.logout();
                    mEmployeeService.deleteAutoLogin(GroupApprovalActivity.this);
                    ActivityManagerUtil.remove("MainTabActivity");
                    msg.what = 4;
                    msg.obj = object;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        DialogUtil.dismissPopupWindow();
        switch (v.getId()) {
            case R.id.title_left_layout:
                if (mMainTabActivity.mCurrentTab.equals("ConversationActivity") ) {
                    setResult(118);
                }
                GroupApprovalActivity.this.finish();
                DialogUtil.dismissPopupWindow();
                break;
            case R.id.right_button_text:
                if (groupEventList.size() > 0) {
                    showDialogs(R.layout.logout_dialog);
                }
                break;
            case R.id.button1:

                break;
            case R.id.button2:
                if (Constants.currentLoginState) {
                    // The list item for the tagged position is read at click time; op 36 is a
                    // discussion request handled directly, and anything else opens the
                    // refuse-reason screen with status -1.
                    if (groupEventList.get(Integer.parseInt(v.getTag().toString())).getSubGroupOp() == 36) {// 聊天组审批
                        ProgressUtil.showProgressDialog(GroupApprovalActivity.this, getString(R.string.groupapprove_dialogtext4));
                        int platid = groupEventList
                                .get(Integer.parseInt(v.getTag().toString())).getPlatid();
                        mDiscussService.discuAgreeJoinRequest(platid, groupEventList.get(Integer.parseInt(v.getTag().toString())).getGroupid(), -1, GroupApprovalActivity.this);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("appid", groupEventList.get(Integer.parseInt(v.getTag().toString())).getAppid());
                        bundle.putInt("status", -1);
                        bundle.putInt("groupop", groupEventList.get(Integer.parseInt(v.getTag().toString())).getSubGroupOp());
                        bundle.putInt("groupid", groupEventList.get(Integer.parseInt(v.getTag().toString())).getGroupid());
                        bundle.putInt("platid", groupEventList.get(Integer.parseInt(v.getTag().toString())).getPlatid());
                        intent.putExtras(bundle);
                        intent.setClass(GroupApprovalActivity.this, GroupRefuseReasonActivity.class);
                        startActivity(intent);
                    }
                    // _id is recorded after the request is sent, and the handler uses it when the
                    // result comes back. Only one pending action is tracked, so a second click
                    // before the result arrives replaces it.
                    _id = groupEventList.get(Integer.parseInt(v.getTag().toString())).getid();
                } else {
                    DialogUtil.showDialog(GroupApprovalActivity.this,
                            getString(R.string.shortcut_neterror),
                            getString(R.string.login_dialogbutton));
                }
                break;
            case R.id.button3:
                if (Constants.currentLoginState) {
                    ProgressUtil.showProgressDialog(GroupApprovalActivity.this, getString(R.string.groupapprove_dialogtext4));
                    // Approval (status 1): op 36 goes to the discussion service, op 1 approves the
                    // group itself, and other ops approve a join request by appid.
                    int platid = groupEventList.get(Integer.parseInt(v.getTag().toString())).getPlatid();
                    if (groupEventList.get(Integer.parseInt(v.getTag().toString())).getSubGroupOp() == 36) {// 聊天组审批
                        mDiscussService.discuAgreeJoinRequest(platid, groupEventList.get(Integer.parseInt(v.getTag().toString())).getGroupid(), 1, GroupApprovalActivity.this);
                    } else if (groupEventList.get(Integer.parseInt(v.getTag().toString())).getSubGroupOp() == 1) {
                        mGroupService.approvalGroup(platid, groupEventList
                                        .get(Integer.parseInt(v.getTag().toString())).getGroupid(), 1,
                                "通过", GroupApprovalActivity.this);
                    } else {
                        mGroupService.approvalGroupRequest(platid,
                                groupEventList.get(Integer.parseInt(v.getTag().toString())).getAppid(), 1,
                                "通过", GroupApprovalActivity.this);
                    }
                    _id = groupEventList.get(Integer.parseInt(v.getTag().toString())).getid();
                } else {
                    DialogUtil.showDialog(GroupApprovalActivity.this,
                            getString(R.string.shortcut_neterror),
                            getString(R.string.login_dialogbutton));
                }
                break;
            default:
                DialogUtil.dismissPopupWindow();
                break;
        }
    }

    /**
     * Returns the list index of the event with this id, or 0 when it is absent or the list is
     * null, so callers cannot tell a miss from the first row.
     */
    public int getPositionById(int _id) {
        for (int i = 0; groupEventList != null && i < groupEventList.size(); i++) {
            if (groupEventList.get(i).getid() == _id) {
                return i;
            }
        }
        return 0;
    }

    private void showDialogs(int viewId) {
        final Dialog dialog = DialogUtil.showDialog(GroupApprovalActivity.this, getLayoutInflater().inflate(viewId, null), "groupapproval");
        Button conversation_logout = (Button) dialog.findViewById(R.id.conversation_logout);
        conversation_logout.setText(R.string.clearmessage);
        conversation_logout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Clears only this group's events when the screen is filtered, and otherwise
                // clears all of them. The in-memory list is emptied directly instead of being
                // reloaded.
                if (groupId != 0) {
                    mGroupapproveService.deleteByGroupId(mPlatId, groupId);
                } else {
                    mGroupapproveService.delete();
                }
                groupEventList.clear();
                setBackgroundView();
                myAdapter.notifyDataSetChanged();
                mTalkService.deleteConversation(mTalkService.getConversationByEmployee(mPlatId, -4, 0));
                setTitle(null);
            }
        });
        Button conversation_switchuser = (Button) dialog.findViewById(R.id.conversation_switchuser);
        conversation_switchuser.setVisibility(View.GONE);
        conversation_switchuser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button conversation_cancel = (Button) dialog.findViewById(R.id.conversation_cancel);
        conversation_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the list when it has items, and the empty-state layout otherwise.
     */
    public void setBackgroundView() {
        if (groupEventList.size() > 0) {
            mlv.setVisibility(View.VISIBLE);
            mGroupapproveEmptyLinearLayout.setVisibility(View.GONE);
        } else if (groupEventList.size() == 0) {
            mlv.setVisibility(View.GONE);
            mGroupapproveEmptyLinearLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 118 is sent only when the main tab's current tab is the conversation tab, so
            // the caller can refresh.
            if (mMainTabActivity.mCurrentTab.equals("ConversationActivity") ) {
                setResult(118);
            }
            GroupApprovalActivity.this.finish();
            DialogUtil.dismissPopupWindow();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        ActivityManagerUtil.remove("GroupApprovalActivity");
        Constants.currentPage = "MainTabActivity";
        // The list is nulled here, so any handler message delivered after destroy would throw on
        // groupEventList.
        mEmployeeService = null;
        mGroupService = null;
        mMainTabActivity = null;
        groupEventList = null;
        DialogUtil.dismissPopupWindow();
        super.onDestroy();
    }

    /**
     * Row adapter over the enclosing activity's groupEventList; it reads that field on every call,
     * so reassigning the list in the handler needs only notifyDataSetChanged, not a new adapter.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return groupEventList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no visibility
            // set below can leak from a recycled row; reusing convertView would require resetting
            // every view explicitly.
            View view = inflater.inflate(R.layout.myinflater, null, false);
            ImageView myHeadImg = (ImageView) view.findViewById(R.id.myheadimg);
            GroupEvent groupEvent = groupEventList.get(position);
            Button button1 = (Button) view.findViewById(R.id.button1);
            // The tag holds the row's position in groupEventList, and onClick parses it back; it
            // stays valid only while the list order matches what was on screen, which is why every
            // reload is followed by sortData and notifyDataSetChanged.
            button1.setTag(position);
            // The context is cast to the activity so its onClick handles all three buttons; this
            // adapter only works when built with a GroupApprovalActivity.
            button1.setOnClickListener((GroupApprovalActivity) context);
            Button button2 = (Button) view.findViewById(R.id.button2);
            button2.setTag(position);
            button2.setOnClickListener((GroupApprovalActivity) context);
            Button button3 = (Button) view.findViewById(R.id.button3);
            button3.setTag(position);
            button3.setOnClickListener((GroupApprovalActivity) context);
            TextView textView = (TextView) view.findViewById(R.id.approvaltextview);
            TextView reason = (TextView) view.findViewById(R.id.reason);
            TextView textTopLeft = (TextView) view.findViewById(R.id.texttopleft);
            if (groupEvent.getGrpCate() == 1) {
                myHeadImg.setImageResource(R.drawable.head_discu);
                textTopLeft.setText(getString(R.string.groupapproval_text12));
            }
            int subGroupOp = groupEvent.getSubGroupOp();
            String reson = groupEvent.getReason();
            if (reson != null && !reson.equalsIgnoreCase("")) {
                // Ops 3 and 15 show the reason with the refusal prefix; every other op uses the
                // general reason prefix.
                if (subGroupOp == 3 || subGroupOp == 15) {// 拒绝加群
                    reason.setText(getString(R.string.grouprefusereason) + " " + reson);
                } else {
                    reason.setText(getString(R.string.groupreason) + " " + reson);
                }
            }
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.myinflater_buttonlayout);
            // 只有待审批的请求显示按钮项
            if (subGroupOp != 12 && subGroupOp != 1 && subGroupOp != 36) {
                layout.setVisibility(View.GONE);
            }
            // Subtype holds the operate type written by updataOperateType: 1, 2, 3, 4 and 5 map to
            // the labels below, and 0 leaves the row without a status label.
            if (groupEvent.getSubtype() == 0) {
                textView.setVisibility(View.GONE);
            } else if (groupEvent.getSubtype() == 1) {
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.groupapprove_agree));
            } else if (groupEvent.getSubtype() == 2) {
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                if (groupEvent.getGrpCate() == 1) {
                    textView.setText(getString(R.string.groupapprove_ignore));
                } else {
                    textView.setText(getString(R.string.groupapprove_refuse));
                }
            } else if (groupEvent.getSubtype() == 3) {
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.groupapprove_dispose));
            } else if (groupEvent.getSubtype() == 4) {
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.groupapprove_dispose));
            } else if (groupEvent.getSubtype() == 5) {
                layout.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.groupapprove_invalid));
            }
            TextView tv = (TextView) view.findViewById(R.id.myjoin);
            tv.setText(groupEvent.getContent());
            TextView tv1 = (TextView) view.findViewById(R.id.approvedate);
            tv1.setText(UpdateUI.parseDate(groupEvent.getApproveDate(), "approval"));
            return view;
        }
    }

    public void sortData() {
        // An empty list is left as it is; a null list would throw here, and onDestroy nulls the
        // list, so this must not run after destruction.
        if (!groupEventList.isEmpty()) {
            Collections.sort(groupEventList, new Comparator<GroupEvent>() {
                @Override
                public int compare(GroupEvent object1, GroupEvent object2) {
                    // Sorts newest first by comparing the date strings in reverse; this only
                    // orders by time when every date string has the same fixed-width format.
                    return object2.getApproveDate().toString()
                            .compareTo(object1.getApproveDate().toString());
                }
            });
        }
    }

    /**
     * 对话框显示
     */
    private void showDialog(String message) {
        final Dialog dialog = DialogUtil.showDialog(GroupApprovalActivity.this, getLayoutInflater().inflate(R.layout.login_dialog, null), "");
        TextView login_dialogmessage = (TextView) dialog.findViewById(R.id.login_dialogmessage);
        // 设置对话框内容
        login_dialogmessage.setText(message);
        Button login_dialogbutton = (Button) dialog.findViewById(R.id.login_dialogbutton);
        login_dialogbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 对话框消失
                dialog.dismiss();
            }
        });
    }

}
