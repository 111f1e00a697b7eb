package com.cydelix.tangmeeting.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.market.MarketInfo;
import com.cydelix.tangmeeting.market.MarketService;
import com.cydelix.tangmeeting.meeting.audio.AudioService;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfig;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigObserver;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.list.UserListViewReplacement;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sensor.ProximitySensor;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncCallback;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.meeting.video.ViewManagerReplacement;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MeetingStatusEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.survey.SurveyService;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.google.gson.Gson;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements
        MeetingContract.Presenter,
        HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    private static final String TAG = "MeetingPresenter";
    private MeetingContract.View mMeetingView;
    private UserListPresenter mUserListPresenter;
    /**
     * Participant count last reported by onUserNumberChanged. It is compared against 10, 15 and 50
     * to decide whether to show the self-mute and conference-mute prompts, both on change and
     * again after the UI is restored.
     */
    private int currentUserNumber;
    /**
     * One-shot flag set by checkAndSaveShareVideo. The next key 23 customized-data message
     * consumes it and calls afterMeetingPlay on the player.
     */
    private boolean firstJoinPlay;
    /**
     * One-shot flag set by reconnected() when a movie URL still exists under key 10. The next key
     * 23 message consumes it and resumes playback through playerManager.reconnected.
     */
    private boolean reconnectPlay;
    /**
     * Static listener shared by all presenter instances. When set, it is told about meeting status
     * transitions: RE_ONLINE, LEAVE, END, HOST_END_MEETING and OFFLINE.
     */
    public static TangCallback<TangInterface.MeetingStatus> mMeetingStatusCallBack;
    /**
     * Static listener that receives the speaker names from onCbSpeakingNamesChanged. It is only
     * called for non-empty names.
     */
    public static TangCallback<String> mAudioWhoisActiveCallBack;
    /**
     * Hand-up event produced while minimized. restoreMediaContent posts it again and then clears
     * it, so the restored UI catches up with the hand-up state.
     */
    private HandupEvent handupItemEvent;
    private BottomMenuItem.STATE handupItemState;
    /**
     * Counts every key 23 message. checkMainSpeakerNetworkDisconnect compares snapshots of this
     * counter taken four seconds apart to detect that the messages have stopped.
     */
    private long afterMeetingCount;
    private List<BeanCollection> mContacts = null;
    private boolean hasAllMessage;
    private boolean isConfDataReady = false;
    private boolean isUserDataReady = false;
    /**
     * Audio mode chosen before joining. In onCbSessionCreated, 1 starts VoIP, 2 dials PSTN, and
     * any other value starts VoIP silently without opening the microphone animation flow.
     */
    private int audioType;
    private Gson gson = new Gson();
    /**
     * Starts at -1, before any status is set. Checks elsewhere compare it against 0, 1, 2 and 4.
     */
    private int meetingStatus = -1;
    private IPlayerViewManager playerManager;
    /**
     * When true, onCbVideoInstanceAdded no longer opens the main speaker's video automatically. It
     * is set when that video is stopped by hand or the mobile-data prompt is declined, and cleared
     * by setHandled(false) whenever someone becomes main speaker.
     */
    private boolean isHandled = false;
    /**
     * Controls the fallback after an own PSTN call fails in onCbSessionErrorHandle: 1 falls back
     * to VoIP, 2 reopens the audio chooser. Hang-up detection in onPhoneStateChanged applies only
     * for 1 and 2.
     */
    private int callMode;
    /**
     * User ids whose video requests arrived while the mobile-data dialog was already open.
     * Confirming the dialog shows the first of them that is still sharing video; either button
     * clears the list.
     */
    private List<Long> tempVideoIds = new ArrayList<>();
    /**
     * User ids whose video instances arrived before user data was ready, or while meetingStatus
     * was not 1. They are replayed through onCbVideoInstanceAdded after user data is ready or the
     * audio animation closes.
     */
    private List<Long> videoIds = new ArrayList<>();
    /**
     * Two slots holding the ids of videos shown when the network dropped, with -1 meaning empty.
     * Reconnect handling reopens those users and resets each slot to -1 once it is used.
     */
    private long[] videoUserIds = {-1, -1};
    /**
     * Two video ids saved by saveMediaContent or setShowingVideo (-1 means empty).
     * restoreMediaContent reopens them and checkMeetingStatus copies them into videoUserIds.
     */
    private long[] restoreVideos = {-1, -1};
    /**
     * Four-slot list from the view manager describing the videos around a desktop share. It is
     * saved on minimize and handed back to the view manager on restore.
     */
    private long[] desktopVideoList = {-1, -1, -1, -1};
    private boolean isReconnected = false;
    private boolean needShowMeetingEndAlert = true;
    private boolean showHandupCancelAlert = false;
    private boolean hasShowCellularTip = false;
    /**
     * Set through setDegradedMySelf to suppress exactly one host-lost dialog: the next roles
     * change from 4 to 1 consumes the flag instead of showing the dialog.
     */
    private boolean degradedMySelf = false;
    /**
     * Last non-null own user returned by MainBusiness. getMyself falls back to it when the SDK
     * returns null, for example after leaving.
     */
    private CbTangUser mySelf;
    /**
     * Records that the own video was being shared when another user's desktop share started.
     * onCbDesktopShareStopped uses it to restart the own video in slot 1; shareMyVideo resets it.
     */
    private boolean shareMyVideo = false;
    /**
     * Together with muteState, set before switching audio type. Once the new audio path opens, the
     * user is muted again if muteState was 1, and the flag is then cleared.
     */
    private boolean audioTypeChanged = false;
    private int muteState = 0;
    /**
     * Set when the main speaker changes while a desktop view is showing. It makes
     * onCbDesktopShareStopped push the new main speaker's video into slot 0.
     */
    private boolean speakerChangedWithDesktop = false;
    private RollCallDialog currentRollCallDialog;
    private long rollCallStartTime;
    private IViewManager viewManager;
    /**
     * Id of a video request that arrived while minimized instead of showing the mobile-data
     * prompt. restoreMediaContent opens it if that user still shares video; -1 means none.
     */
    private long pushSpeakerId = -1;
    /**
     * True between saveMediaContent and restoreMediaContent. Many handlers defer or skip UI work
     * while it is set and record what they need to replay later.
     */
    private boolean minized = false;
    private boolean isSpeakerOn = false;
    private int preCamera = 1;
    /**
     * Roles-lost dialog recorded while minimized: 0 none, 1 speaker variant, 2 host variant.
     * restoreMediaContent shows it again and resets it to 0.
     */
    private int showLoseRoleAlert = 0;
    private boolean hasDocSharing = false;
    private boolean hasWBSharing = false;
    private String callNumber;
    public RecordManager recordManager;
    /**
     * Set when the user cancels the roll-call dialog. Later automatic roll-call checks are then
     * skipped until a new key 30 message resets it.
     */
    private boolean isCancelRollCall = false;
    /**
     * Senders of private chat messages received while minimized. restoreMediaContent posts one
     * NewMessageEvent per entry and then clears the list.
     */
    private List<Long> senderId = new ArrayList<>();
    /**
     * Videos the user opened by hand. Automatic stops in stopOtherClientVideo, showSpeakerVideo
     * and on speaker loss leave these alone; removal happens when the video instance goes away.
     */
    private List<Long> manualOpenVideos = new ArrayList<>();
    private ScreenListener screenListener;
    /**
     * Audio session errors that arrived while meetingStatus was 0 for numbers other than the own
     * call number, keyed by description. A later error for the same number replaces the earlier
     * one. onAudioAnimClosed hands them to the user list and empties the map.
     */
    private Map<String, String> sessionErrors = new HashMap<>();
    /**
     * Gate for playing key 23 movie-sync messages. It opens three seconds after
     * checkAndSaveShareVideo finds a URL, is closed by each played message, and reopens ten
     * seconds later through checkVideoSync.
     */
    private boolean afterEnterMeeting = false;
    /**
     * True while a watchdog chain started by checkMainSpeakerNetworkDisconnect is pending, so that
     * only one chain runs at a time.
     */
    private boolean check = false;
    private boolean isHardwareOffline = false;
    private boolean hasShowBigConfDialog = false;
    private boolean needShowSurvey = false;
    private boolean startDocViewAfterSpeakerChanged = false;
    private boolean isConfMute = false;
    /**
     * True while the mobile-data confirmation dialog is open. Further requests are queued in
     * tempVideoIds rather than opening a second dialog.
     */
    private boolean showingAsk = false;
    public AudioService audioService;
    private boolean hasShowVideoTip = false;
    /**
     * Set when the main speaker's video arrived while another user's desktop was showing.
     * onCbDesktopShareStopped then pushes that video and clears the flag.
     */
    private boolean needPushMainSpeakerVideo = false;
    private boolean hasShowSelfMuteTip = false;
    /**
     * Previous telephony state and whether ringing was seen since the last idle state. Together
     * they detect that a call which rang and was answered has now ended.
     */
    private int preState = -1;
    private int currentPhoneState = -1;
    private boolean hasRinging = false;

    /**
     * Re-applies the loudspeaker after a phone call on newer Android versions. Each run re-enables
     * it and reposts itself after 500 ms, but only while MainBusiness still reports the
     * loudspeaker on. The counter belongs to this single Runnable instance, so the three-run limit
     * covers every post made from onPhoneStateChanged.
     */
    private Runnable enableSpeakerRunnable = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            count++;
            if (count <= 3) {
                if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                    LogUtil.i(TAG, "enable speaker time: " + count);
                    enableLoudSpeaker(true);
                    new Handler(Looper.getMainLooper()).postDelayed(this, 500);
                }
            }
        }
    };
    /**
     * Created only when MeetingContext does not report the loudspeaker as handled. stop()
     * unregisters it when present.
     */
    private ProximitySensor proximitySensor;
    private boolean isStartingVoip = false;
    private boolean needStartAnnotation = false;
    // 水印和视频控制配置变化
    private MeetingConfigObserver meetingConfigObserver =
            new MeetingConfigObserver() {

                // A new value of 1 turns the SDK watermark on, labelled with the own user name; 0
                // turns it off. Any other value is ignored.
                @Override
                public void onWaterMarkChanged(int oldVal, int newVal) {
                    if (newVal == 1) {
                        MainBusiness.getInstance().setWaterMark(true, new WaterMarkParam(getMyself().getUserName()));
                    } else if (newVal == 0) {
                        MainBusiness.getInstance().setWaterMark(false, null);
                    }
                }

                // A new value of 1 gives the host control of videos and ends video monitoring. A
                // value of 2 removes host control and stops the own video if monitoring is still
                // active. Other values change nothing.
                @Override
                public void onVideoControlChanged(int oldVal, int newVal) {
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
     * Binds itself to the view and creates the screen listener, audio service and record manager.
     * It then registers as headset, proximity and meeting-config listener; stop() undoes each of
     * these registrations.
     */
    public MeetingPresenter(MeetingContract.View mMeetingView) {
        this.mMeetingView = mMeetingView;
        this.mMeetingView.setPresenter(this);
        screenListener = new ScreenListener(TangSdkApp.getAppContext());
        audioService = new AudioService();
        recordManager = new RecordManager();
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

    /**
     * Needs both the flag set on leaving and SurveyService agreeing that a survey may be shown.
     */
    public boolean isNeedShowSurvey() {
        return needShowSurvey && SurveyService.canShowSurvey();
    }

    /**
     * Refreshes the market service's conditions from the command line before asking it. The market
     * is only offered when needShowSurvey has also been set, that is, after leaving.
     */
    public boolean isNeedShowMarket() {
        MarketService.getInstance().udpateCheckCondition(TangSdkApp.getmCmdLine().isAfterConferenceMarketing(),
                TangSdkApp.getmCmdLine().getAfterConferenceMarketingMaxNumber(), TangSdkApp.getmCmdLine().isHasTimeBook());
        return needShowSurvey && MarketService.getInstance().needShowMarketInfo();
    }

    /**
     * Collects the own user's contact fields (only when the list presenter knows the user), the
     * cached meeting title and billing code, the command-line ids and URLs, and the registration
     * URL, then stores the result in MarketService. mUserListPresenter must already be set.
     */
    public void gatherMarketInfo() {
        MarketInfo info = new MarketInfo();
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

    /**
     * True only when the command line enables the survey, the own user holds the master role, and
     * customized data key 101 equals "1". onUserNumberChanged writes "1" there once 15 or more
     * users are present.
     */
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
        MeetingConfigManager.getInstance().resetMeetingConfig();
    }

    @Override
    public void setHandled(boolean handled) {
        isHandled = handled;
    }

    /**
     * The same object serves as the video view manager and the shared-movie player manager. It
     * also receives the user list presenter, so setmUserListPresenter has to run first or the view
     * manager is handed null.
     */
    public void setViewManager(ViewManager viewManager) {
        this.viewManager = viewManager;
        this.playerManager = viewManager;
        this.viewManager.setUserListPresenter(mUserListPresenter);
    }

    public void setMeetingView(MeetingContract.View mMeetingView) {
        this.mMeetingView = mMeetingView;
    }


    /**
     * Starts the enter-meeting timing and asks the SDK to join. A non-zero return ends the timing
     * at once with code 15000; on success the timing ends later, when audio opens or a silent VoIP
     * start completes.
     */
    @Override
    public void start() {
        super.start();
        StatUtil.trackEnterMeetingEventBegin();
        int ret = MainBusiness.getInstance().enterConf();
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


    /**
     * The participant list is not opened while the conference is disconnected (status 4).
     */
    @Override
    public void openUserList() {
        if (meetingStatus == 4) {
            return;
        }
        mMeetingView.showUserList();
    }

    /**
     * Both join-success statuses need no work here. Each failure status is mapped to an error code
     * and a localized message; any status not listed is ignored. For call-in joins a network
     * failure reports 15007 with an empty message instead of 15001.
     */
    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS data) {
        if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED
                || (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED)) {

        } else if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED) {
            LogUtil.i(TAG, "Join conference failed, error: Network connect FAILED!");
            if (TangSdkApp.getmCmdLine().isCallIn()) {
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

    /**
     * Code 15007 is passed to the view without ending the enter-meeting statistic; every other
     * code closes the statistic as failed with that code.
     */
    private void onJoinConfFailed(int errorCode, String errorMsg) {
        if (15007 != errorCode) {
            StatUtil.trackEnterMeetingEventEnd(false, errorCode);
        }
        mMeetingView.onJoinConfFailed(errorCode, errorMsg);
    }

    /**
     * Document sessions notify the view manager in every case. Audio and video sessions are
     * handled only after both conference and user data are ready; a session created earlier is not
     * processed again from here.
     */
    @Override
    public void onCbSessionCreated(CbSessionCreated session) {
        if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT) {
            viewManager.onDocSessionCreated();
        }
        if (isConfDataReady && isUserDataReady) {
            LogUtil.i(TAG, "onServiceStarted: " + session.getSessionType() + " statusCode: " + session.getStatusCode());
            // Audio type 1 enters with VoIP, 2 dials the stored call number, and anything else
            // starts VoIP silently, closes the audio animation and counts the entry as successful.
            // The phone user is bound first when the audio selector is in mode 2 or the list
            // layout is enabled.
            if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
                StatUtil.setAudioType(audioType);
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
                // Dials the invited contacts, if any. In a conference already in large mode, a
                // master mutes everyone and writes "1" to key 75. The list presenter then receives
                // the current conference mute state.
                multiCall(mContacts);
                if (TangSdkApp.getmCmdLine().isMax()) {
                    if (getMyself() != null && getMyself().isRoleMaster()) {
                        MainBusiness.getInstance().muteAll();
                        MainBusiness.getInstance().setCustomizeData(75L, "1");
                        LogUtil.i("tangphone", "--> conf is max , mute all");
                    }
                }
                mUserListPresenter.onGetConfMuteStatus(MainBusiness.getInstance().isConferMute());
                mMeetingView.initAudioMenu();
            } else if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
                // The video tip is shown with true only when no video instance exists yet.
                // onCbVideoInstanceAdded shows it with false once the first remote video arrives.
                long count = MainBusiness.getInstance().getVideoInstanceCount();
                LogUtil.i(TAG, "----> video count = "+count);
                if (count > 0) {
                    mMeetingView.showVideoTip(false);
                } else {
                    mMeetingView.showVideoTip(true);
                }
            }
        }
    }

    /**
     * On Android 6 and later, the record-audio permission is requested first and VoIP starts only
     * if it is granted; a denial is just logged. Older versions start VoIP directly.
     */
    private void startVoipSilently() {
        if (AndroidVersion.hasMarshmallow()) {
            PermissionManager.checkRecordAudioPermission(ActivityManager.getInstance().getCurrentActivity(), new TangCallback<Boolean>() {
                @Override
                public void onCallback(BaseResp<Boolean> response) {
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

    /**
     * Closing the audio session stops VoIP. Closing any other session type is only logged.
     */
    @Override
    public void onCbSessionClosed(CbSessionClosed session) {
        if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            MainBusiness.getInstance().stopVoip();
        } else if (session.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
        }
        LogUtil.i(TAG, "onSessionClosed:  sessionType: " + session.getSessionType());
    }

    /**
     * A join timeout is reported to the view as 15006 and the sinks are removed, so no further SDK
     * callbacks reach this presenter. A leave or end timeout removes the sinks and closes the
     * page.
     */
    @Override
    public void onCbTimeout(String handleCbTypeName) {
        if (handleCbTypeName.equals("onCbConfJoined")) {
            LogUtil.i(TAG, "onCbTimeout join time out, exitMeeting()");
            mMeetingView.onJoinConfFailed(15006, TangSdkApp.getAppContext().getString(R.string.gnet_join_meeting_time_out));
            StatUtil.trackEnterMeetingEventEnd(false, 15006);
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
        // Only the readiness value is stored here. Session handling in onCbSessionCreated checks
        // it together with isUserDataReady.
        if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfDataReady) {
            isConfDataReady = confProperty.isConfDataReady();
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfLocked) {
            if (0 == confProperty.getConfLocked()) {// 会议解锁
                mUserListPresenter.onConfLockChanged(false);
            } else if (1 == confProperty.getConfLocked()) {//会议锁定
                mUserListPresenter.onConfLockChanged(true);
            }
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgConfStatus) {
            // A status change from 2 back to 1 stops all subscribed videos, and for hardware joins
            // also the external share.
            if (confProperty.getConfStatusOld() == 2L
                    && confProperty.getConfStatus() == 1L) {
                //停止双流，取消全部视频订阅
                if (TangInterface.isJoinHardware())
                    MainBusiness.getInstance().stopExternalShare();
                viewManager.stopAllVideo();
            }
        } else if (propertyChangeType == CbConfProperty.ConfPropertyChangeType.chgUserDataReady) {
            // The connection statistic ends only on the first transition to ready, never on one
            // caused by a reconnect.
            if (!isReconnected && !isUserDataReady && confProperty.isUserDataReady()) {
                StatUtil.trackCTSConnectEnd();
            }
            // First transition to ready after joining or after a reconnect, which clears
            // isUserDataReady. A fresh join builds the user list; a reconnect keeps it and only
            // refreshes status and menus.
            if (!isUserDataReady && confProperty.isUserDataReady()) {
                if (!isReconnected) {
                    mUserListPresenter.initUserList();
                }
                mUserListPresenter.checkUserListStatus();
                mUserListPresenter.updateMenu();
                mMeetingView.updateAudioBtnAndMenu(null);
                mySelf = MainBusiness.getInstance().getconfMyUser();
                // The flag has to be set before parked videos are replayed below. Otherwise
                // onCbVideoInstanceAdded would see user data as not ready and park the same ids
                // again.
                isUserDataReady = true;
                SurveyService.nikeName = getMyself() != null ? getMyself().getUserName() : "";
                // After a reconnect, sync state is recomputed and replayed when sync is on;
                // otherwise the two videos saved at disconnect are reopened. isReconnected is
                // still true during showVideoAfterReconnect, so onCbVideoInstanceAdded takes its
                // reconnect branch and empties the matching slot.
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
                    isReconnected = false;

                    if (!isCancelRollCall) {
                        checkRollcallStatus(false);
                    }
                    // Roll call, the shared movie, the document or whiteboard (with doc sync on)
                    // and any remote desktop share are restored after the video state.
                    reconnected();
                    checkDocAndWhiteBoard(true);
                    viewManager.onConfReconnected();
                    if (MainBusiness.getInstance().isDesktopSharing() && !MainBusiness.getInstance().isMyDesktopSharing())
                        MainBusiness.getInstance().startDesktopView();
                } else {
                    // The parked ids are copied and the list cleared before replaying, because
                    // onCbVideoInstanceAdded may add ids back to videoIds, for example while
                    // meetingStatus is not 1.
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
        // Snapshots sync and monitor state, lets SyncService re-read them, and then replays each
        // difference as a synthetic customized-data event. For example, sync on before and off
        // after sends key 72 with "0", which runs the normal sync-end path. Monitor that stays on
        // re-shares the own video silently unless it is manual or already shared.
        boolean hasSync = SyncService.get().isSyncOn();
        boolean hasMonitor = SyncService.get().isMonitorOn();
        SyncService.get().init();
        if (hasSync &&
                !SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(72, "0"));
        } else if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(71, MainBusiness.getInstance().getCustomizedData(71L)));
        }
        if (hasMonitor &&
                !SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31, ""));
        } else if (!hasMonitor &&
                SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(31, "start"));
        } else if (SyncService.get().isMonitorOn() &&
                !getMyself().isManualMonitor() && !getMyself().isVideoShare()) {
            shareMyVideo(false);
        }
    }

    private void sendSpeakerSyncMessage() {
        // Only the main speaker in sync mode does this. It pushes its other clients' video when it
        // is not sharing its own, and then broadcasts the view manager's sync state.
        if (SyncService.get().isSyncOn() && getMyself() != null && getMyself().isRoleMainSpeaker()) {
            if (!getMyself().isVideoShare()) {
                pushSpeakerVideo(getMyself().getUserId(), getMyself().getUmsUserId());
            }
            viewManager.sendSyncMessage();
        }
    }

    private void showVideoAfterReconnect(long userId) {
        // Reopens one remembered video through the normal video-added path. The own user and users
        // no longer sharing video are skipped.
        CbTangUser user = MainBusiness.getInstance().getUserByID(userId);
        if (user != null && userId != getMyself().getUserId() && user.isVideoShare()) {
            onCbVideoInstanceAdded(userId);
        }
    }

    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData customizedData) {
        LogUtil.i("MeetingPresenter", "onCbCustomizedDataReceived : " + gson.toJson(customizedData));
        String data;
        if (customizedData != null) {
            switch (customizedData.getKey()) {
                case 0: {
                    // The data has the form "focus|type", for example "abc|1". Type 0 stops
                    // document viewing. Type 1 focuses that document session and shows it, except
                    // outside sync when the main speaker is known and not a PC client; that case
                    // breaks out before the deferred speaker-change step.
                    data = customizedData.getData();
                    if (!TextUtils.isEmpty(data)) {
                        String[] tabInfos = data.split("\\|");
                        if (tabInfos.length >= 2) {
                            LogUtil.i("MeetingPresenter", "current type:" + tabInfos[1]);
                            int type = Integer.parseInt(tabInfos[1]);
                            if (type == 0) {
                                onCbDocShareStopped(0);
                            }
                            if (type == 1) {
                                MainBusiness.getInstance().setDocSessionFocus(tabInfos[0]);
                                if (SyncService.get().isSyncOn()) {
                                    onCbDocShareStarted(0);
                                } else {
                                    CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                                    if (speaker != null && !speaker.isPC()) {
                                        LogUtil.i("MeetingPresenter", "speaker is not PC, do not show document");
                                        break;
                                    }
                                    onCbDocShareStarted(0);
                                    MainBusiness.getInstance().startViewDoc();
                                }

                                if (startDocViewAfterSpeakerChanged) {
                                    viewManager.beforeDocStartView();
                                    startDocViewAfterSpeakerChanged = false;
                                }
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    // The data has the form "instanceId|page", for example "7|3", which moves
                    // document instance 7 to page 3. Data with fewer than two parts is ignored.
                    data = customizedData.getData();
                    if (!TextUtils.isEmpty(data)) {
                        String[] infos = data.split("\\|");
                        if (infos.length >= 2) {
                            LogUtil.i("MeetingPresenter", "instanceId: " + infos[0] + ", currentPage:" + infos[1]);
                            viewManager.setCurrentDocPage(infos[0], Integer.parseInt(infos[1]));
                        }
                    }
                    break;
                }
                case 4:
                    onRoleOfEnableRelieveMuteChanged(customizedData.getData());
                    break;
                case 10:
                    // The movie URL is stored even when empty, which clears it. A non-empty URL
                    // also prepares the player and may show the cellular-data tip.
                    if (!TangSdkApp.getQsConfig().movieEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> movie share disabled");
                        break;
                    }
                    Log.i("Video", "key10-->" + customizedData.getData());
                    data = customizedData.getData();
                    playerManager.setUrl(data);
                    if (!TextUtils.isEmpty(data)) {
                        playerManager.initMediaPlayer();
                        showCelluarTip();
                    }
                    break;
                case 21:
                    if (!TangSdkApp.getQsConfig().movieEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> movie share disabled");
                        break;
                    }
                    Log.i("Video", "key21-->" + customizedData.getData());
                    playerManager.playVideo(customizedData.getData(), 21);
                    break;
                case 23:
                    // Each message counts toward the watchdog. The reconnect and first-join flags
                    // each trigger their player call once. Playback through playVideo happens only
                    // while afterEnterMeeting is open, so it runs at most once per ten-second
                    // window.
                    if (!TangSdkApp.getQsConfig().movieEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> movie share disabled");
                        break;
                    }
                    data = customizedData.getData();
                    if (reconnectPlay) {
                        reconnectPlay = false;
                        playerManager.reconnected(data);
                    }
                    if (firstJoinPlay) {
                        firstJoinPlay = false;
                        playerManager.afterMeetingPlay(data);
                    }
                    if (afterEnterMeeting) {
                        afterEnterMeeting = false;
                        checkVideoSync();
                        Log.i("Video", "key23-->" + customizedData.getData());
                        playerManager.playVideo(customizedData.getData(), 23);
                    }
                    afterMeetingCount++;
                    if (!check) {
                        checkMainSpeakerNetworkDisconnect();
                    }
                    break;
                case 30:
                    if (!TangSdkApp.getQsConfig().rollcallEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> roll call disabled");
                        break;
                    }
                    // A new roll-call message clears an earlier cancel. Passing -1 as the current
                    // time makes the dialog count from the start time.
                    isCancelRollCall = false;
                    rollCall(customizedData.getData(), -1);
                    break;
                case 31:
                    if (!TangSdkApp.getQsConfig().monitorEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> monitor disabled");
                        break;
                    }
                    // Monitor changes are ignored while minimized; restoreMediaContent recomputes
                    // them through checkSyncAndMonitorStatus.
                    if (minized) {
                        LogUtil.i("MeetingPresenter", "--> minized, monitor changed");
                        break;
                    }
                    // The data "start" turns monitoring on; any other value, including empty,
                    // turns it off. When it turns off, an own video that was force-opened and is
                    // not on the white list is stopped. The force-open flag is cleared in either
                    // case.
                    if (TextUtils.equals("start", customizedData.getData())) {
                        LogUtil.i("MeetingPresenter", "--> monitor on");
                        SyncService.get().onMonitorStart();
                        viewManager.onMonitorStart();

                        if (getMyself() != null && !getMyself().isManualMonitor()) {
                            onMonitorOn();
                        } else {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start));
                        }
                    } else {
                        LogUtil.i("MeetingPresenter", "--> monitor end");

                        SyncService.get().onMonitorEnd();

                        if (getMyself() != null && getMyself().isVideoShare() && SyncService.get().isVideoForceOpen() && !SyncService.get().isInWhiteList(getMyself().getUserId())) {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_end_stopshare));
                            stopShareMyVideo();
                        } else {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_end));
                        }

                        SyncService.get().setVideoForceOpen(false);
                    }
                    mUserListPresenter.onSyncChanged(SyncService.get().isSyncOn(), SyncService.get().isMonitorOn());
                    break;
                case 40:
                    // Only participants with the common role react. The data "1" opens hand-up,
                    // shown as a timed alert inside MeetingActivity or as a five-second dialog
                    // elsewhere, and it is posted as ON, plus DISABLE if the own audio is closed.
                    // Any other value posts OFF.
                    if (!TangSdkApp.getQsConfig().handupEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> handup disabled");
                        break;
                    }
                    if (getMyself() != null && getMyself().isRoleCommon()) {
                        if (TextUtils.equals("1", customizedData.getData())) {
                            if (ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity) {
                                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open), R.drawable.gnet_ic_handup);
                            } else {
                                QsAlert dialog = new QsAlert.Builder(ActivityManager.getInstance().getCurrentActivity())
                                        .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open))
                                        .setIcon(R.drawable.gnet_ic_handup).create();
                                AlertManager.getInstance().showDialog(dialog, 5000L);
                            }
                            EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                            if (!getMyself().isAudioOpen()) {
                                EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
                            }
                        } else {
                            EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.OFF));
                        }
                    }
                    break;
                case 66:
                    // Every value is forwarded as a MeetingStatusEvent; "1" or "2" additionally
                    // switches to large-conference mode, which onBigConfStart does only once.
                    data = customizedData.getData();
                    LogUtil.i("MeetingPresenter", "STATUS==>" + data);
                    EventBus.getDefault().post(new MeetingStatusEvent(data));
                    if ("1".equals(data) || "2".equals(data)) {
                        onBigConfStart();
                    }
                    break;
                case 70:
                    ConferenceContext.getInstance().setGroupState(customizedData.getData());
                    LogUtil.i("MeetingPresenter", "GROUP==>" + customizedData.getData());
                    break;
                case 71:
                    if (!TangSdkApp.getQsConfig().syncEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> sync disabled");
                        break;
                    }
                    // SyncService parses the sync list and calls back with the ordered user ids.
                    // At most the first two that are sharing video are shown; for example, ids [5,
                    // 8, 9] with 8 not sharing show [5, 9].
                    SyncService.get().onSyncChanged(customizedData.getData(), new SyncCallback() {
                        @Override
                        public void callBack(boolean handle, List<Long> videoIds) {
                            if (handle) {
                                List<Long> videos = new ArrayList<Long>();
                                mUserListPresenter.clearSyncStatus();
                                mUserListPresenter.updateSyncStatus(videoIds);
                                for (int i = 0; i < videoIds.size(); i++) {
                                    CbTangUser user = MainBusiness.getInstance().getUserByID(videoIds.get(i));
                                    if (user != null && user.isVideoShare()) {
                                        videos.add(videoIds.get(i));
                                        if (videos.size() == 2) {
                                            break;
                                        }
                                    }
                                }
                                viewManager.showSyncVideos(videos);
                                if(!hasAsked() && canShowNetworkTip() && viewManager.getVideoCount() > 0) {
                                    showCelluarTip();
                                }
                            }
                        }
                    });
                    break;
                case 72:
                    if (!TangSdkApp.getQsConfig().syncEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> sync disabled");
                        break;
                    }
                    // Ignored while minimized, like the monitor key. The data "1" starts sync; any
                    // other value ends it.
                    if (minized) {
                        LogUtil.i("MeetingPresenter", "--> minized, sync changed");
                        break;
                    }
                    if (TextUtils.equals("1", customizedData.getData())) {
                        SyncService.get().onSyncStart();
                        if (getMyself().isRoleMainSpeaker()) {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_sync_start_speaker));
                        } else {
                            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_sync_start));
                        }
                        viewManager.onSyncStart();
                    } else {
                        SyncService.get().onSyncEnd();
                        viewManager.onSyncStop();
                        mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stop));
                        mUserListPresenter.onSyncEnd();
                        // When sync ends and the own video was shared: if a remote desktop is
                        // showing, the own video is shown only while the main speaker's video is
                        // hidden, otherwise it is stopped. Without a desktop it is shown.
                        if (getMyself().isVideoShare()) {
                            if (viewManager.isDesktopShowing()) {
                                if (!mUserListPresenter.getMainSpeaker().isShowVideo()) {
                                    LogUtil.i("MeetingPresenter", "--> sync end, speaker not showing, show my video");
                                    startShareMyViedo();
                                } else {
                                    LogUtil.i("MeetingPresenter", "--> sync end, speaker is showing, stop share my video");
                                    stopShareMyVideo();
                                }
                            } else {
                                LogUtil.i("MeetingPresenter", "--> sync end, show my video");
                                startShareMyViedo();
                            }
                        }
                    }
                    mUserListPresenter.onSyncChanged(SyncService.get().isSyncOn(), SyncService.get().isMonitorOn());
                    break;
                case 74:
                    // Meeting-config JSON published by the master from onAudioAnimClosed. Empty
                    // data leaves the current config unchanged.
                    if (TextUtils.isEmpty(customizedData.getData())) {
                        break;
                    }
                    MeetingConfigManager.getInstance().updateMeetingConfig(customizedData.getData());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The data is a ';'-separated role list. Only an exact "16" entry permits unmuting, so "2;16"
     * writes "1" while "160" or an empty string writes "0".
     */
    private void onRoleOfEnableRelieveMuteChanged(String myCustomRole) {
        boolean hasSelfMuteRole = false;
        if (!TextUtils.isEmpty(myCustomRole)) {
            String[] roles = myCustomRole.split(";");
            if (roles.length > 0) {
                for (String s : roles) {
                    if (TextUtils.equals(s, "16")) {
                        hasSelfMuteRole = true;
                        break;
                    }
                }
            }
        }
        //自行解除设备静音角色
        TangSdkApp.getmCmdLine().setAllowUserUnmute(hasSelfMuteRole ? "1" : "0");
    }


    private void checkMainSpeakerNetworkDisconnect() {
        // Takes a snapshot of the key 23 counter and checks again after four seconds. If no
        // message arrived, playback is paused; otherwise the check repeats with the new snapshot,
        // for example 5 then 7, then a new check against 7. The no-argument Handler posts on the
        // calling thread's Looper.
        check = true;

        final long count = afterMeetingCount;
        Log.i("AAAA", "first count->" + count);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                check = false;
                Log.i("AAAA", "afterMeetingCount:" + afterMeetingCount + "----count:" + count);
                if (afterMeetingCount == count) {
                    playerManager.pauseVideo();
                } else {
                    checkMainSpeakerNetworkDisconnect();
                }
            }
        }, 4000);
    }


    private void checkVideoSync() {
        // Reopens the key 23 playback gate ten seconds after a message was played.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterEnterMeeting = true;
            }
        }, 10000);
    }

    /**
     * Reads the movie URL directly from key 10. When one exists, it arms the first-join play for
     * the next key 23 message and opens the playback gate after three seconds.
     */
    private void checkAndSaveShareVideo() {
        String data = MainBusiness.getInstance().getCustomizedData(10L);
        Log.i("Video", "checkAndSaveShareVideo key10-->" + data);
        if (!TextUtils.isEmpty(data)) {
            showCelluarTip();
            playerManager.setUrl(data);
            firstJoinPlay = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterEnterMeeting = true;
                }
            }, 3000);
        }
    }

    private void reconnected() {
        // An empty key 10 clears the player URL. Otherwise the player is re-created and the next
        // key 23 message resumes it.
        String data = MainBusiness.getInstance().getCustomizedData(10L);
        Log.i("Video", "reconnected key10-->" + data);
        if (TextUtils.isEmpty(data)) {
            playerManager.setUrl("");
        } else {
            playerManager.reconnectedMediaPlayer();
            reconnectPlay = true;
        }
    }

    private void checkDocAndWhiteBoard(boolean sync) {
        // Re-reads key 0 in the same "focus|type" form as the key 0 handler. In sync mode type 1
        // is left to sync. Without sync, a missing or non-PC main speaker returns early and skips
        // beforeDocStartView, whereas the key 0 handler only skips a known non-PC speaker.
        MainBusiness.getInstance().setDocSync(sync);
        String data = MainBusiness.getInstance().getCustomizedData(0L);
        if (!TextUtils.isEmpty(data)) {
            String[] tabInfos = data.split("\\|");
            if (tabInfos.length >= 2) {
                LogUtil.i("MeetingPresenter", "current type:" + tabInfos[1]);
                int type = Integer.parseInt(tabInfos[1]);
                if (type == 0) {
                    onCbDocShareStopped(0);
                } else if (type == 1 && !SyncService.get().isSyncOn()) {
                    CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                    if (speaker == null || !speaker.isPC()) {
                        LogUtil.i("MeetingPresenter", "speaker is not PC, do not show document");
                        return;
                    }
                    onCbDocShareStarted(0);
                }
            }
        }
        if (viewManager.isDocShowing()) {
            viewManager.beforeDocStartView();
        }
    }

    @Override
    public void reconnect() {
        mMeetingView.reconnect();
    }

    /**
     * Expects "start|duration|status" with exactly three parts, for example "1000|60|1". A message
     * with the same start time as the last one is ignored unless a dialog is open. Status 1
     * updates the open dialog or creates one, status 2 hides it, and parse errors are caught and
     * logged.
     */
    private void rollCall(final String info, long currentTime) {
        if (minized) {
            LogUtil.i("MeetingPresenter", "minimized, roll call return");
        } else {
            LogUtil.i("MeetingPresenter", "--> rollcall : " + info);
            if (minized) {
                LogUtil.i("MeetingPresenter", "minized, roll call return");
            } else if (!TextUtils.isEmpty(info)) {
                try {
                    String[] arr = info.split("\\|");
                    if (arr.length == 3) {
                        int status = Integer.parseInt(arr[2]);
                        final long startTime = Long.parseLong(arr[0]);
                        int time = Integer.parseInt(arr[1]);
                        if ((currentRollCallDialog != null && currentRollCallDialog.isShowing()) || startTime != rollCallStartTime) {
                            rollCallStartTime = startTime;
                            // Dialog creation and hiding are serialized on the presenter, which is
                            // also the monitor used by showMobileAlert and the tip methods.
                            synchronized (MeetingPresenter.this) {
                                if (status == 1) {
                                    if (currentRollCallDialog != null && currentRollCallDialog.isShowing()) {
                                        currentRollCallDialog.updateRollCallInfo(startTime, time);
                                    } else {
                                        currentRollCallDialog = new RollCallDialog(ActivityManager.getInstance().getCurrentActivity());
                                        currentRollCallDialog.setRollCallInfo(startTime, time, currentTime > 0 ? currentTime : startTime);
                                        currentRollCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                currentRollCallDialog = null;
                                            }
                                        });
                                        currentRollCallDialog.setRollCallDialogListener(new RollCallDialog.IRollCallDialogListener() {
                                            @Override
                                            public void cancelDialog() {
                                                isCancelRollCall = true;
                                                currentRollCallDialog = null;
                                            }
                                        });
                                        AlertManager.getInstance().showDialogImmediately(currentRollCallDialog, -1);
                                    }
                                } else if (status == 2) {
                                    if (currentRollCallDialog != null) {
                                        currentRollCallDialog.hide();
                                        currentRollCallDialog = null;
                                    }
                                }
                            }
                        } else {
                            LogUtil.i("MeetingPresenter", "repeat roll call dialog");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.i("MeetingPresenter", "roll call exception:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCbCustomizedMessageReceived(String msg) {
        LogUtil.i("MeetingPresenter", "onCbCustomizedMessageReceived: " + msg);
        if (!TextUtils.isEmpty(msg)) {
            // Commands have the form "name,argument" and need a comma after the first character; a
            // message without a comma is only checked for "synchronize".
            if (msg.indexOf(",") > 0) {
                String[] arr = msg.split(",");
                if (TextUtils.equals("openVideoForMonitor", arr[0]) && TangSdkApp.getQsConfig().monitorEnabled()) {
                    mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start_preview_seegle), false, true);
                } else if (TextUtils.equals("onConfModeChanged", arr[0])) {
                    LogUtil.i("MeetingPresenter", "onConfModeChanged:" + arr[1]);
                } else if (TextUtils.equals("openVideoForShare", arr[0])) {
                    // Any activity opened above the meeting screen is closed first, so the preview
                    // appears over the meeting.
                    if (!(ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity)) {
                        ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                    }
                    mMeetingView.previewVideoBeforeShare("", false, true);
                } else if (TextUtils.equals("closeVideoForShare", arr[0])) {
                    QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(), TangSdkApp.getAppContext().getString(R.string
                            .gnet_video_control_closed_by_host));
                }
            } else {
                if (TextUtils.equals("synchronize", msg)) {
                    viewManager.synchronize();
                }
            }
        }
    }

    private void onBigConfStart() {
        // Runs once per presenter. It marks the command line as large mode, notifies subscribers,
        // refreshes menus and the list, and stops the own video unless the own user is the main
        // speaker.
        if (!hasShowBigConfDialog) {
            hasShowBigConfDialog = true;
            TangSdkApp.getmCmdLine().setMax(true);
            EventBus.getDefault().post(new BigConfEvent());

            mMeetingView.updateAudioBtnAndMenu(null);

            mUserListPresenter.initUserList();

            //非主讲人正在共享视频时，关闭本地视频
            if (getMyself() != null && !getMyself().isRoleMainSpeaker() && getMyself().isVideoShare()) {
                stopShareMyVideo();
            }

            showBigConfAlert();

        }
    }

    private void showBigConfAlert() {
        // Masters see two bullet points and everyone else three. The title includes the scale
        // threshold. The dialog cannot be dismissed except through its button; while meetingStatus
        // is 0 it is queued rather than shown at once.
        QsAlertDialog.Builder alertBuilder = new QsAlertDialog.Builder(
                ActivityManager.getInstance().getCurrentActivity());
        if (getMyself() != null && getMyself().isRoleMaster()) {
            alertBuilder.setSpannableMessag(CommonUtil.addBulletSpan(ContextCompat.getColor(TangSdkApp.getAppContext(),
                    R.color.gnet_alert_dialog_text_gray),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg1),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg2)));
        } else {
            alertBuilder.setSpannableMessag(CommonUtil.addBulletSpan(ContextCompat.getColor(TangSdkApp.getAppContext(),
                    R.color.gnet_alert_dialog_text_gray),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg1),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg2),
                    TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_msg3)));
        }
        alertBuilder.setTitle(TangSdkApp.getAppContext().getString(R.string.gnet_big_conf_alert_title, TangSdkApp.getmCmdLine().getScaleThreshold()))
                .setMessage("")
                .setPositiveButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertManager.getInstance().clearToast();
                        dialog.dismiss();
                        EventBus.getDefault().post(new BigConfEvent(true));
                    }
                })
                .contentAlignCenter(false);

        QsAlertDialog alert = alertBuilder.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        if (meetingStatus == 0) {
            AlertManager.getInstance().addDialog(alert, -1L);
        } else {
            AlertManager.getInstance().showDialog(alert, -1L);
        }
    }

    private void onMonitorOn() {
        // Someone already sharing only sees a notice; everyone else gets a video preview to start
        // sharing for monitoring.
        if (getMyself() != null && getMyself().isVideoShare()) {
            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start));
        } else {
            mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start_preview), false, true);
        }

    }

    @Override
    public void onSyncVideoBtnClick(CbTangUser myself) {
        if (myself != null) {
            if (myself.isSync()) {
                DialogConfig dialogConfig = new DialogConfig();
                dialogConfig.setTitle("");
                dialogConfig.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask))
                        .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask_pos))
                        .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                stopShareMyVideo();
                            }
                        }).setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopshare_ask_neg))
                        .setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false);
                mMeetingView.showQsAlertDialog(dialogConfig);
            } else {
                MainBusiness.getInstance().stopVideoShare(myself.getUserId(), viewManager.getCurrentCamera());
            }
        }
    }

    @Override
    public void onVideoBtnClickWithVideoMonitor() {
        if (SyncService.get().isVideoMonitoring()) {
            // 直播模式
            if (SyncService.get().isSyncOn()) {
                //同步模式下，toast提示不让看；
                QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_video_control_sync_see_myself));
            } else {
                //非同步模式下，弹窗提示；
                showVideoViewDialog();
            }
        } else {
            //开启后，才可以设置此项；
            QsToast.showLastShort(ActivityManager.getInstance().getCurrentActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_video_control_close_disabled));
        }

    }

    private void showVideoViewDialog() {
        DialogConfig config = new DialogConfig();
        config.setTitle("").setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_msg))
                .setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_see_myself))
                .setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_open_got_it))
                .setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startViewVideo(getMyself().getUserId());
                        mMeetingView.closeUserList(false);
                        dialog.dismiss();
                    }
                }).setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMeetingView.showQsAlertDialog(config);
    }

    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS data) {
        LogUtil.i("MeetingPresenter", "Meeting ReConnect：" + data.swigValue());
        if (data == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            if (meetingStatus == 4) {
                if (mMeetingStatusCallBack != null) {
                    BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                    temp.setReturn(true, 0, "", TangInterface.MeetingStatus.RE_ONLINE);
                    mMeetingStatusCallBack.onCallback(temp);
                }
                mMeetingView.onMeetingStateChanged(5);
                setMeetingStatus(1);
                isReconnected = true;
                isUserDataReady = false;
            } else {
                mUserListPresenter.initUserList();
            }
        }
    }

    @Override
    public void onCbUserPropertyChanged(CbTangUser user) {
        LogUtil.i("MeetingPresenter", "---> user property changed: " + user.getPropertyChangeType() + ", data: " + gson.toJson(user));

        if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
            //老师分班和分班结束通知
            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgCorridor) {
                user.setPropertyChangeType(CbTangUser.PropertyChangeType.chgAudioStatus);
                if (user.isCorridor()) {
                    user.setAudioStatus(6L);
                }
            }
        }

        if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId() &&
                user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus) {
            boolean isConfMute = MainBusiness.getInstance().isConferMute();
            CbTangUser listUser = mUserListPresenter.getUserById(user.getUserId());
            // The own audio has just opened. This ends the enter-meeting statistic as successful,
            // closes the animation, unmutes a main speaker who is muted under a muted conference,
            // and enables the loudspeaker for VoIP.
            if ((listUser == null || !listUser.isAudioOpen()) && user.isAudioOpen()) {
                StatUtil.trackEnterMeetingEventEnd(true, 0);
                mMeetingView.closeAudioAnim();
                mMeetingView.updateAudioBtnAndMenu(CbTangUser.PropertyChangeType.chgAudioStatus);
                CbTangUser mySelf = getMyself();
                if (null != mySelf && mySelf.isRoleMainSpeaker() && isConfMute && mySelf.isAudioMute()) {
                    LogUtil.i("MeetingPresenter", "---> I'm speaker when conf is mute, unmute myself");
                    MainBusiness.getInstance().unMuteUser(mySelf.getUserId());
                }
                if (user.isAudioVoip()) {
                    enableLoudSpeaker(true);
                }
            }
            if (user.isAudioPstn()) {
                mMeetingView.hidePstnChanging();
                savePhoneNumber();
            }

            if (user.isAudioVoip()) {
                enableLoudSpeaker(true);
                MeetingContext.context().setPstnCalling(false);
            }

            // pstn call off, exit meeting
            if ((listUser == null && minized) || (listUser != null && listUser.isAudioPstn() && !user.isAudioOpen() && !isStartingVoip)) {
                LogUtil.i("MeetingPresenter", "---> pstn call off, exit meeting");
                setNeedShowSurvey();
                exitMeeting();
                return;
            }

            // audio type changed & usable
            if (audioTypeChanged && user.isAudioOpen()) {
                if (muteState == 1 && !user.isAudioMute()) {
                    MainBusiness.getInstance().muteUser(user.getUserId());
                    LogUtil.i("MeetingPresenter", "---> audio is mute, mute myself");
                }
                audioTypeChanged = false;
                LogUtil.i("MeetingPresenter", "---> toggle audioTypeChanged: false");
            }

            if (playerManager.sharingVideo() && user.getAudioStatus() != 0L) {
                playerManager.openVolume();
            }
        }

        //开启视频显示提示
        if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus && user.getUserId() != MainBusiness.getInstance().getconfMyUserId() && user.isVideoShare()
                && canShowTip(user)) {
            String name = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_who_open),
                    getShortName(user.getUserName()));
            mMeetingView.showTip(3, name);
        }

        if ((user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus
                || user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus)
                && user.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
            // The first VoIP audio status after setChangingVoip ends the switch, which re-enables
            // PSTN hang-up detection above.
            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus && user.isAudioVoip() && isStartingVoip) {
                isStartingVoip = false;
            }
            mMeetingView.updateAudioBtnAndMenu(user.getPropertyChangeType());

            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus) {
                // A video share that was pending in one of the reconnect slots is restarted and
                // the slot is emptied. When sharing stops, a preview of the own video that is
                // still showing is removed.
                if (user.isVideoShare()) {
                    if (videoUserIds[0] == user.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[0] = -1L;
                    } else if (videoUserIds[1] == user.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[1] = -1L;
                    }
                } else {
                    long[] videos = viewManager.getShowingVideoIds();
                    if(videos[0] == user.getUserId() || videos[1] == user.getUserId()) {
                        LogUtil.i("MeetingPresenter", "video share off, stop preview");
                        viewManager.removeVideoView(user.getUserId());
                    }
                }
            }
        }

        if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserRoles) {
            CbTangUser listUser = mUserListPresenter.getUserById(user.getUserId());
            if (listUser != null) {
                boolean listUserSpeaker = listUser.isRoleMainSpeaker();
                boolean userSpeaker = user.isRoleMainSpeaker();
                boolean isMySelf;
                if (listUser.getUserId() == getMyself().getUserId()) {
                    isMySelf = true;
                } else {
                    isMySelf = false;
                }
                // On gaining the speaker role, a non-PC speaker ends document viewing; otherwise
                // document viewing is deferred until the next key 0 message.
                if (!listUserSpeaker && userSpeaker) {
                    if (!user.isPC() && MainBusiness.getInstance().hasDocSharing()) {
                        viewManager.onDocShareStopped();
                    } else {
                        startDocViewAfterSpeakerChanged = true;
                    }
                }
                if (!SyncService.get().isSyncOn()) {
                    // Outside sync, a user losing the speaker role has automatically opened videos
                    // closed, both theirs and their other clients'. Losing it yourself also stops
                    // the own desktop share, and the own video in large mode.
                    if (listUserSpeaker && !userSpeaker) {
                        if (!isMySelf) {
                            //如果说操作人不是我
                            //如果说操作人本来是有视频的，而且不是手动开启的，就动态关闭视频
                            if (listUser.isShowVideo() && !manualOpenVideos.contains(listUser.getUserId())) {
                                LogUtil.i("MeetingPresenter", "user lose mainSpeaker, stopViewVideo:" + listUser.getUserId());
                                viewManager.removeVideoView(listUser.getUserId());
                            }
                        }
                        stopOtherClientVideo(listUser);
                        if (isMySelf) {
                            stopShareDesktop();
                            if (TangSdkApp.getmCmdLine().isMax() && listUser.isVideoShare()) {
                                stopShareMyVideo();
                            }
                        }
                    } else if (!listUserSpeaker && userSpeaker && !listUser.isShowVideo()) {
                        LogUtil.i("MeetingPresenter", "user get mainSpeaker, startViewVideo:" + listUser.getUserId());
                        if (listUser.isVideoShare()) {
                            if (isMySelf) {
                                startShareMyViedo();
                            } else {
                                startViewVideo(listUser.getUserId());
                            }
                        } else {
                            pushSpeakerVideo(listUser.getUserId(), listUser.getUmsUserId());
                        }
                        // 被置为主讲的用户为PC客户端，且有文档共享时，查看文档
                        if (listUser.isPC() && MainBusiness.getInstance().hasDocSharing()) {
                            MainBusiness.getInstance().startViewDoc();
                        }
                    }
                } else {
                    // for sync
                    if (getMyself() != null && !listUser.isRoleMainSpeaker() && getMyself().isRoleMainSpeaker()) {
                        if (MainBusiness.getInstance().isMyDesktopSharing())
                            stopShareDesktop();
                        viewManager.sendSyncMessage();
                    } else if (getMyself() != null && listUser.isRoleMainSpeaker() && !getMyself().isRoleMainSpeaker()) {
                        stopShareDesktop();
                    }
                }
            }

            /*主讲人提示*/
            if ((listUser == null || !listUser.isRoleMainSpeaker()) && user.isRoleMainSpeaker()) {
                // The speaker tip and setHandled(false) run whenever someone becomes speaker. For
                // the own user this also drops the hand-up role, unmutes, and informs the
                // recorder; a visible remote desktop is flagged so its end pushes the new
                // speaker's video.
                mMeetingView.showTip(0, String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_become_main_speaker), user.getUserName()));
                //判断是否是我被主讲
                setHandled(false);
                if (user.getUserId() == getMyself().getUserId()) {
                    /*判断是否有举手角色，如果有则不再有举手操作*/
                    if (MainBusiness.getInstance().isHandupEnabled() && getMyself().hasHandupRole()) {
                        MainBusiness.getInstance().removeUserCustomizedRole(getMyself().getUserId(), "20");
                        //取消手持窗的举手提示
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.CANCEL, false));
                    }
                    if (getMyself().isAudioMute()) {
                        LogUtil.i("MeetingPresenter", "---> become speaker, unmute myself");
                        MainBusiness.getInstance().unMuteUser(getMyself().getUserId());
                    }
                    recordManager.onSpeakerChanged(user.getUserId());
                }
                /*桌面共享显示中更换主讲人时做标记*/
                if (viewManager.isDesktopShowing()) {
                    speakerChangedWithDesktop = true;
                }
            }

            //我在PC端也入会时，失去主讲人或主持人角色后弹窗提示
            if (listUser != null && user.getUserId() == getMyself().getUserId() && TangSdkApp.getmCmdLine().isMyConf() && mUserListPresenter.getPCUserByUmsId(getMyself().getUmsUserId()) != null) {
                // Applies only to the own conference while the same account is also joined from a
                // PC. Roles 6 to 1 show the speaker variant; roles 4 to 1 show the host variant
                // unless degradedMySelf consumes the event.
                if (listUser.getRoles() == 6L && user.getRoles() == 1L) {
                    showRolesLostDialog(true);
                    onLoseHostOrSpeakerRole();
                } else if (listUser.getRoles() == 4L && user.getRoles() == 1L) {
                    if (degradedMySelf) {
                        degradedMySelf = false;
                        LogUtil.i("MeetingPresenter", "--> degrade, don't show dialog");
                    } else {
                        showRolesLostDialog(false);
                        onLoseHostOrSpeakerRole();
                    }
                }
            }

            mMeetingView.updateAudioBtnAndMenu(CbTangUser.PropertyChangeType.chgUserRoles);

        } else if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserCustomizedRoles
                && user.getUserId() == getMyself().getUserId()) {
            CbTangUser listUser = mUserListPresenter.getUserById(user.getUserId());
            if (listUser == null) {
                return;
            }
            // When permission to see the user list changes, the list is rebuilt and the rest of
            // the handling is skipped.
            if (user.hasShowUserListRole() ^ listUser.hasShowUserListRole()) {
                if (user.hasShowUserListRole()) {
                    mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants_close_tip));
                }
                mUserListPresenter.initUserList();
                return;
            }
            // CustomizedRole 角色变更处理
            if (MainBusiness.getInstance().isHandupEnabled() && getMyself().isRoleCommon()) {
                boolean hasSpeakRole = user.hasSpeakRole();
                boolean hasHandupRole = user.hasHandupRole();
                boolean beforeSpeakRole = listUser.hasSpeakRole();
                boolean beforeHandupRole = listUser.hasHandupRole();
                // Hand-up transitions for common users compare old and new roles. For example,
                // hand-up before and nothing now posts CANCEL with the cancelled message; speak
                // before and nothing now posts CANCEL with an alert. Events raised while minimized
                // are also kept for replay on restore.
                if (hasHandupRole != beforeHandupRole || hasSpeakRole != beforeSpeakRole) {
                    if (hasSpeakRole && !hasHandupRole) {
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.SPEAK));
                        if (minized) {
                            handupItemEvent = new HandupEvent(HandupEvent.TYPE.SPEAK);
                        }
                    } else if (hasHandupRole && !hasSpeakRole) {
                        EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.HANDING));
                        if (minized) {
                            handupItemEvent = new HandupEvent(HandupEvent.TYPE.HANDING);
                        }
                    } else if (!hasSpeakRole && !hasHandupRole) {
                        HandupEvent event = new HandupEvent(HandupEvent.TYPE.CANCEL, showHandupCancelAlert);
                        if (listUser.hasHandupRole())// 主动取消
                        {
                            event.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_cancle));
                        } else if (listUser.hasSpeakRole())// 主讲人取消/主持人允许
                        {
                            event.setShowAlert(true);
                            event.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_close_by_host));
                        }
                        EventBus.getDefault().post(event);
                        if (minized) {
                            handupItemEvent = event;
                        }
                    }
                }
            }

            //是否为分享会议
            boolean isNotMyMeeting = !TangSdkApp.getmCmdLine().isMyConf();
            Log.i("MeetingPresenter", "isMyMeeting -->" + isNotMyMeeting);
            // 非自己的会议
            if (isNotMyMeeting) {
                // In someone else's conference, gaining or losing the share-video role updates the
                // menu, shows a toast when status is 1, and stops the own video on loss. Chat-role
                // changes are posted as UserRoleEvent.
                boolean before = listUser.hasShareVideoRole();
                boolean current = user.hasShareVideoRole();
                if (!before && current) {
                    if (meetingStatus == 1 && !user.isRoleMaster()) {
                        AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_share_video_allow));
                    }
                    mMeetingView.updateAudioBtnAndMenu(null);
                } else if (before && !current) {
                    if (meetingStatus == 1) {
                        AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_share_video_forbidden));
                    }
                    mMeetingView.updateAudioBtnAndMenu(null);
                    mMeetingView.stopShareMyVideo();
                }
                boolean chatBefore = listUser.hasChatRole();
                boolean chatCurrent = user.hasChatRole();
                if (!chatBefore && chatCurrent) {
                    EventBus.getDefault().post(new UserRoleEvent(true));
                } else if (chatBefore && !chatCurrent) {
                    EventBus.getDefault().post(new UserRoleEvent(false));
                }
            }
        }
        mUserListPresenter.onUserPropertyChanged(user);
    }

    /**
     * Receives the outcome of the mobile-data confirmation dialog built by showMobileAlert.
     */
    public interface CallBack {
        void negative();

        void positive();
    }

    /**
     * Views the first other client of the same account that is sharing but not shown, then stops
     * looking. In sync mode that client is opened only if it is itself in sync. Nothing happens
     * while disconnected or with video disabled.
     */
    private void pushSpeakerVideo(long userId, long usmId) {
        if(!TangSdkApp.getQsConfig().videoEnabled()){
            LogUtil.i("MeetingPresenter", "--> video function disabled " );
            return;
        }
        //当断网的时候挂断了电话，没有显示主讲人，不推送别人
        if(meetingStatus == 4){
            LogUtil.i("MeetingPresenter", "--> push speaker video return for net disconnect" );
            return;
        }
        CbTangUser[] users = mUserListPresenter.getOtherClient(userId, usmId);
        for(CbTangUser user: users){
            if(user != null && user.isVideoShare() && !user.isShowVideo()){
                LogUtil.i("MeetingPresenter", "--> Speaker is not sharing video, view other client's video:" + user.getUserId());
                //同步模式
                if(SyncService.get().isSyncOn()){
                    if(user.isSync()){
                        startViewVideo(user.getUserId());
                    }
                }else{
                    startViewVideo(user.getUserId());
                }
                return;
            }
        }
    }

    /**
     * Stops the first video of another client of the same account that is shown and was not opened
     * by hand.
     */
    private void stopOtherClientVideo(CbTangUser user) {
        CbTangUser[] users = mUserListPresenter.getOtherClient(user.getUserId(), user.getUmsUserId());
        for(CbTangUser otherUser : users){
            if(otherUser != null && otherUser.isShowVideo() && !manualOpenVideos.contains(otherUser.getUserId())){
                stopViewVideo(otherUser.getUserId());
                return;
            }
        }
    }

    private void onLoseHostOrSpeakerRole() {
        // The currently shown video ids are registered with the list presenter before it rebuilds,
        // so their shown state survives the rebuild.
        long[] ids = viewManager.getShowingVideoIds();
        if(ids[0] != -1){
            mUserListPresenter.addShowingVideoUserId(ids[0]);
        }
        if(ids[1] != -1){
            mUserListPresenter.addShowingVideoUserId(ids[1]);
        }
        mUserListPresenter.initUserList();
    }

    @Override
    public void setShowHandupCancelAlert(boolean showHandupCancelAlert) {
        this.showHandupCancelAlert = showHandupCancelAlert;
    }

    @Override
    public void onCbUserAdded(CbTangUser user) {
        // Users added before user data is ready are dropped; initUserList loads the full list once
        // it is ready.
        if(!isUserDataReady){
            LogUtil.i("MeetingPresenter", "meeting not ready, user add aborted");
        }else{
            LogUtil.i("MeetingPresenter", "---> user add:" + gson.toJson(user));
            mUserListPresenter.addUser(user);
            if (canShowTip(user)) {
                if(notShowAddRemoveTips(user)){
                    return;
                }
                String name = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_who_join_meeting), getShortName(user.getUserName()));
                mMeetingView.showTip(0, name);
            }
        }
    }

    @Override
    public void onCbUserRemoved(CbTangUser user) {
        LogUtil.i("MeetingPresenter", "---> user remove:" + gson.toJson(user));
        // Ignored until the own user id is known (non-zero) and for the own user. Otherwise the
        // user is removed from the list and view, a leave tip may be shown, and roll call closes
        // when a master leaves.
        long myUserId = MainBusiness.getInstance().getconfMyUserId();
        if(myUserId == 0 || user.getUserId() == myUserId){
            return;
        }
        mUserListPresenter.removeUser(user);
        mMeetingView.onUserRemoved(user.getUserId());

        if (canShowTip(user)) {
            if(notShowAddRemoveTips(user)){
                return;
            }
            String name = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_who_leave_meeting), getShortName(user.getUserName()));
            mMeetingView.showTip(1, name);
        }

        if(user.isRoleMaster()){
            onConfHostLeft();
        }
        EventBus.getDefault().post(new UserRemovedEvent(user.getUserId()));
    }

    private void onConfHostLeft() {
        // Closes any open roll-call dialog when a master leaves.
        LogUtil.i("MeetingPresenter", "--> conf host left");
        //关闭点名框
        if(currentRollCallDialog != null){
            LogUtil.i("MeetingPresenter", "--> conf host left, rollcall close");
            currentRollCallDialog.hide();
            currentRollCallDialog = null;
        }
    }
    /**
     * exit meeting by manual
     */
    @Override
    public void exitMeeting() {
        LogUtil.i("MeetingPresenter", "MeetingPresenter, exitMeeting()");
        // Status 2 is set before leaving, so disconnect callbacks and session errors raised during
        // the leave are ignored.
        setMeetingStatus(2);
        mMeetingView.onMeetingStateChanged(meetingStatus);
        leaveConf();
    }

    /**
     * end the real meeting by manual on host client
     */
    @Override
    public void endMeeting() {
        LogUtil.i("MeetingPresenter", "MeetingPresenter, endMeeting()");
        setMeetingStatus(2);
        mMeetingView.onMeetingStateChanged(meetingStatus);
        endConf();
    }

    @Override
    public void startShareMyViedo() {
        if(TangSdkApp.getmCmdLine().isMax() && !getMyself().isRoleMainSpeaker()){
            LogUtil.i("MeetingPresenter", "confer is max, don't share video after reconnect");
            return;
        }
        if (TangInterface.isJoinHardware() && isHardwareOffline) {
            LogUtil.i("MeetingPresenter", "hardware offline, can't start share video");
            return;
        }

        //非硬件入会，非同步模式，非弹屏时
        if (!TangInterface.isJoinHardware() && !SyncService.get().isSyncOn() && !SyncService.get().isMonitorOn()) {
            if (!hasAsked()) {
                if (canShowNetworkTip()) {
                    showMobileAlert(getMyself().getUserId(), new CallBack() {
                        @Override
                        public void positive() {
                            shareMyVideo(true);
                        }

                        @Override
                        public void negative() {
                            CbTangUser mySelf = getMyself();
                            if (mySelf != null && mySelf.isVideoShare()) {
                                MainBusiness.getInstance().stopVideoShare(mySelf.getUserId(), viewManager.getCurrentCamera());
                                MainBusiness.getInstance().stopVideoPreview(viewManager.getCurrentCamera());
                            }
                        }
                    });
                    return;
                }
            }
        }
        shareMyVideo(true);
        showCelluarTip();
    }

    /**
     * With host control and no room for the own video, sharing still starts at 640x360 on
     * non-hardware joins, but the user is marked not shown. Otherwise the view manager shares;
     * when the own user is not yet in the list, its id is parked in videoIds.
     */
    private void shareMyVideo(boolean showTip) {
        CbTangUser user = mUserListPresenter.getUserById(getMyself().getUserId());
        shareMyVideo = false;
        //同步模式下显示空间不足的提示，并且不打开视频
        if(SyncService.get().isHostControl() && !viewManager.hasSpaceToShowMyVideo()){
            if (!TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().startVideoShare(getMyself().getUserId(), 1, 640L, 360L);
            }
            if(user != null){
                user.setShowVideo(false);
                mUserListPresenter.notifyDataChanged(user.getUserId());
            }
        }else{
            viewManager.shareMyVideo(showTip);
            if(user != null){
                //非同步模式
                if(!SyncService.get().isSyncOn()){
                    user.setShowVideo(true);
                    mUserListPresenter.notifyDataChanged(user.getUserId());
                }
            }else{
                LogUtil.i("MeetingPresenter", "--> start share my video, user init not ready, add into videoIds");
                videoIds.add(getMyself().getUserId());
            }
        }

    }

    @Override
    public void stopShareMyVideo() {
        viewManager.stopMyVideo();
        shareMyVideo = false;
    }

    @Override
    public void multiCall(List<BeanCollection> phoneList) {
        if (phoneList != null) {
            List<String> pstnListArray = new ArrayList<>();
            for (BeanCollection photoListData : phoneList) {
                String phone = photoListData.getPhone().trim().replaceAll(" ", "");
                pstnListArray.add(phone);
                LogUtil.i("MeetingPresenter", "pstn call : " + phone);
                LogUtil.i("TAG", "Name: " + photoListData.getName());
            }
            MainBusiness.getInstance().pstnCall(pstnListArray);
        }
    }

    /**
     * Does nothing when the own audio is already VoIP.
     */
    @Override
    public void startVoip() {
        LogUtil.i("MeetingPresenter", "--> startVoip");
        if (!getMyself().isAudioVoip()) {
            MainBusiness.getInstance().startVoip();
        }
    }

    @Override
    public void startPstn() {
        LogUtil.i("MeetingPresenter", "--> startPstn");
        MainBusiness.getInstance().pstnCall(getMyself().getUserId(), callNumber);
        MeetingContext.context().setPstnCalling(true);
    }

    @Override
    public void onCbAudioPropertyChanged(CbAudioProperty newPropValue) {
        if (newPropValue.getChangeType() == CbAudioProperty.AudioPropertyChangeType.conferMuteStatus) {
            LogUtil.i("MeetingPresenter", "confer mute status change:" + newPropValue.getConferMuteStatus());
            //更新排序和静音按钮
            mUserListPresenter.initUserList();
            // The XOR notifies the view only when the conference mute state actually changes,
            // whereas the list and menus refresh on every event.
            if(isConfMute ^ newPropValue.getConferMuteStatus()){
                isConfMute = newPropValue.getConferMuteStatus();
                mMeetingView.onConfMuteStatusChanged(isConfMute);
            }

            mUserListPresenter.updateMenu();
            mMeetingView.updateAudioBtnAndMenu(null);

        }else if(newPropValue.getChangeType() == CbAudioProperty.AudioPropertyChangeType.devicePermission){
            boolean devicePermission = newPropValue.getDevicePermission();
            LogUtil.i("MeetingPresenter", "device permission : " + devicePermission);
            // Losing microphone permission while status is 0 exits the meeting with an error.
            // Later it stops VoIP, and the alert appears only when the phone state is unknown (-1)
            // or idle (0).
            if(!devicePermission){
                //进入会议还未开麦 则退出会议
                if (meetingStatus == 0) {
                    CallErrorBean callErrorBean = new CallErrorBean(1,
                            TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_micro_error),
                            "");
                    mMeetingView.exitMeetingWithCallError(callErrorBean);
                } else {
                    MainBusiness.getInstance().stopVoip();
                    if (currentPhoneState == -1 || currentPhoneState == 0) {
                        mMeetingView.showPermissionAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_micro_error_info));
                    }
                }
            }
        }else if(newPropValue.getChangeType() == CbAudioProperty.AudioPropertyChangeType.loudSpeakerStatus){
            LogUtil.i("MeetingPresenter", "--> loudspeaker on : " + newPropValue.isLoudSpeakerStatus());
            isSpeakerOn = newPropValue.isLoudSpeakerStatus();
            mUserListPresenter.updateLoudspeakerStatus(isSpeakerOn);
        }else if(newPropValue.getChangeType() == CbAudioProperty.AudioPropertyChangeType.phoneConfRecording){
            LogUtil.i("MeetingPresenter", "--> phoneConfRecording changed: " + newPropValue.isPhoneConfRecording());
            mUserListPresenter.updateMenu();
        }
    }

    /**
     * 发言人改变，显示当前发言人的名字
     *
     * @param ids 以逗号分隔的发言人id
     */
    @Override
    public void onCbSpeakingIdsChanged(String ids) {

        String txt = "";
        // The ids come as a comma-separated string; empty entries are skipped. Names are shown for
        // users the viewer may see, under the same rules as canShowTip minus the size limit. Phone
        // users are named from the call list, then local contacts, then the raw user name. Ids
        // "12,34" give "A、B".
        if (!TextUtils.isEmpty(ids)) {
            String[] idArr = ids.split(",");
            StringBuffer sb = new StringBuffer();
            for (String idStr : idArr) {
                if (!TextUtils.isEmpty(idStr)) {
                    long id = Long.parseLong(idStr);
                    CbTangUser user = MainBusiness.getInstance().getUserByID(id);
                    if(user != null){
                        if (getMyself() == null || getMyself().hasShowUserListRole() || user.isRoleMaster() || user.isRoleMainSpeaker() || user.getUserId() == getMyself().getUserId()
                                || (user.getUmsUserId() > 0 && user.getUmsUserId() == mySelf.getUmsUserId())) {
                            String name = "";
                            if(user.isPhoneUser()){
                                name = mUserListPresenter.matchMultiCallName(user);
                                if(TextUtils.isEmpty(name)){
                                    BeanContact contact = DaoContactLocal.getInstance().getContactByPhoneNumber(user.getUserName());
                                    if(contact != null){
                                        name = contact.getName();
                                    } else {
                                        name = user.getUserName();
                                    }
                                }
                            }else{
                                name = user.getUserName();
                            }
                            if(!TextUtils.isEmpty(name)){
                                sb.append(name).append("、");
                            }
                        }
                    }
                }
            }
            // Removes the trailing separator; empty input leaves the tip text empty.
            if(sb.length() > 0){
                sb.deleteCharAt(sb.length() -1);
            }
            txt = sb.toString();
        }
        mMeetingView.showTip(2, txt);
    }

    @Override
    public void onCbSpeakingNamesChanged(String name) {
        //获取发言人名字回调
        if (mAudioWhoisActiveCallBack != null && !TextUtils.isEmpty(name)) {
            BaseResp<String> temp = new BaseResp<>();
            temp.setReturn(true, 0, "", name);
            mAudioWhoisActiveCallBack.onCallback(temp);
        }
    }

    @Override
    public void onCbVideoInstanceAdded(Long userId) {
        LogUtil.i("MeetingPresenter", "--> video instance add: " + userId);

        if(!TangSdkApp.getQsConfig().videoEnabled()){
            LogUtil.i("MeetingPresenter", "--> video function disabled " );
            return;
        }
        if(userId == MainBusiness.getInstance().getconfMyUserId()){
            hasShowVideoTip = true;
            //本地视频instance added
            CbTangUser user = getMyself();
            recordManager.onShareVideo(user);
            if(user.isRoleMainSpeaker()){
                //同步监控下不停止别人视频
                if(SyncService.get().isSyncOn() || SyncService.get().isMonitorOn()){
                    return;
                }
                stopOtherClientVideo(user);
            }
            return;
        }
        if(!hasShowVideoTip){
            mMeetingView.showVideoTip(false);
            hasShowVideoTip = true;
        }
        //用户未初始化完毕
        if(!isUserDataReady){
            videoIds.add(userId);
            return;
        }
        final CbTangUser user = mUserListPresenter.getUserById(userId);
        if(user == null){
            return;
        }
        //同步模式下不接收视频
        if(SyncService.get().isSyncOn()){
            LogUtil.i("MeetingPresenter", "--> sync on, return");
            return;
        }
        //断网重连恢复视频
        if(isReconnected){
            if(videoUserIds[0] == -1 && videoUserIds[1] == -1){
                isReconnected = false;
            }else{
                if(userId == videoUserIds[0]){
                    startViewVideo(userId);
                    videoUserIds[0] = -1;
                    return;
                }else if(userId == videoUserIds[1]){
                    startViewVideo(userId);
                    videoUserIds[1] = -1;
                }
                return;

            }
        }
        // A speaker video is suppressed after the user closed it, postponed while a remote desktop
        // shows, parked while status is not 1, and behind the mobile-data prompt.
        if(user.isRoleMainSpeaker()){  // 主讲人加入频道，查看该主讲人的视频
            if(isHandled){
                LogUtil.i("MeetingPresenter", "--> isHandled, return");
                return;
            }
            //若当前显示桌面，不切频，等待桌面消失时推送
            if(viewManager.isDesktopShowing() && !MainBusiness.getInstance().isMyDesktopSharing()){
                LogUtil.i("MeetingPresenter", "--> desktop is showing, needPushMainSpeakerVideo");
                mUserListPresenter.getUserById(userId).setShowVideo(false);
                mUserListPresenter.notifyDataChanged(userId);
                needPushMainSpeakerVideo = true;
                return;
            }
            // 如果正在播放动画，将userId加入集合，循环判断
            if(meetingStatus != 1){
                LogUtil.i("MeetingPresenter", "--> anim is showing, add into videoIds");
                videoIds.add(userId);
                return;
            }
            if(!hasAsked()){
                if(canShowNetworkTip()){
                    showMobileAlert(userId, new CallBack() {
                        @Override
                        public void positive() {
                            showSpeakerVideo(userId);
                        }

                        @Override
                        public void negative() {
                        }
                    });
                    return;
                }
            }
            showSpeakerVideo(userId);
            showCelluarTip();
        }else if(user.getUmsUserId() > 0){
            //主讲人的另一个客户端未共享视频时，显示该用户的视频
            CbTangUser speaker = mUserListPresenter.getMainSpeaker();
            if(speaker != null && speaker.getUmsUserId() == user.getUmsUserId() && !speaker.isVideoShare()){
                CbTangUser[] users = mUserListPresenter.getOtherClient(speaker.getUserId(), speaker.getUmsUserId());
                //找到该用户的位置，停掉其后第一个正在显示的视频
                int myIndex = -1;
                int i;
                for(i = 0;i < 3; i++){
                    if(users[i] != null && user.getUserId() == users[i].getUserId()){
                        myIndex = i;
                        break;
                    }
                }
                for(int j = myIndex;j < 3;j++){
                    CbTangUser nextUser = users[j];
                    if(nextUser != null && nextUser.isShowVideo() && nextUser.getUserId() != getMyself().getUserId()){
                        stopViewVideo(nextUser.getUserId());
                        break;
                    }
                }

                for(i = myIndex; i >= 0; i--){
                    CbTangUser preUser = users[i];
                    if(preUser != null && preUser.isShowVideo()){
                        break;
                    }
                }
                //该用户前面的用户都没有显示视频
                if(i == -1){
                    LogUtil.i("MeetingPresenter", "--> box user's other client is speaker, show video:" + user.getUserId());
                    // 如果正在播放动画，将userId加入集合，循环判断
                    if(meetingStatus != 1){
                        LogUtil.i("MeetingPresenter", "--> anim is showing, add into videoIds");
                        videoIds.add(userId);
                        return;
                    }
                    // 若当前显示桌面，不切频，等待桌面消失时推送
                    if(viewManager.isDesktopShowing() && !MainBusiness.getInstance().isMyDesktopSharing()){
                        LogUtil.i("MeetingPresenter", "--> desktop is showing, needPushMainSpeakerVideo");
                        mUserListPresenter.getUserById(userId).setShowVideo(false);
                        mUserListPresenter.notifyDataChanged(userId);
                        needPushMainSpeakerVideo = true;
                        return;
                    }
                    startViewVideo(user.getUserId());
                    return;
                }
            }
        }
    }

    @Override
    public void onCbVideoInstanceRemoved(Long userId) {
        LogUtil.i("MeetingPresenter", "--> video remove: " + userId);

        CbTangUser user = mUserListPresenter.getUserById(userId);
        removeManualVideo(userId);
        if(user != null){
            //非同步模式移除指定界面的id值
            if(userId != MainBusiness.getInstance().getconfMyUserId()){
                if(!SyncService.get().isSyncOn()){
                    viewManager.removeVideoView(userId);
                }
            }
            if(user.isRoleMainSpeaker()){  // 主讲人视频移除，推送其其他客户端的视频
                pushSpeakerVideo(user.getUserId(), user.getUmsUserId());
            }
        }
        //同步模式下重新处理同步数据
        if(SyncService.get().isSyncOn()){
            onCbCustomizedDataReceived(new CbCustomizedData(71, MainBusiness.getInstance().getCustomizedData(71L)));
        }
    }

    /**
     * A known user is shown under host control or normally, marked shown, and the first automatic
     * video of another client of the same account is stopped. An unknown id is only registered
     * through addShowingVideoUserId.
     */
    private void showSpeakerVideo(long userId) {
        CbTangUser user = mUserListPresenter.getUserById(userId);
        if(user != null){
            if(SyncService.get().isHostControl()){
                viewManager.showSyncVideoView(userId);
            }else{
                viewManager.showVideoView(userId);
            }
            mUserListPresenter.getUserById(userId).setShowVideo(true);
            mUserListPresenter.notifyDataChanged(userId);
            //停掉不属于自己的其他主讲人盒子上的视频
            CbTangUser[] users = mUserListPresenter.getOtherClient(user.getUserId(), user.getUmsUserId());
            for(CbTangUser otherUser: users){
                if(otherUser != null && otherUser.isShowVideo() && !manualOpenVideos.contains(otherUser.getUserId()) && otherUser.getUserId() != getMyself().getUserId()){
                    stopViewVideo(otherUser.getUserId());
                    return;
                }
            }
        }else{
            mUserListPresenter.addShowingVideoUserId(userId);
        }
    }

    @Override
    public void stopViewVideo(final long userId) {
        viewManager.removeVideoView(userId);

        CbTangUser user = mUserListPresenter.getUserById(userId);
        if(user != null){
            if(user.isRoleMainSpeaker()){
                isHandled = true;
            }
        }
    }

    @Override
    public void startViewVideo(final long userId) {
        if(!TangSdkApp.getQsConfig().videoEnabled()){
            LogUtil.i("MeetingPresenter", "--> video function disabled " );
            return;
        }
        // 1. 同步模式中客户端开启视频时不提示移动网络  2.弹幕监控模式中客户端开启视频不提示移动网络
        if(SyncService.get().isSyncOn() || SyncService.get().isMonitorOn() || SyncService.get().isHostControl()){
            CbTangUser user = mUserListPresenter.getUserById(userId);
            if(SyncService.get().isHostControl()){
                viewManager.showSyncVideoView(userId);
            }else{
                viewManager.showVideoView(userId);
            }
            if(user != null){
                user.setShowVideo(true);
            }
            mUserListPresenter.notifyDataChanged(userId);
        }else{
            if(!hasAsked()){
                if(canShowNetworkTip()){
                    showMobileAlert(userId, new CallBack() {
                        @Override
                        public void positive() {
                            CbTangUser user = mUserListPresenter.getUserById(userId);
                            if(user != null && user.isVideoShare()){
                                viewManager.showVideoView(userId);
                                mUserListPresenter.getUserById(userId).setShowVideo(true);
                                mUserListPresenter.notifyDataChanged(userId);
                            }
                        }

                        @Override
                        public void negative() {
                        }
                    });
                    return;
                }
            }
            CbTangUser user = mUserListPresenter.getUserById(userId);
            viewManager.showVideoView(userId);
            if(user != null){
                user.setShowVideo(true);
            }
            mUserListPresenter.notifyDataChanged(userId);
        }
    }

    @Override
    public void onHeadsetStateChanged(boolean headsetOn) {
        LogUtil.i("MeetingPresenter", "---> headset state changed: " + headsetOn);
        if (headsetOn) {
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                MeetingContext.context().setNeedRecoveryLoudspeaker(true);
                MainBusiness.getInstance().disableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
        } else {
            CbTangUser myself = mUserListPresenter.getMySelf();
            if (!MainBusiness.getInstance().isLoudSpeakerOn() && myself != null && myself.isAudioVoip() &&
                    (!MeetingContext.context().isLoudspeakerHandled() || MeetingContext.context().isNeedRecoveryLoudspeaker() || MeetingContext.context().getLoudspeakerStatus())) {
                MainBusiness.getInstance().enableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
            MeetingContext.context().setNeedRecoveryLoudspeaker(false);
        }
    }

    @Override
    public void onProximalChanged(boolean isProximal) {
        CbTangUser myself = mUserListPresenter.getMySelf();
        if (myself == null) {
            LogUtil.i("MeetingPresenter", "onProximalChanged, myself is null");
            return;
        }

        if (TangSdkApp.getHeadsetManager().isHeadsetOn()) return; //do nothing when headset on
        if (MeetingContext.context().isLoudspeakerHandled()) return;
        if (!myself.isAudioVoip()) return;
        if (isProximal) {
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                MainBusiness.getInstance().disableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
        } else {
            if (!MainBusiness.getInstance().isLoudSpeakerOn()) {
                MainBusiness.getInstance().enableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
        }
    }


    /**
     * Without a handled preference, true turns the loudspeaker on for VoIP without a headset and
     * false turns it off. With one, true follows the stored status under the same conditions, and
     * every other case turns it off.
     */
    private void enableLoudSpeaker(boolean allowed) {
        boolean isHandled = MeetingContext.context().isLoudspeakerHandled();
        if (!isHandled) {
            if (allowed) {
                if (getMyself() != null && getMyself().isAudioVoip() && !TangSdkApp.getHeadsetManager().isHeadsetOn()) {
                    MainBusiness.getInstance().enableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            } else {
                if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                    MainBusiness.getInstance().disableLoudSpeaker();
                    mUserListPresenter.updateMenu();
                }
            }
        } else {
            LogUtil.i("MeetingPresenter", "loudspeaker is handled");
            if (allowed && MeetingContext.context().getLoudspeakerStatus() && getMyself() != null && getMyself().isAudioVoip() && !TangSdkApp.getHeadsetManager().isHeadsetOn()) {
                MainBusiness.getInstance().enableLoudSpeaker();
            } else {
                MainBusiness.getInstance().disableLoudSpeaker();
            }
            mUserListPresenter.updateMenu();
        }
    }

    private void showMobileAlert(final long userId, final CallBack callBack) {
        // While minimized only the id is kept for restore. Only one dialog exists at a time, so
        // later ids are queued. Confirming stores the asked flag permanently, opens the first
        // queued user still sharing, and runs positive; declining on a speaker sets isHandled.
        if (minized) {
            pushSpeakerId = userId;
            return;
        }
        synchronized (this) {
            if (showingAsk) {
                tempVideoIds.add(userId);
                return;
            }
            if (hasAsked() || !canShowNetworkTip()) return;
            showingAsk = true;
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.setTitle("");
            dialogConfig.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_flow_message));
            dialogConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_flow_yes));
            dialogConfig.setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_video_flow_no));
            dialogConfig.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    setAsked();
                    showingAsk = false;
                    int size = tempVideoIds.size();
                    for (int i = 0; i < size; i++) {
                        CbTangUser user = mUserListPresenter.getUserById(tempVideoIds.get(i));
                        if (user != null && user.isVideoShare()) {
                            viewManager.showVideoView(tempVideoIds.get(i));
                            break;
                        }
                    }
                    tempVideoIds.clear();
                    callBack.positive();
                }
            });

            dialogConfig.setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showingAsk = false;
                    tempVideoIds.clear();
                    CbTangUser user = mUserListPresenter.getUserById(userId);
                    if (user != null && user.isRoleMainSpeaker()) {
                        isHandled = true;
                    }
                    callBack.negative();
                }
            });
            dialogConfig.setCancelable(false);
            dialogConfig.setShowInQueue(false);
            mMeetingView.showQsAlertDialog(dialogConfig);
        }
    }

    private void showCelluarTip() {
        // The cellular tip requires mobile data with tips enabled, and is not shown again once it
        // has been shown and the data question has been answered.
        synchronized (this) {
            if (!canShowNetworkTip() || !canShowCellularTip()) return;
            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_use_cellular_tip_msg));
            setHasShowCellularTip(true);
        }
    }

    private void showRolesLostDialog(boolean speaker) {//false--host  true--speaker
        LogUtil.i("MeetingPresenter", "---> showRolesLostDialog, speaker:" + speaker);
        // While minimized, the variant is recorded so restoreMediaContent can show it again, and
        // showing is still attempted now.
        if (minized) {
            showLoseRoleAlert = speaker ? 1 : 2;
        }
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (null == activity) {
            LogUtil.i("MeetingPresenter", "---> activity is null than no dialog");
            return;
        }
        QsAlertDialog.Builder builder;
        // A finishing activity cannot host the dialog, so its parent is used instead, if it has one.
        if (activity.isFinishing()) {//如果当前界面被finish，这传递父界面
            LogUtil.i("MeetingPresenter", "---> activity is isFinishing than no dialog");
            if (activity.getParent() == null) {
                return;
            }
            builder = new QsAlertDialog.Builder(activity.getParent());
        } else {
            builder = new QsAlertDialog.Builder(activity);
        }
        LogUtil.i("MeetingPresenter", "---> show roles Lost Dialog");
        String lostMsg = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_lost_host_msg);
        if (speaker) {
            lostMsg = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_lost_host_speaker_msg);
        }
        QsAlertDialog dialog = builder.setTitle("").setMessage(lostMsg)
                .setNegativeButton(TangSdkApp.getAppContext().getString(R.string.gnet_alert_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the dialog closes every activity above the meeting screen
                        // when the dialog opened elsewhere.
                        if (!(activity instanceof MeetingActivity)) {
                            //如果当前界面不是会议界面，则退出到会议界面，销毁之上的的所有Activity
                            ActivityManager.getInstance().clearAfter(MeetingActivity.class);
                        }
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AlertManager.getInstance().showDialog(dialog, -1);
    }

    @Override
    public void onCbVideoServiceReadyChanged(final Boolean _bVideoServiceReady) {
        LogUtil.i("MeetingPresenter", "--> video onCbVideoServiceReadyChanged: " + _bVideoServiceReady);
    }

    @Override
    public void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged param) {
        LogUtil.i("MeetingPresenter", "--> video onCbVideoInstancePropertyChanged: " + gson.toJson(param));
        // Property names are matched by substring. A value of 1 for showdataready displays the
        // video; a value of 1 for channelAuthError offers to reconnect the view or to close it.
        String what = param.getPropName();
        if (what.contains("showdataready")) {
            if (param.getNewValue() == 1) {
                viewManager.showVideo(param.getUserId());
            }
        } else if (what.contains("channelAuthError")) {
            if (param.getNewValue() == 1) {
                final long userId = param.getUserId();
                DialogConfig dialogConfig = new DialogConfig();
                dialogConfig.setTitle("");
                dialogConfig.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error));
                dialogConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error_reconnect));
                dialogConfig.setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_video_channel_auth_error_later));
                dialogConfig.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        viewManager.removeVideoView(userId);
                        viewManager.showVideoView(userId);
                    }
                });
                dialogConfig.setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewManager.removeVideoView(userId);
                        dialog.dismiss();
                    }
                });
                dialogConfig.setCancelable(false);
                dialogConfig.setShowInQueue(true);
                mMeetingView.showQsAlertDialog(dialogConfig);
            }
        }
    }

    @Override
    public void leaveConf() {
        viewManager.onConfLeft();
        setMeetingStatus(2);
        if (getMyself() != null && getMyself().isVideoShare()) {
            stopShareMyVideo();
        } else {
            if (TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().stopExternalShare();
            }
        }
        stopShareDesktop();
        onCbCustomizedDataReceived(new CbCustomizedData(21, "1|0|0"));
        MainBusiness.getInstance().leaveConf();
        removeAllSink();
    }

    @Override
    public void endConf() {
        setMeetingStatus(2);
        if (getMyself() != null && getMyself().isVideoShare()) {
            stopShareMyVideo();
        } else {
            if (TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().stopExternalShare();
            }
        }
        stopShareDesktop();
        MainBusiness.getInstance().endConf();
        removeAllSink();
    }

    @Override
    public void stopShareDesktop() {
        LogUtil.i("MeetingPresenter", "--> phone desktop stop share");
        if (MainBusiness.getInstance().isMyDesktopSharing() && meetingStatus != 4) {
            MainBusiness.getInstance().stopShareDesktop();
            mMeetingView.onDesktopShareStopped();
        }
    }

    private void removeAllSink() {
        MainBusiness.getInstance().removeSinkAudio(this);
        MainBusiness.getInstance().removeSinkMedia(this);
        MainBusiness.getInstance().removeSinkUser(this);
    }

    @Override
    public void onCbConfLeft(TANG_LEFTCONF_REASON reason) {
        LogUtil.i("MeetingPresenter", "Leave the meeting：" + reason);
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT) {
            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.LEAVE);
                mMeetingStatusCallBack.onCallback(temp);
            }
            setMeetingStatus(3);
            mMeetingView.closePage();
            if (SDKConfig.SHOW_MINIMZE) {
                FloatWindowManager.getInstance().dismissWindow(1);
            }
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING || reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.HOST_END_MEETING);
                mMeetingStatusCallBack.onCallback(temp);
            }
            if (SDKConfig.SHOW_MINIMZE) {
                FloatWindowManager.getInstance().dismissWindow(1);
            }
            setMeetingStatus(3);
            if (!needShowMeetingEndAlert) {
                mMeetingView.closePage();
            } else {
                onConferEnd(reason);
            }
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {
            setMeetingStatus(3);
            onConferEnd(reason);
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            // A disconnect is ignored while leaving. The first disconnect saves the shown videos
            // into videoUserIds, but not when minimized. Both readiness flags are reset so that
            // reconnecting runs the full ready path again.
            StatUtil.setDisconnect(true);
            if (meetingStatus == 4) {
                LogUtil.i("MeetingPresenter", "--> net is disconnect, current status is disconnect");
            } else {
                StatUtil.trackMeetingReconnect(0);
            }
            if (meetingStatus == 2) {
                LogUtil.i("MeetingPresenter", "--> is leaving meeting, return");
                return;
            }

            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.OFFLINE);
                mMeetingStatusCallBack.onCallback(temp);
            }

            playerManager.networkDisconnect();
            LogUtil.i("MeetingPresenter", "onConfLeft reason: network disconnect.");
            mMeetingView.showTip(4, "");

            if (meetingStatus != 4 && !minized) {
                if (TangInterface.isJoinHardware() || (!SyncService.get().isSyncOn() && !SyncService.get().isMonitorOn())) {
                    videoUserIds = viewManager.stopAllVideo();
                } else {
                    videoUserIds = viewManager.stopVideoSync();
                }
            }
            viewManager.onNetworkDisconnect();
            mMeetingView.onMeetingStateChanged(4);
            setMeetingStatus(4);
            if (currentRollCallDialog != null) {//断网取消点名结果对话框
                currentRollCallDialog.hide();
                currentRollCallDialog = null;
            }
            isUserDataReady = false;
            isConfDataReady = false;
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_TOOMANYUSERS) {
            mMeetingView.closePage();
        }
    }

    @Override
    public void onCbConfEnded(TANG_LEFTCONF_REASON reason) {
        LogUtil.i("MeetingPresenter", "break up：" + reason);
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT) {
            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.END);
                mMeetingStatusCallBack.onCallback(temp);
            }
            setMeetingStatus(3);
            mMeetingView.closePage();
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING || reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.HOST_END_MEETING);
                mMeetingStatusCallBack.onCallback(temp);
            }
            setMeetingStatus(3);
            if (!needShowMeetingEndAlert) {
                mMeetingView.closePage();
            } else {
                onConferEnd(reason);
            }
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {
            setMeetingStatus(3);
            onConferEnd(reason);
            setNeedShowSurvey();
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {

            if (null != mMeetingStatusCallBack) {
                BaseResp<TangInterface.MeetingStatus> temp = new BaseResp<>();
                temp.setReturn(true, 0, "", TangInterface.MeetingStatus.OFFLINE);
                mMeetingStatusCallBack.onCallback(temp);
            }

            LogUtil.i("MeetingPresenter", "onConfEnd reason: network disconnect.");
            mMeetingView.showTip(4, "");
        }
    }

    private void onConferEnd(TANG_LEFTCONF_REASON reason) {
        // Posts the end or kick message. When the view is the minimized replacement, the floating
        // window is closed and this presenter detaches from MainBusiness through stop().
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING || reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_already_end)));
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_exit_by_host)));
        }
        if (mMeetingView instanceof MeetingViewReplacement) {
            FloatWindowManager.getInstance().dismissWindow(1);
            stop();
            MainBusiness.getInstance().setMeetingPresenter(null);
            MainBusiness.getInstance().setUserListPresenter(null);
        }
        if (TangInterface.isJoinHardware()) {
            MainBusiness.getInstance().stopExternalShare();
        }
    }

    @Override
    public void onNetworkDisconnect() {
        onCbConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT);
    }

    @Override
    public void setNeedShowMeetingEndAlert(boolean isNeed) {
        this.needShowMeetingEndAlert = isNeed;
    }

    @Override
    public void onCbDesktopViewStarted(CbDesktopViewStarted viewStarted) {
        LogUtil.i("MeetingPresenter", "---> desktop view start : " + gson.toJson(viewStarted));
        mMeetingView.closeUserList(true);
        viewManager.startViewDesktop();
        if (meetingStatus == 1) {
            showCelluarTip();
        }
    }

    @Override
    public void onCbDesktopShareStarted(Long shareUserId) {
        LogUtil.i("MeetingPresenter", "---> desktop share start : " + shareUserId);
        if (!TangSdkApp.getQsConfig().desktopEnable()) {
            LogUtil.i("MeetingPresenter", "---> desktop share disabled");
            return;
        }
        // While the own user is main speaker, turning the screen off stops the own desktop share,
        // and the share is handed to the recorder.
        if (getMyself() != null && getMyself().isRoleMainSpeaker()) {
            mMeetingView.updateAudioBtnAndMenu(null);
            screenListener.begin(new ScreenListener.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    LogUtil.i("MeetingPresenter", "---> desktop share onScreenOn");
                }

                @Override
                public void onScreenOff() {
                    LogUtil.i("MeetingPresenter", "---> desktop share onScreenOff");
                    stopShareDesktop();
                }

                @Override
                public void onUserPresent() {
                    LogUtil.i("MeetingPresenter", "---> desktop share onUserPresent");
                }
            });
            Long shareInstanceId = MainBusiness.getInstance().getSharerDesktopInstnceId();
            LogUtil.i("MeetingPresenter", "---> desktop share start shareInstanceId: " + shareInstanceId);
            recordManager.onShareDesktop(shareUserId, shareInstanceId);
        }
        // Own share in sync with two videos shown keeps the speaker's and stops the other. Example
        // [5, 9], 9 is speaker: tempId is [9, 5] and 5 stops. With no speaker, videos[1] stops.
        if (getMyself() != null && shareUserId == getMyself().getUserId()) {
            if (SyncService.get().isSyncOn()) {
                if (viewManager.getVideoCount() == 2) {
                    long[] videos = viewManager.getShowingVideoIds();
                    LogUtil.i("MeetingPresenter", "---> my desktop start share, video:" + videos.toString());
                    // keep the main speaker's video and stop the other one
                    long[] tempId = {-1, -1};
                    for (long id : videos) {
                        CbTangUser user = MainBusiness.getInstance().getUserByID(id);
                        if (user.isRoleMainSpeaker()) {
                            tempId[0] = id;
                        }
                    }
                    if (tempId[0] == -1) {
                        tempId = videos;
                    } else {
                        if (tempId[0] == videos[0]) {
                            tempId[1] = videos[1];
                        } else {
                            tempId[1] = videos[0];
                        }
                    }
                    stopViewVideo(tempId[1]);
                    LogUtil.i("MeetingPresenter", "---> stop view video:" + tempId[1]);
                }
                viewManager.sendSyncMessage();
            }
            LogUtil.i("MeetingPresenter", "---> desktop share from myself, return");
        } else {
            // Another user's share applies the watermark setting, remembers whether the own video
            // was shared, shows the desktop, and in sync mode replays key 71.
            MainBusiness.getInstance().setWaterMark(MeetingConfigManager.getInstance().isWaterMarkOn(),
                    new WaterMarkParam(getMyself().getUserName()));
            if (null != (getMyself()) && (getMyself().isVideoShare())) {
                LogUtil.i("MeetingPresenter", "--> my video is sharing when desktop share start");
                shareMyVideo = true;
            }
            viewManager.onDesktopShared(true, shareUserId);
            if (meetingStatus == 1) {
                mMeetingView.changeScreenOrientation(-1);
            }

            if (SyncService.get().isSyncOn()) {
                onCbCustomizedDataReceived(new CbCustomizedData(
                        71,
                        MainBusiness.getInstance().getCustomizedData(71L)));
            }
        }
    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        if (meetingStatus == 2) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("---> session error : messageId:").append(pErrorInfo.getMessageID())
                .append(", sessionType:").append(pErrorInfo.getSessionType())
                .append(", statusCode:").append(pErrorInfo.getStatusCode())
                .append(", description:").append(pErrorInfo.getDescription());
        LogUtil.i("MeetingPresenter", sb.toString());
        boolean hasMessageString = true;
        String errMsg = SessionError.PHONE_CALL_FAIL_MSG.get(pErrorInfo.getStatusCode());
        if (TextUtils.isEmpty(errMsg)) {
            hasMessageString = false;
        }
        if (pErrorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            CbTangUser mySelf = getMyself();
            if (meetingStatus == 1) {
                // An own PSTN call that fails during the meeting is recognised by a description
                // matching the own mobile number or the calling number while audio is closed and
                // no VoIP switch is running. Other audio errors go to the user list.
                if (!mySelf.isAudioOpen()
                        && (pErrorInfo.getDescription().equals(mySelf.getMobile())
                        || pErrorInfo.getDescription().equals(mMeetingView.getCallingNumber())) && !isStartingVoip) {
                    LogUtil.i("MeetingPresenter", "meeting pErrorInfo.getDescription() ==>" + pErrorInfo.getStatusCode());
                    String statusCode = pErrorInfo.getStatusCode();
                    if (!hasMessageString) {
                        errMsg = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed_short);
                    }
                    mMeetingView.hidePstnChanging();
                    if (callMode == 1) {
                        if (SessionError.isConfFull(statusCode)) {
                            mMeetingView.showConfFullDialog();
                        } else {
                            mMeetingView.showTip(5, errMsg);
                        }
                        startVoip();
                    } else if (callMode == 2) {
                        if (SessionError.isConfFull(statusCode)) {
                            mMeetingView.showAudioChoose(true, statusCode);
                        } else {
                            mMeetingView.showAudioChoose(true,
                                    String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_rechoose), errMsg));
                        }

                    }
                    MeetingContext.context().setPstnCalling(false);
                } else {
                    mUserListPresenter.onSessionErrorHandle(pErrorInfo.getStatusCode(), pErrorInfo.getDescription());
                }
            } else if (meetingStatus == 0) {
                // While status is 0, a failure of the own call number exits with a
                // conference-full, generic or retry message. Failures of other numbers are stored
                // in sessionErrors until the audio animation closes.
                if (pErrorInfo.getDescription().equals(callNumber)) {
                    LogUtil.i("MeetingPresenter", "joining pErrorInfo.getDescription() ==>" + pErrorInfo.getStatusCode());
                    String statusCode = pErrorInfo.getStatusCode();
                    if (SessionError.isConfFull(statusCode)) {
                        CallErrorBean callErrorBean = new CallErrorBean(2, statusCode, statusCode);
                        mMeetingView.exitMeetingWithCallError(callErrorBean);
                    } else if (!hasMessageString) {
                        errMsg = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed),
                                pErrorInfo.getStatusCode());
                        CallErrorBean callErrorBean = new CallErrorBean(2, errMsg, statusCode);
                        mMeetingView.exitMeetingWithCallError(callErrorBean);
                    } else {
                        CallErrorBean callErrorBean = new CallErrorBean(2,
                                String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_retry), errMsg), statusCode);
                        mMeetingView.exitMeetingWithCallError(callErrorBean);
                    }
                } else {
                    sessionErrors.put(pErrorInfo.getDescription(), pErrorInfo.getStatusCode());
                }
            }
        } else if (pErrorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP) {
            if (TextUtils.equals("channelAuthError", pErrorInfo.getStatusCode())) {
                LogUtil.i("MeetingPresenter", "--> desktop share channelAuthError");
            }
        }
    }


    @Override
    public void onCbDesktopShareStopped(Long shareUserId) {
        if (!TangSdkApp.getQsConfig().desktopEnable()) {
            LogUtil.i("MeetingPresenter", "---> desktop share disabled");
            return;
        }
        LogUtil.i("MeetingPresenter", "---> desktop share stop : " + shareUserId);
        // The own share, or -1, cleans up the share UI, keep-screen-on and the screen listener,
        // then resyncs in sync mode.
        if ((getMyself() != null && shareUserId == getMyself().getUserId()) || shareUserId == -1) {
            mMeetingView.updateAudioBtnAndMenu(null);
            FloatWindowManager.getInstance().dismissWindow(3);
            FloatWindowManager.getInstance().dismissWindow(2);
            mMeetingView.hideSharePointer();
            mMeetingView.onDesktopShareStopped();
            TangSdkApp.enableKeepScreenOn(false);
            screenListener.unregisterListener();
            if (SyncService.get().isSyncOn()) {
                viewManager.sendSyncMessage();
            }
        } else {
            // The list is read before onDesktopShared(false). Outside sync, up to four slots are
            // walked until two videos show, and slot 1 restarts the own video when shareMyVideo is
            // set. Example [-1, 12, 7, -1] opens 12 and 7.
            long[] videos = viewManager.getVideoListWithDesktop();
            LogUtil.i("MeetingPresenter", "--> videos:" + videos.toString());
            viewManager.onDesktopShared(false, shareUserId);
            if (SyncService.get().isSyncOn()) {
                onCbCustomizedDataReceived(new CbCustomizedData(
                        71,
                        MainBusiness.getInstance().getCustomizedData(71L)));
                if (viewManager.hasMediaSharing()) {
                    mMeetingView.changeScreenOrientation(-1);
                } else {
                    mMeetingView.changeScreenOrientation(1);
                }
            } else {
                if (needPushMainSpeakerVideo || speakerChangedWithDesktop) {
                    if (isMainSpeakerSharingVideo()) {
                        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
                        if (mainSpeaker != null && !mainSpeaker.isShowVideo()) {
                            LogUtil.i("MeetingPresenter", "---> add mainSpeaker's id");
                            videos[0] = mainSpeaker.getUserId();
                        }
                    } else {
                        CbTangUser boxUser = getMainSpeakerBoxUser();
                        if (null != boxUser && boxUser.isVideoShare() && !boxUser.isShowVideo()) {
                            LogUtil.i("MeetingPresenter", "---> add mainSpeaker's box user's id");
                            videos[0] = boxUser.getUserId();
                        }
                    }
                    needPushMainSpeakerVideo = false;
                }
                for (int i = 0; i < 4 && viewManager.getVideoCount() < 2; i++) {
                    if (i == 1 && shareMyVideo) {
                        LogUtil.i("MeetingPresenter", "--> start share my video after desktop share stop");
                        startShareMyViedo();
                    } else {
                        if (videos[i] > 0) {
                            CbTangUser user = mUserListPresenter.getUserById(videos[i]);
                            if (user != null && user.isVideoShare() && !user.isShowVideo()) {
                                LogUtil.i("MeetingPresenter", "---> start view video: " + videos[i] + ", index :" + i);
                                startViewVideo(videos[i]);
                            }
                        }
                    }
                }
                CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
                if (hasDocumentSharing()) {
                    if (mainSpeaker != null && mainSpeaker.isPC()) {
                        checkDocAndWhiteBoard(false);
                    }
                }
                if (viewManager.hasMediaSharing()) {
                    mMeetingView.changeScreenOrientation(-1);
                } else {
                    mMeetingView.changeScreenOrientation(1);
                }
            }
        }
    }

    /**
     * True only when key 0 holds "focus|1"; a type of 0, malformed data or empty data give false.
     */
    private boolean hasDocumentSharing() {
        String tabInfo = MainBusiness.getInstance().getCustomizedData(0L);
        if (!TextUtils.isEmpty(tabInfo)) {
            String[] tabInfos = tabInfo.split("\\|");
            if (tabInfos.length >= 2) {
                LogUtil.i("MeetingPresenter", "current type:" + tabInfos[1]);
                int type = Integer.parseInt(tabInfos[1]);
                if (type == 0) {
                    return false;
                } else if (type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showBoxUserVideo() {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        if (mainSpeaker != null) {
            CbTangUser boxUser = mUserListPresenter.getBoxUserByUmsId(mainSpeaker.getUmsUserId());
            if (boxUser.isVideoShare() && !boxUser.isShowVideo()) {
                startViewVideo(boxUser.getUserId());
            }
        }
    }

    private CbTangUser getMainSpeakerBoxUser() {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        if (mainSpeaker != null) {
            return mUserListPresenter.getBoxUserByUmsId(mainSpeaker.getUmsUserId());
        } else {
            return null;
        }
    }

    private boolean isMainSpeakerVideoNotShowing() {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        if (mainSpeaker != null) {
            if (mainSpeaker.isVideoShare() && !mainSpeaker.isShowVideo()) {
                return true;
            }
        }
        return false;
    }

    private boolean isMainSpeakerSharingVideo() {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        if (mainSpeaker != null && mainSpeaker.isVideoShare()) {
            return true;
        }
        return false;
    }

    /**
     * True only when both users are known and share the same account id.
     */
    private boolean isSameAccountWithMainSpeaker(long userId) {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        CbTangUser user = mUserListPresenter.getUserById(userId);
        if (mainSpeaker != null && user != null && mainSpeaker.getUmsUserId() == user.getUmsUserId()) {
            return true;
        }
        return false;
    }

    /**
     * Besides muting everyone, sets key 75 to "1", as the large-conference path in
     * onCbSessionCreated also does.
     */
    public void muteAll() {
        LogUtil.d("", "mute all");
        MainBusiness.getInstance().muteAll();
        MainBusiness.getInstance().setCustomizeData(75L, "1");
    }

    public void unMuteAll() {
        LogUtil.d("", "unmute all");
        MainBusiness.getInstance().unMuteAll();
    }

    @Override
    public void onCbDocShareStarted(Integer sessionId) {
        if (!TangSdkApp.getQsConfig().docEnabled()) {
            LogUtil.i("MeetingPresenter", "---> doc share disabled");
            return;
        }
        LogUtil.i("MeetingPresenter", "---> doc share start : " + sessionId);
        // A share that starts while minimized is remembered so restoreMediaContent can reopen it.
        if (minized) {
            hasDocSharing = true;
        }
        viewManager.onDocShareStart(sessionId);
    }

    @Override
    public void onCbDocShareStopped(Integer sessionId) {
        if (!TangSdkApp.getQsConfig().docEnabled()) {
            LogUtil.i("MeetingPresenter", "---> doc share disabled");
            return;
        }
        viewManager.onDocShareStopped();
        LogUtil.i("MeetingPresenter", "---> doc share stop : " + sessionId);
    }

    @Override
    public void onCbDocStartViewBefore(Integer sessionId) {
        LogUtil.i("MeetingPresenter", "---> doc view start");
        viewManager.beforeDocStartView();
    }

    @Override
    public void onCbDocPageReady(DocPageInfo docPageInfo) {
        viewManager.onDocPageReady(docPageInfo);
    }

    @Override
    public void onCbDocNameChanged(String docName) {
        viewManager.onDocNameChanged(docName);
    }

    @Override
    public void onCbWhiteboardStarted(Integer sessionId) {
        if (!TangSdkApp.getQsConfig().whiteBoardEnabled()) {
            LogUtil.i("MeetingPresenter", "---> whiteboard share disabled");
            return;
        }
        Log.d("MeetingPresenter", "---> whiteboard share start : " + sessionId);
        LogUtil.i("MeetingPresenter", "---> whiteboard share start : " + sessionId);
        mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_share_whiteboard_message));
        // A whiteboard that starts while minimized gets its alert again on restore.
        if (minized) {
            hasWBSharing = true;
        }
    }

    @Override
    public void onCbDocFocusChanged(Integer sessionId) {
        viewManager.onDocFocusChanged(sessionId);
    }

    @Override
    public void closeUserList() {
        mMeetingView.closeUserList(false);
    }

    /**
     * Refreshes the cached own user whenever the SDK has one, so a null from the SDK returns the
     * last known user, which is null only before any lookup succeeded.
     */
    public CbTangUser getMyself() {
        CbTangUser user = MainBusiness.getInstance().getconfMyUser();
        if (user != null) {
            mySelf = user;
        }
        return mySelf;
    }

    @Override
    public void onAudioAnimClosed() {
        AlertManager.getInstance().check();
        if (!isCancelRollCall) {
            checkRollcallStatus(true);
        }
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
        if (viewManager.hasMediaSharing()) {
            mMeetingView.changeScreenOrientation(-1);
            showCelluarTip();
        }
        if (TangInterface.isJoinHardware()) {
            if (SyncService.get().isSyncOn()) {
                mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().getString(R.string.gnet_sync_start_preview), true, false);
            } else {
                mMeetingView.startShareMyVideo(false);
            }
        } else if (TangSdkApp.getmCmdLine().isAutoStartVideo()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("MeetingPresenter", "auto start share my video");
                    mMeetingView.startShareMyVideo(true);
                }
            }, 200);
        }
        if (MainBusiness.getInstance().hasDocSharing()) {
            LogUtil.i("MeetingPresenter", "send custom data after anim closed");
            onCbCustomizedDataReceived(new CbCustomizedData(
                    0,
                    MainBusiness.getInstance().getCustomizedData(0L)));
            onCbCustomizedDataReceived(new CbCustomizedData(
                    3,
                    MainBusiness.getInstance().getCustomizedData(3L)));
            if (viewManager.isDocShowing()) {
                viewManager.beforeDocStartView();
            }
        }
        checkAndSaveShareVideo();
        SyncService.get().init();
        if (SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(
                    31,
                    "start"));
        }

        if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(
                    72,
                    "1"));
            onCbCustomizedDataReceived(new CbCustomizedData(
                    71,
                    MainBusiness.getInstance().getCustomizedData(71L)));
        }

        if (!sessionErrors.isEmpty()) {
            Iterator<String> keys = sessionErrors.keySet().iterator();
            while (keys.hasNext()){
                String key = keys.next();
                mUserListPresenter.onSessionErrorHandle(sessionErrors.get(key), key);
            }
            sessionErrors.clear();
        }
        // A master publishes the command-line meeting config under key 74, which the other clients
        // apply in their key 74 handler; other roles apply it locally only.
        MeetingConfig meetingConfig = new MeetingConfig();
        meetingConfig.setWatermark(TangSdkApp.getmCmdLine().isWaterMark() ? 1 : 0);
        meetingConfig.setVideoControl(TangSdkApp.getmCmdLine().getVideoControl());
        meetingConfig.setVideoStandardSet(TangSdkApp.getmCmdLine().getVideoStandardSet());
        Gson gson = new Gson();
        String config = gson.toJson(meetingConfig);
        if (getMyself() != null) {
            if (getMyself().isRoleMaster()) {
                MainBusiness.getInstance().setCustomizeData(74L, config);
            } else {
                MeetingConfigManager.getInstance().updateMeetingConfig(config);
            }
            enableLoudSpeaker(true);
            // A guest who has not applied for an account gets a sticky badge event, and the
            // applied state is copied to MeetingContext.
            if (!LoginContext.getInstance().isLogin()) {
                boolean hasApplied = (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "hasAppliedAccount", false);
                if (!hasApplied) {
                    EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
                }
                MeetingContext.context().setAccountApplied(hasApplied);
            }

            if (TangInterface.config().isEnableMeetingServiceNotification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                LogUtil.i("MeetingPresenter", "start foreground service");
                Intent intent = new Intent(TangSdkApp.getAppContext(), MeetingService.class);
                TangSdkApp.getAppContext().startForegroundService(intent);
            }
        }
    }

    @Override
    public void callin() {
        MeetingInfoResp meetingInfo = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        if (meetingInfo == null) {
            return;
        }
        String phone;
        if (meetingInfo.getAccessNumList() != null && meetingInfo.getAccessNumList().size() > 0) {
            phone = meetingInfo.getAccessNumList().get(0).getNumber();
        } else {
            phone = "";
        }


        String pCode;
        if (TangSdkApp.getmCmdLine().isMyConf()) {
            pCode = meetingInfo.getPcode1();
        } else {
            pCode = meetingInfo.getPcode2();
        }
        TangSdkApp.getmCmdLine().getPinCode();

        if (TextUtils.isEmpty(phone) || (TextUtils.isEmpty(pCode))) {
            LogUtil.i("MeetingPresenter", "joinConference callin getAccessNumList error");
            AlertManager.getInstance().showToast(TangSdkApp.getAppContext().getString(R.string.gnet_network_has_problem));
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("tel:").append(phone).append(",");
        if (SystemUtils.checkIsMiuiRom()) {
            sb.append(",");
        }
        sb.append(pCode);
        final String number = sb.toString();
        LogUtil.i("MeetingPresenter", "--> callin ," + phone);
        PermissionManager.checkCallPermission(ActivityManager.getInstance().getCurrentActivity(), new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> response) {
                if (response.getData()) {
                    try {
                        LogUtil.i("MeetingPresenter", "--> do callin stopVoip");
                        // VoIP stops before the phone call starts. A SecurityException raised
                        // while starting the call shows the same permission alert as a denial.
                        MainBusiness.getInstance().stopVoip();
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TangSdkApp.getAppContext().startActivity(i);
                    } catch (SecurityException e) {
                        mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                    }
                } else {
                    mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                }
            }
        });
    }

    private void showConfEnterTips() {
        // With the conference muted, users see the hand-up alert, or a mute-all alert when hand-up
        // is off. Otherwise, in status 1, 10 or more users prompt self-mute, and exactly 15 or 50
        // prompt a master to mute everyone.
        if (MainBusiness.getInstance().isConferMute()) {
            if (MainBusiness.getInstance().isHandupEnabled()) {
                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open), R.drawable.gnet_ic_handup);
                EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                if (!getMyself().isAudioOpen())
                    EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
            } else {
                mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_mute_all));
            }
        } else {
            if (meetingStatus == 1) {
                //用户数提示
                if (currentUserNumber >= 10) {
                    LogUtil.i("MeetingPresenter", "onAudioAnimClosed, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }
                if ((currentUserNumber == 15 || currentUserNumber == 50) && getMyself().isRoleMaster()) {
                    showConfMuteAlert(currentUserNumber);
                }
            }
        }
    }

    private void onRollcallChecked(boolean shouldShowTip) {
        if (shouldShowTip) {
            showConfEnterTips();
        }
    }

    /**
     * Reads key 30 as "start|duration|status". For status "1" the server is asked whether this
     * attendee has signed, and the dialog opens only if not, using the server time. Every path
     * ends in onRollcallChecked, so the entry tips still appear.
     */
    private void checkRollcallStatus(boolean shouldShowTip) {
        if (!TangSdkApp.getQsConfig().rollcallEnabled()) {
            LogUtil.i("MeetingPresenter", "--> roll call disabled");
            return;

        }
        String rollcalInfo = MainBusiness.getInstance().getCustomizedData(30L);
        if (!TextUtils.isEmpty(rollcalInfo)) {
            //格式: 开始时间|时长|状态
            String[] arr = rollcalInfo.split("\\|");
            if (arr.length != 3) {
                onRollcallChecked(shouldShowTip);
                return;
            }

            String status = arr[2];
            long timeStamp = Long.parseLong(arr[0]);
            Integer.parseInt(arr[1]);

            if (TextUtils.equals("1", status)) {
                // 开始签到

                RollCallReq rollCallParams = new RollCallReq();
                rollCallParams.setOpenRollcallTime(String.valueOf(timeStamp));
                rollCallParams.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
                if (LoginContext.getInstance().isLogin()) {
                    rollCallParams.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), LoginContext.getInstance().getEmail(), LoginContext.getInstance().getMobile());
                } else {
                    rollCallParams.setAttendeeSign(TangSdkApp.getmCmdLine().getUserId(), "", "");
                }

                rollCallParams.setUserId(TangSdkApp.getmCmdLine().getHuid());

                rollCallParams.setConferenceId(TangSdkApp.getmCmdLine().getCid());

                HttpMethods.getInstance().getAttendeeSign(rollCallParams, new BaseSubscriber<AttendeeSignResp>() {
                    @Override
                    public void onSuccess(AttendeeSignResp s) {
                        LogUtil.i("MeetingPresenter", "---> s:" + gson.toJson(s));
                        if (TextUtils.equals("1", s.getStatus())) {
                            if (s.getIsSign() == 0) {
                                rollCall(rollcalInfo, s.getCurrentTime());
                            }
                        }
                        onRollcallChecked(shouldShowTip);
                    }

                    @Override
                    public void onFailed(int code, String errMsg, Object data) {
                        LogUtil.i("MeetingPresenter", "---> getAttendeeSign fail, code=" + code + ", errMsg:" + errMsg);
                        onRollcallChecked(shouldShowTip);
                    }
                });
            } else {
                onRollcallChecked(shouldShowTip);
            }
        } else {
            onRollcallChecked(shouldShowTip);
        }
    }

    @Override
    public void onUserNumberChanged(int number) {
        if (currentUserNumber != number) {
            currentUserNumber = number;
            LogUtil.i("MeetingPresenter", "onUserNumberChanged, number=" + number + ", meetingStatus=" + meetingStatus);

            if (meetingStatus == 1) {
                boolean confMute = MainBusiness.getInstance().isConferMute();
                if (!confMute && number >= 10) {
                    LogUtil.i("MeetingPresenter", "onUserNumberChanged, showSelfMuteAlert()");
                    showSelfMuteAlert();
                }

                if ((number == 15 || number == 50)
                        && !confMute
                        && getMyself().isRoleMaster()) {
                    showConfMuteAlert(number);
                }
            }

            if (!TangSdkApp.getmCmdLine().isMax()) {
                //主持人或主讲人在人数达到规模阈值时，切换为规模会议并全体静音
                if ((getMyself().isRoleMaster() || getMyself().isRoleMainSpeaker()) && number >= TangSdkApp.getmCmdLine().getScaleThreshold()) {
                    MainBusiness.getInstance().setCustomizeData(66L, "1");
                    MainBusiness.getInstance().sendCustomerMessage(0L, "onConfModeChanged,1");
                    MainBusiness.getInstance().muteAll();
                }
            }


            //问卷相关
            if (number >= 15) {
                String confModeStr = MainBusiness.getInstance().getCustomizedData(101L);
                if (!TextUtils.isEmpty(confModeStr)
                        && !TextUtils.equals("1", confModeStr)) {
                    LogUtil.i("MeetingPresenter", "user number trigger big conf survey");
                    MainBusiness.getInstance().setCustomizeData(101L, "1");
                }
            }
        }
    }

    private void showConfMuteAlert(int number) {
        DialogConfig dialogConfig = new DialogConfig();
        dialogConfig.setTitle("");
        dialogConfig.setMessage(String.format(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask), number));
        dialogConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_pos));
        dialogConfig.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                muteAll();
            }
        });
        dialogConfig.setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_confer_mute_ask_neg));
        dialogConfig.setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogConfig.setCancelable(false);
        dialogConfig.setShowInQueue(true);
        mMeetingView.showQsAlertDialog(dialogConfig);
    }

    private void showSelfMuteAlert() {
        // Shown at most once per presenter, and only to common users whose audio is open and
        // unmuted.
        synchronized (this) {
            if (!hasShowSelfMuteTip && getMyself().isRoleCommon() && getMyself().isAudioOpen() && !getMyself().isAudioMute()) {
                mMeetingView.showSelfMuteAlert();
                hasShowSelfMuteTip = true;
            }
        }
    }

    @Override
    public void onPhoneStateChanged(int state, String number) {

        currentPhoneState = state;

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.i("MeetingPresenter", "---> phone state idle : " + number + ",callMode:" + callMode);

                MainBusiness.getInstance().incomingPhoneCallStatusChanged(false);

                if (preState == TelephonyManager.CALL_STATE_OFFHOOK && hasRinging && (callMode == 1 || callMode == 2) && MeetingContext.context().isPstnCalling()) {
                    LogUtil.i("MeetingPresenter", "--> hang up phone, exit meeting");
                    setNeedShowSurvey();
                    exitMeeting();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //延迟恢复扬声器
                        new Handler(Looper.getMainLooper()).postDelayed(enableSpeakerRunnable, 500);
                    } else {
                        enableLoudSpeaker(true);
                    }
                }

                preState = TelephonyManager.CALL_STATE_IDLE;
                hasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.i("MeetingPresenter", "---> phone state ringing : " + number);
                preState = TelephonyManager.CALL_STATE_RINGING;
                hasRinging = true;

                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.i("MeetingPresenter", "---> phone state offhook : " + number);
                mMeetingView.closeAudioAnim();

                //弱网且非wifi时通知界面
                if (meetingStatus == 4 && !NetworkUtil.isWifi(TangSdkApp.getAppContext())) {
                    mMeetingView.onMeetingStateChanged(4);

                }

                if (meetingStatus != 4 && TangSdkApp.getmCmdLine().isCallIn()) {
                    mMeetingView.showNotification();
                }

                preState = TelephonyManager.CALL_STATE_OFFHOOK;
                MainBusiness.getInstance().incomingPhoneCallStatusChanged(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCbChatMessageReceived(CbChatMessage chatMessage) {
        super.onCbChatMessageReceived(chatMessage);

        if (TextUtils.equals("All", chatMessage.getReceiverName()) && TangSdkApp.getmCmdLine().isShowChat() &&
                chatMessage.getSenderId() != MainBusiness.getInstance().getconfMyUserId()) {
            if (minized) {
                hasAllMessage = true;
            } else {
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
        } else if (chatMessage.getSenderId() != MainBusiness.getInstance().getconfMyUserId() && TangSdkApp.getmCmdLine().isShowChat()) {
            if (minized) {
                senderId.add(chatMessage.getSenderId());
            } else {
                EventBus.getDefault().postSticky(new NewMessageEvent(chatMessage.getSenderId(), true));
            }
        }
    }

    private void savePhoneNumber() {
        // Keeps two recent numbers and ignores duplicates. An empty first slot is filled first;
        // otherwise the second slot is written, replacing any earlier second number.
        LogUtil.i("MeetingPresenter", "--> try save phone number");
        LogUtil.i("MeetingPresenter", "--> save phone number : " + callNumber);
        String phone1 = ConferenceContext.getInstance().getTempPhone();
        String phone2 = ConferenceContext.getInstance().getTempSecondPhone();
        if (TextUtils.equals(callNumber, phone1) || TextUtils.equals(callNumber, phone2)) {
            return;
        }

        if (TextUtils.isEmpty(phone1)) {
            ConferenceContext.getInstance().setTempPhone(callNumber);
        } else if (TextUtils.isEmpty(phone2)) {
            ConferenceContext.getInstance().setTempSecondPhone(callNumber);
        } else {
            ConferenceContext.getInstance().setTempSecondPhone(callNumber);
        }
    }

    /**
     * Prefers the second stored number, then the first, then an empty string.
     */
    private String getLatestPhoneNumber() {
        String phone1 = ConferenceContext.getInstance().getTempPhone();
        String phone2 = ConferenceContext.getInstance().getTempSecondPhone();

        if (TextUtils.isEmpty(phone2)) {
            if (!TextUtils.isEmpty(phone1)) {
                phone2 = phone1;
            } else {
                phone2 = "";
            }
        }
        return phone2;
    }

    @Override
    public void setChangingVoip() {
        isStartingVoip = true;
    }

    @Override
    public void setMeetingStatus(int status) {
        this.meetingStatus = status;
        if (viewManager != null) {
            viewManager.setMeetingStatus(this.meetingStatus);
        }
    }


    @Override
    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    @Override
    public void setCallMode(int mode) {
        this.callMode = mode;
    }

    public int getCallMode() {
        return callMode;
    }

    private boolean canShowTip(CbTangUser user) {

        if (user == null) {
            return false;
        }

        if (getMyself() == null) {
            return false;
        }

        if (getMyself().hasShowUserListRole()) {
            //大于15人普通人不弹窗
            if (mUserListPresenter.getUserSize() > 15 && user.isRoleCommon()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (user.isRoleMaster() || user.isRoleMainSpeaker() || user.getUserId() == getMyself().getUserId()) {
                return true;
            } else if (user.getUmsUserId() > 0 && user.getUmsUserId() == mySelf.getUmsUserId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Network tips apply only on mobile data and when the app enables them.
     */
    private boolean canShowNetworkTip() {
        return TangSdkApp.isShowNetworkTip() && NetworkUtil.isMobile(TangSdkApp.getAppContext());
    }

    /**
     * The flag persists in shared preferences, so the data question is asked once per install
     * rather than per meeting.
     */
    private boolean hasAsked() {
        boolean hasAsked = (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "netAsked", false);
        return hasAsked;
    }

    private void setAsked() {
        SharedUtils.put(TangSdkApp.getAppContext(), "netAsked", true);
    }

    @Override
    public int getMeetingStatus() {
        return meetingStatus;
    }

    @Override
    public void saveMediaContent() {
        minized = true;
        AlertManager.getInstance().clear();
        preCamera = viewManager.getCurrentCamera();
        desktopVideoList = viewManager.getVideoListWithDesktop();
        restoreVideos = viewManager.stopAllVideoWithoutSettingId(false);
        ViewManagerReplacement viewManagerReplacement = new ViewManagerReplacement(viewManager.getVideoCount(), restoreVideos, viewManager.isDesktopShowing());
        if (viewManager.isDesktopShowing()) {
            viewManager.onDesktopShared(false, -1);
        }
        List<CbTangUser> users = mUserListPresenter.getUserList();
        handupItemState = mMeetingView.getHandupItemState();
        viewManager = viewManagerReplacement;
        mMeetingView = new MeetingViewReplacement();
        mUserListPresenter.setView(new UserListViewReplacement(users));
        viewManager.setUserListPresenter(mUserListPresenter);
        viewManager.setVideoListWithDesktop(desktopVideoList);
    }

    /*
     * 还原音视频content
     * */
    public void restoreMediaContent() {
        minized = false;
        if (meetingStatus == 1) {
            mUserListPresenter.updateLoudspeakerStatus(isSpeakerOn);
            CbTangUser user;
            //如果正在桌面共享则恢复桌面
            if (MainBusiness.getInstance().isDesktopSharing() && !MainBusiness.getInstance().isMyDesktopSharing()) {// 我不是桌面共享者则自动恢复桌面共享视频
                viewManager.onDesktopShared(true, MainBusiness.getInstance().getDesktopSharingUserId());
                mMeetingView.changeScreenOrientation(-1);
            }
            //恢复共享视频
            viewManager.setVideoListWithDesktop(desktopVideoList);
            for (long id : restoreVideos) {
                if (id != -1) {
                    user = MainBusiness.getInstance().getUserByID(id);
                    if (id == MainBusiness.getInstance().getconfMyUserId() && user.hasShareVideoRole()) {

                        viewManager.setCurrentCamera(preCamera);
                        viewManager.shareMyVideo(false);

                    } else if (user != null && user.isVideoShare()) {
                        //恢复他人共享的视频
                        startViewVideo(id);
                    }
                }
            }
            restoreVideos = new long[]{-1, -1};

            if (pushSpeakerId > -1) {
                user = mUserListPresenter.getUserById(pushSpeakerId);
                if (user != null && user.isVideoShare()) {
                    //这里是推送.如果为共享用户需要主动订阅
                    startViewVideo(pushSpeakerId);
                }
                pushSpeakerId = -1;
            }
            checkAndSaveShareVideo();
            checkSyncAndMonitorStatus();
            sendSpeakerSyncMessage();
            if (!isCancelRollCall) {
                checkRollcallStatus(false);
            }
            if (MainBusiness.getInstance().isHandupEnabled()) {
                mMeetingView.setHandupItemState(handupItemState);
                if (handupItemEvent != null) {
                    EventBus.getDefault().post(handupItemEvent);
                    handupItemEvent = null;
                }
            }
            //在会人数达到一定数量时做静音提示
            if (currentUserNumber >= 10) {
                LogUtil.i("MeetingPresenter", "onAudioAnimClosed, showSelfMuteAlert()");
                showSelfMuteAlert();
            }
            if (!MainBusiness.getInstance().isConferMute()
                    && (currentUserNumber == 15 || currentUserNumber == 50) && getMyself().isRoleMaster()) {
                showConfMuteAlert(currentUserNumber);
            }
            if (showLoseRoleAlert != 0) {
                CbTangUser myself = getMyself();
                if (myself != null && !myself.isRoleMaster()) {
                    if (showLoseRoleAlert == 1 && !myself.isRoleMainSpeaker()) {
                        showRolesLostDialog(true);
                    } else {
                        showRolesLostDialog(false);
                    }
                }
                showLoseRoleAlert = 0;
            }
            if (hasDocSharing && MainBusiness.getInstance().hasDocSharing()) {
                checkDocAndWhiteBoard(true);
            }
            if (hasWBSharing) {
                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_share_whiteboard_message));
            }
            hasDocSharing = false;
            hasWBSharing = false;

            if (hasAllMessage) {
                hasAllMessage = false;
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
            if (senderId.size() > 0) {
                for (long sender : senderId) {
                    EventBus.getDefault().postSticky(new NewMessageEvent(sender, true));
                }
                senderId.clear();
            }
        }
        mMeetingView.updateAudioBtnAndMenu(null);
    }

    /*
     *
     * 检查会议状态
     **/
    public void checkMeetingStatus() {
        // While disconnected, reshows the offline state and copies the saved videos into the
        // reconnect slots, so they reopen once the connection returns.
        if (meetingStatus == 4) {
            mMeetingView.showTip(meetingStatus, "");
            mMeetingView.onMeetingStateChanged(4);
            videoUserIds[0] = restoreVideos[0];
            videoUserIds[1] = restoreVideos[1];
        }
    }

    @Override
    public void onReconnecteFailed() {
        Context context = TangSdkApp.getAppContext();
        //如果网络连上了，去调查询集群状态的接口
        if (NetworkUtil.isConnected(context)) {
            String pcode = TangInterface.getCurrentControl().getConferenceReq().getPcode();
            String cid = TangSdkApp.getmCmdLine().getCid();
            ClusterStatusReq req = new ClusterStatusReq(pcode, cid);
            HttpMethods.getInstance().getClusterStatus(req, new BaseSubscriber<ClusterStatusResp>() {
                @Override
                public void onSuccess(ClusterStatusResp clusterStatusResp) {
                    if (clusterStatusResp.getClusterStatus() == 0) {
                        DialogConfig config = new DialogConfig();
                        config.setTitle("");
                        config.setPositiveText(context.getString(R.string.gnet_dialog_ok));
                        config.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (clusterStatusResp.getPwdType() == 0) {
                            config.setMessage(context.getString(R.string.gnet_server_crash_msg_0));
                        } else {
                            if (getMyself() != null && getMyself().isRoleMaster()) { //我是管理员
                                config.setMessage(context.getString(R.string.gnet_server_crash_msg_1_1));
                            } else {
                                config.setMessage(context.getString(R.string.gnet_server_crash_msg_1_2));
                            }
                        }
                        mMeetingView.showQsAlertDialog(config);
                        StatUtil.trackMeetingReconnect(1);
                    }
                }

                @Override
                public void onFailed(int code, String errorMsg, Object data) {
                    LogUtil.i("MeetingPresenter", "get cluster status fail, code:" + code + ", errorMsg:" + errorMsg);
                }
            });
        }
    }

    /**
     * 超过7个字符截取拼接...
     */
    private String getShortName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 7) {
            name = name.substring(0, 7) + "...";
        }
        return name;
    }

    private void setHasShowCellularTip(boolean hasShowCellularTip) {
        this.hasShowCellularTip = hasShowCellularTip;
    }

    private boolean canShowCellularTip() {
        //已提示过蜂窝网络且已询问过时不再提示
        return canShowNetworkTip() && !(hasShowCellularTip && hasAsked());
    }

    @Override
    public void setDegradedMySelf(boolean degradedMySelf) {
        this.degradedMySelf = degradedMySelf;
    }

    //方便恢复时获取
    @Override
    public void setShowingVideo(long[] mVideoIds) {
        restoreVideos = mVideoIds;
    }

    public IViewManager getViewManager() {
        return viewManager;
    }

    //方便恢复时获取
    public void setDesktopVideoList(long[] videoList) {
        desktopVideoList = videoList;
    }

    /**
     * Ids are stored once; the list never holds duplicates.
     */
    @Override
    public void addManualVideo(long userId) {
        if (!manualOpenVideos.contains(userId)) {
            manualOpenVideos.add(userId);
        }
    }

    @Override
    public void removeManualVideo(long userId) {
        // The long argument is boxed to Long, so List.remove(Object) removes by value rather than
        // by index.
        manualOpenVideos.remove(userId);
    }

    public void onVideoMideaMax(long videoId) {
        recordManager.onShowMaxVideo(videoId);
    }

    /**
     * 最小化会议界面
     */
    public void minimize(Context context) {
        mMeetingView.minimize(context);
    }

    /**
     * Hides tips about common users when the own custom roles lack "30". With "30" present but "8"
     * missing, tips about common users are also hidden from non-masters. Roles are matched as
     * substrings.
     */
    private boolean notShowAddRemoveTips(CbTangUser user) {
        boolean containMaster = false;
        boolean hasJoined = false;
        CbTangUser confMyUser = MainBusiness.getInstance().getconfMyUser();
        if (confMyUser != null) {
            String roles = confMyUser.getUserCustomizedRoles();
            if (roles.contains("30")) {
                containMaster = true;
            }
            if (roles.contains("8")) {
                hasJoined = true;
            }
        }
        if (!containMaster && user.isRoleCommon()) {
            return true;
        } else if (!hasJoined) {
            if (!MainBusiness.getInstance().getconfMyUser().isRoleMaster() && user.isRoleCommon()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCbAnnotationStarted(Integer sessionId) {
        LogUtil.i("MeetingPresenter", "--> annotation start, seesion id = " + sessionId);
        viewManager.showAnnotationView();
    }

    @Override
    public void onCbAnnotationStopped(Integer sessionId) {
        LogUtil.i("MeetingPresenter", "--> annotation stop, seesion id = " + sessionId);
        viewManager.stopAnnotationView();
    }

    @Override
    public void onQueryConferenceContinued(String msg) {
        if (currentUserNumber > 1) {
            LogUtil.i("MeetingPresenter","current user more than 1, set conference continued");
            MainBusiness.getInstance().setConferenceContinued();
        } else {
            LogUtil.i("MeetingPresenter", "show onQueryConferenceContinued() dialog");
            DialogConfig dialogConfig = new DialogConfig();
            dialogConfig.setTitle("");
            dialogConfig.setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_msg));
            dialogConfig.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_positive_txt));
            dialogConfig.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LogUtil.i("MeetingPresenter", "set conference continued");
                    MainBusiness.getInstance().setConferenceContinued();
                }
            });
            dialogConfig.setNegtiveText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_end_tip_negative_txt));
            dialogConfig.setOnNegtiveClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mMeetingView.showQsAlertDialog(dialogConfig);
        }
    }

    @Override
    public void setHardwareOffline(boolean hardwareOffline) {
        isHardwareOffline = hardwareOffline;
    }
}
