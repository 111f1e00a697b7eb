/*
 * Shows the meeting's participant list in a RecyclerView above a collapsible grid of meeting
 * functions, and turns taps on that grid into meeting actions. A UserListContractV2 presenter
 * supplies grouped users, counts and user lookups. A MeetingPresenter and the MainBusiness
 * singleton send the mute, lock, invite, role and kick-out requests. EventBus events for unread
 * messages, hand-up state and meeting status update the grid items, whose status (0 plain, 1
 * highlighted, 2 disabled) sets both the adapter's colours and which taps are accepted.
 * onCreateView builds the views through getViews, setViewsValue and setListeners in that order,
 * and the EventBus registration made there is dropped in onDestroy.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.bean.UserListFuncBean;
import com.cydelix.tangmeeting.chat.ChatActivity;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MeetingStatusEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.widget.FastScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserListFragmentV2 extends BaseFragment implements UserListContractV2.View, View.OnClickListener {

    private GridView mGv;

    private View mRootView;
    private RecyclerView mUserListView;

    private UserActionMenu userActionMenu;
    /**
     * Set from outside through setMeetingPresenter; the mute item and onUserNumChanged use it
     * without a null check, so it must be set before those run.
     */
    private MeetingPresenter meetingPresenter;
    private UserGroupListAdapter mAdapter;
    private UserListFunAdapter mFunAdapter;
    private List<CbTangUser> users;
    private UserListContractV2.Presenter mPresenter;
    /**
     * Target of the per-user action menu; -1 means none, and the chat action ignores any value not
     * above -1.
     */
    private long currentActionUserId = -1;
    /**
     * Set when a kick-out request is sent from the action menu; the presenter can read and reset
     * it through kickOut and setKickOut.
     */
    private boolean kickout;
    private View mErrorTip;
    private boolean isConfLocked = false;
    private TextView countTv;
    /**
     * Static, so it is shared by every instance of this fragment. While it is false, a
     * NewAllMessageEvent cannot turn on the chat item's unread dot. gotoChatPage clears it and
     * onResume sets it again.
     */
    public static boolean showAllDot = true;
    /**
     * While false, per-user new-message events are not passed to the presenter; it follows the
     * same reset cycle as showAllDot.
     */
    private boolean showPersonDot = true;
    private LinearLayout funcLl;
    private ImageView arrowIv;
    private GestureDetector gestureDetector;
    private Animation openAnimation;
    private Animation closeAnimation;
    /**
     * Lets autoHideBottomFunc hide the grid once; it is cleared after the first delayed hide and
     * set nowhere else here.
     */
    private boolean hideBottom = true;
    /**
     * Vertical offset in pixels, 12 dp converted in onActivityCreated, used to pull the action
     * menu up over its anchor.
     */
    private int offsetY;
    /**
     * Local toggles for the mute and lock grid items. Each tap flips them at once, before any
     * result comes back from the meeting, and their value decides which request the next tap
     * sends.
     */
    private boolean isMuting;
    private boolean isConfLocking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // The gesture detector and both animations are built once per fragment, before any view
        // exists; showBottomFunc and hideBottomFunc reuse the same open and close Animation
        // objects.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetectListener());
        openAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gnet_user_list_func_open);
        closeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gnet_user_list_func_close);
    }

    @Override
    protected void initData() {
        users = new ArrayList<>();
    }

    @Override
    protected void getViews() {
        mUserListView = (RecyclerView) mRootView.findViewById(R.id.user_list_view);
        mErrorTip=mRootView.findViewById(R.id.gnet_user_list_error_tip);
        mGv = (GridView) mRootView.findViewById(R.id.id_user_list_gv);
        mFunAdapter = new UserListFunAdapter(getActivity());
        mGv.setAdapter(mFunAdapter);
        arrowIv = (ImageView) mRootView.findViewById(R.id.id_user_list_func_iv);
        funcLl = (LinearLayout) mRootView.findViewById(R.id.id_user_list_func_ll);
        countTv = (TextView) mRootView.findViewById(R.id.id_user_list_count_tv);
    }

    @Override
    protected void setViewsValue() {
        // Starts with an empty group list; the presenter fills it later through addAllGroupList.
        mAdapter = new UserGroupListAdapter(getActivity(), new ArrayList<ConventionBean>());
        // The cast on the next line requires TangItemAnimator to be a SimpleItemAnimator. Turning
        // off change animations keeps rows that are only updated from cross-fading.
        mUserListView.setItemAnimator(new TangItemAnimator());
        ((SimpleItemAnimator) mUserListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mUserListView.setAdapter(mAdapter);
        mUserListView.setLayoutManager(new FastScrollLinearLayoutManager(getActivity()));

        // Opens the function grid if it starts out hidden; does nothing if it is already visible.
        showBottomFunc();
    }

    public void setMeetingPresenter(MeetingPresenter meetingPresenter) {
        this.meetingPresenter = meetingPresenter;
    }

    public MeetingPresenter getMeetingPresenter() {
        return meetingPresenter;
    }

    @Override
    protected void setListeners() {
        mUserListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-down on the list closes an open action menu; returning false lets the
                // list still scroll and handle its own clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissUserActionMenu();
                }
                return false;
            }
        });
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItem maps the grid position to the value at that index in the adapter's
                // SparseArray, so the cases below switch on the item's type, not on its position.
                UserListFuncBean bean = mFunAdapter.getItem(position);
                switch (bean.getType()){
                    case 0:
                        showMeetingInfo();
                        break;
                    case 1:
                        // Invite is ignored while the local lock toggle is on; locking also marks
                        // the invite item as disabled (status 2) through setInviteStatus.
                        if (!isConfLocking) {
                            Intent tempIntent = new Intent(getActivity(), DailingActivity.class);
                            getActivity().startActivityForResult(tempIntent, 1);
                        }
                        break;
                    case 2:
                        if (isMuting) {// Click cancel when the muting is true
                            isMuting = false;
                            LogUtil.i("tangphone", "user click unmute conference");
                            meetingPresenter.unMuteAll();
                            // Status and icon are changed on the bean in place, and the
                            // notifyDataSetChanged below redraws the grid with them.
                            bean.setStatus(0);
                            bean.setResId(R.drawable.gnet_selector_user_mute);
                        } else {
                            isMuting = true;
                            LogUtil.i("tangphone", "user click mute conference");
                            meetingPresenter.muteAll();
                            bean.setResId(R.drawable.gnet_user_mute_on);
                            bean.setStatus(1);
                        }
                        mFunAdapter.notifyDataSetChanged();

                        break;
                    case 3:
                        // The chat item opens the chat page with 0 as the target id; gotoChatPage
                        // clears both kinds of unread dot first.
                        gotoChatPage(0);
                        break;
                    case 4:
                        if (isConfLocking) {// 点击解锁
                            isConfLocking = false;
                            LogUtil.i("tangphone", "user unlock conference");
                            MainBusiness.getInstance().unLockConference();
                            bean.setStatus(0);
                            bean.setResId(R.drawable.gnet_user_lock);
                            // Unlocking returns the invite item to status 0 and its selectable
                            // icon.
                            setInviteStatus(0);
                        } else {
                            isConfLocking = true;
                            LogUtil.i("tangphone", "user lock conference");
                            MainBusiness.getInstance().lockConference();
                            bean.setResId(R.drawable.gnet_user_locking_on);
                            bean.setStatus(1);
                            setInviteStatus(2);
                        }
                        mFunAdapter.notifyDataSetChanged();
                        break;
                    case 7:
                        CbTangUser tangUser = meetingPresenter.getMyself();
                        // The hand-up role is toggled only when hand-up is enabled for the
                        // meeting, the item is not disabled (status 2) and the user has no speak
                        // role; otherwise the tap does nothing.
                        if(tangUser != null && MainBusiness.getInstance().isHandupEnabled()&&bean.getStatus()!=2&&!tangUser.hasSpeakRole()){
                            // "20" is the hand-up customized role
                            if(tangUser.hasHandupRole()){
                                LogUtil.i("tangphone", "--> handup click, cancel speak.");
                                MainBusiness.getInstance().removeUserCustomizedRole(tangUser.getUserId(), "20");
                            }else{
                                LogUtil.i("tangphone", "--> handup click, request speak.");
                                MainBusiness.getInstance().addUserCustomizedRole(tangUser.getUserId(), "20");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        funcLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the bar toggles the grid based on its current visibility.
                if (mGv.getVisibility() == View.GONE) {
                    showBottomFunc();
                } else {
                    hideBottomFunc();
                }

            }
        });
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All touches on the root view go to the fling detector; because
                // GestureDetectListener.onDown returns true, the root keeps receiving the rest of
                // the gesture.
                return gestureDetector.onTouchEvent(event);
            }
        });

        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count scrolls the list back to the first row.
                mUserListView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected int getMode() {
        return 3;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        offsetY = CommonUtil.getPixelFromDp(getActivity(), 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.gnet_fragment_user_list, container, false);
        // The three setup steps must run in this order, because setViewsValue and setListeners use
        // the views that getViews looks up.
        getViews();
        setViewsValue();
        setListeners();
        // Registered on the first view creation and unregistered only in onDestroy. A second
        // onCreateView in the same instance keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        // Coming back to this screen, for example from the chat page, lets unread dots show again.
        showPersonDot = true;
        showAllDot = true;
        super.onResume();
    }

    @Override
    public void updateMenu() {

    }

    /**
     * 设置Invite的情况
     */
    private void setInviteStatus(int status) {
        // get(1) looks up by key in the SparseArray, not by position, and returns null when no
        // item has key 1, hence the check. Status 0 restores the selectable icon and any other
        // value uses the off icon. The caller redraws the grid afterwards.
        UserListFuncBean inviteBean = mFunAdapter.getList().get(1);
        if (inviteBean != null) {
            inviteBean.setStatus(status);
            if(status == 0){
                inviteBean.setResId(R.drawable.gnet_selector_user_invite);
            }else{
                inviteBean.setResId(R.drawable.gnet_user_invite_off);
            }
        }
    }

    /**
     * 查看会议信息
     */
    private void showMeetingInfo() {
        // Reads the cached meeting info. When nothing is cached the tap has no visible effect, so
        // the failure dialog in showMeetingInfoPage is reached only when the page is called with
        // null through the view contract.
        MeetingInfoResp meetingInfo = SpfUtil.getInstance(getActivity()).getMeetingInfoData();
        if (meetingInfo != null) {
            Log.d("tangphone", "--> " + meetingInfo.getConfHostName());
            showMeetingInfoPage(meetingInfo);
        }
    }

    @Override
    public void showMeetingInfoPage(MeetingInfoResp meetingInfoData) {
        cancelDialog();
        // A null result shows a one-button failure dialog instead of opening the info screen.
        if (meetingInfoData == null) {
            QsAlertDialog qsAlertDialog = new QsAlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.gnet_prompt))
                    .setMessage(getString(R.string.gnet_meeting_invitation_obtain_failed)).setPositiveButton(getString(R.string.gnet_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();

            qsAlertDialog.show();

        } else {
            Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
            // Putting the response in as an extra under "meetingInfo" requires MeetingInfoResp to
            // be Serializable or Parcelable.
            intent.putExtra("meetingInfo", meetingInfoData);
            getActivity().startActivity(intent);
        }
    }

    private void showUserActionMenu(View anchor) {

        // The menu is created once, bound to the first anchor. Later calls toggle it: an open menu
        // is closed, and a closed one is shown under the new anchor.
        if (userActionMenu == null) {
            userActionMenu = new UserActionMenu(getActivity(), anchor, offsetY, new UserActionMenu.UserMenuItemClickListener() {

                @Override
                public void onChatItemClick() {
                    // The listener reads currentActionUserId when an item is clicked, not when the
                    // menu was built, so it acts on the latest target.
                    if (currentActionUserId > -1) {
                        gotoChatPage(currentActionUserId);
                    }
                }

                @Override
                public void onSpeakerItemClick() {
                    LogUtil.i("tangphone", "---> Switch the speaker");
                    CbTangUser speaker = MainBusiness.getInstance().getConfMainSpeaker();
                    if (speaker != null) {
                        // Asks to switch a role between the current main speaker and the target
                        // user; if there is no current main speaker, nothing is sent.
                        MainBusiness.getInstance().switchUserRole(speaker.getUserId(), currentActionUserId, 2L);
                    }

                }

                @Override
                public void onKickoutItemClick() {
                    // Marks that a kick-out was sent from here before making the request; the
                    // presenter can query this through kickOut().
                    kickout = true;
                    MainBusiness.getInstance().kickOutUser(currentActionUserId);
                }

            });
            doShowUserActionMenu(anchor);
        } else {
            if (userActionMenu.isShowing()) {
                userActionMenu.dismiss();
            } else {
                doShowUserActionMenu(anchor);
            }
        }

    }

    private void doShowUserActionMenu(View anchor) {
        boolean[] visible = getItemVisibility(currentActionUserId);
        // Shows the menu only if at least one of chat, speaker or kick-out is visible, so with all
        // three hidden a tap opens nothing. showAsDropDown with -offsetY places the menu offsetY
        // pixels higher than directly under the anchor.
        if (visible[0] || visible[1] || visible[2]) {
            userActionMenu.setItemVisible(getItemVisibility(currentActionUserId));
            userActionMenu.showAsDropDown(anchor, 0, -offsetY);
        }
    }

    private boolean[] getItemVisibility(long userId) {
        boolean speakerVisible = false;
        boolean kickoutVisible = false;
        boolean chatVisible = true;

        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        CbTangUser user = mPresenter.getUserById(userId);
        if (userId == mySelf.getUserId()) {// 本身
            // On my own row, a master who is not main speaker gets only the speaker item; in every
            // other case only chat stays visible.
            if (mySelf.isRoleMaster() && !mySelf.isRoleMainSpeaker()) {
                speakerVisible = true;
                chatVisible = false;
                kickoutVisible = false;
            }
        } else {// 自己操作别人
            if (mySelf.isRoleMaster()) {
                kickoutVisible = true;
            }
            if (mySelf.isRoleMaster() || mySelf.isRoleMainSpeaker()) {
                if (!user.isRoleMainSpeaker()) {
                    speakerVisible = true;
                }
            }

            if (user.getUserType() == 1L) {// 电话用户不能私聊，不能任命主持人
                chatVisible = false;
                speakerVisible = false;
                if (!user.isAudioOpen()) {// 只有电话用户接入成功才能踢出
                    kickoutVisible = false;
                }
            }

            if (user.isBox()) {// 盒子用户没有私聊的概念
                chatVisible = false;
            }

        }

        return new boolean[]{chatVisible, speakerVisible, kickoutVisible};

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof Activity) {
                Activity details = (Activity) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void setPresenter(UserListContractV2.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {

    }

    public void dismissUserActionMenu() {
        if (userActionMenu != null && userActionMenu.isShowing()) {
            userActionMenu.dismiss();
        }

    }

    @Override
    public void closePage() {
        getActivity().finish();
    }

    public List<CbTangUser> getUsers() {
        return users;
    }

    public UserGroupListAdapter getmAdapter() {
        return mAdapter;
    }

    public void gotoChatPage(long targetUserId) {
        // Both clearing events are posted while the dot flags are still true, so this fragment's
        // MAIN-mode subscribers handle them (at once when posted from the main thread) and clear
        // the dots. The flags are then turned off, so new messages don't light the dots again
        // until onResume.
        EventBus.getDefault().post(new NewMessageEvent(targetUserId,false));
        EventBus.getDefault().post(new NewAllMessageEvent(false));
        showPersonDot = false;
        showAllDot = false;
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChatActivity.class);
        intent.putExtra("userId", targetUserId);
        getActivity().startActivity(intent);
    }

    @TargetApi(16)
    public void onConfLockChanged(boolean locked) {
        isConfLocked = locked;
    }

    public void onConferMuteStatusChanged(final boolean mute) {

    }

    @Override
    public void showErrorTip(String message) {
    }

    @Override
    public void hideErrorTip() {
        mErrorTip.setVisibility(View.GONE);
    }

    @Override
    public void onUserNumChanged(int number) {
        // Passes the count on to the meeting presenter, which must already be set.
        meetingPresenter.onUserNumberChanged(number);
    }

    @Override
    public void showCount(int hasAudioCount, int allCount) {
        Log.i("TAG", "online-->" + hasAudioCount + "--all-->" + allCount);
        // Skips the update when the fragment is detached or the local user is unknown. The main
        // speaker sees both the audio count and the total, and everyone else sees only the total.
        if (!isAdded() || MainBusiness.getInstance().getconfMyUser() == null) return;
        if (MainBusiness.getInstance().getconfMyUser().isRoleMainSpeaker()) {
            countTv.setText(getString(R.string.gnet_user_list_title, hasAudioCount, allCount));
        } else {
            countTv.setText(getString(R.string.gnet_user_list_title_role, allCount));
        }
    }

    @Override
    public boolean kickOut() {
        return kickout;
    }

    @Override
    public void setKickOut(boolean kickOut) {
        kickout = kickOut;
    }

    @Override
    public void addAllGroupList(ArrayList<ConventionBean> groupBeanList) {
        mAdapter.setData(groupBeanList);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the subscription lasts across view
        // re-creation until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChange(NewMessageEvent newMessageEvent){
        // Per-user unread state goes to the presenter only while showPersonDot is true.
        if(showPersonDot){
            mPresenter.hasNewMessage(newMessageEvent.getSenderId(), newMessageEvent.isNewMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasAllMessage(NewAllMessageEvent newAllMessageEvent){
        // Looks up the item with key 3, which is null if absent. An unread message lights the dot
        // and opens the grid only while showAllDot is true; in every other case the dot is
        // cleared.
        UserListFuncBean bean = mFunAdapter.getList().get(3);
        if(bean!=null){
            if(newAllMessageEvent.isHasMessage()&&showAllDot){
                bean.setHasMessage(true);
                showBottomFunc();
            }else{
                bean.setHasMessage(false);
            }
            mFunAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandupEvent(HandupEvent event){
        HandupEvent.TYPE type = event.getType();
        // ON resets the hand-up item to status 0 and opens the grid. HANDING marks it 1 and CANCEL
        // 0. SPEAK marks it 2, the disabled state that the type 7 click refuses. OFF leaves the
        // item as it is.
        if(type == HandupEvent.TYPE.ON){
            updateMenu();
            updateHandupItem(0);
            showBottomFunc();
        }else if(type == HandupEvent.TYPE.OFF){
            updateMenu();
        }else if(type == HandupEvent.TYPE.HANDING){
            updateHandupItem(1);
        }else if(type == HandupEvent.TYPE.CANCEL){
            updateHandupItem(0);
        }else if(type == HandupEvent.TYPE.SPEAK){
            updateHandupItem(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void meetingStatusChange(MeetingStatusEvent statusEvent){
        if(statusEvent!=null){
            // Null events are ignored; the status is passed on to the presenter.
            mPresenter.meetingStatusChange(statusEvent.getStatus());
        }
    }

    private void updateHandupItem(int status){
        // Looks up the item with key 7. Status 2 uses the disabled icon, 1 the on icon and 0 the
        // normal one; any other value keeps the old icon but still stores the status.
        UserListFuncBean handUpBean = mFunAdapter.getList().get(7);
        if(handUpBean!=null){
            handUpBean.setStatus(status);
            if(status == 2){
                handUpBean.setResId(R.drawable.gnet_user_handup_disable);
            }else if(status == 1){
                handUpBean.setResId(R.drawable.gnet_user_handup_on);
            }else if(status == 0){
                handUpBean.setResId(R.drawable.gnet_user_handup);
            }
            mFunAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps vertical flings on the root view to opening or closing the grid.
     */
    private class GestureDetectListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1.getY() minus e2.getY() is the upward travel. A fling that moves up more than 100
            // px opens the grid, for example from y=500 to y=350 (150). Any smaller travel,
            // including a downward fling, closes it. A travel of exactly 100 matches neither
            // branch and is not consumed.
            if (e1.getY() - e2.getY() > 100) {
                showBottomFunc();
                return true;
            } else if (e1.getY() - e2.getY() < 100) {
                hideBottomFunc();
                return true;
            }
            return false;
        }

    }

    private void showBottomFunc() {
        // Acts only while the grid is gone, so repeated calls don't restart the animation. The
        // arrow turns from 0 to 180 degrees around its centre in 200 ms, and setFillAfter keeps it
        // turned after the animation ends.
        if (mGv.getVisibility() == View.GONE) {
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator(1));
            animation.setFillAfter(true);
            arrowIv.startAnimation(animation);
            funcLl.startAnimation(openAnimation);
            mGv.startAnimation(openAnimation);
            mGv.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomFunc() {
        // Mirror of showBottomFunc: the arrow turns on from 180 to 360, back to its starting
        // orientation, and the grid is hidden right after the close animation starts.
        if (mGv.getVisibility() == View.VISIBLE) {
            RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator(1));
            animation.setFillAfter(true);
            arrowIv.startAnimation(animation);
            funcLl.startAnimation(closeAnimation);
            mGv.startAnimation(closeAnimation);
            mGv.setVisibility(View.GONE);
        }
    }

    public void autoHideBottomFunc() {
        // The Handler is bound to the calling thread's Looper, so this must be called from a
        // thread that has one, normally the main thread. After 3000 ms the grid is hidden, but
        // only on the first run where hideBottom is still true; later calls post a runnable that
        // does nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hideBottom) {
                    hideBottomFunc();
                    hideBottom = false;
                }
            }
        }, 3000);
    }

}
