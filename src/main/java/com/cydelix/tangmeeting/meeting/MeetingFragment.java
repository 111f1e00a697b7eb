/*
 * Drives the in-meeting screen: it turns taps on the bottom-bar items into MainBusiness and
 * presenter calls, and redraws those items from the local user's audio, video and role state.
 * Setup runs in a fixed order: onCreate builds the handler and measures bar heights, then
 * onCreateView finds the views, builds the bar animators, sets initial values and wires the
 * listeners. The handler carries every timed task: bar auto-hide, tip expiry, reconnect timeouts
 * and retries, and the preview countdown. A few flags shared across methods steer what each action
 * may do: isNetDisconnected, isReconnecting, isBarShowing, pstnChaneShowing and isCameraOffline.
 * EventBus subscribers take meeting-wide events (messages, handup, camera online/offline, end or
 * finish) and apply them to the same views and presenter.
 */
package com.cydelix.tangmeeting.meeting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.JoinConfExtra;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.components.GifView;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.menu.HandupItem;
import com.cydelix.tangmeeting.meeting.menu.HardwarePopupMenu;
import com.cydelix.tangmeeting.meeting.menu.MuteItem;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.cydelix.tangmeeting.meeting.menu.ShareItem;
import com.cydelix.tangmeeting.meeting.menu.SwitchAudioItem;
import com.cydelix.tangmeeting.meeting.menu.VideoItem;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowCallBackAdatper;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;
import com.cydelix.tangmeeting.meeting.sharevideo.GnetPlayerManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.VideoControlButton;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.qseye.event.CameraOfflineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraOnlineEvent;
import com.cydelix.tangmeeting.qseye.event.CameraUseEvent;
import com.cydelix.tangmeeting.qseye.scan.QsEyeScanActivity;
import com.cydelix.tangmeeting.rxbus.event.BackstageEvent;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MinizedEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.ActivityUtils;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermState;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.WhiteboardBaseView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.videoengine.ViERenderer;

import rx.functions.Action1;

/**
 * 视频会议Fragment
 */
public class MeetingFragment extends Fragment implements MeetingContract.View, View.OnClickListener {

    private static final String TAG = "MeetingFragment";
    protected View mRootView;
    // 自动隐藏状态栏
    private Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by delayHideBar three seconds after the bar is scheduled to go; the
            // isBarShowing check stops a bar that is already hidden from being animated off a
            // second time, and hideBar itself only proceeds while media is shared.
            if (isBarShowing) {
                hideBar();
            }
        }
    };
    /**
     * Message code handled by MeetingHandler; the countdown thread in previewVideoBeforeShare
     * sends it three times with arg1 set to 3, 2 and 1 to update the preview mask text.
     */
    private final static int COUNT_DOWN = 11;

    /**
     * Found in getViews and otherwise changed only through setAnnotationView.
     */
    private WhiteboardBaseView annotationView;
    // 媒体内容容器
    private RelativeLayout mediaContainer;
    // 顶部栏
    private LinearLayout mTopBar;
    // 底部栏
    private LinearLayout mBottomBar;
    /**
     * Pixel distances the animators slide the bars by: the top bar moves up by barHeight and the
     * bottom bar moves down by bottomBarHeight. Both are set in initData from onCreate, before
     * initAnimations reads them in onCreateView.
     */
    private int barHeight;
    private int bottomBarHeight;

    //最小化按钮
    private ImageView mBtnMinimize;
    //参会人列表
    private ImageView mUserListBtn;
    //退出会议
    private View mExitMeetingBtn;
    //新消息圆点
    private View newMessageDot;

    //提示容器 当前会议 多人同时发言
    private TextView mSpeakingList;
    //提示容器 网络断开 重连中
    private TextView mTipWarning;
    //提示容器 会议 notice
    private TextView mTipNormalText;
    //提示容器 电话呼叫失败
    private TextView mTipPhoneCallErrText;
    //提示容器
    private LinearLayout mTipContainer;

    // 需要调节位置的左边视频按钮
    private VideoControlButton leftVideoBtn;
    // 需要调节位置的右边视频按钮
    private VideoControlButton rightVideoBtn;
    // 视频-上边容器
    private RelativeLayout videoViewTop;
    // 视频-底部容器
    private RelativeLayout videoViewBottom;

    // 弱网提示
    private CelluarNetworkTip celluarNetworkTip;
    // 切换电话菜单
    private PhoneExchangePopupMenu exchangePhonePopupMenu;
    /**
     * Shown instead of the camera permission flow when the video button is in FAULT state; its
     * first item retries the hardware camera and its second item starts a fresh scan.
     */
    private HardwarePopupMenu hardwarePopupMenu;
    /**
     * A MeetingHandler created in onCreate on the main thread. Every delayed task in this class is
     * posted here, and meeting state 2, closePage, onDestroy and minimizeAndReleaseResources clear
     * the whole queue with removeCallbacksAndMessages(null).
     */
    private Handler handler;

    // 视频TIP
    private View mShowVideoTipTop;
    private View mShowVideoTipTopArr;
    // 底部视频TIP
    private View mShowVideoTipBottom;
    // 底部视频TIP箭头
    private View mShowVideoTipBottomArr;
    // 视频TIP框
    private View mVideoTipCtn;

    // 切换音频按钮
    private SwitchAudioItem switchAudioBtn;
    // 静音按钮
    private MuteItem muteBtn;
    // 共享按钮
    private ShareItem shareDesktopBtn;
    // 视频按钮
    private VideoItem videoBtn;
    // 举手按钮
    private HandupItem handupItem;
    /**
     * Request code for PhoneCallActivity. The hardware scan uses the same value 0x101, so
     * onActivityResult separates them by the "PhoneNum" extra for calls and by result code 10 for
     * the scan.
     */
    private int callReqCode = 0x101;
    /**
     * Last orientation passed to onOrientationChanged, starting at 1; changeCameraOrientation
     * swaps the values 3 and 4 before handing it to the camera.
     */
    private int currentOrientation = 1;

    private RelativeLayout meetingContainer;

    /**
     * Set from outside through setUserListPresenter and read without null checks by getMyself's
     * fallback, the list-layout tip calls and the sync video path; closePage and
     * minimizeAndReleaseResources set it back to null.
     */
    private UserListPresenter userListPresenter;

    /**
     * Holds only dialogs that showQsAlertDialog shows directly, not queued ones, so endMeeting can
     * dismiss it before showing the end-of-meeting dialog.
     */
    private QsAlertDialog currentDialog = null;

    /**
     * Display size in pixels, read in initData and again in updateScreenSize after rotation; the
     * pointer drag clamps to it and updateBarAnchorView measures overlap with the bottom bar
     * against screenHeight.
     */
    int screenWidth;
    int screenHeight;
    private ImageView pointer;
    /**
     * Fades the share pointer to 40% opacity over 200 ms. It is posted five seconds after the
     * pointer is shown or released and removed on every touch down, so the pointer stays fully
     * opaque while it is being dragged.
     */
    private Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
            if (pointer != null) {
                pointer.animate().alpha(0.4f).setDuration(200).start();
            }


        }
    };
    /**
     * Makes sure the user list is closed automatically only the first time the video count rises
     * from zero; later rises leave the list as the user set it.
     */
    private boolean closed = false;

    /**
     * 会议断开重连
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires ten seconds after reconnect or onConnectionChanged starts an attempt. If the
            // meeting is still disconnected, it shows the error text and clears isReconnecting, so
            // the next tap on the warning tip tries again instead of opening
            // NetDisconnectActivity.
            if (isNetDisconnected) {
                updateTipWarning(false);
                isReconnecting = false;
            }
        }
    };

    /**
     * Retry loop started by tryReconncet. tryReconncet replaces the instance on each start, so the
     * attempt count begins again at zero.
     */
    private ReconnectingRunnable reconnectingRunnable = new ReconnectingRunnable();

    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides all four tip views together, not just the one that posted it; with the list
            // layout it also clears the list presenter's error tip.
            mSpeakingList.setVisibility(View.GONE);
            mTipWarning.setVisibility(View.GONE);
            mTipNormalText.setVisibility(View.GONE);
            mTipPhoneCallErrText.setVisibility(View.GONE);
            if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                userListPresenter.hideErrorTip();
            }
        }
    };

    private boolean isAlertShowing = false;
    //工具类界面管理
    private ViewManager mViewManager;

    /**
     * The hosting MeetingActivity, cast in onCreate and again in onCreateView because a retained
     * fragment outlives the activity that created it; minimizeAndReleaseResources sets it to null.
     */
    private MeetingActivity mContext;
    private MeetingContract.Presenter mPresenter;

    /**
     * Index 0 slides the top bar up and index 1 slides the bottom bar down (hide); index 2 slides
     * the top bar back and index 3 slides the bottom bar back (show). Only 0 and 2 carry the end
     * listener, because 1 and 3 always start alongside them with the same 300 ms duration.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[4];
    //底栏是否显示
    private boolean isBarShowing = true;
    //网络断开
    private boolean isNetDisconnected = false;
    private boolean isReconnecting = false;
    /**
     * Cache of the local user filled by getMyself. exitMeeting reads this field directly, so it
     * stays null there until getMyself has run at least once.
     */
    private CbTangUser mySelf = null;

    /**
     * True while the PSTN calling animation is up; showTimerAlert then queues its alerts instead
     * of showing them, and showAlert drops them.
     */
    private boolean pstnChaneShowing = false;

    /**
     * Records whether the tip container has been widened for the video control buttons, so
     * updateVideoBtns only rewrites the layout params when that state changes.
     */
    private boolean hasUpdateTipCtnLayout = false;
    private RelativeLayout previewContainer;

    private LinearLayout previewMask;

    /**
     * A single reused instance. Each preview request overwrites its fields, so a request that
     * arrives during a running monitor preview only changes what happens when the countdown ends.
     */
    private PreviewRunnable previewRunnable = new PreviewRunnable();

    /**
     * Set by a CameraOfflineEvent for the current serial number and cleared by the matching
     * CameraOnlineEvent; while set with a hardware join, the video button shows FAULT.
     */
    private boolean isCameraOffline = false;
    /**
     * 呼叫的电话号码
     */
    private String callingNumber;

    /**
     * 创建视频会议Fragment
     */
    public static MeetingFragment newInstance(List<BeanCollection> contacts) {
        // Arguments are attached only for a non-empty list, so getArguments() is null for a null
        // or empty list. The list object must implement Serializable, such as ArrayList, or the
        // cast throws ClassCastException.
        MeetingFragment fragment = new MeetingFragment();
        Bundle bundle = new Bundle();
        if (contacts != null && contacts.size() > 0) {
            bundle.putSerializable("contracts", (Serializable) contacts);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setUserListPresenter(UserListPresenter userListPresenter) {

        this.userListPresenter = userListPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onCreateView posts the first auto-hide.
        // setRetainInstance(true) keeps this instance and its fields across activity recreation,
        // so onCreate runs once while onCreateView can run again.
        handler = new MeetingHandler(this);
        setRetainInstance(true);
        mContext = (MeetingActivity) getActivity();
        // Reads mContext to convert dp to pixels, so it has to run after the activity cast on the
        // line above.
        initData();
    }

    protected void initData() {
        // 获取屏幕尺寸
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Taken in the current orientation; onOrientationChanged refreshes them through
        // updateScreenSize.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        barHeight = CommonUtil.getPixelFromDp(mContext, 80);
        bottomBarHeight = CommonUtil.getPixelFromDp(mContext, 90);
    }

    protected void getViews() {
        // Every cast depends on the view types in gnet_fragment_meeting; a layout with a different
        // type under one of these ids throws ClassCastException here.
        mTopBar = (LinearLayout) mRootView.findViewById(R.id.meeting_top_bar);
        mBottomBar = (LinearLayout) mRootView.findViewById(R.id.meeting_bottom_bar);
        shareDesktopBtn = (ShareItem) mRootView.findViewById(R.id.meeting_share_btn);
        videoBtn = (VideoItem) mRootView.findViewById(R.id.meeting_video_btn);
        switchAudioBtn = (SwitchAudioItem) mRootView.findViewById(R.id.meeting_switch_btn);
        muteBtn = (MuteItem) mRootView.findViewById(R.id.meeting_mute_btn);
        handupItem = (HandupItem) mRootView.findViewById(R.id.meeting_handup_btn);
        pointer = (ImageView) mRootView.findViewById(R.id.gnet_meeting_share_pointer);
        mSpeakingList = (TextView) mRootView.findViewById(R.id.speaking_list_text);
        mTipWarning = (TextView) mRootView.findViewById(R.id.tip_warning);
        mTipPhoneCallErrText = (TextView) mRootView.findViewById(R.id.tip_phone_call_failed_txt);
        mUserListBtn = (ImageView) mRootView.findViewById(R.id.meeting_user_list_btn);
        mExitMeetingBtn = mRootView.findViewById(R.id.meeting_exit_meeting_btn);
        leftVideoBtn = (VideoControlButton) mRootView.findViewById(R.id.left_video_ctrl);
        rightVideoBtn = (VideoControlButton) mRootView.findViewById(R.id.right_video_ctrl);
        videoViewTop = (RelativeLayout) mRootView.findViewById(R.id.video_view_top);
        videoViewBottom = (RelativeLayout) mRootView.findViewById(R.id.video_view_bottom);
        annotationView = (WhiteboardBaseView) mRootView.findViewById(R.id.annotation_view);
        mTipNormalText = (TextView) mRootView.findViewById(R.id.tip_normal_text);
        mTipContainer = (LinearLayout) mRootView.findViewById(R.id.tip_container);

        exchangePhonePopupMenu = (PhoneExchangePopupMenu) mRootView.findViewById(R.id.id_exchange_phone_pm);
        // The phone menu is wired once here; setViewsValue then turns on its third item.
        exchangePhonePopupMenu.hideTitle();
        hardwarePopupMenu = (HardwarePopupMenu) mRootView.findViewById(R.id.id_hardware_popup_menu);
        mediaContainer = (RelativeLayout) mRootView.findViewById(R.id.media_container);
        meetingContainer = (RelativeLayout) mRootView.findViewById(R.id.meeting_container);
        mBtnMinimize = (ImageView) mRootView.findViewById(R.id.meeting_btn_minimize);
        newMessageDot = mRootView.findViewById(R.id.id_meeting_new_message_dot);
        // Hidden at start; once onCreateView registers with EventBus, sticky message events can
        // show it again.
        newMessageDot.setVisibility(View.GONE);
        celluarNetworkTip = (CelluarNetworkTip) mRootView.findViewById(R.id.celluar_tip);
        mShowVideoTipTop = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_top);
        mShowVideoTipTopArr = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_top_arrow);
        mShowVideoTipBottom = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_bottom);
        mShowVideoTipBottomArr = mRootView.findViewById(R.id.gnet_meeting_show_video_tip_bttom_arrow);
        //视频tip面板
        mVideoTipCtn = mRootView.findViewById(R.id.gnet_meeting_video_tip_ctn);
        //预览布局
        previewContainer = (RelativeLayout) mRootView.findViewById(R.id.preview_container);
        previewMask = (LinearLayout) mRootView.findViewById(R.id.preview_mask);
        // ViewManager gets the application context and the three media containers, and the
        // presenter gets the same instance, so presenter-driven video changes and this fragment's
        // bar logic work on the same views.
        mViewManager = new ViewManager(getActivity().getApplicationContext(), this,
                mediaContainer, videoViewTop, videoViewBottom);

        ((MeetingPresenter) mContext.getPresenter()).setViewManager(mViewManager);

        // Attaches statistics labels to the list and minimize buttons; they are passed to StatUtil
        // only as tags.
        StatUtil.setViewID(mUserListBtn, "打开参会列表");
        StatUtil.setViewID(mBtnMinimize, "最小化");

    }

    public WhiteboardBaseView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(WhiteboardBaseView annotationView) {
        this.annotationView = annotationView;
    }

    @Override
    public void initAudioMenu() {
        // A null change type refreshes every button but skips the updateNoShareTip call that only
        // runs for role changes.
        updateAudioBtnAndMenu(null);
    }

    private void hasPhoneCall(String mobile) {

        // Dials the given number for the local user's id, marks the PSTN call in MeetingContext,
        // then shows the calling animation, which sets pstnChaneShowing and so holds back alerts.
        // getMyself must return a user here, or the call throws.
        CbTangUser mySelf = getMyself();
        MainBusiness.getInstance().pstnCall(
                mySelf.getUserId(), mobile);
        MeetingContext.context().setPstnCalling(true);
        showPstnChanging(mobile);
    }


    /**
     * 设置所有视图初始状态
     */
    protected void setViewsValue() {
        // Enables the third phone-menu item, the one that opens PhoneCallActivity to enter a new
        // number.
        exchangePhonePopupMenu.showMenuThirdItem();

        // With the minimize button shown, the tip container is inset by 60 dp on each side so tips
        // do not overlap the button; updateVideoBtns later switches between 60 and 110 dp in the
        // same case.
        if (SDKConfig.SHOW_MINIMZE) {
            mBtnMinimize.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) mTipContainer.getLayoutParams();
            int margin = CommonUtil.getPixelFromDp(getActivity(), 60);
            lp.setMargins(margin, 0, margin, 0);


            mTipContainer.setLayoutParams(lp);
        }

        // The tip arrow is placed from the video button's left edge and width, which are only
        // known after layout, so it is recomputed whenever the video or share button lays out
        // again, for example when the share button appears and shifts its neighbours.
        View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int
                    oldBottom) {
                updateTipPos();
            }
        };
        videoBtn.addOnLayoutChangeListener(layoutChangeListener);
        shareDesktopBtn.addOnLayoutChangeListener(layoutChangeListener);
    }


    /**
     * 设置所有视图监听器
     */
    protected void setListeners() {
        // Only ACTION_DOWN toggles the bar. Returning false lets the touch keep going to whatever
        // handles it next, so the video views in the container still get their gestures.
        mediaContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleBar();
                }
                return false;
            }
        });

        mUserListBtn.setOnClickListener(this);
        mExitMeetingBtn.setOnClickListener(this);

        mTipWarning.setOnClickListener(this);

        // Press feedback is handled by hand here, and returning true consumes the whole gesture,
        // so no separate click is ever raised. The phone-call error tip is hidden on every touch
        // event, including the down.
        switchAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hidePhoneCallErrTip();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        switchAudioBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:

                        switchAudioBtn.setPressed(false);

                        LogUtil.i(TAG, "--> switch button clicked");
                        CbTangUser mySelf = getMyself();
                        // Trial users with the apply option get an apply or already-applied dialog
                        // instead of any audio switch.
                        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                            // 如果是免费用户
                            if (LoginContext.getInstance().getApplyed()) {
                                // 已经申请
                                ApplyedDialog dialog = new ApplyedDialog(getActivity());
                                dialog.show();
                            } else {
                                // 未申请
                                ApplyDialog dialog = new ApplyDialog(getActivity());
                                dialog.show();
                            }
                        } else {
                            // Still returns true, so the gesture stays consumed; the pressed state
                            // was already cleared above.
                            if (mPresenter == null) {
                                LogUtil.i(TAG, "onTouch(), mPresenter is null return");
                                return true;
                            }

                            // Switching from PSTN to VoIP needs microphone permission on Lollipop
                            // and later. GRANTED sets call mode 3, marks the VoIP change, removes
                            // custom role "20" and starts VoIP; DENIED shows the settings alert
                            // and redraws the button; DEFAULT records mode 3 and the changing
                            // state without starting VoIP here.
                            if (mySelf.isAudioOpen()) {
                                if (mySelf.isAudioPstn()) {
                                    // 需要检查录音权限
                                    if (AndroidVersion.hasLollipop()) {
                                        PermState permState = PermissionsChecker.checkRecordAudioRecPerm(getActivity(), true);
                                        if (PermState.GRANTED == permState) {
                                            mPresenter.setCallMode(3);
                                            mPresenter.setChangingVoip();
                                            MainBusiness.getInstance().removeUserCustomizedRole(getMyself().getUserId(), "20");
                                            mPresenter.startVoip();
                                            StatUtil.trackChangeAudio(3);
                                        } else if (PermState.DENIED == permState) {
                                            showPermissionAlert(getString(R.string.gnet_meeting_audio_micro_error_info));
                                            switchAudioBtn.updateView();
                                        } else if (PermState.DEFAULT == permState) {
                                            mPresenter.setCallMode(3);
                                            mPresenter.setChangingVoip();
                                        }
                                    } else {
                                        mPresenter.setCallMode(3);
                                        mPresenter.setChangingVoip();
                                        MainBusiness.getInstance().removeUserCustomizedRole(getMyself().getUserId(), "20");
                                        mPresenter.startVoip();
                                        StatUtil.trackChangeAudio(3);
                                    }
                                } else if (mySelf.isAudioVoip()) {
                                    if (MainBusiness.getInstance().isMyDesktopSharing()) {
                                        showDesktopShowingAlert();
                                    } else {
                                        if (TangSdkApp.getmCmdLine().isCallIn()) {
                                            // 如果支持呼入，则直接申请呼入角色
                                            mPresenter.callin();
                                        } else {
                                            showExchangePhoneMenu();
                                            mPresenter.setCallMode(1);
                                        }
                                    }
                                }

                                // 当前所处的状态 0：不静音，1：静音，2：主持人静音
                                int muteState = 0;
                                // Encodes the user's mute state as 0, 1 or 2 for the presenter.
                                // For example, a user muted by the host gives 2, a self-muted user
                                // gives 1, and an unmuted user gives 0.
                                if (mySelf.isAudioOpen()) {
                                    if (mySelf.isAudioMute()) {
                                        if (mySelf.isAudioMuteByHost()) {
                                            muteState = 2;
                                        } else {
                                            muteState = 1;
                                        }
                                    } else {
                                        muteState = 0;
                                    }
                                }
                                mPresenter.setAudioTypeChanged(true, muteState);
                            }
                        }

                        break;
                }
                return true;
            }
        });
        muteBtn.setOnClickListener(this);

        // throttleFirst drops any tap within 500 ms of an accepted one, so a double tap cannot add
        // and then remove the role. With audio closed the user only gets an alert; otherwise the
        // tap removes custom role "20" (and asks for the cancel alert) when hasHandupRole is true,
        // or adds it when it is false.
        RxView.clicks(handupItem).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                CbTangUser myself = getMyself();
                if (myself != null) {
                    if (!myself.isAudioOpen()) {
                        showTimerAlert(getString(R.string.gnet_meeting_handup_disable));
                    } else {
                        // 开启音频，才能被举手
                        if (myself.hasHandupRole()) {
                            LogUtil.i(TAG, "--> handup click, cancel speak.");
                            mPresenter.setShowHandupCancelAlert(true);
                            MainBusiness.getInstance().removeUserCustomizedRole(myself.getUserId(), "20");
                        } else {
                            LogUtil.i(TAG, "--> handup click, request speak.");
                            MainBusiness.getInstance().addUserCustomizedRole(getMyself().getUserId(), "20");
                        }
                    }
                }
            }
        });

        exchangePhonePopupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                // The user's own mobile is used only when it equals the stored temp phone, which
                // matches how showExchangePhoneMenu filled this item; otherwise the item's
                // displayed text is dialled.
                CbTangUser myself = getMyself();
                String phone = myself.getMobile();
                String localPhone = "";
                if (TextUtils.equals(phone, ConferenceContext.getInstance().getTempPhone())) {
                    localPhone = phone;
                }
                if (TextUtils.isEmpty(localPhone)) {
                    localPhone = ((TextView) view).getText().toString();
                }

                // VoIP is stopped before dialling so the two audio paths never run together, and
                // the number is kept both here and in the presenter for getCallingNumber.
                MainBusiness.getInstance().stopVoip();
                hasPhoneCall(localPhone);
                callingNumber = localPhone;
                mPresenter.setCallNumber(callingNumber);

                exchangePhonePopupMenu.hide();
            }

            @Override
            public void onSecondItemClicked(View view) {
                String tempPhone = ((TextView) view).getText().toString();
                MainBusiness.getInstance().stopVoip();
                hasPhoneCall(tempPhone);
                callingNumber = tempPhone;
                mPresenter.setCallNumber(callingNumber);

                exchangePhonePopupMenu.hide();
            }

            @Override
            public void onThirdItemClicked(View view) {
                // Opens number entry with TYPE 1; the chosen number comes back in onActivityResult
                // under callReqCode and is dialled there.
                Intent intent = new Intent(getActivity(), PhoneCallActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, callReqCode);
                exchangePhonePopupMenu.hide();
            }

            @Override
            public void onCancelClicked(View view) {
                exchangePhonePopupMenu.hide();
            }
        });

        hardwarePopupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                // Does anything only while the camera is marked offline: it asks for the camera at
                // the IP stored in the current join extra, and if no CameraOnlineEvent has cleared
                // the flag two seconds later, it shows the fault toast.
                if (isCameraOffline) {
                    EventBus.getDefault().post(new CameraUseEvent(TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra()
                            .getIp()));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isCameraOffline) {
                                QsToast.show(getActivity(), getString(R.string.gnet_qseye_meeting_fault_tip));
                            }
                        }
                    }, 2000);
                }
                hardwarePopupMenu.hide();
            }

            @Override
            public void onSecondItemClicked(View view) {
                // 选择扫描
                hardwarePopupMenu.hide();
                // Clears the stored serial number before scanning; a scan result with code 10 in
                // onActivityResult then installs a new JoinConfExtra.
                TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().setSerialNumber("");
                Intent intent = new Intent(mContext, QsEyeScanActivity.class);
                intent.putExtra("scan_from_meeting", true);
                startActivityForResult(intent, 0x101);
            }

            @Override
            public void onThirdItemClicked(View view) {
            }

            @Override
            public void onCancelClicked(View view) {
                hardwarePopupMenu.hide();
            }
        });

        //视频引导事件
        mShowVideoTipBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoTip();
            }
        });
        // The bottom video tip starts visible; a tap on either tip calls hideVideoTip, which hides
        // both tips and their arrows.
        mShowVideoTipBottom.setVisibility(View.VISIBLE);
        mShowVideoTipBottomArr.setVisibility(View.VISIBLE);
        mShowVideoTipTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoTip();
            }
        });

        leftVideoBtn.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i("tangphone", "click toggle camera, left");
                // Any tap on a video control restarts the three-second auto-hide so the bar stays
                // up while the user works with it.
                resetDelayHideBar();
                mViewManager.toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                // While sync is on, closing a viewed video is refused with an alert instead of
                // being passed to the presenter.
                if (SyncService.get().isSyncOn()) {
                    showAlert(getString(R.string.gnet_sync_stopview));
                } else {
                    resetDelayHideBar();
                    mPresenter.stopViewVideo(leftVideoBtn.getUserId());
                }
            }
        });
        rightVideoBtn.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i("tangphone", "click toggle camera, right");
                resetDelayHideBar();
                mViewManager.toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    showAlert(getString(R.string.gnet_sync_stopview));
                } else {
                    resetDelayHideBar();
                    mPresenter.stopViewVideo(rightVideoBtn.getUserId());
                }
            }
        });

        mBtnMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimising is ignored while the network is down.
                if (!isNetDisconnected) {
                    minimize(getActivity());
                }
            }
        });
        // Accepts at most one tap per second; passing false marks the call as manual, so the
        // host-control check in doVideoBtnClick applies.
        RxView.clicks(videoBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                doVideoBtnClick(false);
            }
        });

        RxView.clicks(shareDesktopBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                LogUtil.i(TAG, "--> share desktop btn clicked");

                // Taps are ignored while disconnected. Otherwise the button toggles: it stops an
                // active desktop share, refuses to start one on PSTN audio, and else asks for
                // screen capture.
                if (isNetDisconnected) {
                    LogUtil.i(TAG, "--> share desktop btn clicked, no network");
                } else {
                    if (MainBusiness.getInstance().isMyDesktopSharing()) {
                        mPresenter.stopShareDesktop();
                        LogUtil.i(TAG, "--> stop desktop share");
                    } else {
                        if (getMyself() != null && getMyself().isAudioPstn()) {
                            LogUtil.i(TAG, "--> audio is pstn, can't share desktop");
                            QsToast.show(TangSdkApp.getAppContext(), getString(R.string.gnet_share_screen_disable_tooltip));
                        } else {
                            LogUtil.i(TAG, "--> start desktop share");
                            startShareDesktop();
                        }
                    }
                }
            }
        });

        pointer.setOnTouchListener(new View.OnTouchListener() {
            // lastX and lastY hold the raw screen position of the previous event. viewState
            // records the applied rotation: 0 upright, 1 turned -90 near the bottom, 2 turned 90
            // near the right edge, 3 turned 180 near the bottom-right corner.
            int lastX, lastY;
            int viewState = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pointer.setAlpha(1.0f);
                        pointer.removeCallbacks(noOpRunnable);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        // Every edge moves by the finger's delta, then the edges are clamped;
                        // v.layout places the view directly without changing its layout params.
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }

                        if (right >= screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }

                        // The vertical bounds subtract the translationY that updateBarAnchorView
                        // applies, keeping the drawn position inside the screen. With translationY
                        // -60 and screenHeight 1920, the layout top may not go below 60 and the
                        // bottom may not exceed 1980, which puts the drawn pointer between 0 and
                        // 1920.
                        if (top < -pointer.getTranslationY()) {
                            top = (int) -pointer.getTranslationY();
                            bottom = top + v.getHeight();
                        }

                        if (bottom >= screenHeight - pointer.getTranslationY()) {
                            bottom = screenHeight - (int) pointer.getTranslationY();
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        //旋转
                        int threshold = (int) (pointer.getWidth() * 1.2f);
                        int pWidth = pointer.getWidth();
                        int pHeight = pointer.getHeight();

                        if (screenWidth - left < threshold && screenHeight - pointer.getTranslationY() - top < threshold) {
                            viewState = 3;
                            Log.e("MeetingFragment", "x  ");
                            Matrix matrix = new Matrix();
                            matrix.setRotate(180, pWidth / 2, pHeight / 2);
                            pointer.setImageMatrix(matrix);
                        } else if (screenWidth - left < threshold) {
                            viewState = 2;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(90, pWidth / 2, pHeight / 2);
                            pointer.setImageMatrix(matrix);
                        } else if (screenHeight - pointer.getTranslationY() - top < threshold) {
                            viewState = 1;
                            Matrix matrix = new Matrix();
                            matrix.setRotate(-90, pWidth / 2, pHeight / 2);
                            pointer.setImageMatrix(matrix);
                        } else {
                            // The rotation goes back to upright only after the pointer is
                            // threshold plus its own size away from the edge, so it does not
                            // flicker at the boundary. With the numbers above it turns at left
                            // above 960 but only resets once left drops below 860.
                            boolean rotate = false;
                            if (viewState == 1 && top < screenHeight - threshold - pHeight - pointer.getTranslationY()) {
                                rotate = true;
                            } else if (viewState == 2 && left < screenWidth - threshold - pWidth) {
                                rotate = true;
                            } else if (viewState == 3 && left < screenWidth - threshold - pWidth && top < screenHeight - threshold - pHeight -
                                    pointer.getTranslationY()) {
                                rotate = true;
                            }
                            if (rotate) {
                                viewState = 0;
                                Matrix matrix = new Matrix();
                                matrix.setRotate(0, pWidth / 2, pHeight / 2);
                                pointer.setImageMatrix(matrix);
                            }
                        }
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Schedules the fade five seconds after the finger lifts.
                        pointer.postDelayed(noOpRunnable, 5000);
                        break;
                }
                // Returning false hands each event on to the view's own touch handling; the
                // long-click listener makes the view long-clickable, so the later MOVE and UP
                // events still arrive here.
                return false;
            }
        });
        pointer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtil.i(TAG, "---> long click");
                return false;
            }
        });
    }

    private void showDesktopShowingAlert() {
        // The negative button keeps the share running and leaves the audio as it is; the positive
        // one stops the share, then follows the same call-in or phone-menu path as the switch
        // button.
        QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_share_screen_disable_change_audio))
                .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.i(TAG, "not stop share");
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_change_mobile),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.i(TAG, "stop share and change audio to pstn");
                                mPresenter.stopShareDesktop();
                                if (TangSdkApp.getmCmdLine().isCallIn()) {
                                    // 如果支持呼入，则直接申请呼入角色
                                    mPresenter.callin();
                                } else {
                                    showExchangePhoneMenu();
                                    mPresenter.setCallMode(1);
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .create();

        dialog.show();
    }

    private void resetDelayHideBar() {
        // Removes a pending hide before posting a new one, so only one is queued and the
        // three-second window starts again from now.
        handler.removeCallbacks(hideBarRunnable);
        delayHideBar();
    }

    /**
     * With video on, the checks run in order: monitor on gives a toast, host control for a
     * non-master goes through the presenter's monitor path, sync on uses the sync click, otherwise
     * sharing stops. With video off: a max conference or missing share role gives an alert, host
     * control blocks only manual taps, monitor gives a toast, FAULT opens the hardware menu, and
     * otherwise the camera permission is checked.
     */
    private void doVideoBtnClick(boolean isAutoStartVideo) {

        LogUtil.i(TAG, "--> video btn clicked");

        // The whole action, including the timer reset, is skipped while disconnected. getMyself
        // must return a user below.
        if (!isNetDisconnected) {
            resetDelayHideBar();
            hideVideoTip();

            if (getMyself().isVideoShare()) {
                if (SyncService.get().isMonitorOn()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_monitor_stopshare));
                } else if (SyncService.get().isHostControl() && !getMyself().isRoleMaster()) {
                    mPresenter.onVideoBtnClickWithVideoMonitor();
                } else if (SyncService.get().isSyncOn()) {
                    mPresenter.onSyncVideoBtnClick(userListPresenter.getUserById(getMyself().getUserId()));
                } else {
                    mPresenter.stopShareMyVideo();
                }
            } else {
                if (TangSdkApp.getmCmdLine().isMax() && !getMyself().isRoleMainSpeaker()) {
                    showAlert(getString(R.string.gnet_video_conf_max));
                } else if (!TangSdkApp.getmCmdLine().isMyConf() && !getMyself().hasShareVideoRole()
                        && !getMyself().isRoleMainSpeaker()) {
                    LogUtil.i(TAG, "--> user has no role to share video");
                    showAlert(getString(R.string.gnet_share_video_disable));
                } else if (!isAutoStartVideo && SyncService.get().isHostControl() && !getMyself().isRoleMaster()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_video_control_open_disabled));
                } else if (SyncService.get().isMonitorOn()) {
                    QsToast.show(getActivity(), getString(R.string.gnet_monitor_startshare));
                } else {
                    if (videoBtn.getState() == BottomMenuItem.STATE.FAULT) {
                        hardwarePopupMenu.showMenu();
                    } else {
                        PermissionManager.checkCameraPermission(getActivity(), new TangCallback<Boolean>() {
                            @Override
                            public void onCallback(BaseResp<Boolean> resp) {
                                // With permission granted, sync mode first shows a three-second
                                // preview; otherwise sharing starts at once and the user's id is
                                // recorded as a manually started video.
                                if (resp.getData()) {
                                    if (SyncService.get().isSyncOn()) {
                                        previewVideoBeforeShare(getString(R.string.gnet_sync_start_preview), true, false);
                                    } else {
                                        mPresenter.startShareMyViedo();
                                        mPresenter.addManualVideo(getMyself().getUserId());
                                    }

                                } else {
                                    showPermissionAlert(getString(R.string.gnet_meeting_camera_error));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: getViews fills the fields that initAnimations, setViewsValue and
        // setListeners all use.
        mRootView = inflater.inflate(R.layout.gnet_fragment_meeting, container, false);
        mContext = (MeetingActivity) getActivity();
        getViews();
        initAnimations();
        setViewsValue();
        setListeners();
        // The guard is needed because a retained fragment can build its view more than once, while
        // the matching unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The first auto-hide is scheduled one second after the view is built; hideBar only acts
        // while media is shared, so without content the bar stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayHideBar();
            }
        }, 1000);

        return mRootView;
    }

    private void initAnimations() {
        animators[0] = initAnimator(mTopBar, "translationY", 0, -barHeight);
        animators[1] = initAnimator(mBottomBar, "translationY", 0, bottomBarHeight);
        animators[2] = initAnimator(mTopBar, "translationY", -barHeight, 0);
        animators[3] = initAnimator(mBottomBar, "translationY", bottomBarHeight, 0);
        // Only the top-bar animators report their end. At the end they set isBarShowing, update
        // the tip panel and force both bars to their final translation, so the bottom bar's state
        // never needs its own listener.
        AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == animators[0]) {
                    isBarShowing = false;
                    // 设置底栏不可见
                    onBarVisibleChanged(false);
                    mTopBar.setTranslationY(-barHeight);
                    mBottomBar.setTranslationY(bottomBarHeight);
                } else if (animation == animators[2]) {
                    isBarShowing = true;
                    // 设置底栏可见
                    onBarVisibleChanged(true);
                    mTopBar.setTranslationY(0);
                    mBottomBar.setTranslationY(0);
                }
            }
        };
        animators[0].addListener(listenerAdapter);
        animators[2].addListener(listenerAdapter);
    }

    private ObjectAnimator initAnimator(View target, String propertyName, float... values) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(target, propertyName, values);
        // Every bar slide takes 300 ms and slows towards its end.
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    /**
     * 切换状态栏
     */
    public void toggleBar() {
        // Showing the bar also schedules its next auto-hide; hiding it leaves no timer pending.
        if (!isBarShowing) {
            showBar();
            delayHideBar();
        } else {
            hideBar();
        }
    }

    /**
     * 延迟隐藏状态栏
     */
    private void delayHideBar() {
        // Posts without removing an earlier pending hide; resetDelayHideBar and resetHideBar
        // remove it first.
        handler.postDelayed(hideBarRunnable, 3000);

    }

    public void resetHideBar() {
        handler.removeCallbacks(hideBarRunnable);
        handler.postDelayed(hideBarRunnable, 3000);
    }


    public boolean hasShareContent() {
        return mViewManager.hasMediaSharing();
    }

    /**
     * 隐藏状态栏
     */
    private void hideBar() {
        // Hides only while there is shared media, or before mViewManager exists, and never while
        // either the hide or the show animation runs. Visibility is not checked here:
        // hideBarRunnable and toggleBar check isBarShowing before calling.
        if ((mViewManager == null || mViewManager.hasMediaSharing()) && !animators[0].isRunning() && !animators[2].isRunning()) {
            animators[0].start();
            animators[1].start();
            if (mViewManager != null) {
                mViewManager.onBarVisibleChanged(false);
            }
            // Moves the share pointer along with the bar so it does not sit under the bottom bar
            // or float above its old position.
            updateBarAnchorView(false);
        }
    }

    /**
     * 显示状态栏
     */
    public void showBar() {
        // The null check covers callers that run before initAnimations. Removing the pending hide
        // keeps a bar that is coming back from being taken away again at once; callers that want
        // it to auto-hide reschedule it themselves.
        if (animators[2] != null && !animators[2].isRunning() && !isBarShowing) {
            handler.removeCallbacks(hideBarRunnable);
            animators[2].start();
            animators[3].start();
            if (mViewManager != null) {
                mViewManager.onBarVisibleChanged(true);
            }
            updateBarAnchorView(true);
        }
    }

    /**
     * 显示或隐藏底栏
     *
     * @param show
     */
    private void onBarVisibleChanged(boolean show) {
        // 设置底栏隐藏或显示
        if (show) {
            // Runs only from the animation end listener, so the video tip panel appears and
            // disappears with the bars.
            mVideoTipCtn.setVisibility(View.VISIBLE);
        } else {
            mVideoTipCtn.setVisibility(View.GONE);
        }
    }

    /**
     * 视频数量不为0，则隐藏底栏
     *
     * @param oldCount
     * @param newCount
     */
    public void onVideoCountChanged(int oldCount, int newCount) {
        // 是否需要自动隐藏底栏
        if (oldCount == 0 && newCount > 0) {
            if (!closed) {
                // 第一次有视频时，自动关闭成员列表
                mContext.closeUserList(true);
                closed = true;
            }
            // 自动隐藏底栏
            delayHideBar();
            hideVideoTip();
        }

        // 是否需要自动显示底栏
        if (oldCount > 0 && newCount == 0 && !hasShareContent()) {
            handler.removeCallbacks(hideBarRunnable);
            showBar();
        }
    }

    /**
     * 有共享内容时，则隐藏底栏
     *
     * @param hasSharingBefore
     * @param hasSharingNow
     */
    public void onMediaPoolContentChanged(boolean hasSharingBefore, boolean hasSharingNow) {
        // 是否需要自动隐藏底栏
        if (!hasSharingBefore && hasSharingNow) {
            delayHideBar();
            hideVideoTip();
        } else if (hasSharingBefore && !hasSharingNow) {
            // 是否需要自动显示底栏
            handler.removeCallbacks(hideBarRunnable);
            showBar();
        }
    }

    /**
     * 显示视频提示
     *
     * @param showAtBottom 是否在底部显示
     */
    @Override
    public void showVideoTip(boolean showAtBottom) {
        // Shows exactly one of the top or bottom tip with its arrow, or neither when video is
        // disabled; the no-share text depends on tip visibility, so it is refreshed only after the
        // tips change.
        if (!TangSdkApp.getQsConfig().videoEnabled()) {
            mShowVideoTipTop.setVisibility(View.GONE);
            mShowVideoTipTopArr.setVisibility(View.GONE);
            mShowVideoTipBottom.setVisibility(View.GONE);
            mShowVideoTipBottomArr.setVisibility(View.GONE);
        } else {
            if (showAtBottom) {
                mShowVideoTipTop.setVisibility(View.GONE);
                mShowVideoTipTopArr.setVisibility(View.GONE);
                mShowVideoTipBottom.setVisibility(View.VISIBLE);
                mShowVideoTipBottomArr.setVisibility(View.VISIBLE);
            } else {
                mShowVideoTipBottom.setVisibility(View.GONE);
                mShowVideoTipBottomArr.setVisibility(View.GONE);
                mShowVideoTipTop.setVisibility(View.VISIBLE);
                mShowVideoTipTopArr.setVisibility(View.VISIBLE);
            }
            updateNoShareTip();
        }
    }

    /**
     * 隐藏视频提示
     */
    @Override
    public void hideVideoTip() {
        mShowVideoTipBottom.setVisibility(View.GONE);
        mShowVideoTipBottomArr.setVisibility(View.GONE);
        mShowVideoTipTop.setVisibility(View.GONE);
        mShowVideoTipTopArr.setVisibility(View.GONE);
        updateNoShareTip();
    }

    private void updateNoShareTip() {
        // The no-share text and image show only when both video tips are hidden and the user is a
        // common role or has roles equal to 4; any other case shows the logo background and keeps
        // the text's space.
        if (mShowVideoTipTop.getVisibility() == View.GONE && mShowVideoTipBottom.getVisibility() == View.GONE
                && getMyself() != null && (getMyself().isRoleCommon() || getMyself().getRoles() == 4)) {
            mRootView.findViewById(R.id.no_share_text).setVisibility(View.VISIBLE);
            ImageView img = (ImageView) mRootView.findViewById(R.id.no_share_img);
            img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_ic_no_share_img));
        } else {
            mRootView.findViewById(R.id.no_share_text).setVisibility(View.INVISIBLE);
            ImageView img = (ImageView) mRootView.findViewById(R.id.no_share_img);
            img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gnet_logo_bg));
        }
    }

    /**
     * 隐藏电话呼叫失败的Tip
     */
    private void hidePhoneCallErrTip() {
        mTipPhoneCallErrText.setVisibility(View.GONE);
        // Removing hideTipRunnable also cancels any pending auto-hide of the other tip views.
        handler.removeCallbacks(hideTipRunnable);
    }

    /**
     * 控件点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Every click here needs a conference user; without one the tap is only logged.
        if (MainBusiness.getInstance().getconfMyUser() == null) {
            LogUtil.e("tangphone", "**** conference is null ****");
            return;
        }

        hidePhoneCallErrTip();
        // Ignored while disconnected. With audio open, a muted user may unmute unless PV is off
        // and the host is absent on PSTN, or the user is muted by the host in someone else's
        // conference without a main speaker or unmute role. An unmuted user is muted. With audio
        // closed, phone state 2 gives a toast and anything else opens audio choice with call mode
        // 2.
        if (i == R.id.meeting_mute_btn) {
            if (!isNetDisconnected) {
                if (MainBusiness.getInstance().getconfMyUser().isAudioOpen()) {
                    // 设置自己静音或者取消静音
                    CbTangUser mySelf = getMyself();
                    LogUtil.i(TAG, "---> onMuteItemClick");
                    if (mySelf.isAudioOpen()) {
                        if (mySelf.isAudioMute()) {
                            if (!TangSdkApp.getmCmdLine().isAllowPV() && !MainBusiness.getInstance().isHostJoined()
                                    && mySelf.isAudioPstn()) {
                                showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                            } else {
                                if (!TangSdkApp.getmCmdLine().isMyConf() && !mySelf.isRoleMainSpeaker()
                                        && mySelf.isAudioMuteByHost() && !mySelf.hasUnmuteRole()) {
                                    showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                                } else {
                                    LogUtil.i("tangphone", "---> unmute myself");
                                    MainBusiness.getInstance().unMuteUser(mySelf.getUserId());
                                }
                            }

                        } else {
                            LogUtil.i("tangphone", "---> mute user:" + mySelf.getUserId());
                            MainBusiness.getInstance().muteUser(mySelf.getUserId());
                        }
                    }
                } else if (mContext.getCurrentPhoneState() == 2) {
                    AlertManager.getInstance().showToast(getString(R.string.gnet_choose_audio_disabled));
                } else {
                    mContext.showAudioChoose(false, "");
                    mPresenter.setCallMode(2);
                }
            }
        } else if (i == R.id.meeting_user_list_btn) {
            mPresenter.openUserList();
            hideVideoTip();
        } else if (i == R.id.meeting_exit_meeting_btn) {
            ((MeetingActivity) getActivity()).showExitMeetingMenu();
        } else if (i == R.id.tip_warning) {
            reconnect();
        }
    }

    @Override
    public void reconnect() {
        // The first tap starts a reconnect and a ten-second timeout. A tap while an attempt is in
        // progress opens NetDisconnectActivity instead of reconnecting again.
        if (isReconnecting == false) {
            LogUtil.i("tangphone", "click warning tip, reconnect conf");
            updateTipWarning(true);
            MainBusiness.getInstance().reconnectConf();
            isReconnecting = true;
            handler.postDelayed(reconnectRunnable, 10000);
        } else {
            Intent intent = new Intent(getActivity(), NetDisconnectActivity.class);
            getActivity().startActivity(intent);
        }
    }

    private void tryReconncet() {
        // Locks on the fragment, the same lock previewVideoBeforeShare takes. The old loop is
        // removed before a fresh instance with count 0 is posted to run at once.
        synchronized (this) {
            handler.removeCallbacks(reconnectingRunnable);
            reconnectingRunnable = new ReconnectingRunnable();
            handler.post(reconnectingRunnable);

            updateTipWarning(true);
            isReconnecting = true;
        }
    }

    public void onConnectionChanged(boolean isConnected) {
        LogUtil.i("tangphone", "---> network connection：" + isConnected);

        // Starts one reconnect only when the network is back, the meeting is marked disconnected
        // and no attempt is already running; reconnectRunnable ends it after ten seconds if the
        // meeting has not recovered.
        if (isConnected && isNetDisconnected && !isReconnecting) {
            updateTipWarning(true);
            MainBusiness.getInstance().reconnectConf();
            isReconnecting = true;
            handler.postDelayed(reconnectRunnable, 10000);
        }
    }


    public boolean onBackPressed() {
        // Returns true only when it closed an open phone menu, so the caller can let any other
        // back press through.
        boolean handled = false;
        if (exchangePhonePopupMenu.isVisible()) {
            exchangePhonePopupMenu.hide();
            handled = true;
        }
        return handled;
    }


    public void showExchangePhoneMenu() {
        // Acts as a toggle: a visible menu is closed. With neither a mobile nor a temp phone the
        // user goes straight to number entry; otherwise the first slot holds the mobile only when
        // it equals the temp phone and is empty otherwise, followed by the temp and second temp
        // phone.
        if (exchangePhonePopupMenu.getVisibility() == View.VISIBLE) {
            exchangePhonePopupMenu.hide();
        } else {
            LogUtil.i(TAG, "--> showExchangePhoneMenu()");
            CbTangUser myself = getMyself();

            String phone = myself.getMobile();
            String tempPhone = ConferenceContext.getInstance().getTempPhone();
            String tempSecondPhone = ConferenceContext.getInstance().getTempSecondPhone();
            LogUtil.i(TAG, "temp phone:" + tempPhone + ", second phone:" + tempSecondPhone);

            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(tempPhone)) {
                Intent intent = new Intent(getActivity(), PhoneCallActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, callReqCode);
            } else {
                String localPhone = "";
                if (TextUtils.equals(phone, tempPhone)) {
                    localPhone = phone;
                }
                exchangePhonePopupMenu.showMenu(new String[]{localPhone, tempPhone,
                        tempSecondPhone});
            }
        }
    }

    /**
     * 展示掉线界面
     *
     * @param isReconnecting
     */
    private void updateTipWarning(boolean isReconnecting) {
        // The warning text is set only while the fragment is attached; with the list layout the
        // same message also goes to the list presenter's error tip.
        if (isAdded()) {
            if (isReconnecting == true) {
                mTipWarning.setText(getString(R.string.gnet_meeting_network_connecting));
            } else {
                mTipWarning.setText(getString(R.string.gnet_meeting_network_error));
            }
        }

        if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
            if (isReconnecting) {
                userListPresenter.showErrorTip(getString(R.string.gnet_meeting_network_connecting));
            } else {
                userListPresenter.showErrorTip(getString(R.string.gnet_meeting_network_error));
            }
        }
    }

    /**
     * 更新视频会议底部工具栏
     *
     * @param changeType
     */
    @Override
    public void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType changeType) {

        // Nothing is redrawn when there is no conference user. The switch button is visible when
        // the select type is 0 or a trial user is in their own conference; a VoIP user with
        // showPstn also sees it.
        CbTangUser user = MainBusiness.getInstance().getconfMyUser();
        if (user != null) {
            if (user.isAudioOpen()) {

                if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 0 || (LoginContext.getInstance().isTrailUser() && TangSdkApp
                        .getmCmdLine().isMyConf())) {
                    switchAudioBtn.setVisibility(View.VISIBLE);
                } else {
                    switchAudioBtn.setVisibility(View.GONE);
                }

                if (user.isAudioMute()) {
                    if (user.isAudioVoip()) {
                        muteBtn.setState(BottomMenuItem.STATE.VOIP_MUTE_ON);
                    } else {
                        muteBtn.setState(BottomMenuItem.STATE.PSTN_MUTE_ON);
                    }
                    // The handup item appears only for a muted common-role user without the speak
                    // role while handup is enabled for the meeting; otherwise it is hidden.
                    if (MainBusiness.getInstance().isHandupEnabled() && getMyself().isRoleCommon() && !getMyself().hasSpeakRole()) {
                        handupItem.setVisibility(View.VISIBLE);
                        handupItem.setState(BottomMenuItem.STATE.ENABLE);
                    } else {
                        handupItem.setVisibility(View.GONE);
                    }
                } else {
                    if (user.isAudioVoip()) {
                        muteBtn.setState(BottomMenuItem.STATE.VOIP_MUTE_OFF);
                    } else {
                        muteBtn.setState(BottomMenuItem.STATE.PSTN_MUTE_OFF);
                    }
                }
                if (user.isAudioVoip()) {
                    if (TangSdkApp.getmCmdLine().isShowPstn()) {
                        switchAudioBtn.setVisibility(View.VISIBLE);
                    }
                    switchAudioBtn.setState(BottomMenuItem.STATE.VOIP);
                } else if (user.isAudioPstn()) {
                    switchAudioBtn.setState(BottomMenuItem.STATE.PSTN);
                }
            } else {

                // With audio closed there is nothing to switch or mute, so those buttons are
                // cleared and handup is disabled.
                switchAudioBtn.setVisibility(View.GONE);
                muteBtn.setState(BottomMenuItem.STATE.NONE);
                handupItem.setState(BottomMenuItem.STATE.DISABLE);
            }

            if (user.isVideoShare()) { // 视频更新
                videoBtn.setState(BottomMenuItem.STATE.ON);
            } else {
                // A video button with no share shows NONE when the user may not share, under the
                // same rules doVideoBtnClick enforces, and OFF otherwise; a hardware join with the
                // camera offline overrides both with FAULT.
                if (TangSdkApp.getmCmdLine().isMax() && !user.isRoleMainSpeaker()) {
                    videoBtn.setState(BottomMenuItem.STATE.NONE);
                } else if (!TangSdkApp.getmCmdLine().isMyConf() && !user.hasShareVideoRole()
                        && !user.isRoleMainSpeaker()) {
                    videoBtn.setState(BottomMenuItem.STATE.NONE);
                } else {
                    videoBtn.setState(BottomMenuItem.STATE.OFF);
                }
                if (TangInterface.isJoinHardware() && isCameraOffline) {
                    videoBtn.setState(BottomMenuItem.STATE.FAULT);
                }
            }

            //桌面共享
            if (TangSdkApp.getQsConfig().phoneDesktopEnabled() && AndroidVersion.hasLollipop() && user.isRoleMainSpeaker()) {
                shareDesktopBtn.setVisibility(View.VISIBLE);
                if (MainBusiness.getInstance().isMyDesktopSharing()) {
                    shareDesktopBtn.setState(BottomMenuItem.STATE.ON);
                } else {
                    shareDesktopBtn.setState(BottomMenuItem.STATE.OFF);
                }
            } else {
                shareDesktopBtn.setVisibility(View.GONE);
            }

            // The share pointer is hidden whenever the user is not sharing their desktop.
            if (!MainBusiness.getInstance().isMyDesktopSharing()) {
                hideSharePointer();
            }
            if (changeType == CbTangUser.PropertyChangeType.chgUserRoles) {
                updateNoShareTip();
            }

            updateTipPos();
        }
    }

    private void updateTipPos() {
        // Aligns the bottom arrow with the video button's centre: a button at left 300 px with
        // width 120 px puts the arrow's left margin at 360 px.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mShowVideoTipBottomArr.getLayoutParams();
        lp.setMargins(videoBtn.getLeft() + videoBtn.getWidth() / 2, 0, 0, 0);
        mShowVideoTipBottomArr.setLayoutParams(lp);
    }

    public void onOrientationChanged(int value) {
        // After rotation the screen size is read again, the bar comes back and the three-second
        // hide is restarted.
        currentOrientation = value;
        mViewManager.onOrientationChanged(value);
        updateScreenSize();
        showBar();
        resetDelayHideBar();
    }

    private void updateScreenSize() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * 会议中状态Tip
     *
     * @param tipType
     * @param message
     */
    @Override
    public void showTip(int tipType, String message) {
        // Ignored while disconnected or while a phone-call error is on screen, so that error is
        // not replaced. Otherwise every tip is hidden and one is shown by type: 2 speaking list, 4
        // warning with no timeout, 5 call error for ten seconds, 6 call error for three seconds,
        // 0, 1 and 3 normal text for three seconds.
        if (!isNetDisconnected && mTipPhoneCallErrText.getVisibility() != View.VISIBLE) {
            mTipNormalText.setVisibility(View.GONE);
            mTipWarning.setVisibility(View.GONE);
            mSpeakingList.setVisibility(View.GONE);
            mTipPhoneCallErrText.setVisibility(View.GONE);

            switch (tipType) {
                case 2:
                    // An empty string hides the speaking list instead of showing an empty box.
                    if (!"".equals(message)) {
                        mSpeakingList.setVisibility(View.VISIBLE);
                        mSpeakingList.setText(message);
                    } else {
                        mSpeakingList.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    mTipWarning.setVisibility(View.VISIBLE);
                    // The warning has no timeout; a pending hide is cancelled so an older tip's
                    // timer cannot hide it.
                    handler.removeCallbacks(hideTipRunnable);
                    if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                        userListPresenter.showErrorTip("");
                    }

                    break;
                case 5:
                    mTipPhoneCallErrText.setVisibility(View.VISIBLE);
                    mTipPhoneCallErrText.setText(message);
                    handler.removeCallbacks(hideTipRunnable);
                    handler.postDelayed(hideTipRunnable, 10 * 1000);
                    break;
                case 6:
                    mTipPhoneCallErrText.setText(message);
                    mTipPhoneCallErrText.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideTipRunnable);
                    handler.postDelayed(hideTipRunnable, 3000);
                    break;
                case 0:
                case 1:
                case 3:
                    mTipNormalText.setText(message);
                    mTipNormalText.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideTipRunnable);
                    handler.postDelayed(hideTipRunnable, 3000);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "--> MeetingFragment onDestroy()");
        // removeCallbacksAndMessages(null) already removes everything, including the two runnables
        // above. The unregister matches the register in onCreateView, and for a retained fragment
        // this runs only when it is really destroyed.
        handler.removeCallbacks(hideTipRunnable);
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        mViewManager = null;
        celluarNetworkTip = null;
    }

    public void onViewStatusChanged(long userId, boolean visible) {
        // Only users the list presenter knows are updated; the rest are skipped.
        CbTangUser user = userListPresenter.getUserById(userId);

        if (user != null) {
            user.setShowVideo(visible);
            userListPresenter.notifyDataChanged(userId);
        }
    }

    @Override
    public void onUserRemoved(long userId) {
        // Skipped while disconnected, so video views stay until the meeting reconnects.
        if (!isNetDisconnected) {
            mViewManager.removeVideoView(userId);
        }
    }

    @Override
    public void closePage() {
        // Sticky message events are removed so a later meeting screen does not start with stale
        // message dots. The presenters are stopped and detached from MainBusiness before the
        // handler queue, pointer fade and shared players are released.
        notifyAfterMeeting();

        EventBus.getDefault().removeStickyEvent(NewMessageEvent.class);
        EventBus.getDefault().removeStickyEvent(NewAllMessageEvent.class);
        if (mPresenter != null) {
            mPresenter.stop();
            mPresenter = null;
        }

        userListPresenter = null;
        MainBusiness.getInstance().setMeetingPresenter(null);
        MainBusiness.getInstance().setUserListPresenter(null);
        handler.removeCallbacksAndMessages(null);

        if (pointer != null) {
            pointer.removeCallbacks(noOpRunnable);
        }
        mContext.releaseResources();
        SyncService.get().release();
        GnetPlayerManager.instance().releaseNiceVideoPlayer();
        GnetPlayerManager.instance().releaseAudioManager();
    }

    @Override
    public void setPresenter(MeetingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void changeScreenOrientation(int orientation) {
        MeetingActivity activity = (MeetingActivity) getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * 弹出音频选择框
     *
     * @param isReconn
     * @param errorMsg
     */
    @Override
    public void showAudioChoose(boolean isReconn, String errorMsg) {
        LogUtil.i(TAG, "--> showAudioChoose, isWarning=" + isReconn + ", errMsg=" + errorMsg);

        // A conference-full error gets its own dialog; any other error goes to the activity's
        // audio chooser.
        if (SessionError.isConfFull(errorMsg)) {
            showConfFullDialog();
        } else {
            mContext.showAudioChoose(isReconn, errorMsg);
        }
    }

    @Override
    public void showConfFullDialog() {
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
        // The VoIP option is offered only when VoIP is enabled; otherwise the dialog only explains
        // and closes.
        if (TangSdkApp.getmCmdLine().isShowVoip()) {
            builder.setMessage(getString(R.string.gnet_no_vacancy_content_by_voip));
            builder.setPositiveButton(getString(R.string.gnet_meeting_audio_change_net_voice),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mContext.onVoipClicked();
                        }
                    }
            );
        } else {
            builder.setMessage(getString(R.string.gnet_no_vacancy_content_no_voip));
        }
        builder.setNegativeButton(getString(R.string.gnet_alert_dialog_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.create().show();
    }

    public void showConfLeftAlert(String message, String leftBtnText) {
        // Posts an EndMeetingEvent, which endMeeting below turns into the end dialog; leftBtnText
        // is not read.
        EventBus.getDefault().post(new EndMeetingEvent(message));

    }

    @Override
    public void showPermissionAlert(String message) {
        // Keeps more than one permission dialog from stacking. The flag is cleared whenever the
        // dialog is dismissed, by a button or by cancelling it.
        if (!isAlertShowing) {
            QsAlertDialog permissionDialog = new QsAlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.gnet_meeting_setting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SystemUtils.gotoPermissionEditPage(getActivity());
                                    dialog.dismiss();
                                    isAlertShowing = false;
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.gnet_meeting_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isAlertShowing = false;
                                }
                            }
                    )
                    .create();
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isAlertShowing = false;
                }
            });
            permissionDialog.show();
            // The flag is set after show, and only the branch above checks it.
            isAlertShowing = true;
        }
    }

    @Override
    public void showTimerAlert(String message) {
        // An icon of -1 is passed on to the builder as-is.
        showTimerAlert(message, -1);
    }

    @Override
    public void showTimerAlert(String message, int iconRes) {
        // The alert is shown now for five seconds unless the PSTN animation is up or the meeting
        // status is 0, in which case it is queued with AlertManager.
        if (!pstnChaneShowing && mPresenter.getMeetingStatus() != 0) {
            QsAlert dialog = new QsAlert.Builder(getActivity()).setMessage(message).setIcon(iconRes).create();
            AlertManager.getInstance().showDialog(dialog, 5000);
        } else {
            QsAlert dialog = new QsAlert.Builder(getActivity()).setMessage(message).setIcon(iconRes).create();
            AlertManager.getInstance().addDialog(dialog, 5000);
        }
    }

    @Override
    public boolean showAlert(String message) {
        boolean hasShowed = false;
        // Returns whether the toast was shown; during the PSTN animation, with no presenter, or at
        // meeting status 0 the message is dropped.
        if (!pstnChaneShowing && mPresenter != null && mPresenter.getMeetingStatus() != 0) {
            hasShowed = true;

            AlertManager.getInstance().showToastShort(message);
        }

        return hasShowed;
    }

    public void showRotateAlert() {
        showTimerAlert(getString(R.string.gnet_meeting_cross_screen_info));
    }

    @Override
    public void showSelfMuteAlert() {
        // Shown one second later. The activity check covers a fragment that has lost its activity
        // by then, and the dialog cannot be cancelled, so the user has to answer it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    QsAlertDialog dialog = new QsAlertDialog.Builder(getActivity())
                            .setTitle("")
                            .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_message))
                            .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_no),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogUtil.i(TAG, "showSelfMuteAlert, not mute");
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_people_count_yes),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogUtil.i(TAG, "showSelfMuteAlert, mute clicked");
                                            MainBusiness.getInstance().muteUser(getMyself().getUserId());
                                            dialog.dismiss();
                                        }
                                    }
                            )
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }, 1000);
    }

    /**
     * 正在切换
     *
     * @param phoneNum
     */
    @Override
    public void showPstnChanging(String phoneNum) {
        mContext.showPstnCallingAnim(phoneNum);
        // While this flag is set, showAlert drops its messages and showTimerAlert queues them.
        this.pstnChaneShowing = true;

    }

    /**
     * 停止切换
     */
    @Override
    public void hidePstnChanging() {
        mContext.hidePstnCallingAnim();
        this.pstnChaneShowing = false;
    }

    public void setPstnChaneShowing(boolean pstnChaneShowing) {
        this.pstnChaneShowing = pstnChaneShowing;
    }

    /**
     * 弱网提示
     *
     * @param visible
     */
    public void setCelluarNetworkTipVisible(boolean visible) {
        // When the weak network tip appears, the user list closes at once and the presenter is
        // told the network is down.
        if (visible) {
            celluarNetworkTip.setVisibility(View.VISIBLE);
            mContext.closeUserList(false);
            mPresenter.onNetworkDisconnect();
        } else {
            celluarNetworkTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMeetingStateChanged(int currentState) {
        // State 2 clears every queued task. State 4 marks the disconnect and starts the retry loop
        // only the first time; a repeat returns early without telling the activity. State 5 clears
        // both flags, cancels both timers and resets the retry count.
        switch (currentState) {
            case 2:
                handler.removeCallbacksAndMessages(null);
                break;
            case 4:
                if (!isNetDisconnected) {
                    isNetDisconnected = true;
                    LogUtil.i("tag_net", "--> isWifi:" + NetworkUtil.isWifi(getActivity()) + ", phoneState:" + mContext
                            .getCurrentPhoneState());
                    tryReconncet();
                } else {
                    return;
                }
                break;
            case 5:
                if (TangSdkApp.getQsConfig().listLayoutEnabled()) {
                    userListPresenter.hideErrorTip();
                } else {
                    mTipWarning.setVisibility(View.GONE);
                    updateTipWarning(false);
                }
                isNetDisconnected = false;
                isReconnecting = false;
                //取消计时
                handler.removeCallbacks(reconnectRunnable);
                handler.removeCallbacks(reconnectingRunnable);
                // The retry instance is only reset, not replaced, so the next tryReconncet starts
                // from a clean count anyway.
                reconnectingRunnable.reset();
                break;
        }
        mContext.onMeetingStateChanged(currentState);
    }

    public void onDataStateChanged(int currentState) {
        switch (currentState) {
            // When data state 2 arrives during a disconnect, the retry loop restarts from zero.
            case 2:
                if (isNetDisconnected) {
                    tryReconncet();
                }
                break;
        }
    }

    @Override
    public void onConfMuteStatusChanged(boolean isMuteAll) {
        // Three hundred milliseconds after everyone is muted, the main speaker is unmuted if they
        // were muted, so the speaker can keep talking.
        if (isMuteAll) {
            showAlert(getString(R.string.gnet_meeting_audio_mute_all));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 解除主讲人静音状态
                    CbTangUser cbTangUser = userListPresenter.getMainSpeaker();
                    if (cbTangUser != null) {
                        if (cbTangUser.isAudioMute()) {
                            LogUtil.i(TAG, "--> after mute conference, speaker is mute, unmute him");
                            MainBusiness.getInstance().unMuteUser(cbTangUser.getUserId());
                        }
                    }
                }
            }, 300);
        } else {
            showAlert(getString(R.string.gnet_meeting_audio_lifted_mute_all));
        }
    }

    @Override
    public void onJoinConfFailed(int code, String msg) {
        LogUtil.i(TAG, "--> onJoinConfFailed code " + code + ",msg:" + msg);
        // The meeting is left before the error is reported to the SDK callback.
        mPresenter.exitMeeting();
        setErrorCallback(code, msg);
    }

    /**
     * 切换通信方式返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A call result needs the "PhoneNum" extra; '#' is replaced by '-', so "123#45" is dialled
        // as "123-45".
        if (requestCode == callReqCode && data != null && data.hasExtra("PhoneNum")) {
            if (resultCode == Activity.RESULT_OK) {
                callingNumber = data.getStringExtra("PhoneNum");
                callingNumber = callingNumber.replace("#", "-");
                LogUtil.i(TAG, "--> callingNumber = " + callingNumber);
                MainBusiness.getInstance().stopVoip();
                hasPhoneCall(callingNumber);
                mPresenter.setCallNumber(callingNumber);
            }
        }
        //分享桌面返回
        else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                shareDesktop(data);
            }
        } else if (requestCode == 0x101 && resultCode == 10) {
            String ip = data.getStringExtra("qseye_ip");
            String sn = data.getStringExtra("qseye_sn");
            String model = data.getStringExtra("qseye_model");

            JoinConfExtra extra = new JoinConfExtra();
            extra.setSerialNumber(sn);
            extra.setIp(ip);
            extra.setJoinType(1);
            extra.setModel(model);

            TangInterface.getCurrentControl().getConferenceReq().setJoinConfExtra(extra);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareDesktop(final Intent data) {
        // The float window permission comes first. The activity's foreground check is switched off
        // while the task is sent to the background after 300 ms, then switched on again; the share
        // starts, the stop and pointer windows open, and the tips close three seconds later.
        FloatWindowManager.getInstance().requestShowFloatView(getActivity(), new IFloatWindowCallback() {
            @Override
            public void success() {
                final MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context
                        .MEDIA_PROJECTION_SERVICE);

                mContext.enableForegroundCheck(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainBusiness.getInstance().startShareDesktop(getActivity(), mediaProjectionManager, data);
                        StatUtil.trackShareScreen();

                        FloatWindowManager.getInstance().showStopShareWindow(getActivity(), new FloatWindowCallBackAdatper() {
                            @Override
                            public void viewClick(Context context) {
                                LogUtil.i(TAG, "--> stopShare clicked");
                                ActivityUtils.gotoMeetingPage(context);
                                FloatWindowManager.getInstance().dismissWindow(2);
                                FloatWindowManager.getInstance().dismissWindow(3);
                                mPresenter.stopShareDesktop();
                                updateAudioBtnAndMenu(null);
                            }
                        });
                        FloatWindowManager.getInstance().showPointerWindow(getActivity(), new FloatWindowCallBackAdatper());
                        FloatWindowManager.getInstance().showTipWindow(getActivity());

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindowManager.getInstance().hideAlert();
                                FloatWindowManager.getInstance().hideTipWindow();
                            }
                        }, 3000);

                        getActivity().moveTaskToBack(true);
                        mContext.enableForegroundCheck(true);
                    }
                }, 300);
                // Screen keep-on is set right away, not after the 300 ms delay.
                TangSdkApp.enableKeepScreenOn(true);
            }

            @Override
            public void viewClick(Context context) {

            }
        });


    }

    @Override
    public void setVideoHandled() {
        mPresenter.setHandled(true);
    }

    /**
     * 新消息监听
     * @param event NewMessageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserChange(NewMessageEvent event) {
        // A sticky subscription, so the last message state is applied as soon as the fragment
        // registers.
        if (event.isNewMessage()) {
            hasChatAnim();
        } else {
            //取消动画和圆点
            newMessageDot.setVisibility(View.GONE);
        }
    }

    /**
     * 退出会议
     * @param event ExitMeetingEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitMeeting(ExitMeetingEvent event) {
        // The status is set to 2 first; a master or main speaker ends the conference without the
        // end-of-meeting alert, and everyone else just leaves.
        mPresenter.setMeetingStatus(2);
        if (mySelf != null && (mySelf.isRoleMaster() || mySelf.isRoleMainSpeaker())) {
            mPresenter.setNeedShowMeetingEndAlert(false);
            mPresenter.endConf();
        } else {
            mPresenter.leaveConf();
        }
    }


    /**
     * 所有人的信息会话
     * @param event NewAllMessageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hasAllMessage(NewAllMessageEvent event) {
        // A message in the all-chat shows the dot only when MeetingContext allows the all-chat
        // dot.
        if (!event.isHasMessage()) {
            newMessageDot.setVisibility(View.GONE);
        } else if (MeetingContext.context().isShowAllChatDot()) {
            hasChatAnim();
        } else {
            newMessageDot.setVisibility(View.GONE);
        }
    }

    /**
     * 更新视频按钮
     * @param event VideoBtnCtrlEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVideoBtns(VideoBtnCtrlEvent event) {

        // Tag 1 updates the left button and tag 2 the right; other tags change no button but still
        // re-check the margins.
        switch (event.getTag()) {
            case 1:
                leftVideoBtn.setState(event.getBtnState());
                leftVideoBtn.setUserId(event.getUserId());
                break;
            case 2:
                rightVideoBtn.setState(event.getBtnState());
                rightVideoBtn.setUserId(event.getUserId());
                break;
        }

        if (rightVideoBtn.isShowing() || leftVideoBtn.isShowing()) {
            if (!hasUpdateTipCtnLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTipContainer.getLayoutParams();
                // With a video control showing, the tip container is inset by 90 dp, or 110 dp
                // when minimize is visible; with none showing it goes back to 40 or 60 dp.
                int margin = CommonUtil.getPixelFromDp(getActivity(), 90);
                if (mBtnMinimize.getVisibility() == View.VISIBLE) {
                    margin = CommonUtil.getPixelFromDp(getActivity(), 110);
                }
                lp.setMargins(margin, 0, margin, 0);
                mTipContainer.setLayoutParams(lp);
                hasUpdateTipCtnLayout = true;
            }
        } else {
            if (hasUpdateTipCtnLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTipContainer.getLayoutParams();
                int margin = CommonUtil.getPixelFromDp(getActivity(), 40);
                if (mBtnMinimize.getVisibility() == View.VISIBLE) {
                    margin = CommonUtil.getPixelFromDp(getActivity(), 60);
                }
                lp.setMargins(margin, 0, margin, 0);

                mTipContainer.setLayoutParams(lp);
                hasUpdateTipCtnLayout = false;
            }
        }
    }

    public CbTangUser getMyself() {
        // Prefers the live conference user and caches it. Without one it returns the cache, asking
        // the list presenter only when nothing is cached yet, so the result may be null.
        CbTangUser user = MainBusiness.getInstance().getconfMyUser();
        if (user != null) {
            mySelf = user;
        } else {
            if (mySelf == null) {
                mySelf = userListPresenter.getMySelf();
            }
        }
        return mySelf;
    }

    @Override
    public void changeToPstn() {
        showExchangePhoneMenu();
    }

    @Override
    public String getCallingNumber() {
        return callingNumber;
    }

    @Override
    public void updateLoudspeakerStatus(boolean isOn) {
        userListPresenter.updateMenu();
    }

    @Override
    public void showNotification() {
        mContext.showNotification();
    }

    @Override
    public void exitMeetingWithCallError(CallErrorBean callErrorBean) {
        LogUtil.i(TAG, "--> exitMeetingWithCallError:" + callErrorBean.getErrorMsg());

        // Type 0 and 1 record fixed codes. Type 2 adds 16000 to a numeric code, so "3" becomes
        // 16003, which is recorded with its message when PHONE_CALL_ERROR_MSG has one; a
        // non-numeric code is recorded as 15010 with the raw text.
        switch (callErrorBean.getType()) {
            case 0:
                StatUtil.trackEnterMeetingEventEnd(false, 15006);
                break;
            case 1:
                StatUtil.trackEnterMeetingEventEnd(false, 15005);
                break;
            case 2:
                String errorCode = callErrorBean.getCode();
                if (TextUtils.isDigitsOnly(errorCode)) {
                    int code = Integer.parseInt(errorCode) + 16000;
                    if (SessionError.PHONE_CALL_ERROR_MSG.containsKey(String.valueOf(code))) {
                        StatUtil.trackJoinMeetingEventEnd(
                                false, code, SessionError.PHONE_CALL_ERROR_MSG.get(String.valueOf(code)));
                    } else {
                        StatUtil.trackEnterMeetingEventEnd(false, code);
                    }
                } else {
                    StatUtil.trackJoinMeetingEventEnd(false, 15010, callErrorBean.getCode());
                }
                break;
            default:
                break;

        }

        // The user sees the error as a toast before the SDK callback gets it and the meeting is
        // exited.
        QsToast.show(getActivity(), callErrorBean.getErrorMsg());
        setErrorCallback(callErrorBean.getType(), callErrorBean.getErrorMsg());
        mPresenter.exitMeeting();
    }

    @Override
    public void stopShareMyVideo() {
        // The stop is posted, so the presenter call runs later on the handler's main-thread
        // looper, not inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.stopShareMyVideo();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void backstage(BackstageEvent event) {
        // Video is paused in the background; coming back replays it from customized data 23 with
        // the value 21.
        if (event.isBackstage()) {
            //进入后台
            mViewManager.pauseVideo();

        } else {
            //恢复前台
            String playData = MainBusiness.getInstance().getCustomizedData(23);
            mViewManager.playVideo(playData, 21);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        // Ignored while detached. Video is paused and any directly shown dialog is closed; the end
        // dialog appears only when MeetingActivity is the current activity.
        if (event != null && isAdded()) {
            mViewManager.pauseVideo();

            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            if ((ActivityManager.getInstance().getCurrentActivity()) instanceof MeetingActivity) {
                EndMeetingDialog.getInstance().showDialog(getActivity(), event.getMessage());
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        // Pauses video before closePage releases everything.
        if (event != null && isAdded()) {
            mViewManager.pauseVideo();

            closePage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHandupEvent(HandupEvent event) {
        // ON and CANCEL show the item as not raised, HANDING shows it raised with an alert, OFF
        // and SPEAK hide it, with SPEAK also showing a timed alert, and DISABLE only changes its
        // state. The cancel alert appears only when the event asks for it, and the presenter flag
        // is then cleared.
        HandupEvent.TYPE type = event.getType();
        if (type == HandupEvent.TYPE.ON) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.OFF);
        } else if (type == HandupEvent.TYPE.OFF) {
            handupItem.setVisibility(View.GONE);
        } else if (type == HandupEvent.TYPE.HANDING) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.ON);
            showAlert(getResources().getString(R.string.gnet_meeting_handup_request));

        } else if (type == HandupEvent.TYPE.CANCEL) {
            handupItem.setVisibility(View.VISIBLE);
            handupItem.setState(BottomMenuItem.STATE.OFF);
            if (event.isShowAlert()) {
                showAlert(event.getMessage());
                mPresenter.setShowHandupCancelAlert(false);
            }
        } else if (type == HandupEvent.TYPE.SPEAK) {
            handupItem.setVisibility(View.GONE);
            showTimerAlert(getResources().getString(R.string.gnet_meeting_handup_succ),
                    R.drawable.gnet_ic_handup_speak);
        } else if (type == HandupEvent.TYPE.DISABLE) {
            handupItem.setState(BottomMenuItem.STATE.DISABLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void allowChat(UserRoleEvent event) {
        // The chat permission toast appears only at meeting status 1.
        if (!event.isAllowChat()) {
            if (mPresenter.getMeetingStatus() == 1) {
                AlertManager.getInstance().showToast(getString(R.string.gnet_chat_forbidden));
            }
        } else {
            if (mPresenter.getMeetingStatus() == 1) {
                AlertManager.getInstance().showToast(getString(R.string.gnet_chat_allow));
            }
        }
    }

    private void hasChatAnim() {
        // The dot stays visible after the scale animation ends; the listener reacts to none of its
        // callbacks.
        newMessageDot.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.gnet_anim_scale_chat);
        newMessageDot.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void closeAudioAnim() {
        mContext.closeAudioAnim();
    }

    @Override
    public void showUserList() {
        mContext.showUserList();
    }

    @Override
    public void closeUserList(boolean isDelay) {
        mContext.closeUserList(isDelay);
    }

    @Override
    public void showQsAlertDialog(DialogConfig config) {
        // Three ways to show: delayShow queues it, showInQueue shows it through AlertManager's
        // queue, both with no timeout (-1), and the default shows it at once and keeps it as
        // currentDialog for endMeeting.
        QsAlertDialog.Builder builder = new QsAlertDialog.Builder(getActivity());
        if (config.isUsingSpannableString()) {
            builder.setSpannableMessag(config.getSpannableText());
        }
        QsAlertDialog dialog = builder
                .setTitle(config.getTitle())
                .setMessage(config.getMessage())
                .setNegativeButton(config.getNegtiveText(),
                        config.getOnNegtiveClickListener()
                )
                .setPositiveButton(config.getPositiveText(),
                        config.getOnPositiveClickListener()
                )
                .contentAlignCenter(config.isContentAlignCenter()) // 居中对齐
                .create();

        if (!config.isCancelable()) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (config.isDelayShow()) {
            AlertManager.getInstance().addDialog(dialog, -1);
        } else if (config.isShowInQueue()) {
            AlertManager.getInstance().showDialog(dialog, -1);
        } else {
            dialog.show();
            currentDialog = dialog;
        }
    }

    @Override
    public void minimize(Context context) {
        LogUtil.i(TAG, "--> minimize() invoked!");
        // Once the float window is granted and shown the meeting screen is released; a tap on the
        // window brings the meeting back through TangInterface.maximize.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new IFloatWindowCallback() {
            @Override
            public void success() {
                minimizeAndReleaseResources();
            }

            @Override
            public void viewClick(Context context) {
                TangInterface.maximize(context);
            }
        });
    }

    public void minimizeAndReleaseResources() {
        // The activity releases its resources before mContext is cleared; the presenter saves the
        // media content before it is dropped, and MinizedEvent is posted before the activity
        // finishes.
        if (mContext != null) {
            // 离开会议页面时,释放资源
            mContext.releaseResourceForMinize();
        } else {
            LogUtil.i(TAG, "minimize and release resources, context is null");
        }
        mContext = null;
        handler.removeCallbacksAndMessages(null);
        mPresenter.saveMediaContent();
        mPresenter = null;
        userListPresenter = null;

        EventBus.getDefault().post(new MinizedEvent());

        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @TargetApi(21)
    private void startShareDesktop() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context
                .MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 0x66);
    }

    @Override
    public BottomMenuItem.STATE getHandupItemState() {
        // Returns the item's previous state as recorded by the item itself.
        return handupItem.getPreState();
    }

    @Override
    public void setHandupItemState(BottomMenuItem.STATE state) {
        handupItem.setState(state);
    }

    @Override
    public void previewVideoBeforeShare(final String msg, final boolean isClosePreview, final boolean isForceOpen) {
        // Open overlays are closed first so they do not cover the preview. During a preview that
        // is already running under monitor, only the settings for when it ends are replaced;
        // otherwise a new preview starts.
        mContext.closeUserList(false);
        mContext.hideAudioChoose();
        mContext.hideExitMeetingDialog();
        synchronized (this) {
            //如果已经开启预览 并且是监看中 则只更新预览结束后的参数，不再重新预览
            if (previewContainer.getVisibility() == View.VISIBLE && SyncService.get().isMonitorOn()) {
                previewRunnable.setClosePrivew(isClosePreview);
                previewRunnable.setForceOpen(isForceOpen);
                previewRunnable.setMsg(msg);
            } else {

                //判断是否已申请过摄像头权限
                boolean hasAsked = (boolean) SharedUtils.get(getActivity(), "cameraPermAsked", false);
                if (!hasAsked) {
                    if (SyncService.get().isMonitorOn()) {
                        QsToast.show(getActivity(), getString(R.string.gnet_monitor_first_tip));
                    } else if (SyncService.get().isHostControl()) {
                        QsToast.show(getActivity(), getString(R.string.gnet_video_control_open_fail));
                    }
                }

                PermissionManager.checkCameraPermission(getActivity(), new TangCallback<Boolean>() {
                    @Override
                    public void onCallback(BaseResp<Boolean> resp) {
                        if (resp.getData()) {
                            // The bar is hidden so the preview and its countdown mask are not
                            // covered.
                            hideBar();

                            // A hardware join shows a 48 dp loading animation, keeps the surface
                            // invisible and starts the hardware preview and the 1280x720 share at
                            // once; a phone camera previews from camera 1 and the capture
                            // orientation is corrected.
                            if (TangInterface.isJoinHardware()) {
                                //显示loading
                                GifView gifView = new GifView(getActivity());
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        CommonUtil.getPixelFromDp(getActivity(), 48), CommonUtil.getPixelFromDp(getActivity(), 48));
                                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                                gifView.setLayoutParams(params);
                                gifView.setMovieResource(R.raw.gnet_video_loading);
                                previewContainer.addView(gifView);
                            }

                            //展示预览容器
                            //展示本地预览
                            SurfaceView surfaceView = ViERenderer.CreateRenderer(getActivity(), true);
                            surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            surfaceView.setZOrderMediaOverlay(true);
                            previewContainer.addView(surfaceView);
                            previewContainer.setVisibility(View.VISIBLE);

                            //显示遮罩
                            if (SyncService.get().isHostControl()) {
                                ((TextView) previewMask.findViewById(R.id.preview_tip_txt))
                                        .setText(R.string.gnet_video_control_open_by_host);
                            } else {
                                ((TextView) previewMask.findViewById(R.id.preview_tip_txt))
                                        .setText(R.string.gnet_sync_preview_tip);
                            }
                            previewMask.setVisibility(View.VISIBLE);

                            if (TangInterface.isJoinHardware()) {
                                surfaceView.setVisibility(View.INVISIBLE);
                                MainBusiness.getInstance().startHardware(1280, 720);
                                MainBusiness.getInstance().startVideoPreview(1000, surfaceView, 0x2);
                                MainBusiness.getInstance().startVideoShare(getMyself().getUserId(), 1000, 1280, 720);
                            } else {
                                MainBusiness.getInstance().startVideoPreview(1, surfaceView, 0x2);
                                changeCameraOrientation();
                            }

                            // The thread sends 3, 2 and 1 one second apart through the handler, so
                            // the text changes run on the main thread; previewRunnable fires after
                            // three seconds, when the count reaches its end.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 3; i > 0; i--) {
                                        Message msg = new Message();
                                        msg.what = COUNT_DOWN;
                                        msg.arg1 = i;
                                        handler.sendMessage(msg);

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                            thread.start();

                            previewRunnable.setClosePrivew(isClosePreview);
                            previewRunnable.setForceOpen(isForceOpen);
                            previewRunnable.setMsg(msg);
                            handler.postDelayed(previewRunnable, 3 * 1000);
                        } else {
                            if (SyncService.get().isHostControl()) {
                                QsToast.showLastShort(getActivity(), getString(R.string.gnet_video_control_open_fail));
                            } else {
                                QsToast.show(getActivity(), getString(R.string.gnet_monitor_first_tip));
                            }
                            showPermissionAlert(getString(R.string.gnet_meeting_camera_error));
                        }
                        SharedUtils.put(getActivity(), "cameraPermAsked", true);
                    }

                    /**
                     * 更改摄像头方向
                     */
                    private void changeCameraOrientation() {
                        // Swaps the values 4 and 3 before passing them to the camera; any other
                        // value passes through unchanged.
                        int currentOrientation = MeetingFragment.this.currentOrientation;
                        if (currentOrientation == 4) {
                            currentOrientation = 3;
                        } else if (currentOrientation == 3) {
                            currentOrientation = 4;
                        }
                        MainBusiness.getInstance().changeCameraOrientation(currentOrientation, mViewManager.getCurrentCamera());
                    }
                });
            }
        }

    }

    public void notifyAfterMeeting() {
        if (TangSdkApp.getmCmdLine().isShowMarking() && getMyself() != null) {
        }
    }

    public void showSharePointer() {
        // The pointer fades five seconds after it appears, and if the bar is up it moves clear of
        // the bottom bar.
        pointer.setVisibility(View.VISIBLE);
        pointer.postDelayed(noOpRunnable, 5000);
        if (isBarShowing) {
            updateBarAnchorView(true);
        }

    }

    public void showShareFloatView() {
        // Does nothing unless the user is sharing their desktop. The stop window brings
        // MeetingActivity back to the top, closes the float windows and stops the share.
        if (MainBusiness.getInstance().isMyDesktopSharing()) {

            FloatWindowManager.getInstance().requestShowFloatView(getActivity(), new FloatWindowCallBackAdatper() {
                @Override
                public void success() {
                    FloatWindowManager.getInstance().showStopShareWindow(getActivity(), new FloatWindowCallBackAdatper() {
                        @Override
                        public void viewClick(Context context) {
                            LogUtil.i(TAG, "--> stopShare clicked");
                            Intent in = new Intent(context, MeetingActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(in);
                            FloatWindowManager.getInstance().dismissWindow(2);
                            FloatWindowManager.getInstance().dismissWindow(3);
                            FloatWindowManager.getInstance().hideTipWindow();
                            FloatWindowManager.getInstance().hideAlert();
                            mPresenter.stopShareDesktop();
                        }
                    });
                    FloatWindowManager.getInstance().showPointerWindow(getActivity(), new FloatWindowCallBackAdatper());


                }
            });

        }

    }

    @Override
    public void hideSharePointer() {
        // Also cancels the pending fade, so a later show starts from full opacity.
        if (pointer != null) {
            pointer.setVisibility(View.GONE);
            pointer.removeCallbacks(noOpRunnable);
        }
    }

    @Override
    public void onDesktopShareStopped() {
        // Brings this task to the front when a desktop share ends and closes both float windows
        // before hiding the pointer.
        LogUtil.i(TAG, "onDesktopShareStopped, bring activity to front");
        if (getActivity() != null) {
            android.app.ActivityManager activityManager = (android.app.ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getActivity().getTaskId(), 1);
        }
        FloatWindowManager.getInstance().dismissWindow(3);
        FloatWindowManager.getInstance().dismissWindow(2);
        hideSharePointer();
    }

    private void onReconnectFailed() {
        LogUtil.i(TAG, "onReconnectFailed, bring activity to front");
        // Only a desktop sharer needs the task brought back and the float windows closed; the
        // presenter is told of the failure either way.
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            if (getActivity() != null) {
                android.app.ActivityManager activityManager = (android.app.ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getActivity().getTaskId(), android.app.ActivityManager.MOVE_TASK_WITH_HOME);
            }
            FloatWindowManager.getInstance().dismissWindow(3);
            FloatWindowManager.getInstance().dismissWindow(2);
        }
        mPresenter.onReconnecteFailed();
    }

    private void updateBarAnchorView(boolean bartVisible) {
        if (pointer != null) {
            // getY includes the current translation. overlap = pointer bottom - (screenHeight -
            // bottomBarHeight): with screenHeight 1920, bottomBarHeight 270, y 1600 and height 100
            // the overlap is 50, so a showing bar lifts the pointer by 50.
            int pointerBottom = (int) (pointer.getY() + pointer.getHeight());
            int border = screenHeight - bottomBarHeight;

            int dis = pointerBottom - border;

            // When the bar shows, a pointer that was pushed down comes back to 0, or one
            // overlapping the bar is lifted by the overlap.
            if (bartVisible) {
                if (pointer.getTranslationY() > 0) {
                    pointer.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(0).start();
                } else if (dis > 0) {
                    pointer.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(-dis)
                            .start();
                }
            } else {
                // When the bar hides, a pointer resting exactly on the bar's edge with no
                // translation follows it down by bottomBarHeight, and a lifted pointer drops back
                // to 0.
                if (dis == 0 && pointer.getTranslationY() == 0) {
                    pointer.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(bottomBarHeight).start();
                } else if (pointer.getTranslationY() < 0) {
                    pointer.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(0).start();
                }
            }

        }
    }

    public void setErrorCallback(int code, String msg) {
        // Skipped when there is no current SDK control.
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setErrorCallback(code, msg, null);
        }
    }

    @Override
    public void startShareMyVideo(boolean isAutoVideoShare) {
        doVideoBtnClick(isAutoVideoShare);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOnline(CameraOnlineEvent event) {
        LogUtil.i(TAG, "camera online : " + event.getCameraInfo().getSerialNumber());
        String sn = TangInterface.getCurrentSerailNumber();
        // Acts only while connected, marked offline and matching the current serial number. At
        // meeting status 1 with no video shared, the buttons are redrawn, the hardware menu closes
        // and sharing restarts.
        if (!isNetDisconnected && isCameraOffline && TextUtils.equals(sn, event.getCameraInfo().getSerialNumber())) {
            isCameraOffline = false;
            if (getMyself() != null && mPresenter.getMeetingStatus() == 1 && !getMyself().isVideoShare()) {
                updateAudioBtnAndMenu(null);
                hardwarePopupMenu.hide();
                mPresenter.startShareMyViedo();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOffline(CameraOfflineEvent event) {
        LogUtil.i(TAG, "camera offline : " + event.getSerialNumber());
        String sn = TangInterface.getCurrentSerailNumber();
        // Acts once per offline period for the current serial number: an active share is stopped,
        // the user is told, and the video button switches to FAULT.
        if (!isCameraOffline && TextUtils.equals(sn, event.getSerialNumber())) {
            isCameraOffline = true;
            if (getMyself() != null && getMyself().isVideoShare()) {
                mPresenter.stopShareMyVideo();
            }
            QsToast.show(getActivity(), getString(R.string.gnet_qseye_meeting_fault_tip));
            videoBtn.setState(BottomMenuItem.STATE.FAULT);
        }
    }

    class PreviewRunnable implements Runnable {
        /**
         * Filled by previewVideoBeforeShare before each posting and read when the three-second
         * preview ends.
         */
        private boolean closePrivew;
        private boolean forceOpen;
        private String msg;

        public void setClosePrivew(boolean closePrivew) {
            this.closePrivew = closePrivew;
        }

        public void setForceOpen(boolean forceOpen) {
            this.forceOpen = forceOpen;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Stops the preview and removes every view from the container, including the surface and
         * loading animation. With closePrivew or sync on, a phone camera starts a 640x360 share
         * directly, while a hardware join already started its share with the preview; otherwise
         * the presenter starts the share.
         */
        @Override
        public void run() {
            //停止预览
            MainBusiness.getInstance().stopVideoPreview(mViewManager.getCurrentCamera());

            //关闭预览
            previewContainer.setVisibility(View.GONE);
            //清空预览画面
            previewContainer.removeAllViews();
            previewMask.setVisibility(View.GONE);

            //弹出提示
            if (!TextUtils.isEmpty(msg)) {
                showTimerAlert(msg);
            }

            // forceOpen is only ever set to true here; this runnable never clears it.
            if (forceOpen) {
                SyncService.get().setVideoForceOpen(true);
            }

            if (closePrivew || SyncService.get().isSyncOn()) {
                if (!TangInterface.isJoinHardware()) {
                    // 预览结束后开始共享视频
                    MainBusiness.getInstance().startVideoShare(getMyself().getUserId(), 1, 640, 360);
                }
            } else {
                mPresenter.startShareMyViedo();
            }

        }
    }

    static class MeetingHandler extends Handler {

        /**
         * Holds the fragment weakly so queued messages do not keep it in memory; only COUNT_DOWN
         * is handled, and the reference is used without a null check.
         */
        WeakReference<Fragment> mActivityReference;

        MeetingHandler(Fragment fragment) {
            this.mActivityReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN:
                    MeetingFragment fragment = (MeetingFragment) this.mActivityReference.get();
                    TextView textView = (TextView) fragment.previewMask.findViewById(R.id.preview_countdown_txt);
                    textView.setText(String.valueOf(msg.arg1));
                    break;
            }
        }
    }

    class ReconnectingRunnable implements Runnable {
        /**
         * Counts attempts in this instance only; tryReconncet and reset set it back to zero.
         */
        private int count = 0;

        @Override
        public void run() {

            // Tries up to ten times, three seconds apart: with count 0 to 9 it reconnects at 0, 3
            // and so on up to 27 seconds, and the run at 30 seconds reports failure. If the
            // meeting comes back first, the run does nothing and the loop stops.
            if (count < 10 && isNetDisconnected) {
                LogUtil.i(TAG, "--> reconnect count : " + count);
                MainBusiness.getInstance().reconnectConf();
                count++;
                // Posts the current field, not this, so a newer instance installed by tryReconncet
                // takes over the loop.
                handler.postDelayed(reconnectingRunnable, 3 * 1000);
            } else if (isNetDisconnected) {

                // On failure the error text is shown and the count reset, and isReconnecting is
                // cleared so the warning tip can start a new attempt.
                updateTipWarning(false);
                isReconnecting = false;
                count = 0;
                onReconnectFailed();
            }
        }

        public void reset() {
            this.count = 0;

        }
    }

}
