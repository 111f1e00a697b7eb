/*
 * Shows the meeting's participants in a RecyclerView, with a bottom grid of meeting functions that
 * can be folded away. onCreate builds the gesture detector, the open and close animations and the
 * handler. onCreateView then inflates the layout and runs getViews, setViewsValue and setListeners
 * in that order, because each step uses fields the one before it filled. Two adapters share the
 * same users list, and SyncService's sync and monitor state picks which one is attached. Clicks go
 * to mPresenter, meetingPresenter or MainBusiness; results come back through the View methods and
 * through EventBus events, which update function items looked up by key (1 invite, 3 chat, 7
 * loudspeaker, 8 hand-up, 9 record).
 */
package com.cydelix.tangmeeting.meeting.list;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.util.SparseArray;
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

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.BaseFragment;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.HadInviteListBean;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.UserListFuncBean;
import com.cydelix.tangmeeting.chat.ChatActivity;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.im.IMActivity;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.meeting.MeetingContract;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.feedback.FeedbackActivity;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.sync.SyncUserListAdapter;
import com.cydelix.tangmeeting.rxbus.event.AccountApplyTipCloseEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MinizedEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.widget.FastScrollLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示会议成员的列表
 */
public class UserListFragment extends BaseFragment implements UserListContract.View {

    public static final String TAG = "UserListFragment";

    // 界面所需view
    private View errorTipCtn;
    private TextView countTv;
    private RecyclerView mUserListView;
    private UserListAdapter mAdapter;
    private UserListAdapter mSyncAdapter;
    private TextView mErrorTip;
    private UserListTip mUserListTip;
    private View mRootView;
    private View mExitMeetingBtn;
    //底部功能相关

    private ImageView arrowIv;
    private LinearLayout funcLl;
    private GridView mGv;
    private UserListFunAdapter mFunAdapter;
    private GestureDetector gestureDetector;

    //动画
    private Animation openAnimation;
    private Animation closeAnimation;

    /**
     * Participant list held by reference: setViewsValue hands this same list to both adapters, and
     * setUsers swaps it for both at once. Item clicks use the adapter position as an index into
     * it.
     */
    private List<CbTangUser> users;

    private UserActionMenu userActionMenu;
    /**
     * User the last row tap or menu acts on; -1 means none. A row tap sets it, and the grid chat
     * item resets it to -1. The action menu reads it at click time, and onUserChange compares
     * message senders with it.
     */
    private long currentActionUserId = -1;
    private UserListContract.Presenter mPresenter;
    private MeetingPresenter meetingPresenter;
    /**
     * Local toggle for the mute-all grid item. Only that item flips it, so it decides whether the
     * next tap calls muteAll or unMuteAll.
     */
    private boolean isMuting;
    /**
     * Mirrors the conference lock for the lock item. While it is true the invite item does
     * nothing. updateMenu re-reads it from MainBusiness each time it rebuilds the grid.
     */
    private boolean isConfLocking;

    /**
     * Twelve dp converted to pixels in onActivityCreated. It is passed to UserActionMenu, and its
     * negative lifts the drop-down by that amount.
     */
    private int offsetY;
    /**
     * Set just before a kick-out request is sent. The presenter reads and resets it through
     * kickOut and setKickOut.
     */
    private boolean kickout;
    private boolean isConfLocked = false;

    /**
     * Gates per-person new-message dots. gotoChatPage clears it when a one-to-one chat opens;
     * onResume and a message from a different sender set it again.
     */
    private boolean showPersonDot = true;
    private UserListHandler handler;
    /**
     * Phone attendees gathered from invitation callbacks. Each new invite passes the whole list
     * back, so earlier invitees carry over.
     */
    private List<InvitePhoneBean> mAttendeeList = new ArrayList<>();
    private boolean accountApplyClosed = false;
    /**
     * One-shot flag for autoHideBottomFunc. After the first delayed hide it stays false, so later
     * delayed runs leave the grid alone.
     */
    private boolean hideBottom = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // users must exist before setViewsValue builds the adapters on it. The handler made below
        // serves onCallFailed and autoHideBottomFunc.
        initData();
        gestureDetector = new GestureDetector(getActivity(), new GestureDetectListener());
        openAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gnet_user_list_func_open);
        closeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gnet_user_list_func_close);
        handler = new UserListHandler(this);
    }

    /**
     * init data
     */
    @Override
    protected void initData() {
        users = new ArrayList<>();
    }

    /**
     * init widget
     */
    @Override
    protected void getViews() {
        // mRootView must already be inflated; onCreateView sets it before calling this.
        mUserListView = (RecyclerView) mRootView.findViewById(R.id.user_list_view);
        mErrorTip = (TextView) mRootView.findViewById(R.id.gnet_user_list_error_tip);
        errorTipCtn = mRootView.findViewById(R.id.gnet_user_list_error_tip_ctn);
        mUserListTip = (UserListTip) mRootView.findViewById(R.id.gnet_user_list_tip);

        mGv = (GridView) mRootView.findViewById(R.id.id_user_list_gv);
        mFunAdapter = new UserListFunAdapter(getActivity());
        mGv.setAdapter(mFunAdapter);
        arrowIv = (ImageView) mRootView.findViewById(R.id.id_user_list_func_iv);
        funcLl = (LinearLayout) mRootView.findViewById(R.id.id_user_list_func_ll);

        countTv = (TextView) mRootView.findViewById(R.id.id_user_list_count_tv);
        mExitMeetingBtn = mRootView.findViewById(R.id.userlist_exit_meeting_btn);
    }

    /**
     * init widget data
     */
    @Override
    protected void setViewsValue() {
        // Both adapters wrap the same users list and read the avatar style flag from the command
        // line.
        mAdapter = new UserListAdapter(getActivity(), users, TangSdkApp.getmCmdLine().isAvatarStyle());
        mSyncAdapter = new SyncUserListAdapter(getActivity(), users, TangSdkApp.getmCmdLine().isAvatarStyle());
        // Change animations are turned off so a row updated in place is redrawn without a
        // cross-fade.
        mUserListView.setItemAnimator(new TangItemAnimator());
        ((SimpleItemAnimator) mUserListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Same adapter choice as onSyncOrMonitorChanged: the sync adapter while sync or monitor is
        // on, the plain one otherwise.
        if (SyncService.get().isSyncOn() || SyncService.get().isMonitorOn()) {
            mUserListView.setAdapter(mSyncAdapter);
        } else {
            mUserListView.setAdapter(mAdapter);
        }
        mUserListView.setLayoutManager(new FastScrollLinearLayoutManager(getActivity()));
        // The grid starts open; showBottomFunc only animates when the grid is GONE.
        showBottomFunc();

        if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
            mExitMeetingBtn.setVisibility(View.VISIBLE);
        } else {
            mExitMeetingBtn.setVisibility(View.GONE);
        }
    }

    public void setMeetingPresenter(MeetingPresenter meetingPresenter) {
        this.meetingPresenter = meetingPresenter;
    }

    @Override
    public MeetingContract.Presenter getMeetingPresenter() {
        return meetingPresenter;
    }

    @Override
    public void setUsers(List<CbTangUser> users) {
        // Both adapters get the new list so that users.get(position) in the click handler matches
        // the rows on screen.
        this.users = users;
        mAdapter.setUsers(this.users);
        mSyncAdapter.setUsers(this.users);
    }

    /**
     * set listeners
     */
    @Override
    protected void setListeners() {
        // One listener shared by both adapters, so clicks behave the same whichever adapter is
        // attached.
        OnRecyclerViewItemClickAdapter clickListener = new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onItemClick(View view, int position) {
                CbTangUser user = users.get(position);
                CbTangUser mySelf = meetingPresenter.getMyself();
                long mySelfId = mySelf.getUserId();
                currentActionUserId = user.getUserId();
                // Tapping your own row: in your own conference, or with any role other than
                // common, 2 or 6, the action menu opens; those three roles get no response.
                if (user.getUserId() == mySelfId) {                         //myself
                    if (TangSdkApp.getmCmdLine().isMyConf()) {              // user list
                        showUserActionMenu(view);
                    } else if (mySelf.isRoleCommon()
                            || mySelf.getRoles() == 2
                            || mySelf.getRoles() == 6) {                    // attendee
                    } else {                                                // host
                        showUserActionMenu(view);
                    }
                } else {
                    // Tapping another row in your own conference: a common-role user tapping the
                    // main speaker goes straight to chat, or gets a toast for client types 14 and
                    // 13. Everyone else gets the action menu.
                    if (TangSdkApp.getmCmdLine().isMyConf()) {
                        if (mySelf.isRoleCommon() && user.isRoleMainSpeaker()) {
                            if (user.getClientType() == 14) {
                                QsToast.show(getActivity(), getString(R.string.gnet_forbidden_chat_with_box));
                            } else if (user.getClientType() == 13) {
                                QsToast.show(getActivity(), getString(R.string.gnet_un_chat_hardware_video));
                            } else {
                                if (TangSdkApp.getmCmdLine().isShowChat())
                                    gotoChatPage(user.getUserId());
                            }
                        } else {
                            showUserActionMenu(view);
                        }
                    } else {
                        // Outside your own conference, every common-role user takes the chat path
                        // for any target. Phone users are also excluded there, and chat needs the
                        // command-line chat flag.
                        if (mySelf.isRoleCommon()) {
                            if (user.getClientType() == 14) {
                                QsToast.show(getActivity(), getString(R.string.gnet_forbidden_chat_with_box));
                            } else if (user.getClientType() == 13) {
                                QsToast.show(getActivity(), getString(R.string.gnet_un_chat_hardware_video));
                            } else {
                                if (!user.isPhoneUser() && TangSdkApp.getmCmdLine().isShowChat())
                                    gotoChatPage(user.getUserId());
                            }
                        } else {
                            showUserActionMenu(view);
                        }
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onHeaderClick(View view) {
                showMeetingInfo();
            }

            @Override
            public void onVoiceBtnClick(final int position) {
                mPresenter.voiceBtnClicked(position);
            }

            @Override
            public void onVedioBtnClick(final int position) {
                mPresenter.videoBtnClicked(position);
            }

            @Override
            public void onSyncVideoBtnClick(int position, CbTangUser user) {
                // Row 0 of the sync list: with monitor on, a toast; with host control and no
                // master role, the monitor video path; otherwise sync either starts via
                // onSyncVideoBtnClick or ends own sharing.
                if (position == 0) {
                    if (SyncService.get().isMonitorOn()) {
                        QsToast.show(getActivity(), getString(R.string.gnet_monitor_stopshare));
                    } else if (SyncService.get().isHostControl() && !UserListFragment.this.mPresenter.getMySelf().isRoleMaster()) {
                        meetingPresenter.onVideoBtnClickWithVideoMonitor();
                    } else {
                        if (SyncService.get().isSyncOn())
                            meetingPresenter.onSyncVideoBtnClick(user);
                        else
                            meetingPresenter.stopShareMyVideo();
                    }
                } else {
                    // On other rows, synced users only get a toast that depends on whether their
                    // video is shown. Non-synced rows react only when monitor is on and the user
                    // is main speaker.
                    if (user.isSync()) {
                        if (user.isShowVideo()) {
                            QsToast.show(getActivity(), getString(R.string.gnet_sync_stopview));
                        } else {
                            QsToast.show(getActivity(), getString(R.string.gnet_sync_startview));
                        }
                    } else {
                        if (SyncService.get().isMonitorOn() && user.isRoleMainSpeaker()) {
                            UserListFragment.this.mPresenter.videoBtnClicked(position);
                        }
                    }
                }
            }
        };

        mAdapter.setOnItemViewClickListener(clickListener);
        mSyncAdapter.setOnItemViewClickListener(clickListener);

        mUserListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press on the list closes an open action menu. Returning false leaves
                // scrolling and row clicks working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissUserActionMenu();
                }
                return false;
            }
        });

        mGv.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserListFuncBean bean = mFunAdapter.getItem(position);
                // The switch uses the item's type, not its grid position, so the grid can be
                // reordered or filtered without breaking it.
                switch (bean.getType()) {
                    case 0:
                        showMeetingInfo();
                        break;
                    case 1:
                        // Invites need an invitation handler and an unlocked conference. The bean
                        // carries the PSTN quota, the PSTN count from the plain adapter, and
                        // attendees invited so far. The statistic below is tracked whether or not
                        // the invite runs.
                        if (TangInterface.mInvitationCall != null && !isConfLocking) {
                            HadInviteListBean inviteBean = new HadInviteListBean();
                            inviteBean.setTotalCount(LoginContext.getInstance().getConfscalePSTN());
                            inviteBean.setInvitedCount(mAdapter.getPSTNCount());
                            inviteBean.setAttendeeList(mAttendeeList);
                            inviteBean.setPcode(ConferenceContext.getInstance().getInvitationPcode());
                            inviteBean.setConferenceId(TangSdkApp.getmCmdLine().getCid());
                            inviteBean.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
                            TangInterface.mInvitationCall.inviteWithAttendList(getActivity(), inviteBean, new TangCallback<List<InvitePhoneBean>>() {
                                @Override
                                public void onCallback(BaseResp<List<InvitePhoneBean>> resp) {
                                    LogUtil.i(TAG, "mAttendeeList -->" + mAttendeeList.size());
                                    // Returned numbers are appended for the next invite and passed
                                    // to the host activity only while the fragment is still
                                    // attached. A null result changes nothing.
                                    List<InvitePhoneBean> tempList = resp.getData();
                                    if (tempList != null) {
                                        mAttendeeList.addAll(tempList);
                                        if (getActivity() != null) {
                                            ((MeetingActivity) getActivity()).invitationCall(tempList);
                                        }
                                    }
                                }
                            });
                        }
                        StatUtil.trackInvite();
                        break;
                    case 2:
                        // Flips isMuting and the item's status and icon together.
                        // notifyDataSetChanged redraws the grid with the new icon.
                        if (isMuting) {
                            isMuting = false;
                            LogUtil.i(TAG, "user click unmute conference");
                            meetingPresenter.unMuteAll();
                            bean.setStatus(0);
                            bean.setResId(R.drawable.gnet_selector_user_mute);
                            StatUtil.trackMuteAll(users.size(), false);
                        } else {
                            isMuting = true;

                            LogUtil.i(TAG, "user click mute conference");
                            meetingPresenter.muteAll();
                            bean.setResId(R.drawable.gnet_user_mute_on);
                            bean.setStatus(1);
                            StatUtil.trackMuteAll(users.size(), true);
                        }
                        mFunAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Clearing the target before opening chat with id 0 lets the next message
                        // from any user show its dot again.
                        currentActionUserId = -1;
                        gotoChatPage(0);
                        break;
                    case 4:
                        // Locking sets invite status 2 and its off icon; unlocking restores status
                        // 0. setInviteStatus does not redraw, so the notify below covers both
                        // items.
                        if (isConfLocking) {
                            isConfLocking = false;
                            LogUtil.i(TAG, "user unlock conference");
                            MainBusiness.getInstance().unLockConference();
                            bean.setStatus(0);
                            bean.setResId(R.drawable.gnet_user_lock);
                            setInviteStatus(0);
                        } else {
                            isConfLocking = true;
                            LogUtil.i(TAG, "user lock conference");
                            MainBusiness.getInstance().lockConference();
                            bean.setResId(R.drawable.gnet_user_locking_on);
                            bean.setStatus(1);
                            setInviteStatus(2);
                        }
                        mFunAdapter.notifyDataSetChanged();
                        break;
                    case 5:
                        mPresenter.sendWechatMeetingInvite(getActivity());
                        break;
                    case 6:
                        mPresenter.sendQQMeetingInvite(getActivity());
                        break;
                    case 7:
                        // With no own user, the break skips both the redraw and
                        // setLoudspeakerHandled.
                        if (MainBusiness.getInstance().getconfMyUser() == null) {
                            LogUtil.i(TAG, "user click speaker, but user is null");
                            break;
                        } else {
                            // When turning the speaker off with a headset on, the recovery flag is
                            // also cleared. Turning it on needs open audio; if audio is closed
                            // nothing changes, but the item is still redrawn and marked handled.
                            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                                LogUtil.i(TAG, "user disable loudspeaker");
                                MainBusiness.getInstance().disableLoudSpeaker();
                                bean.setStatus(0);
                                bean.setResId(R.drawable.gnet_loudspeaker_off);
                                MeetingContext.context().setLoudspeakerStatus(false);
                                if (TangSdkApp.getHeadsetManager().isHeadsetOn()) {
                                    MeetingContext.context().setNeedRecoveryLoudspeaker(false);
                                }
                            } else if (MainBusiness.getInstance().getconfMyUser().isAudioOpen()) {
                                LogUtil.i(TAG, "user enable loudspeaker");
                                MainBusiness.getInstance().enableLoudSpeaker();
                                bean.setStatus(1);
                                bean.setResId(R.drawable.gnet_loudspeaker_on);
                                MeetingContext.context().setLoudspeakerStatus(true);
                            }
                        }
                        mFunAdapter.notifyDataSetChanged();
                        MeetingContext.context().setLoudspeakerHandled();
                        break;
                    case 8:
                        CbTangUser myself = meetingPresenter.getMyself();
                        // The returns here leave the listener without the break. With hand-up
                        // disabled, nothing happens.
                        if (myself == null) {
                            return;
                        }
                        if (MainBusiness.getInstance().isHandupEnabled()) {
                            // Closed audio blocks hand-up: a 5000 ms alert is shown through
                            // AlertManager.
                            if (!myself.isAudioOpen()) {
                                QsAlert dialog = new QsAlert.Builder(getActivity())
                                        .setMessage(getString(R.string.gnet_meeting_handup_disable))
                                        .setIcon(-1)
                                        .create();
                                AlertManager.getInstance().showDialog(dialog, 5000L);
                                return;
                            }

                            // Status 2 is the disabled state set by updateHandupItem, so taps are
                            // ignored.
                            if (bean.getStatus() == 2) {
                                return;
                            }

                            // A user who already has the speak role gets no action. Otherwise
                            // custom role "20" is removed if held, with the cancel alert requested
                            // first, or added if not held.
                            if (myself.hasSpeakRole()) {

                            } else {
                                if (myself.hasHandupRole()) {
                                    LogUtil.i(TAG, "--> handup click, cancel speak.");
                                    meetingPresenter.setShowHandupCancelAlert(true);
                                    MainBusiness.getInstance().removeUserCustomizedRole(
                                            myself.getUserId(), "20");
                                } else {
                                    LogUtil.i(TAG, "--> handup click, request speak.");
                                    MainBusiness.getInstance().addUserCustomizedRole(
                                            myself.getUserId(), "20");
                                }
                            }

                        }

                        break;
                    case 9:
                        // Status 2 is set by updateRecordStatus when fewer than two PSTN users are
                        // present. This branch only starts or stops recording; the item's label
                        // and icon follow on the next showCount.
                        if (bean.getStatus() == 2) {
                            break;
                        }
                        if (!MainBusiness.getInstance().isAudioRecordOn()) {
                            int ret = MainBusiness.getInstance().startRecord();
                            LogUtil.i(TAG, "audio record start: " + ret);
                        } else if (MainBusiness.getInstance().isAudioRecordOn()) {
                            int ret = MainBusiness.getInstance().stopRecord();
                            LogUtil.i(TAG, "audio record stop: " + ret);
                        }
                        break;
                    case 10:
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        break;
                    case 11:
                        // Opens IMActivity with im_from set to 2.
                        Intent intent = new Intent(getActivity(), IMActivity.class);
                        intent.putExtra("im_from", 2);
                        startActivity(intent);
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
                // onDown in GestureDetectListener returns true, so flings on the root view reach
                // onFling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        countTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count title scrolls the list back to the first row.
                mUserListView.smoothScrollToPosition(0);
            }
        });

        mExitMeetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mErrorTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the connection error tip asks the meeting presenter to reconnect.
                meetingPresenter.reconnect();
            }
        });

        mUserListTip.setOnTipClosedListener(new UserListTip.OnTipClosedListener() {
            @Override
            public void onTipClosed(int type) {
                // Only closing tip type 0 is reported to the presenter; other tip types close
                // without being recorded.
                if (type == 0) {
                    mPresenter.setTipHasClosed(true);
                }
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
        // Done here rather than in a constructor because it needs the activity for pixel density.
        offsetY = CommonUtil.getPixelFromDp(getActivity(), 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three calls run in this order: views are found, then adapters are attached, then
        // listeners are added to those adapters and views.
        mRootView = inflater.inflate(R.layout.gnet_fragment_user_list, container, false);
        getViews();
        setViewsValue();
        setListeners();
        return mRootView;
    }

    @Override
    public void onResume() {
        // Returning to the list, for example after a chat, lets both kinds of new-message dot show
        // again.
        showPersonDot = true;
        MeetingContext.context().setShowAllChatDot(true);
        super.onResume();
    }

    @Override
    public void updateMenu() {
        // Does nothing until own user is known. It rebuilds the grid from UserListFuncHelper using
        // the plain adapter, syncs the lock flags from MainBusiness, and registers for EventBus
        // events the first time.
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (mySelf != null) {
            isConfLocked = MainBusiness.getInstance().isConfLocked();
            isConfLocking = isConfLocked;
            SparseArray<UserListFuncBean> funcs = UserListFuncHelper.getFuncList(mAdapter);
            mFunAdapter.addAll(funcs);
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }
    }

    private void updateRecordStatus() {
        // Record item, key 9. Example: recording off with a PSTN count of 1 gives status 2 and the
        // disabled icon; with a count of 3, status 0. Recording on gives status 1 and the pause
        // label.
        UserListFuncBean bean = mFunAdapter.getList().get(9);
        if (bean == null) {
            return;
        }
        if (MainBusiness.getInstance().isAudioRecordOn()) {
            bean.setStatus(1);
            bean.setNameId(R.string.gnet_menu_audio_record_pause);
            bean.setResId(R.drawable.gnet_user_audio_record);
        } else {
            bean.setNameId(R.string.gnet_menu_audio_record);
            if (mAdapter.getPSTNCount() < 2) {
                bean.setStatus(2);
                bean.setResId(R.drawable.gnet_user_audio_record_disable);
            } else {
                bean.setStatus(0);
                bean.setResId(R.drawable.gnet_user_audio_record_pause);
            }
        }
        mFunAdapter.notifyDataSetChanged();
    }

    private void setInviteStatus(int status) {
        // Invite item, key 1. Status 0 uses the selector icon and any other status the off icon.
        // It does not redraw; callers call notifyDataSetChanged.
        UserListFuncBean bean = mFunAdapter.getList().get(1);
        if (bean != null) {
            bean.setStatus(status);
            if (status == 0) {
                bean.setResId(R.drawable.gnet_selector_user_invite);
            } else {
                bean.setResId(R.drawable.gnet_user_invite_off);
            }
        }
    }

    /**
     * show meeting info from the locally stored data
     */
    private void showMeetingInfo() {
        // Reads the locally stored meeting info. When none is stored nothing happens, so the
        // failure alert in showMeetingInfoPage is never reached from here.
        MeetingInfoResp infoData = SpfUtil.getInstance(getActivity()).getMeetingInfoData();
        if (infoData != null) {
            Log.d(TAG, "--> " + infoData.getConfHostName());
            showMeetingInfoPage(infoData);
        }
    }

    /**
     * show meetingInfo page, or a failure alert when there is no meeting info
     */
    @Override
    public void showMeetingInfoPage(MeetingInfoResp meetingInfoData) {
        // Closes any progress dialog first. A null argument shows a failure alert; otherwise
        // ConferenceInfoActivity starts with the info under the key "meetingInfo".
        cancelDialog();
        if (meetingInfoData == null) {
            QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.gnet_prompt))
                    .setMessage(getString(R.string.gnet_meeting_invitation_obtain_failed))
                    .setPositiveButton(getString(R.string.gnet_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
            intent.putExtra("meetingInfo", meetingInfoData);
            getActivity().startActivity(intent);
        }


    }


    /**
     * show user action menu
     */
    private void showUserActionMenu(View view) {
        // The menu is built on the first call, anchored to that view. Its listener reads
        // currentActionUserId at click time, so one menu serves every later target. A tap while it
        // shows only dismisses it.
        if (userActionMenu == null) {
            userActionMenu = new UserActionMenu(getActivity(), view, offsetY, new UserActionMenu.UserMenuItemClickListener() {
                @Override
                public void onChatItemClick() {
                    if (currentActionUserId > -1)
                        gotoChatPage(currentActionUserId);
                }

                @Override
                public void onSpeakerItemClick() {
                    LogUtil.i("tangphone", "---> Switch the speaker");
                    //切换演讲者
                    CbTangUser speaker = MainBusiness.getInstance().getConfMainSpeaker();
                    if (speaker != null) {
                        // Moves the role from the current main speaker to the target with argument
                        // 2L. Nothing happens when there is no main speaker.
                        MainBusiness.getInstance().switchUserRole(speaker.getUserId(), currentActionUserId, 2L);
                    }
                }

                @Override
                public void onKickoutItemClick() {
                    kickout = true;
                    MainBusiness.getInstance().kickOutUser(currentActionUserId);
                }
            });
            doShowUserActionMenu(view);
        } else {
            if (userActionMenu.isShowing()) {
                userActionMenu.dismiss();
            } else {
                doShowUserActionMenu(view);
            }
        }
    }

    private void doShowUserActionMenu(View anchorView) {
        boolean[] flags = getItemVisibility(currentActionUserId);
        // The menu opens only if at least one item is visible. Flags are in the order chat, set
        // speaker, kick out.
        if (flags[0] || flags[1] || flags[2]) {
            userActionMenu.setItemVisible(flags);
            userActionMenu.showAsDropDown(anchorView, 0, -offsetY);
        }
    }

    private boolean[] getItemVisibility(long userId) {
        boolean showChat = true;
        boolean showSetSpeaker = false;
        boolean showKickOut = false;
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        CbTangUser user = mPresenter.getUserById(userId);
        boolean[] visibility;
        if (mySelf != null && user != null) {
            // On your own row chat is never offered. Set speaker is offered in your own conference
            // or to a master, unless you already are main speaker.
            if (userId == mySelf.getUserId()) {
                showChat = false;
                if (TangSdkApp.getmCmdLine().isMyConf() || mySelf.isRoleMaster()) {
                    if (!mySelf.isRoleMainSpeaker()) {
                        showSetSpeaker = true;
                    }
                    showKickOut = false;
                }
            } else {
                if (mySelf.isRoleMaster()) {
                    showKickOut = true;
                }

                if (mySelf.isRoleMaster()
                        || mySelf.isRoleMainSpeaker()
                        || TangSdkApp.getmCmdLine().isMyConf()) {
                    if (!user.isRoleMainSpeaker()) {
                        showSetSpeaker = true;
                    }
                }
                if (user.getUserType() == 1) {
                    showChat = false;
                    showSetSpeaker = false;

                    if (user.isAudioOpen()) {

                    } else {
                        showKickOut = false;
                    }
                }
                if (user.isBox() || user.getClientType() == 13) {
                    showChat = false;
                }
            }

            // Config switches and the target's own chat setting override the role-based flags
            // above. Any missing own user or target gives all false.
            if (!TangSdkApp.getQsConfig().speakerEnabled()) {   // disable set speaker
                showSetSpeaker = false;
            }

            if (!TangSdkApp.getQsConfig().chatEnabled()) {      // disable chat
                showChat = false;
            }

            if (!user.allowChat() && !user.isRoleMaster()) {    // user disable chat
                showChat = false;
            }

            visibility = new boolean[]{showChat, showSetSpeaker, showKickOut};
        } else {
            visibility = new boolean[]{false, false, false};
        }
        return visibility;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            if (activity instanceof Activity) {
                Activity activity1 = (Activity) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void setPresenter(UserListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * dismiss user action menu
     */
    @Override
    public void dismissUserActionMenu() {
        if (userActionMenu != null && userActionMenu.isShowing()) {
            userActionMenu.dismiss();
        }
    }

    @Override
    public void releaseResource() {
        // Drops pending posted runnables, such as call-failed markers and the auto-hide, before
        // the presenter reference is cleared.
        handler.removeCallbacksAndMessages(null);
        mPresenter = null;
    }

    @Override
    public List<CbTangUser> getUserList() {
        return users;
    }

    @Override
    public UserListAdapter getUserListAdapter() {
        // Returns whichever adapter is attached. The cast holds for both, because
        // SyncUserListAdapter is stored in a UserListAdapter field.
        return (UserListAdapter) mUserListView.getAdapter();
    }

    /**
     * 显示chat界面
     */
    public void gotoChatPage(long userId) {
        // userId 0 opens the group chat. For a private chat, when the first row's user does not
        // allow chat, the page opens only if the target is a multiterminal host. A target not
        // found is let through.
        if (TangSdkApp.getQsConfig().chatEnabled()) {
            boolean isMultiterminalHost = false;
            CbTangUser user = mAdapter.getItemData(0);
            if (user != null && !user.allowChat() && 0 != userId) {
                CbTangUser currentUser = MainBusiness.getInstance().getUserByID(userId);
                if (currentUser != null) {
                    isMultiterminalHost = currentUser.multiterminalHost();
                    if (!isMultiterminalHost) {
                        return;
                    }
                }
            }

            // Group chat clears the all-chat dot state and posts a no-message event. A private
            // chat hides person dots and clears that user's new-message mark.
            if (userId == 0) {
                MeetingContext.context().setChatDotHandled(true);
                MeetingContext.context().setShowAllChatDot(false);
                EventBus.getDefault().post(new NewAllMessageEvent(false));
                MeetingContext.context().setHasAllChatMessage(false);
            } else {
                showPersonDot = false;
                mPresenter.hasNewMessage(userId, false);
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("accountApplyTipClosed", accountApplyClosed);
            // Example: the first row allows chat, so this is true. It also becomes true for a
            // multiterminal host target. It is false when the list has no first row.
            intent.putExtra("allowChat", user != null ? user.allowChat() || isMultiterminalHost : false);
            getActivity().startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfLockChanged(boolean confLocked) {
        // updateMenu re-reads the lock from MainBusiness, so this passed value survives only if no
        // own user is known yet.
        isConfLocked = confLocked;
        updateMenu();
    }

    @Override
    public void onConferMuteStatusChanged(boolean conferMuteStatus) {

    }

    @Override
    public void showErrorTip(String msg) {
        // The container and the text are both toggled so the whole tip area shows or collapses.
        errorTipCtn.setVisibility(View.VISIBLE);
        mErrorTip.setVisibility(View.VISIBLE);
        mErrorTip.setText(msg);
    }

    @Override
    public void hideErrorTip() {
        errorTipCtn.setVisibility(View.GONE);
        mErrorTip.setVisibility(View.GONE);
    }

    @Override
    public void showNormalTip(String msg, int type) {
        mUserListTip.showTip(msg, type);
    }

    @Override
    public void hideNormalTip(int type) {
        mUserListTip.hideTip(type);
    }

    @Override
    public void onUserNumChanged(int number) {
        // The user count is forwarded to the meeting presenter only once setMeetingPresenter has
        // been called.
        if (meetingPresenter != null) {
            meetingPresenter.onUserNumberChanged(number);
        }
    }

    @Override
    public void showCount(int online, int all) {
        LogUtil.i("TAG", "online-->" + online + "--all-->" + all);
        // getString needs an attached fragment, so counts that arrive after detach are dropped.
        if (!isAdded()) {
            return;
        }
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (mySelf != null) {
            // Masters see online and total counts, other users with the list role see the total
            // only, and users without that role see a plain title.
            if (mySelf.hasShowUserListRole()) {
                if (MainBusiness.getInstance().getconfMyUser().isRoleMaster()) {
                    countTv.setText(getString(R.string.gnet_user_list_title, online, all));
                } else {
                    countTv.setText(getString(R.string.gnet_user_list_title_role, all));
                }
            } else {
                countTv.setText(getString(R.string.gnet_user_list_title_only));
            }
        }

        // Runs on every count change because the record item depends on the PSTN count.
        updateRecordStatus();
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
    public void showQsDialog() {
        super.showDialog();
    }

    @Override
    public void cancelQsDialog() {
        super.cancelDialog();
    }

    @Override
    public void showQsToast(String msg) {
        QsToast.showLastShort(getActivity(), msg);
    }

    @Override
    public void onDestroy() {
        // Unregisters in case updateMenu registered this fragment. Both presenter references are
        // dropped so they are not held past destruction.
        EventBus.getDefault().unregister(this);
        mPresenter = null;
        meetingPresenter = null;
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserChange(NewMessageEvent success) {
        // Example: chat open with user 5 and dots turned off. A message from 5 is not forwarded,
        // while a message from 7 turns dots back on and is passed to the presenter.
        if (currentActionUserId != success.getSenderId()) {
            showPersonDot = true;
        }
        if (showPersonDot) {
            mPresenter.hasNewMessage(success.getSenderId(), success.isNewMessage());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hasAllMessage(NewAllMessageEvent event) {
        if (currentActionUserId != -1) {
            MeetingContext.context().setShowAllChatDot(true);
        }
        UserListFuncBean bean = mFunAdapter.getList().get(3);
        if (bean == null) {
            return;
        }
        // The dot on chat item key 3 shows only when there is a message and dots are allowed, and
        // the grid is opened so the dot is visible.
        if (event.isHasMessage() && MeetingContext.context().isShowAllChatDot()) {
            MeetingContext.context().setHasAllChatMessage(event.isHasMessage());
            bean.setHasMessage(true);
            showBottomFunc();
        } else {
            bean.setHasMessage(false);
        }
        mFunAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void minizedEvent(MinizedEvent event) {
        // Stops events while minimized; a later updateMenu registers the fragment again.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandupEvent(HandupEvent event) {
        // Hand-up events map to item status: ON rebuilds the menu, resets to 0 and opens the grid;
        // OFF only rebuilds; HANDING sets 1; CANCEL sets 0; SPEAK and DISABLE set 2, which makes
        // the click handler ignore taps.
        HandupEvent.TYPE type = event.getType();
        if (type == HandupEvent.TYPE.ON) {
            updateMenu();
            updateHandupItem(0);
            showBottomFunc();
        } else if (type == HandupEvent.TYPE.OFF) {
            updateMenu();
        } else if (type == HandupEvent.TYPE.HANDING) {
            updateHandupItem(1);
        } else if (type == HandupEvent.TYPE.CANCEL) {
            updateHandupItem(0);
        } else if (type == HandupEvent.TYPE.SPEAK) {
            updateHandupItem(2);
        } else if (type == HandupEvent.TYPE.DISABLE) {
            updateHandupItem(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountApplyClosed(AccountApplyTipCloseEvent event) {
        accountApplyClosed = true;
    }

    private void updateHandupItem(int status) {
        // Hand-up item, key 8. Status 2, 1 and 0 choose the disabled, raised and normal icons;
        // other values keep the old icon.
        UserListFuncBean func = mFunAdapter.getList().get(8);
        if (func != null) {
            func.setStatus(status);
            if (status == 2)
                func.setResId(R.drawable.gnet_user_handup_disable);
            else if (status == 1)
                func.setResId(R.drawable.gnet_user_handup_on);
            else if (status == 0)
                func.setResId(R.drawable.gnet_user_handup);
            mFunAdapter.notifyDataSetChanged();
        }
    }

    private class GestureDetectListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Vertical distance over 100 px decides the direction. Example: a fling from y=600 up
            // to y=450 gives 150 and opens the grid; one from 450 down to 600 gives -150 and
            // closes it. Smaller moves return false.
            if (e1.getY() - e2.getY() > 100) {
                showBottomFunc();
            } else if (e1.getY() - e2.getY() < -100) {
                hideBottomFunc();
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * show bottom funcs with anim
     */
    private void showBottomFunc() {
        // The guard keeps repeated calls from restarting the animations. The arrow turns 0 to 180
        // degrees over 200 ms and keeps its end angle because of fillAfter.
        if (mGv.getVisibility() == View.GONE) {
            RotateAnimation animation = new RotateAnimation(0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator(1.0f));
            animation.setFillAfter(true);
            arrowIv.startAnimation(animation);
            funcLl.startAnimation(openAnimation);
            mGv.startAnimation(openAnimation);
            mGv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide bottom funcs with anim
     */
    private void hideBottomFunc() {
        if (mGv.getVisibility() == View.VISIBLE) {
            // Turns the arrow from 180 to 360 degrees, back to its starting look, while the grid
            // collapses.
            RotateAnimation animation = new RotateAnimation(180, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator(1.0f));
            animation.setFillAfter(true);
            arrowIv.startAnimation(animation);
            funcLl.startAnimation(closeAnimation);
            mGv.startAnimation(closeAnimation);
            mGv.setVisibility(View.GONE);
        }
    }

    public void autoHideBottomFunc() {
        // Hides the grid after 3000 ms, at most once per fragment because of hideBottom. It runs
        // on handler, so releaseResource cancels it while pending.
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

    @Override
    public void onCallFailed(long userId, long time) {
        // After time milliseconds the user's row shows the "not joined" text. The runnable is
        // queued on handler, so releaseResource cancels it.
        handler.postDelayed(new CallRunnable(userId), time);
    }

    @Override
    public void showNoVacancyMessage() {
        new QsAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.gnet_no_vacancy_pstn_un_join))
                .setPositiveButton(getString(R.string.gnet_alert_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onSyncOrMonitorChanged(boolean syncOn, boolean isMonitor) {
        // Swaps adapters live; both hold the same users list, so no data needs copying.
        if (syncOn || isMonitor) {
            mUserListView.setAdapter(mSyncAdapter);
        } else {
            mUserListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void updateLoudSpeakerStatus(boolean loudSpeakOn) {
        // Loudspeaker item, key 7. Status and icon follow the passed state, and the grid is
        // redrawn only when the item exists.
        UserListFuncBean userListFuncBean = mFunAdapter.getList().get(7);
        if (userListFuncBean != null) {
            userListFuncBean.setStatus(loudSpeakOn ? 1 : 0);
            userListFuncBean.setResId(loudSpeakOn ? R.drawable.gnet_loudspeaker_on : R.drawable.gnet_loudspeaker_off);
            mFunAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handler created on the thread that runs onCreate. It overrides no message handling and only
     * runs posted runnables. The fragment is held through a WeakReference.
     */
    static class UserListHandler extends Handler {
        WeakReference<Fragment> mActivityReference;

        UserListHandler(Fragment activity) {
            mActivityReference = new WeakReference<>(activity);
        }

    }

    /**
     * An inner class that runs later on the handler. When it runs it looks the user up again
     * through mPresenter, so a user who left by then is skipped.
     */
    class CallRunnable implements Runnable {
        private long userId;

        public CallRunnable(long userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            CbTangUser user = mPresenter.getUserById(userId);
            if (user != null) {
                user.setCallResult(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join));
                mPresenter.notifyDataChanged(userId);
            }
        }

    }
}
