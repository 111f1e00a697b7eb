package com.cydelix.tangmeeting.meeting;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.market.MarketInfo;
import com.cydelix.tangmeeting.market.MarketService;
import com.cydelix.tangmeeting.meeting.audio.AudioService;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigObserver;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sensor.ProximitySensor;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.StatUtil;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingPresenter extends MeetingBasePresenter implements
        MeetingContract.Presenter,
        HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    private static final String TAG = "MeetingPresenter";
    private MeetingContract.View mMeetingView;
    private UserListPresenter mUserListPresenter;
    private int currentUserNumber;
    private boolean firstJoinPlay;
    private boolean reconnectPlay;
    public static TangCallback<TangInterface.MeetingStatus> mMeetingStatusCallBack;
    public static TangCallback<String> mAudioWhoisActiveCallBack;
    private HandupEvent handupItemEvent;
    private BottomMenuItem.STATE handupItemState;
    private long afterMeetingCount;
    private List<BeanCollection> mContacts = null;
    private boolean hasAllMessage;
    private boolean isConfDataReady = false;
    private boolean isUserDataReady = false;
    private int audioType;
    private Gson gson = new Gson();
    private int meetingStatus = -1;
    private IPlayerViewManager playerManager;
    private boolean isHandled = false;
    private int callMode;
    private List<Long> tempVideoIds = new ArrayList<>();
    private List<Long> videoIds = new ArrayList<>();
    private long[] videoUserIds = {-1, -1};
    private long[] restoreVideos = {-1, -1};
    private long[] desktopVideoList = {-1, -1, -1, -1};
    private boolean isReconnected = false;
    private boolean needShowMeetingEndAlert = true;
    private boolean showHandupCancelAlert = false;
    private boolean hasShowCellularTip = false;
    private boolean degradedMySelf = false;
    private CbTangUser mySelf;
    private boolean shareMyVideo = false;
    private boolean audioTypeChanged = false;
    private int muteState = 0;
    private boolean speakerChangedWithDesktop = false;
    private RollCallDialog currentRollCallDialog;
    private long rollCallStartTime;
    private IViewManager viewManager;
    private long pushSpeakerId = -1;
    private boolean minized = false;
    private boolean isSpeakerOn = false;
    private int preCamera = 1;
    private int showLoseRoleAlert = 0;
    private boolean hasDocSharing = false;
    private boolean hasWBSharing = false;
    private String callNumber;
    public RecordManager recordManager;
    private boolean isCancelRollCall = false;
    private List<Long> senderId = new ArrayList<>();
    private List<Long> manualOpenVideos = new ArrayList<>();
    private ScreenListener screenListener;
    private Map<String, String> sessionErrors = new HashMap<>();
    private boolean afterEnterMeeting = false;
    private boolean check = false;
    private boolean isHardwareOffline = false;
    private boolean hasShowBigConfDialog = false;
    private boolean needShowSurvey = false;
    private boolean startDocViewAfterSpeakerChanged = false;
    private boolean isConfMute = false;
    private boolean showingAsk = false;
    public AudioService audioService;
    private boolean hasShowVideoTip = false;
    private boolean needPushMainSpeakerVideo = false;
    private boolean hasShowSelfMuteTip = false;
    private int preState = -1;
    private int currentPhoneState = -1;
    private boolean hasRinging = false;

    private Runnable enableSpeakerRunnable = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            // Counter lives in the Runnable instance, so it is never reset; after three runs in
            // total this task does nothing more, even if posted again later.
            count++;
            // Re-applies the loudspeaker at most three times, 500 ms apart, and only while the
            // platform still reports it on; once it reports off, the retry chain stops.
            if (count <= 3) {
                if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                    LogUtil.i(TAG, "enable speaker time: " + count);
                    enableLoudSpeaker(true);
                    // Reposts itself on the main looper, so every retry runs on the UI thread
                    // whichever thread first posted it.
                    new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                }
            }
        }
    };
    private ProximitySensor proximitySensor;
    private boolean isStartingVoip = false;
    private boolean needStartAnnotation = false;
    // 水印和视频控制配置变化
    private MeetingConfigObserver meetingConfigObserver =
            new MeetingConfigObserver() {

                @Override
                public void onWaterMarkChanged(int oldVal, int newVal) {
                    // Only 1 and 0 are acted on; any other new value leaves the current watermark
                    // as it is.
                    if (newVal == 1) {
                        // Watermark text is the local user's name, so getMyself() must be non-null
                        // by the time this config change arrives.
                        MainBusiness.getInstance().setWaterMark(true, new WaterMarkParam(getMyself().getUserName()));
                    } else if (newVal == 0) {
                        MainBusiness.getInstance().setWaterMark(false, null);
                    }
                }

                @Override
                public void onVideoControlChanged(int oldVal, int newVal) {
                    // Value 1 turns host control on and video monitoring off; value 2 turns host
                    // control off and stops sharing my own video if monitoring is still running.
                    // Other values change nothing.
                    if (newVal == 1) {
                        SyncService.get().setHostControl(true);
                        SyncService.get().setVideoMonitoring(false);
                    } else if (newVal == 2) {
                        SyncService.get().setHostControl(false);
                        if (SyncService.get().isVideoMonitoring()) {
                            stopShareMyVideo();
                        }
                    }
                }
            };


    /**
     * Registers with the proximity sensor, headset manager and config manager; stop() undoes each
     * of these, so each presenter must be stopped exactly once to avoid leaked listeners.
     */
    public MeetingPresenter(MeetingContract.View mMeetingView) {
        this.mMeetingView = mMeetingView;
        this.mMeetingView.setPresenter(this);
        screenListener = new ScreenListener(TangSdkApp.getAppContext());
        audioService = new AudioService();
        recordManager = new RecordManager();
        // The proximity sensor is only created when the loudspeaker has not been handled yet;
        // stop() checks for null for this reason.
        if (!MeetingContext.context().isLoudspeakerHandled()) {
            proximitySensor = new ProximitySensor();
            proximitySensor.registerListener(this);
        }
        TangSdkApp.getHeadsetManager().registerStateChangeListener(this);
        MeetingConfigManager.getInstance().registConfigChanged(meetingConfigObserver);
    }


    public void setNeedShowSurvey() {
        this.needShowSurvey = true;
    }

    public boolean isNeedShowSurvey() {
        // Both conditions are needed: the local flag set by setNeedShowSurvey() and the survey
        // service's own check.
        return needShowSurvey && SurveyService.canShowSurvey();
    }

    public boolean isNeedShowMarket() {
        // Conditions are pushed into MarketService before asking it, so its answer reflects the
        // current command line.
        MarketService.getInstance().udpateCheckCondition(TangSdkApp.getmCmdLine().isAfterConferenceMarketing(),
                TangSdkApp.getmCmdLine().getAfterConferenceMarketingMaxNumber(), TangSdkApp.getmCmdLine().isHasTimeBook());
        // Market info is tied to the same needShowSurvey flag as the survey.
        return needShowSurvey && MarketService.getInstance().needShowMarketInfo();
    }

    public void gatherMarketInfo() {
        MarketInfo info = new MarketInfo();
        // The user fields are left unset when the local user is not known yet; the conference and
        // app fields from the command line are always filled.
        CbTangUser user = mUserListPresenter.getMySelf();
        if (user != null) {
            info.setName(user.getUserName());
            info.setMobile(user.getMobile());
            info.setEmail(user.getEmail());
        }
        MeetingInfoResp meetingInfo = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        if (meetingInfo != null) {
            info.setTitle(meetingInfo.getConferenceTitle());
            info.setBillingCode(meetingInfo.getBillingCode());
        }
        info.setUserId(TangSdkApp.getmCmdLine().getUmsUserId());
        info.setConferenceId(TangSdkApp.getmCmdLine().getConfId());
        info.setAppId(TangSdkApp.getmCmdLine().getFromProduct());
        info.setMarketUrl(TangSdkApp.getmCmdLine().getAfterConferenceMarketingUrl());
        if (MeetingContext.context().getSecondaryData() != null) {
            info.setRegistUrl(MeetingContext.context().getSecondaryData().getRegistUrl());
        }
        MarketService.getInstance().setMarketInfo(info);
    }

    public boolean needBigConfSurvey(){
        return TangSdkApp.getmCmdLine().isConferencePartySurvey()
                && mUserListPresenter.getMySelf() != null && mUserListPresenter.getMySelf().isRoleMaster()
                && TextUtils.equals("1", MainBusiness.getInstance().getCustomizedData(101L));
    }

    @Override
    public void stop() {
        super.stop();
        if (proximitySensor != null) {
            proximitySensor.unregisterListener();
        }
        TangSdkApp.getHeadsetManager().unregisterStateChangeListener(this);
        MeetingConfigManager.getInstance().unRegistConfigChanged(meetingConfigObserver);
        // Config is reset after unregistering, so the reset does not fire this presenter's
        // observer.
        MeetingConfigManager.getInstance().resetMeetingConfig();
    }

    @Override
    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
        // One ViewManager object serves both as the view manager and as the player manager.
        this.playerManager = viewManager;
        this.viewManager.setUserListPresenter(mUserListPresenter);
    }

    public void setMeetingView(MeetingContract.View mMeetingView) {
        this.mMeetingView = mMeetingView;
    }


    @Override
    public void start() {
        super.start();
        StatUtil.trackEnterMeetingEventBegin();
        int ret = MainBusiness.getInstance().enterConf();
        // A non-zero return from enterConf ends the enter-meeting statistic as failed with code
        // 15000; on success the statistic is closed later from the join/session callbacks.
        if (ret != 0) {
            StatUtil.trackEnterMeetingEventEnd(false, 15000);
        }
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    @Override
    public void setAudioTypeChanged(boolean audioTypeChanged, int muteState) {
        this.muteState = muteState;
        this.audioTypeChanged = audioTypeChanged;
    }

    public void setmContacts(List<BeanCollection> mContacts) {
        this.mContacts = mContacts;
    }

    public void setmUserListPresenter(UserListPresenter mUserListPresenter) {
        this.mUserListPresenter = mUserListPresenter;
    }


    @Override
    public void openUserList() {
        // Status 4 blocks opening the user list.
        if (meetingStatus == 4) {
            return;
        }
        mMeetingView.showUserList();
    }

    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS data) {
        // Success and reconnect success need no action here; the follow-up work is driven by the
        // conference property and session callbacks.
        if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED
                || (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED)) {

        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED) {
            LogUtil.i(TAG, "Join conference failed, error: Network connect FAILED!");
            if (TangSdkApp.getmCmdLine().isCallIn()) {
                // A call-in user gets code 15007 with no message, and onJoinConfFailed skips the
                // statistic for that code.
                onJoinConfFailed(15007, "");
            } else {
                onJoinConfFailed(15001, TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_network_connect_failed));
            }
        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED) {
            LogUtil.i(TAG, "Join conference failed, error: Network authority FAILED!");
            onJoinConfFailed(15002, TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_network_authority_failed));
        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED) {
            LogUtil.i(TAG, "Join conference failed, error: Get conference info FAILED!");
            onJoinConfFailed(15003, TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_conference_info_failed));
        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {
            LogUtil.i(TAG, "Join conference failed, error: Get user info FAILED!");
            onJoinConfFailed(15004, TangSdkApp.getAppContext().getString(R.string.gnet_join_failed_get_user_info_failed));
        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_TOOMANYUSERS) {
            LogUtil.i(TAG, "Join conference failed, error: Too many users");
            onJoinConfFailed(50715, TangSdkApp.getAppContext().getString(R.string.e50715));
        }
    }

    private void onJoinConfFailed(int errorCode, String errorMsg) {
        // 15007 is reported to the view but kept out of the enter-meeting statistic.
        if (15007 != errorCode) {
            StatUtil.trackEnterMeetingEventEnd(false, errorCode);
        }
        mMeetingView.onJoinConfFailed(errorCode, errorMsg);
    }

    @Override
    public void onCbSessionCreated(CbSessionCreated session) {
        // Document sessions are passed on at once, before the readiness check below, so they are
        // never dropped.
        if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT) {
            viewManager.onDocSessionCreated();
        }
        // Audio and video sessions are only handled once both conference data and user data are
        // ready; a session created earlier is ignored here.
        if (isConfDataReady && isUserDataReady) {
            LogUtil.i(TAG, "onServiceStarted: " + session.getSessionType() + " statusCode: " + session.getStatusCode());
            if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
                StatUtil.setAudioType(audioType);
                // audioType 1 enters by VoIP and 2 by PSTN; any other value starts VoIP silently
                // and closes the enter-meeting statistic as a success.
                if (audioType == 1) {
                    audioService.enterMeetingWithVoip();
                } else if (audioType == 2) {
                    startPstn();
                } else {
                    if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2
                            || TangSdkApp.getQsConfig().listLayoutEnabled()) {
                        mUserListPresenter.bindPhoneUser(getLatestPhoneNumber());
                    }
                    startVoipSilently();
                    mMeetingView.closeAudioAnim();
                    StatUtil.trackEnterMeetingEventEnd(true, 0);
                }
                multiCall(mContacts);
                if (TangSdkApp.getmCmdLine().isMax()) {
                    // Mute-all and customized data 75 = "1" are sent only by the master role in a
                    // "max" conference.
                    if (getMyself() != null && getMyself().isRoleMaster()) {
                        MainBusiness.getInstance().muteAll();
                        MainBusiness.getInstance().setCustomizeData(75L, "1");
                        LogUtil.i("tangphone", "--> conf is max , mute all");
                    }
                }
                mUserListPresenter.onGetConfMuteStatus(MainBusiness.getInstance().isConferMute());
                mMeetingView.initAudioMenu();
            } else if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
                long count = MainBusiness.getInstance().getVideoInstanceCount();
                LogUtil.i(TAG, "----> video count = "+count);
                // The video tip is shown only when there are no video instances yet.
                if (count > 0) {
                    mMeetingView.showVideoTip(false);
                } else {
                    mMeetingView.showVideoTip(true);
                }
            }
        }
    }

    private void startVoipSilently() {
        // From Marshmallow on, recording needs a runtime permission; without it VoIP is not
        // started and only a log line is written.
        if (AndroidVersion.hasMarshmallow()) {
            PermissionManager.checkRecordAudioPermission(ActivityManager.getInstance().getCurrentActivity(), new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> response) {
                    // getData() is unboxed here, so a null result would throw.
                    if (response.getData()) {
                        LogUtil.i(TAG, "start voip silently");
                        MainBusiness.getInstance().startVoipSilently();
                    } else {
                        LogUtil.i(TAG, "no audio permission");
                    }
                }
            });
        } else {
            MainBusiness.getInstance().startVoipSilently();
        }
    }

    @Override
    public void onCbSessionClosed(CbSessionClosed session) {
        if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            MainBusiness.getInstance().stopVoip();
        } else if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
        }
        LogUtil.i(TAG, "onSessionClosed:  sessionType: " + session.getSessionType());
    }

    @Override
    public void onCbTimeout(String handleCbTypeName) {
        // Only these callback names are handled; timeouts of any other callback are ignored.
        if (handleCbTypeName.equals("onCbConfJoined")) {
            LogUtil.i(TAG, "onCbTimeout join time out, exitMeeting()");
            mMeetingView.onJoinConfFailed(15006, TangSdkApp.getAppContext().getString(R.string.gnet_join_meeting_time_out));
            StatUtil.trackEnterMeetingEventEnd(false, 15006);
            // On a join timeout the sinks are removed but the page is not closed here; the view
            // handles the failure.
            removeAllSink();
        } else if (handleCbTypeName.equals("onCbConfEnded") || handleCbTypeName.equals("onCbConfLeft")) {
            LogUtil.i(TAG, "onCbTimeout left or end time out, releaseResource()");
            removeAllSink();
            mMeetingView.closePage();
        }
    }

    @Override
    public void onCbConfPropertyChanged(CbConfProperty confProperty) {
        LogUtil.i(TAG, "---> conference property Changed:" + gson.toJson(confProperty));
        CbConfProperty.ConfPropertyChangeType propertyChangeType = confProperty.getPropChangeType();
        if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfDataReady) {
            isConfDataReady = confProperty.isConfDataReady();
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfLocked) {
            if (0 == confProperty.getConfLocked()) {// 会议解锁
                mUserListPresenter.onConfLockChanged(false);
            } else if (1 == confProperty.getConfLocked()) {//会议锁定
                mUserListPresenter.onConfLockChanged(true);
            }
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfStatus) {
            // Only the change from status 2 to status 1 stops external share (for hardware joins)
            // and all video.
            if (confProperty.getConfStatusOld() == 2L
                    && confProperty.getConfStatus() == 1L) {
                //停止双流，取消全部视频订阅
                if (TangInterface.isJoinHardware())
                    MainBusiness.getInstance().stopExternalShare();
                viewManager.stopAllVideo();
            }
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgUserDataReady) {
            // The CTS connect statistic ends only on the first user-data-ready of a fresh join,
            // not after a reconnect.
            if (!isReconnected && !isUserDataReady && confProperty.isUserDataReady()) {
                StatUtil.trackCTSConnectEnd();
            }
            // Runs once per ready transition: isUserDataReady is set to true inside, so a repeated
            // ready event goes to the else-if branch instead.
            if (!isUserDataReady && confProperty.isUserDataReady()) {
                if (!isReconnected) {
                    // After a reconnect the existing user list is kept, not rebuilt.
                    mUserListPresenter.initUserList();
                }
                mUserListPresenter.checkUserListStatus();
                mUserListPresenter.updateMenu();
                mMeetingView.updateAudioBtnAndMenu(null);
                mySelf = MainBusiness.getInstance().getconfMyUser();
                isUserDataReady = true;
                SurveyService.nikeName = getMyself() != null ? getMyself().getUserName() : "";
                // When sync is on, sync state drives the video windows; otherwise the two videos
                // shown before the reconnect (-1 = empty slot) are restored by user id.
                if (isReconnected) {
                    if (SyncService.get().isSyncOn()) {
                        checkSyncAndMonitorStatus();
                        sendSpeakerSyncMessage();
                    } else {
                        if (videoUserIds[0] != -1) {
                            showVideoAfterReconnect(videoUserIds[0]);
                        }
                        if (videoUserIds[1] != -1) {
                            showVideoAfterReconnect(videoUserIds[1]);
                        }
                    }
                    // Cleared before the follow-up steps so a later ready event is treated as a
                    // normal join.
                    isReconnected = false;

                    if (!isCancelRollCall) {
                        checkRollcallStatus(false);
                    }
                    reconnected();
                    checkDocAndWhiteBoard(true);
                    viewManager.onConfReconnected();
                    if (MainBusiness.getInstance().isDesktopSharing() && !MainBusiness.getInstance().isMyDesktopSharing())
                        MainBusiness.getInstance().startDesktopView();
                } else {
                    // Video instances that arrived before user data was ready are replayed now;
                    // the ids are copied first because onCbVideoInstanceAdded may add to videoIds
                    // while the list is read.
                    if (videoIds.size() > 0) {
                        List<Long> list = new ArrayList<>();
                        for (long id : videoIds) {
                            list.add(id);
                        }
                        videoIds.clear();
                        for (long id : list) {
                            onCbVideoInstanceAdded(id);
                        }
                    }
                    SyncService.get().init();
                }

            } else if (confProperty.isUserDataReady()) {

                // Both slots are passed on even when a slot may hold -1.
                if (SyncService.get().isSyncOn()) {
                    // 恢复同步中的视频窗口
                    long[] videos = viewManager.getShowingVideoIds();
                    mUserListPresenter.addShowingVideoUserId(videos[0]);
                    mUserListPresenter.addShowingVideoUserId(videos[1]);
                }
                mUserListPresenter.initUserList();
            }
        }
    }

    /**
     * separate handle sync and monitor on after-reconnect step
     */
    private void checkSyncAndMonitorStatus() {
        // Sync and monitor states are read before init(), which can change them, so that both
        // transitions can be detected.
        boolean hasSync = SyncService.get().isSyncOn();
        boolean hasMonitor = SyncService.get().isMonitorOn();
        SyncService.get().init();
        if (hasSync &&
                !SyncService.get().isSyncOn()) {
            // Sync was on and is now off: this acts as if message 72 "0" had arrived.
            onCbCustomizedDataReceived(new CbCustomizedData(72, "0"));
        } else if (SyncService.get().isSyncOn()) {
            // Sync still on: the current value of key 71 is replayed.
            onCbCustomizedDataReceived(new CbCustomizedData(71, MainBusiness.getInstance().getCustomizedData(71L)));
        }
        if (hasMonitor &&
                !SyncService.get().isMonitorOn()) {
            // Monitor stopped during the reconnect: message 31 with an empty value is replayed;
            // monitor started: 31 "start" is replayed.
            onCbCustomizedDataReceived(new CbCustomizedData(31, ""));
        } else if (!hasMonitor &&
                SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31, "start"));
        } else if (SyncService.get().isMonitorOn() &&
                !getMyself().isManualMonitor() && !getMyself().isVideoShare()) {
            shareMyVideo(false);
        }
    }

}
