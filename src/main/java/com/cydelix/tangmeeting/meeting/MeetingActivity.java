/*
 * Drives the in-meeting screen, wiring a MeetingFragment and a drawer-hosted UserListFragment to a
 * MeetingPresenter and a UserListPresenter. onCreate takes one of two paths. If a conference is
 * already running, it reattaches to the presenters kept in MainBusiness. Otherwise it builds new
 * presenters from the launch intent, shows a joining animation and lets onPostCreate start the
 * presenter. Broadcast receivers for connectivity and phone state feed onConnectionChanged and
 * onDataStateChanged, which toggle cellular-network tips on the fragment and on the PSTN dialogs.
 * Audio choice, PSTN calling, exit menus and permission results are routed back into the
 * presenters, and releaseResources tears the shared state down before finishing, rejoining or
 * opening a market or survey page.
 */
package com.cydelix.tangmeeting.meeting;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.base.SkinBaseActivity;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.SurveyState;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.QSLeaveMeetingDialog;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.ApplyDialog;
import com.cydelix.tangmeeting.dialog.ApplyedDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.market.MarketActivity;
import com.cydelix.tangmeeting.meeting.anim.NoneAudioAnimDialog;
import com.cydelix.tangmeeting.meeting.anim.PstnAnimDialog;
import com.cydelix.tangmeeting.meeting.anim.VoipAnimDialog;
import com.cydelix.tangmeeting.meeting.audio.AudioChooseFragment;
import com.cydelix.tangmeeting.meeting.list.UserListFragment;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.sensor.OrientationListener;
import com.cydelix.tangmeeting.meeting.sensor.OrientationSensor;
import com.cydelix.tangmeeting.rxbus.event.BackstageEvent;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.survey.UserSurveyActivity;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.ActivityUtils;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermState;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会议界面
 */

public class MeetingActivity extends SkinBaseActivity implements OrientationListener, AudioChooseFragment.AudioChooseActionListener, IPermissionGrantResults {
    private static final String TAG = "MeetingActivity";
    /**
     * Static callback that receives the minimize status; onResume and onNewIntent report NORMAL
     * through it when the meeting view comes back. Because it is static, every instance shares it
     * and it outlives any single activity.
     */
    public static TangCallback<TangInterface.MeetingMinimzeStatus> mMinimzeStatusCallBack;
    /**
     * Static callback told by releaseResources whether a market or survey page is about to open
     * (Survey_WillShow) or not (Survey_None). It is not called at all when a rejoin is pending.
     */
    public static TangCallback<SurveyState> mSurveyStateCallback;
    /**
     * When a conference is already running, these presenters come from MainBusiness and were built
     * by an earlier instance. Otherwise they are created in onCreate and stored in MainBusiness,
     * so that a recreated activity can reuse them.
     */
    private MeetingPresenter mPresenter;
    private UserListPresenter mUserListPresenter;
    private UserListFragment userListFragment;
    private MeetingFragment meetingFragment;
    private DrawerLayout mDrawerLayout;
    private VoipAnimDialog mVoipAnimDialog;
    private QSLeaveMeetingDialog mExitMeetingDialog;
    private NoneAudioAnimDialog mNoneAudioAnimDialog;
    private PstnAnimDialog mPstnAnimDialog;//pstn入会动画
    private PstnAnimDialog mPstnCallingDialog;//pstn正在呼叫
    /**
     * Main-thread handler for the delayed system-UI hiding, the audio-animation polling and close
     * timers, and the delayed drawer close. onDestroy drops every pending post and then sets it to
     * null.
     */
    private Handler mHideHandler = new Handler();
    /**
     * Read only in the new-meeting path of onCreate from the "contracts" extra. It is passed to
     * the presenter and used to start a multi-party call once the screen is built.
     */
    private List<BeanCollection> mContacts = null;//唤起会议前的一次性多方呼叫
    /**
     * Last call state carried by a "phoneState" broadcast and compared against TelephonyManager
     * constants; -1 is stored when the broadcast has no state extra.
     */
    private int currentPhoneState = TelephonyManager.CALL_STATE_IDLE;//当前电话状态，默认为空闲状态
    private ConnectionChangeReceiver connectionChangeReceiver;
    private PhoneStateChangeReceiver phoneStateChangeReceiver;
    /**
     * Guards registerRecivers and unRegisterReceivers so that each receiver is registered at most
     * once and a second unregister call does nothing.
     */
    private boolean hasRegistered = false;
    /**
     * Set only when the user chooses to rejoin in showExitMeetingDialog. releaseResources then
     * calls TangInterface.reJoinConference instead of opening market or survey pages.
     */
    private boolean needReJoinConfer = false;//是否需要重新入会
    /**
     * Read in onNewIntent; within this class it is only ever assigned false.
     */
    private boolean minimized = false;
    /**
     * The same id is used by showNotification to post and by releaseResources to cancel, so the
     * meeting notification is removed when the meeting ends.
     */
    private final static int NOTIFICATION_ID = 0x1001;
    /**
     * Set by the reattach path of onCreate so that onStart restores the list, menus and media
     * once, then clears it.
     */
    private boolean needRecoverView;
    /**
     * When false, onStop skips the minimize and float-view handling. Other components switch it
     * through enableForegroundCheck.
     */
    private boolean foregroundCheckEnabled = true;//加入仅仅是为了控制最小化
    /**
     * check whether the module is background.
     * When we check the module is foreground in some situation, such as in
     * {@link #onStop()}, we should not check it again if it's background actually.
     * For some reasons, the application may be taken back to foreground from background without trigger again,
     * then {@link #onStop()} will be called and the module may takes as foreground erroneously.
     */
    private boolean isBackStage = false;
    /**
     * Ensures onAudioAnimClosed runs its body only once, even though the PSTN, no-audio and VoIP
     * close paths each call it.
     */
    private boolean audioAnimClosed = false;
    /**
     * Posted through delayedHide so that the status bar is hidden again (fullscreen plus stable
     * layout) shortly after onPostCreate and each onResume.
     */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            // Delayed removal of status bar

            // Note that these constants are new as of API 16 (Jelly Bean).
            // It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    };
    /**
     * Used to add and remove the pre-Lollipop popup in showNotification.
     */
    private WindowManager mWindowManager;
    /**
     * Supplies the current mobile data state that onConnectionChanged and PhoneStateChangeReceiver
     * pass to onDataStateChanged.
     */
    private TelephonyManager mTelephonyManager;
    private OrientationSensor orientationSensor;//方向转换监听器
    private View mainMask;
    private AudioChooseFragment audioChooseFragment;
    /**
     * Last value passed to onMeetingStateChanged. onDataStateChanged ignores network changes while
     * it is 2 or 3.
     */
    private int currentMeetingState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.i("tangphone", "--> MeetingActivity onCreate() MeetingActivity:" + this.toString());
        super.onCreate(savedInstanceState);

        // Read before anything else because it decides below whether the presenters are reused
        // from MainBusiness or created from the launch intent.
        boolean isInConf = MainBusiness.getInstance().isInConf();
        LogUtil.i("tangphone", "--> conf is validate : " + isInConf);
        setContentView(R.layout.gnet_activity_meeting);

        // onSaveInstanceState always writes inConf=true, so any recreation from saved state lands
        // here. In that case the activity finishes and kills its own process rather than
        // rebuilding the meeting screen.
        if (null != savedInstanceState) {
            LogUtil.i("tangphone", "--> savedInstanceState : " + savedInstanceState.containsKey("inConf"));
            boolean saved = savedInstanceState.getBoolean("inConf", false);
            if (saved) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        //防止会议中调节音量时出现媒体音量
        // this ties the volume controls directly to the audio
        // stream, instead of just modifying a global volume value.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // keep the screen on while this activity is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The application context is used so these system services do not hold a reference to this
        // activity.
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //初始化电话监听器管理器
        mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        orientationSensor = new OrientationSensor();
        //先初始化userlist fragment 再初始化meeting fragment
        userListFragment = (UserListFragment) getFragmentManager().findFragmentById(R.id.fragment_user_list);
        meetingFragment = (MeetingFragment) getFragmentManager().findFragmentById(R.id.meeting_content_frame);
        if (meetingFragment == null) {
            meetingFragment = MeetingFragment.newInstance(mContacts);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), meetingFragment, R.id.meeting_content_frame);
        }

        mainMask = findViewById(R.id.main_mask);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //抽屉布局和背景颜色直接
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        // Reattach path: the showing video ids and the desktop video list are taken from the
        // presenter's view manager and set on the presenter again. Both presenters are then bound
        // to the new fragments.
        if (isInConf) {
            mPresenter = MainBusiness.getInstance().getMeetingPresenter();
            long[] videos = mPresenter.getViewManager().getShowingVideoIds();
            mPresenter.setShowingVideo(videos);
            mPresenter.setDesktopVideoList(mPresenter.getViewManager().getVideoListWithDesktop());
            mUserListPresenter = MainBusiness.getInstance().getUserListPresenter();
            //得要在此方法后面赋值
            meetingFragment.setPresenter(mPresenter);
            userListFragment.setMeetingPresenter(mPresenter);
            userListFragment.setPresenter(mUserListPresenter);
            // The presenter's users are copied into a new list, so the fragment is handed its own
            // list object.
            List<CbTangUser> users = new ArrayList<>();
            users.addAll(mUserListPresenter.getUserList());
            userListFragment.setUsers(users);
            meetingFragment.setUserListPresenter(mUserListPresenter);

            // Setting the views last points the long-lived presenters at this activity's fragments
            // instead of those of the previous instance.
            mPresenter.setMeetingView(meetingFragment);
            //恢复会议界面和列表
            mUserListPresenter.setView(userListFragment);
            initEvents();
            // The restore itself happens in onStart, after the fragments have been started.
            needRecoverView = true;

        } else {
            // New-meeting path: audioType defaults to 1 (the VoIP animation) when the extra is
            // missing, and callNumber stays "" without a phoneNum extra.
            Intent intent = getIntent();
            int audioType = intent.getIntExtra("audioType", 1);
            String callNumber = "";
            if (intent.hasExtra("phoneNum")) {
                callNumber = intent.getStringExtra("phoneNum");
            }
            if (intent != null && intent.hasExtra("contracts")) {
                mContacts = (List<BeanCollection>) intent.getSerializableExtra("contracts");
            }
            // Both presenters are stored in MainBusiness here, so a later onCreate that sees
            // isInConf true picks up these same instances.
            mPresenter = new MeetingPresenter(meetingFragment);
            mUserListPresenter = new UserListPresenter(userListFragment);//暂时先在此初始化，后期有其他方法从页面内设置的话，放在fragment
            mPresenter.setmUserListPresenter(mUserListPresenter);
            MainBusiness.getInstance().setMeetingPresenter(mPresenter);
            MainBusiness.getInstance().setUserListPresenter(mUserListPresenter);
            userListFragment.setMeetingPresenter(mPresenter);

            meetingFragment.setUserListPresenter(mUserListPresenter);
            mPresenter.setAudioType(audioType);
            mPresenter.setmContacts(mContacts);
            mPresenter.setCallNumber(callNumber);
            //列表布局时用户列表铺满
            if (userListFragment != null && TangSdkApp.getQsConfig().listLayoutEnabled()) {
                View view = userListFragment.getView();
                // -1 is MATCH_PARENT for both width and height, which makes the list view fill the
                // drawer layout.
                DrawerLayout.LayoutParams p = new DrawerLayout.LayoutParams(-1, -1);
                view.setLayoutParams(p);
                view.requestLayout();
                //pad 立刻锁定
                lockDrawerLayout(true);
            }

            // Shows the joining animation, locks the drawer, forces portrait and sets meeting
            // status 0. closeAudioAnim ends the animation later.
            showAudioAnim(audioType, callNumber);
            //开启多方通话（确保状态在会议界面创建完成,目前会议呼叫入口只有PSTN）
            if (mContacts != null && mContacts.size() > 0) {
                // Here the last argument is false; onActivityResult and invitationCall pass true
                // for calls added during the meeting.
                mUserListPresenter.addMultiCall(mContacts, false);
            }
            initEvents();
        }

        //Activity栈管理
        ActivityManager.getInstance().addActivity(this);


        LogUtil.i("tangphone", "--> MeetingActivity onCreate() end");
        // Registration is needed for onBackstage to receive BackstageEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        /**
         * 在会议界面之前有两条可能性，一个是从MeetingHomeActivity跳转过来，一个是从HomeActivity跳转过来
         * 在MeetingHomeActivity跳转过来，会议界面的finish只需要finish自己即可，但是
         * 在HomeActivity跳转过来，会议界面的finish需要关闭HomeActivity和LoginActivity
         * 因此如果ActivityManager中推出当前会议界面以外是MeetingHomeActivity界面则
         * 需要将MeetingHomeActivity界面往后的页面一起关闭
         */
        if (ActivityManager.getInstance().hasOneMoreActivity(MeetingActivity.class)) {
            ActivityManager.getInstance().clearBefore(MeetingActivity.class);
        }

    }

    @Override
    protected void onStart() {
        LogUtil.i("tangphone", "--> MeetingActivity onStart() MeetingActivity:" + this.toString());
        super.onStart();
        // Runs only after a reattach onCreate. It rebuilds the user list, menus and audio button,
        // rechecks the meeting status and restores media content. The flag is then cleared, so
        // later onStart calls skip this block.
        if (needRecoverView) {
            mUserListPresenter.initUserListForRestore();
            userListFragment.updateMenu();
            meetingFragment.updateAudioBtnAndMenu(null);
            mPresenter.checkMeetingStatus();
            mPresenter.restoreMediaContent();
            needRecoverView = false;
        }


        // While this user is sharing the desktop, floating windows 2 and 3 are dismissed when the
        // screen returns, and the share pointer is shown in the fragment.
        if (MainBusiness.getInstance().isMyDesktopSharing()) {
            FloatWindowManager.getInstance().dismissWindow(2);
            FloatWindowManager.getInstance().dismissWindow(3);
            meetingFragment.showSharePointer();
        }

        LogUtil.i("tangphone", "--> MeetingActivity onStart() end MeetingActivity:" + this.toString());
    }

    public static final String TAG_NET = "tag_net";

    /**
     * Returns null after onDestroy has cleared mPresenter.
     */
    public IPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Shows one of three dialogs, each created on first use and reused after that. audioType 1
     * shows the VoIP animation and schedules the first closeAnimRunnable poll for 3 s later. 2
     * shows the PSTN animation with the number. Any other value shows the no-audio animation.
     * mPresenter must already be set, which onCreate does before calling this.
     */
    private void showAudioAnim(int audioType, final String callNumber) {
        LogUtil.i("tangphone", "showAudioAnim(), audioType:" + audioType + ", callNumber:" + callNumber);
        // Set default status of the drawer
        //锁定抽屉
        lockDrawerLayout(true);
        //竖屏防止横屏动画异常
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Voip Animation
        if (audioType == 1) {
            if (mVoipAnimDialog == null) {
                mVoipAnimDialog = new VoipAnimDialog(this);
            }
            mVoipAnimDialog.show();
            // closeAnimRunnable then polls once a second until the user's audio opens or it gives
            // up with a call error.
            mHideHandler.postDelayed(closeAnimRunnable, 3000);
        }
        // Pstn Animation
        else if (audioType == 2) {
            //fragment to dialog
            new android.os.Bundle().putString("mobile", callNumber);
            if (mPstnAnimDialog == null) {
                mPstnAnimDialog = new PstnAnimDialog(this);
                // Cancelling the PSTN join animation finishes the activity and posts
                // ExitMeetingEvent on the EventBus.
                mPstnAnimDialog.setListener(new PstnAnimDialog.PstnCallingListener() {
                    @Override
                    public void onCancelClicked() {
                        finish();
                        EventBus.getDefault().post(new ExitMeetingEvent());//退出会议
                    }
                });
            }
            mPstnAnimDialog.setNumber(callNumber);
            mPstnAnimDialog.show();
        }
        // None audio
        else {
            if (mNoneAudioAnimDialog == null) {
                mNoneAudioAnimDialog = new NoneAudioAnimDialog(this);
            }
            mNoneAudioAnimDialog.show();
        }
        mPresenter.setMeetingStatus(0);
    }

    /**
     * The left drawer is closed first. Nothing more happens if the chooser already exists and is
     * visible. A new chooser gets its title, colour, listener and VoIP/PSTN buttons from the
     * command-line config. An existing hidden one only has its title and VoIP button refreshed
     * before being shown again.
     */
    public void showAudioChoose(boolean isWarning, String errMsg) {

        LogUtil.i("tangphone", "showAudioChoose, isWarning:" + isWarning + ", errMsg:" + errMsg);
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
        audioChooseFragment = (AudioChooseFragment) getFragmentManager().findFragmentById(R.id.meeting_auido_choose);
        if (audioChooseFragment == null || !audioChooseFragment.isVisible()) {

            if (audioChooseFragment == null) {
                audioChooseFragment = AudioChooseFragment.newInstance();
                if (isWarning) {
                    audioChooseFragment.setTitleText(errMsg);
                } else {
                    audioChooseFragment.setTitleText(getString(R.string.gnet_meeting_voice_type));
                }
                audioChooseFragment.setTitleTextColorWarning(isWarning);
                audioChooseFragment.setActionListener(this);
                audioChooseFragment.setNeedUpdateTitle(true);

                if (TangSdkApp.getmCmdLine().isShowVoip()) {
                    audioChooseFragment.showVoipBtn();
                } else {
                    audioChooseFragment.hideVoipBtn();
                }
                // In trial-apply mode the PSTN button is shown but disabled; onPstnClicked then
                // opens an apply dialog instead of switching audio.
                if (TangSdkApp.getmCmdLine().isShowPstn()) {
                    audioChooseFragment.showPstnBtn();
                    if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                        audioChooseFragment.setPstnEnabled(false);
                    } else {
                        audioChooseFragment.setPstnEnabled(true);
                    }
                } else {
                    audioChooseFragment.hidePstnBtn();
                }

                // Without record-audio permission, VoIP is disabled only once the lack-permission
                // alert has been shown (lackAudioPerm is set by showLackAudioPermDialog). Before
                // that, the button is left untouched.
                if (!PermissionsChecker.hasRecordAudioPerm(this)) {
                    boolean hasShowPermAlert = (Boolean) SharedUtils.get(this, "lackAudioPerm", false);
                    if (hasShowPermAlert) {
                        audioChooseFragment.setVoipEnabled(false);
                    }
                } else {
                    audioChooseFragment.setVoipEnabled(true);
                }

                ActivityUtils.addFragmentToActivity(getFragmentManager(), audioChooseFragment, R.id.meeting_auido_choose);
            } else {
                // An existing fragment keeps its listener and button visibility; only the title,
                // colour and VoIP enabled state are updated.
                if (isWarning) {
                    audioChooseFragment.setTitleText(errMsg);
                } else {
                    audioChooseFragment.setTitleText(getString(R.string.gnet_meeting_voice_type));
                }
                audioChooseFragment.setTitleTextColorWarning(isWarning);
                if (!PermissionsChecker.hasRecordAudioPerm(this)) {
                    boolean hasShowPermAlert = (Boolean) SharedUtils.get(this, "lackAudioPerm", false);
                    if (hasShowPermAlert) {
                        audioChooseFragment.setVoipBtnDisabled();
                    }
                } else {
                    audioChooseFragment.setVoipBtnEnabled();
                }
            }
            ActivityUtils.showFragment(getFragmentManager(), audioChooseFragment);
        }
    }

    public void hideAudioChoose() {
        // Does nothing when the chooser was never created or is already hidden.
        if (audioChooseFragment != null && audioChooseFragment.isVisible())
            ActivityUtils.hideFragment(getFragmentManager(), audioChooseFragment);
    }

    /**
     * Synchronized on the activity, like hidePstnCallingAnim, so showing and hiding do not
     * interleave. If the device is lying on its left or right side, the current requested
     * orientation is saved and portrait is forced until the dialog is hidden. The dialog is
     * created once, and later calls only update the number.
     */
    public void showPstnCallingAnim(String phoneNum) {//切换到pstn
        //跟踪变量
        LogUtil.i("tangphone", "--> showPstnCallingAnim, number=" + phoneNum);
        synchronized (this) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
            if (orientationSensor.isLeftOrRightUp()) {
                needRecoveryOrientation = true;
                preOrientation = getRequestedOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (mPstnCallingDialog == null) {
                mPstnCallingDialog = new PstnAnimDialog(this);
                mPstnCallingDialog.setNumber(phoneNum);
                mPstnCallingDialog.setListener(new PstnAnimDialog.PstnCallingListener() {
                    @Override
                    public void onCancelClicked() {//取消
                        LogUtil.i("tangphone", "--> pstnCallingFragment cancel clicked");
                        hidePstnCallingAnim();
                        MainBusiness.getInstance().pstnHangUp(meetingFragment.getMyself().getUserId());
                        //此处采用取消不挂断再重新呼叫的方式
                        if (1 == mPresenter.getCallMode()) {
                            reconnectVoip();
                        } else {
                            showAudioChoose(false, "");
                        }
                    }
                });
            } else {
                mPstnCallingDialog.setNumber(phoneNum);
            }
            mPstnCallingDialog.show();
            //将change按钮不可点击,取消后恢复
            meetingFragment.setPstnChaneShowing(true);
            // The audio-change statistic is recorded only when call mode is 1.
            if (1 == mPresenter.getCallMode()) {
                StatUtil.trackChangeAudio(1);
            }
        }
    }

    /**
     * Only a saved SENSOR_LANDSCAPE or UNSPECIFIED orientation is restored; any other saved value
     * leaves portrait in place. For example, if showPstnCallingAnim saved SENSOR_LANDSCAPE, it is
     * requested again here and the flag is cleared, so a second hide does not reapply it.
     */
    public void hidePstnCallingAnim() {
        LogUtil.i("tangphone", "--> hidePstnCallingAnim");
        synchronized (this) {
            if (mPstnCallingDialog != null && mPstnCallingDialog.isShowing()) {
                if (needRecoveryOrientation) {
                    if (preOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (preOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    needRecoveryOrientation = false;
                }
                mPstnCallingDialog.dismiss();
                meetingFragment.setPstnChaneShowing(false);
            }
        }
    }


    /**
     * VoIP starts only when getAllowUserVoice() returns "0"; for any other value nothing happens.
     */
    public void reconnectVoip() {
        LogUtil.i("tangphone", "--> reconnectVoip");
        if (TangSdkApp.getmCmdLine().getAllowUserVoice().equals("0")) {
            mPresenter.startVoip();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        LogUtil.i("tangphone", "onPostCreate");
        super.onPostCreate(savedInstanceState);

        // Only a newly built presenter is started here; a presenter reattached from MainBusiness
        // is not started again.
        if (!MainBusiness.getInstance().isInConf()) {
            mPresenter.start();
        }
        // Hide Navigation Bar After 100ms
        //再次隐藏虚拟按键
        delayedHide(100);
    }

    /**
     * Removing before posting keeps only one pending hide. For example, onPostCreate and onResume
     * each asking for 100 ms leave a single post.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    public void initEvents() {
        // Any touch on the drawer dismisses the user action menu. Returning false leaves the touch
        // unconsumed, so the drawer still handles it.
        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close user action menu all even touch drawerLayout
                if (userListFragment != null) {
                    userListFragment.dismissUserActionMenu();
                }
                return false;
            }
        });

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The mask's alpha follows the drawer, from 0 when closed to 1 when fully open; a
                // half-open drawer gives 0.5.
                mainMask.setAlpha(slideOffset);
            }

            /**
             * Called when a drawer is opened
             *
             * @param drawerView : The container view for the opened drawer
             */
            public void onDrawerOpened(View drawerView) {

            }

            /**
             * Called when a drawer is closed
             *
             * @param drawerView : The container view for the closed drawer
             */
            public void onDrawerClosed(View drawerView) {
                // The mask is hidden on close and shown again when a drag starts in
                // onDrawerStateChanged. The bar is shown again only when no shared content is on
                // screen.
                mainMask.setVisibility(View.GONE);
                //在userlist抽屉开始关闭的时候首先调用，此时的关闭表示展开，因为默认
                //处于展开状态 neither is hidden when drawerlayout performed onDrawerClosed yet
                //在此隐藏有可能操作多次，在meetingFragment中加强处理
                if (!meetingFragment.hasShareContent()) {
                    meetingFragment.showBar();
                }
            }

            /**
             * Called when the drawer motion state changes. The new state will
             * be one of {@link DrawerLayout#STATE_IDLE}, {@link DrawerLayout#STATE_DRAGGING} or {@link DrawerLayout#STATE_SETTLING}.
             *
             * @param newState The new drawer motion state
             */
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    mainMask.setVisibility(View.VISIBLE);
                }
            }
        });

        // Called from both onCreate paths; the hasRegistered flag keeps the receivers from being
        // registered twice.
        registerRecivers();
    }

    private void registerRecivers() {
        // The connectivity receiver listens for the system CONNECTIVITY_ACTION. The phone receiver
        // listens for the app's "phoneState" and "dataStateChange" actions and is registered
        // RECEIVER_NOT_EXPORTED on Android 13 (TIRAMISU) and later, as that platform version
        // requires an export flag.
        if (!hasRegistered) {
            hasRegistered = true;
            //网络变化的收广播设置
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connectionChangeReceiver = new ConnectionChangeReceiver();
            registerReceiver(connectionChangeReceiver, filter);
            //电话变化的收广播设置，附加数据连接变化
            IntentFilter filter1 = new IntentFilter("phoneState");
            filter1.addAction("dataStateChange");
            phoneStateChangeReceiver = new PhoneStateChangeReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(phoneStateChangeReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(phoneStateChangeReceiver, filter1);
            }
        }
    }

    private void unRegisterReceivers() {
        // Called from onDestroy, releaseResources, releaseResourceForMinize and
        // onMeetingStateChanged. The flag makes every call after the first do nothing, and the
        // receivers are set to null once unregistered.
        if (hasRegistered) {
            hasRegistered = false;
            unregisterReceiver(connectionChangeReceiver);
            unregisterReceiver(phoneStateChangeReceiver);
            connectionChangeReceiver = null;
            phoneStateChangeReceiver = null;
        }
    }

    @Override
    public void onResume() {
        LogUtil.i("tangphone", "--> MeetingActivity onResume() MeetingActivity:" + this.toString());
        super.onResume();
        //注册方向变化监听器
        orientationSensor.registerListener(this);
        // Hide status bar and navigation bar After 100ms
        delayedHide(100);
        LogUtil.i("tangphone", "Current phone status：" + currentPhoneState + ", Whether the network is available：" + NetworkUtil.isConnected(this) + ", Network type：" + NetworkUtil.getNetTypeString(this));
        //将俩界面关掉.
        if (currentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (mPstnCallingDialog != null && mPstnCallingDialog.isShowing()) {
                if (needRecoveryOrientation) {
                    if (preOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (preOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    needRecoveryOrientation = false;
                }
                mPstnCallingDialog.dismiss();
                meetingFragment.setPstnChaneShowing(false);
            }
        }

        //增加最小化窗口
        if (SDKConfig.SHOW_MINIMZE) {
            LogUtil.i("tangphone", "--> onResume() hide ball");
            if (mMinimzeStatusCallBack != null) {
                BaseResp<TangInterface.MeetingMinimzeStatus> temp = new BaseResp<TangInterface.MeetingMinimzeStatus>();
                temp.setReturn(true, 0, "", TangInterface.MeetingMinimzeStatus.NORMAL);
                mMinimzeStatusCallBack.onCallback(temp);
            }
            FloatWindowManager.getInstance().dismissWindow(1);
        }

        // The extra is reset to false after the dialog is shown, so a later onResume with the same
        // intent does not show it again. onNewIntent calls setIntent, so a new intent's extra is
        // seen here.
        if (getIntent().hasExtra("exitMeeting")) {
            boolean exitMeeting = getIntent().getBooleanExtra("exitMeeting", false);
            if (exitMeeting) {
                // 进入多人电话这个界面，但又触发了重新加入会议要求的flag，这时候onCreate是不会执行的
                // 只会重新执行onResume，看到这个界面，所以重新显示这个dialog
                showExitMeetingDialog();
                getIntent().putExtra("exitMeeting", false);
            }
        }
    }

    @Override
    public void onPause() {
        LogUtil.i("tangphone", "MeetingActivity onPause() MeetingActivity:" + this.toString());
        super.onPause();
        //反注册，防止屏幕不转
        orientationSensor.unregisterListener();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while finishing. The screen counts as in the background when the top running
        // task belongs to another package or a BackstageEvent has marked the app backstage. If
        // foreground checking is enabled, activities above this one are then cleared, and either
        // the share float view (while desktop sharing) or the minimized view is shown. Without
        // either condition nothing happens.
        if (!isFinishing()) {
            boolean isForeground = isForeground(this) && !isBackStage;
            LogUtil.i("tangphone", "MeetingActivity onStop() is foreground:" + isForeground);
            if (foregroundCheckEnabled && !isForeground) {
                if (MainBusiness.getInstance().isMyDesktopSharing()) {
                    ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                    meetingFragment.showShareFloatView();
                } else if (SDKConfig.SHOW_MINIMZE) {
                    ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                    meetingFragment.minimize(this);
                }
            }
        }
    }

    public void enableForegroundCheck(boolean enabled) {
        this.foregroundCheckEnabled = enabled;
    }

    /**
     * Compares the package of the top activity in the first running task with this app's package.
     * A null context or an empty package name yields false.
     */
    private boolean isForeground(Context context) {
        boolean isForeground = false;
        if (context != null) {
            android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            LogUtil.i(TAG, "--> current package:" + currentPackageName);
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                isForeground = true;
            }
        }

        return isForeground;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackstage(BackstageEvent event) {
        // Delivered on the main thread; onStop combines this value with isForeground.
        isBackStage = event.isBackstage();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, drops all handler posts, leaves the activity stack and
        // unregisters the receivers. It then starts a new log file and clears ContactCollection.
        // Afterwards the animation dialogs are dismissed and all view, presenter and helper
        // references are set to null.
        super.onDestroy();
        LogUtil.i("tangphone", "MeetingActivity onDestroy() MeetingActivity:" + this.toString());
        EventBus.getDefault().unregister(this);
        mHideHandler.removeCallbacksAndMessages(null);
        ActivityManager.getInstance().removeActivity(this);
        unRegisterReceivers();
        //开启新日志
        MainBusiness.getInstance().createNewLogFile();
        ContactCollection.getInstance().clearContracts();
        meetingFragment = null;

        if (mVoipAnimDialog != null) {
            mVoipAnimDialog.dismiss();
            mVoipAnimDialog = null;
        }

        if (mPstnAnimDialog != null) {
            mPstnAnimDialog.dismiss();
            mPstnAnimDialog = null;
        }

        if (mNoneAudioAnimDialog != null) {
            mNoneAudioAnimDialog.dismiss();
            mNoneAudioAnimDialog = null;
        }

        userListFragment = null;
        mPresenter = null;
        mUserListPresenter = null;
        mDrawerLayout = null;
        mHideHandler = null;

        mPstnCallingDialog = null;
        orientationSensor = null;
        mainMask = null;
        audioChooseFragment = null;
        mTelephonyManager = null;
        mWindowManager = null;
        mHideRunnable = null;

    }

    /**
     * The order of the steps is fixed. First the presenter is removed from MainBusiness's
     * conference sinks, and alerts, float windows and the user list are released. Next the
     * receivers and handler posts are cleared, the activity leaves the stack and the
     * NOTIFICATION_ID notification is cancelled. Finally it either rejoins or opens at most one
     * follow-up page. It reads mPresenter, so it must run before onDestroy sets it to null.
     */
    public void releaseResources() {
        LogUtil.i("tangphone", "MeetingActivity removeSinkConf MeetingActivity:" + this.toString());
        MainBusiness.getInstance().removeSinkConf(mPresenter);

        AlertManager.getInstance().clear();

        FloatWindowManager.getInstance().release();

        userListFragment.releaseResource();
        unRegisterReceivers();
        mHideHandler.removeCallbacksAndMessages(null);
        ActivityManager.getInstance().removeActivity(this);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        ContactCollection.getInstance().clearContracts();

        // A rejoin skips the market and survey pages and never calls mSurveyStateCallback.
        if (needReJoinConfer) {
            TangInterface.reJoinConference();
        } else {
            boolean showSurvey = false;

            // The checks run in priority order: market, then big-conference survey, then normal
            // survey. For example, if both isNeedShowMarket and isNeedShowSurvey are true, only
            // MarketActivity opens, showSurvey becomes true and the callback receives
            // Survey_WillShow.
            if (mPresenter.isNeedShowMarket()) {
                //会议结束通知市场，发送通知用户信息（电话、邮箱、公司）事件
                mPresenter.gatherMarketInfo();
                //会议结束后跳转市场活动界面
                Intent intent = new Intent(MeetingActivity.this, MarketActivity.class);
                startActivity(intent);
                showSurvey = true;
            } else if (mPresenter.needBigConfSurvey()) {
                Intent intent = new Intent(this, UserSurveyActivity.class);
                // The big-conference survey uses the same satisfaction page URL as the normal
                // survey but adds is_big_conf=true.
                intent.putExtra("webUrl", TangSdkApp.getMeetserviceHostUrl() + "/survey/satisfaction.html");
                intent.putExtra("is_big_conf", true);
                startActivity(intent);
                showSurvey = true;
            } else if (mPresenter.isNeedShowSurvey()) {
                Intent intent = new Intent(this, UserSurveyActivity.class);
                intent.putExtra("webUrl", TangSdkApp.getMeetserviceHostUrl() + "/survey/satisfaction.html");
                startActivity(intent);
                showSurvey = true;
            }

            if (mSurveyStateCallback != null) {
                BaseResp<SurveyState> resp = new BaseResp<>();
                resp.setReturn(true, 0, "", showSurvey ? SurveyState.Survey_WillShow : SurveyState.Survey_None);
                mSurveyStateCallback.onCallback(resp);
            }
        }
        // The meeting service is stopped only on Android O and later, and only when the meeting
        // service notification is enabled in the config.
        if (TangInterface.config().isEnableMeetingServiceNotification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopService(new Intent(this, MeetingService.class));
        }
        MeetingContext.context().release();
        finish();
    }

    /**
     * A lighter teardown than releaseResources. It leaves the presenter, MainBusiness
     * registration, notification and activity in place. The null checks allow it to run after
     * onDestroy has cleared the fields. The two animation runnables are set to null.
     */
    public void releaseResourceForMinize() {
        if (userListFragment != null) {
            userListFragment.releaseResource();
        }
        if (mHideHandler != null) {
            mHideHandler.removeCallbacksAndMessages(null);
        }
        unRegisterReceivers();
        ActivityManager.getInstance().removeActivity(this);
        closeAnimRunnable = null;
        closeVoipAnimRunnable = null;
    }

    public void showUserList() {
        // 音频选择界面显示时不打开用户列表
        if (!TangSdkApp.getQsConfig().listLayoutEnabled()) {
            if (audioChooseFragment == null || !audioChooseFragment.isVisible())
                mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void closeUserList(boolean delay) {
        // With delay true, the drawer closes 3 s later through mHideHandler. Such a post is
        // dropped if onDestroy or meeting state 2 or 3 clears the handler first.
        if (!TangSdkApp.getQsConfig().listLayoutEnabled()) {
            if (delay) {
                mHideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }, 3000);
            } else {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Only the first showing dialog is handled, in the order VoIP, PSTN, no-audio. Each ends with
     * the same steps: open the user list, set meeting status 1, call onAudioAnimClosed and unlock
     * the drawer. VoIP stops the closeAnimRunnable polling and closes after 2 s. PSTN closes at
     * once. The no-audio animation closes after 2 s.
     */
    public void closeAudioAnim() {
        LogUtil.i("tangphone", "--> closeAudioAnim()");
        if (mVoipAnimDialog != null && mVoipAnimDialog.isShowing()) {
            mHideHandler.removeCallbacks(closeAnimRunnable);
            mHideHandler.postDelayed(closeVoipAnimRunnable, 2000);
        } else if (mPstnAnimDialog != null && mPstnAnimDialog.isShowing()) {
            mPstnAnimDialog.dismiss();
            mPstnAnimDialog = null;
            showUserList();
            mPresenter.setMeetingStatus(1);
            onAudioAnimClosed();
            lockDrawerLayout(false);
            mHideHandler.removeCallbacks(closeAnimRunnable);
        } else if (mNoneAudioAnimDialog != null && mNoneAudioAnimDialog.isShowing()) {
            // The null check covers onDestroy having cleared the dialog during the 2 s wait.
            mHideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mNoneAudioAnimDialog != null) {
                        mNoneAudioAnimDialog.dismiss();
                        showUserList();
                        mPresenter.setMeetingStatus(1);
                        onAudioAnimClosed();
                        lockDrawerLayout(false);
                        mHideHandler.removeCallbacks(this);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Shares its closing steps with the PSTN and no-audio paths of closeAudioAnim.
     * onAudioAnimClosed keeps their common side effects from running twice.
     */
    private Runnable closeVoipAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVoipAnimDialog != null) {
                mVoipAnimDialog.dismiss();
                mVoipAnimDialog = null;
            }
            showUserList();
            mPresenter.setMeetingStatus(1);
            onAudioAnimClosed();
            lockDrawerLayout(false);
        }
    };

    /**
     * Synchronized with a one-way flag. For example, if the PSTN path closes first and a VoIP
     * close follows later, the second call finds audioAnimClosed true and skips both fragment and
     * presenter notification.
     */
    private void onAudioAnimClosed() {
        synchronized (this) {
            if (!audioAnimClosed) {
                audioAnimClosed = true;
                userListFragment.autoHideBottomFunc();
                mPresenter.onAudioAnimClosed();
            }
        }
    }

    /**
     * Polls once a second whether this user's audio is open. count starts at 0 and grows by one on
     * each miss. The error fires when count > 15, which is the 17th consecutive miss, at 19 s
     * after showAudioAnim (first poll at 3 s, then 4 s up to 19 s). On success count goes back to
     * 0. Because count belongs to this runnable, it keeps its value between polls.
     */
    private Runnable closeAnimRunnable = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            LogUtil.i("tangphone", "--> count:" + count);
            CbTangUser user = MainBusiness.getInstance().getconfMyUser();
            if (null != user && user.isAudioOpen()) {
                closeAudioAnim();
                count = 0;
            } else {
                if (count > 15) {
                    //失败
                    //弹出错误页面
                    CallErrorBean bean = new CallErrorBean(0, getString(R.string.gnet_meeting_voice_error), "");
                    meetingFragment.exitMeetingWithCallError(bean);
                } else {
                    ++count;
                    mHideHandler.postDelayed(closeAnimRunnable, 1000);
                }
            }
        }
    };

    /**
     * The one-argument setDrawerLockMode applies to every drawer edge, so unlocking also frees the
     * right drawer that onCreate locked.
     */
    private void lockDrawerLayout(boolean lock) {
        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    //正在呼叫界面显示时是否需要恢复方向，及之前的方向
    private boolean needRecoveryOrientation = false;
    /**
     * Defaults to portrait and is overwritten only when showPstnCallingAnim forces portrait from a
     * side-up device.
     */
    private int preOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    // 监听方向改变时的回调
    @Override
    public void onOrientationChanged(int orientation) {
        //监听的转移到meetingFragment
        meetingFragment.onOrientationChanged(orientation);
    }


    @Override
    public void onBackPressed() {
        // An open left drawer is closed first, except in list layout mode. Otherwise the fragment
        // gets the back press, and the exit menu appears only if the fragment did not consume it.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT) && !TangSdkApp.getQsConfig().listLayoutEnabled()) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (!meetingFragment.onBackPressed()) {
                showExitMeetingMenu();
            }
        }
    }

    /**
     * The state is always stored. For states 2 and 3, which onDataStateChanged logs as leaving the
     * meeting, all handler posts are cancelled and the receivers unregistered. State 4 closes and
     * locks the drawers, and state 5 unlocks them. Other values change nothing more.
     */
    public void onMeetingStateChanged(int meetingSate) {
        currentMeetingState = meetingSate;
        switch (meetingSate) {
            case 2:
            case 3:
                //停止延时任务和广播接收
                mHideHandler.removeCallbacksAndMessages(null);
                unRegisterReceivers();
                break;
            case 4:
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                //drawer退化到默认
                lockDrawerLayout(true);
                break;
            case 5:
                //drawer恢复
                lockDrawerLayout(false);
                break;
            default:
                break;
        }
    }

    /**
     * Holds one callback at a time; onRequestPermissionsResult reports a single result through it
     * and then clears it.
     */
    protected TangCallback<Map<String, Integer>> grantedCallback;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1 with RESULT_OK and data, activities above this one are cleared. A
        // non-empty contact list then starts a multi-party call and its status animation. Request
        // 101 goes only to meetingFragment and returns before super. Every other request reaches
        // super.
        if (RESULT_OK == resultCode && 1 == requestCode && data != null) {
            //通信录多方通话
            ActivityManager.getInstance().clearAfter(this.getClass());
            if (data.hasExtra("contracts")) {
                List<BeanCollection> mCcontacts = (List<BeanCollection>) data.getSerializableExtra("contracts");
                if (null != mCcontacts && mCcontacts.size() > 0) {
                    for (BeanCollection bean : mCcontacts) {
                        String phone = bean.getPhone();
                        if (!TextUtils.isEmpty(phone) && phone.contains("#")) {// TODO 电话号码中是否存在分机号等特殊字符
                            bean.setPhone(bean.getPhone());
                        }
                        LogUtil.i(TAG, bean.getPhone());
                    }
                    //发送事件请求多方呼叫
                    mPresenter.multiCall(mCcontacts);
                    //状态动画
                    mUserListPresenter.addMultiCall(mCcontacts, true);
                }
            }
        } else if (101 == requestCode) {
            meetingFragment.onActivityResult(requestCode, resultCode, data);
            return;// 上面已result，所以此处不再执行onActivityResult
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMaskViewClicked() {
        // Tapping outside the chooser only hides it and leaves the audio unchanged.
        hideAudioChoose();
    }

    @Override
    public void onVoipClicked() {
        // A denied permission opens the alert that leads to settings, and a granted one starts
        // VoIP. Any other state does neither. The chooser is hidden in every case.
        PermState permState = PermissionsChecker.checkRecordAudioRecPerm(this, true);
        if (PermState.DENIED == permState) {
            showLackAudioPermDialog();
        } else if (PermState.GRANTED == permState) {
            mPresenter.startVoip();
            StatUtil.trackChooseAudio(1);
        }
        hideAudioChoose();
    }

    @Override
    public void onPstnClicked() {
        // In trial-apply mode an apply dialog is shown instead, ApplyedDialog if LoginContext says
        // an application was already made and ApplyDialog otherwise. The method then returns with
        // the chooser still open and no statistic recorded.
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            if (LoginContext.getInstance().getApplyed()) {
                new ApplyedDialog(MeetingActivity.this).show();
            } else {
                new ApplyDialog(MeetingActivity.this).show();
            }
            return;
        }
        hideAudioChoose();
        // Call-in mode asks the presenter to call in; otherwise meetingFragment switches the audio
        // to PSTN.
        if (TangSdkApp.getmCmdLine().isCallIn()) {
            mPresenter.callin();
        } else {
            meetingFragment.changeToPstn();
        }
        StatUtil.trackChooseAudio(2);
    }


    /**
     * The negative button only dismisses; the positive one opens the app's permission settings
     * page. lackAudioPerm is stored as the dialog opens, and showAudioChoose reads it to disable
     * the VoIP button from then on.
     */
    public void showLackAudioPermDialog() {
        QsAlertDialog dialog = new QsAlertDialog.Builder(this).setTitle("")
                .setMessage(getString(R.string.gnet_meeting_audio_micro_error_info))
                .setNegativeButton(getString(R.string.gnet_meeting_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.gnet_meeting_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.gotoPermissionEditPage(MeetingActivity.this);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        //记录已弹出过缺少录音权限的提示
        SharedUtils.put(MeetingActivity.this, "lackAudioPerm", true);
    }


    // ============================================ 权限申请起始 ==================================================
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 11 starts VoIP only on a first result of PERMISSION_GRANTED. An empty result, as
        // for a cancelled request, counts as denied: the alert is shown and the audio button
        // refreshed.
        switch (requestCode) {
            case 11://录音权限  只考虑授权 授权后开始直接调用会议mVoip接口不再初始化音频
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPresenter.startVoip();
                } else {
                    showLackAudioPermDialog();
                    meetingFragment.updateAudioBtnAndMenu(null);
                }
                break;
            default:
                break;
        }
        // Whatever the request code, a pending callback receives a map from each permission to its
        // result and is then cleared. For example, permissions [RECORD_AUDIO] with results
        // [PERMISSION_GRANTED] give {RECORD_AUDIO: 0}.
        if (grantedCallback != null) {
            BaseResp<Map<String, Integer>> result = new BaseResp<>();
            Map<String, Integer> permissionsMap = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                permissionsMap.put(permissions[i], grantResults[i]);
            }
            result.setReturn(true, permissionsMap);
            grantedCallback.onCallback(result);
            grantedCallback = null;
        }
    }

    @Override
    public void setGrantedCallback(TangCallback<Map<String, Integer>> callback) {
        this.grantedCallback = callback;
    }

    @Override
    public TangCallback<Map<String, Integer>> getGrantedCallback() {
        return grantedCallback;
    }
    // ============================================ 权限申请结束 ==================================================

    private void onConnectionChanged(boolean isConnected, boolean isWifi) {
        // The fragment is always told the connection state. On Wi-Fi, a dataStateChange broadcast
        // with DATA_DISCONNECTED is sent, which PhoneStateChangeReceiver only logs, and the tips
        // are then re-evaluated from the real telephony data state. With no connection, the tips
        // are re-evaluated only during a non-idle phone call. A connected non-Wi-Fi network
        // changes nothing more.
        meetingFragment.onConnectionChanged(isConnected);
        if (isWifi) {
            LogUtil.i(TAG_NET, "--> wifi connected , send data state change broadcast");
            //发送广播通信网络状态改变
            Intent intent = new Intent();
            intent.setAction("dataStateChange");
            intent.putExtra("dataState", TelephonyManager.DATA_DISCONNECTED);
            sendBroadcast(intent);
            onDataStateChanged(mTelephonyManager.getDataState());
        } else if (!isConnected) {
            if (currentPhoneState != 0) {//返回值0：通话空闲状态 1：电话等待接听状态 2：电话不空闲状态（接听或拨打）
                onDataStateChanged(mTelephonyManager.getDataState());
            }
        }
    }

    //锁屏状态下通知栏消息
    public void showNotification() {

        LogUtil.i("tangphone", "showNotification()");

        // On Lollipop and later, a high-priority, vibrating, auto-cancel notification is posted
        // under NOTIFICATION_ID. Below Lollipop, a TYPE_PHONE popup is added through
        // mWindowManager instead: its positive button opens the meeting page, and either button
        // removes the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.gnet_app_name));
            builder.setContentText(getResources().getString(R.string.gnet_phone_calling_enter_meeting_alert_msg));
            builder.setSmallIcon(R.drawable.gnet_ic_launcher);
            builder.setAutoCancel(true);
            builder.setCategory(Notification.CATEGORY_MESSAGE);//在通知列出时用于排序的过滤键
            builder.setPriority(Notification.PRIORITY_HIGH);// 等级
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            //振动提示
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.gnet_ic_launcher));

            Intent tmpIntent = new Intent();
            // CLEAR_TOP with SINGLE_TOP brings an existing MeetingActivity instance to the top
            // through onNewIntent rather than creating another.
            tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            tmpIntent.setClass(this, MeetingActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
            // extras on each call.
            PendingIntent pIntTmp = PendingIntent.getActivity(this, 0, tmpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntTmp);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gnet_layout_global_popup, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            View positive_button = view.findViewById(R.id.positiveButton);
            View negative_button = view.findViewById(R.id.negativeButton);
            positive_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.gotoMeetingPage(getApplicationContext());
                    mWindowManager.removeView(view);
                }
            });
            negative_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindowManager.removeView(view);
                }
            });

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mWindowManager.addView(view, params);
        }
    }

    private void onDataStateChanged(int state) {
        // Ignored while the meeting state is 2 or 3. A connected data state hides the cellular tip
        // on the fragment and on the calling dialog. Otherwise Wi-Fi hides the tips, while no
        // Wi-Fi shows them only during a non-idle phone call. For example, on mobile data, a call
        // going off-hook drops data to DISCONNECTED and the tips appear on the fragment and on any
        // visible PSTN dialog. When idle with no data nothing changes.
        if (currentMeetingState != 2 && currentMeetingState != 3) {
            if (state == TelephonyManager.DATA_CONNECTED) {
                meetingFragment.setCelluarNetworkTipVisible(false);
                meetingFragment.onDataStateChanged(state);
                if (mPstnCallingDialog != null && mPstnCallingDialog.isShowing()) {
                    mPstnCallingDialog.updateSingleTipVisible(false);
                }
            } else {
                if (NetworkUtil.isWifi(this)) {
                    if (mPstnAnimDialog != null && mPstnAnimDialog.isShowing()) {
                        mPstnAnimDialog.updateSingleTipVisible(false);
                    }
                    meetingFragment.setCelluarNetworkTipVisible(false);
                    if (mPstnCallingDialog != null && mPstnCallingDialog.isShowing()) {
                        mPstnCallingDialog.updateSingleTipVisible(false);
                    }
                } else {
                    if (currentPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        if (mPstnAnimDialog != null && mPstnAnimDialog.isShowing()) {
                            mPstnAnimDialog.updateSingleTipVisible(true);
                        }
                        meetingFragment.setCelluarNetworkTipVisible(true);
                        if (mPstnCallingDialog != null && mPstnCallingDialog.isShowing()) {
                            mPstnCallingDialog.updateSingleTipVisible(true);
                        }
                    }
                }
            }
        } else {
            LogUtil.i(TAG_NET, "--> onDataStateChanged, leaving meeting ,return");
        }
    }

    /**
     * Returns -1 after a "phoneState" broadcast without a state extra.
     */
    public int getCurrentPhoneState() {
        return currentPhoneState;
    }

    /**
     * Receives only the app-defined actions registered in registerRecivers; a null intent is
     * ignored.
     */
    public class PhoneStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "phoneState":
                        // The number defaults to "" and the state to -1 when the extras are
                        // missing.
                        String incomingNumber = "";
                        int state = -1;
                        if (intent.hasExtra("phoneNum")) {
                            incomingNumber = intent.getStringExtra("phoneNum");
                        }
                        if (intent.hasExtra("phoneState")) {
                            state = intent.getIntExtra("phoneState", -1);
                        }
                        // The state must be stored before onDataStateChanged runs, because that
                        // method reads currentPhoneState to decide whether to show the cellular
                        // tips.
                        currentPhoneState = state;
                        onDataStateChanged(mTelephonyManager.getDataState());
                        mPresenter.onPhoneStateChanged(state, incomingNumber);
                        break;
                    // This action is the one sent by onConnectionChanged on Wi-Fi; here it is only
                    // logged.
                    case "dataStateChange":
                        int dataState = intent.getIntExtra("dataState", -1);
                        LogUtil.i(TAG_NET, "--> data state : " + dataState);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both connection and Wi-Fi state are read at delivery time rather than from the
            // intent's extras.
            boolean netConnected = NetworkUtil.isConnected(context);
            boolean isWifi = NetworkUtil.isWifi(context);
            LogUtil.i(TAG_NET, "net connected : " + netConnected + ", isWifi:" + isWifi);
            onConnectionChanged(netConnected, isWifi);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.i("tangphone", "MeetingActivity onLowMemory()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // inConf is always written as true, so any recreation from this state makes onCreate
        // finish and kill the process. The value logged is the one read before it is overwritten.
        super.onSaveInstanceState(outState);
        boolean saved = outState.getBoolean("inConf", false);
        LogUtil.i("tangphone", "--> onSaveInstanceState:" + saved);
        outState.putBoolean("inConf", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i("tangphone", "--> onNewIntent() MeetingActivity:" + this.toString());

        if (SDKConfig.SHOW_MINIMZE && minimized) {
            if (mMinimzeStatusCallBack != null) {
                BaseResp<TangInterface.MeetingMinimzeStatus> temp = new BaseResp<TangInterface.MeetingMinimzeStatus>();
                temp.setReturn(true, 0, "", TangInterface.MeetingMinimzeStatus.NORMAL);
                mMinimzeStatusCallBack.onCallback(temp);
            }
            minimized = false;
        }

        // setIntent makes getIntent return this new intent, so onResume sees its extras, such as
        // exitMeeting.
        setIntent(intent);
    }

    private void showContactSyncDialog() {
        // Not cancelable by the back key or by touching outside, so only the button closes it. It
        // is shown through AlertManager, which releaseResources clears.
        QsAlertDialog dialog = new QsAlertDialog.Builder(this)
                .setMessage(getString(R.string.gnet_sync_contact_on_meeting))
                .setPositiveButton(getString(R.string.gnet_enter_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AlertManager.getInstance().showDialog(dialog, -1L);
    }

    public void showExitMeetingMenu() {
        // A new dialog is built on every call, and the end option is offered only when
        // canEndMeeting allows it. A checked leave goes through endMeeting and an unchecked one
        // through leaveMeeting. Either way the survey flag is then set, and releaseResources reads
        // it.
        boolean canEndMeeting = canEndMeeting();
        mExitMeetingDialog = new QSLeaveMeetingDialog(this, R.style.GnetActionSheetDialogStyle, canEndMeeting);
        mExitMeetingDialog.setOnClickListener(new QSLeaveMeetingDialog.OnClickListener() {
            @Override
            public void onCancelBtnClicked() {

            }

            @Override
            public void onLeaveBtnClicked(boolean checked) {
                if (checked) {
                    endMeeting();
                } else {
                    leaveMeeting();
                }
                mPresenter.setNeedShowSurvey();
            }
        });

        mExitMeetingDialog.show();
    }

    public void hideExitMeetingDialog() {
        if (mExitMeetingDialog != null && mExitMeetingDialog.isShowing()) {
            mExitMeetingDialog.dismiss();
        }
    }

    private boolean canEndMeeting() {
        // A master role always allows ending. A main speaker may end only when the user list has
        // no conference master. For example, a main speaker with getConfMaster() null gets true;
        // once a master is present, false unless they are also master.
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        boolean canEndMeeting = false;
        if (mySelf != null && mySelf.isRoleMaster()) {
            canEndMeeting = true;
        }
        CbTangUser host = mUserListPresenter.getConfMaster();
        if (mySelf != null && mySelf.isRoleMainSpeaker() && host == null) {
            canEndMeeting = true;
        }
        return canEndMeeting;
    }

    private void leaveMeeting() {
        LogUtil.i("MeetingActivity", "--> exitMeetingMenu left click");
        // If no conference is running, the page is closed directly. With a presenter, the user
        // leaves the conference and an exit-meeting broadcast with TYPE 1 is sent.
        if (!MainBusiness.getInstance().isInConf()) {
            meetingFragment.closePage();
        }
        if (mPresenter != null) {
            mPresenter.leaveConf();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.sellelor.onemeeting.ExitMeeting");
            intent.putExtra("TYPE", 1);
            sendBroadcast(intent);
        }
    }

    private void endMeeting() {
        LogUtil.i("MeetingActivity", "--> exitMeetingMenu second left click");
        // Without this user's conference record, the page is closed only when no conference is
        // running. Otherwise the conference is ended (with the end alert suppressed) if
        // canEndMeeting allows it, and left if not. The TYPE 2 exit broadcast is sent in every
        // case.
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (mySelf == null) {
            if (!MainBusiness.getInstance().isInConf()) {
                meetingFragment.closePage();
            }
        } else {
            if (mPresenter != null) {
                if (canEndMeeting()) {
                    mPresenter.setNeedShowMeetingEndAlert(false);
                    mPresenter.endConf();
                } else {
                    mPresenter.leaveConf();
                }
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.sellelor.onemeeting.ExitMeeting");
        intent.putExtra("TYPE", 2);
        sendBroadcast(intent);
    }

    //两种可能 ①无人回复电话退出会议 ②有其他人同时登录同一方案把本端踢出会议
    private void showExitMeetingDialog() {
        //判断自己是否在会，过程不做推导 否则未知
        //判断自己的角色是否是主持人，被动者不牵涉重入会议
        boolean registMode = false;
        // Nothing is shown when this user's conference record is missing. The register-mode text
        // is chosen only when the request's userId is not "0", it equals the command-line puid,
        // the user is master and register mode is on. For example, reqUserId "0" makes isSameUser
        // false, so the plain rejoin text is used.
        String msg;
        String positiveText;
        CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        if (null != mySelf) {
            //判断是否自己的预知会议号（此处用的puid）（0是随机)
            String reqUserId = TangInterface.getCurrentControl().getConferenceReq().getUserId();
            boolean isSameUser = false;
            if (!"0".equals(reqUserId)) {
                if (TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), reqUserId)) {
                    isSameUser = true;
                }
            }
            if (isSameUser && mySelf.isRoleMaster() && TangSdkApp.getmCmdLine().isRegisterMode()) {
                msg = getString(R.string.gnet_enter_rejoin_msg2);
                positiveText = getString(R.string.gnet_enter_rejoin_positive2);
                registMode = true;
            } else {
                msg = getString(R.string.gnet_enter_rejoin_msg);
                positiveText = getString(R.string.gnet_enter_rejoin_positive);
            }

            // An effectively final copy is needed because the anonymous click listener below
            // captures it.
            boolean finalRegistMode = registMode;
            //如果是注册用户且该会议角色为主持人，则给主持人提供预知会议销毁选择的提示弹窗，非主持人则无此项操作
            QsAlertDialog dialog = new QsAlertDialog.Builder(this).setTitle("").setMessage(msg)
                    .setNegativeButton(getString(R.string.gnet_enter_rejoin_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i("MeetingActivity", "showExitMeetingDialog dismiss");
                            dialog.dismiss();
                            // Declining reports RE_JOIN_CANCEL and leaves needReJoinConfer false.
                            if (MeetingPresenter.mMeetingStatusCallBack != null) {
                                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<TangInterface.MeetingStatus>();
                                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.RE_JOIN_CANCEL);
                                MeetingPresenter.mMeetingStatusCallBack.onCallback(temp);
                            }
                        }
                    }).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.i("MeetingActivity", "showExitMeetingDialog rejoin");
                            // needReJoinConfer is set before the meeting is ended or exited. The
                            // flag is then already in place when releaseResources runs and chooses
                            // the rejoin.
                            needReJoinConfer = true;
                            if (MeetingPresenter.mMeetingStatusCallBack != null) {
                                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<TangInterface.MeetingStatus>();
                                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.RE_JOIN);
                                MeetingPresenter.mMeetingStatusCallBack.onCallback(temp);
                            }
                            CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
                            //离开会议
                            if (null != mySelf && finalRegistMode) {
                                mPresenter.setNeedShowMeetingEndAlert(false);
                                mPresenter.endMeeting(); //结束预知会议(假如结束状态来了再次建会，也为最新的)
                            } else {
                                mPresenter.exitMeeting();
                            }
                        }
                    }).create();
            // Not cancelable, so the user must pick one of the two buttons. It is shown through
            // AlertManager, which releaseResources clears.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            AlertManager.getInstance().showDialog(dialog, -1L);
        }
    }

    //邀请功能的回调
    public void invitationCall(List<InvitePhoneBean> phoneList) {
        // Each InvitePhoneBean is copied into a BeanCollection with its phone, user id and name. A
        // null or empty list starts no call.
        List<BeanCollection> collections = new ArrayList<>();

        if (phoneList != null && phoneList.size() > 0) {
            for (InvitePhoneBean bean : phoneList) {
                BeanCollection beanCollection = new BeanCollection();
                beanCollection.setPhone(bean.getPhoneNumber());
                beanCollection.setUid(bean.getUserId());
                beanCollection.setName(bean.getName());
                LogUtil.i(TAG, beanCollection.getPhone());
                LogUtil.i(TAG, beanCollection.getName());
                collections.add(beanCollection);
            }
            mPresenter.multiCall(collections);
            mUserListPresenter.addMultiCall(collections, true);
        }
    }

    /**
     * True only after the rejoin button in showExitMeetingDialog was pressed.
     */
    public boolean isNeedReJoinConfer() {
        return needReJoinConfer;
    }
}
