package com.cydelix.tangmeeting.meeting;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfig;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.GNetTangSessionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter,
        HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {
    private UserListPresenter mUserListPresenter;
    private MeetingContract.View mMeetingView;
    private IViewManager viewManager;

    private int meetingStatus = -1;
    private List<Long> videoIds = new ArrayList<>();
    private boolean shareMyVideo = false;
    private boolean speakerChangedWithDesktop = false;
    private boolean minized = false;
    private boolean hasDocSharing = false;
    private boolean hasWBSharing = false;
    private boolean isCancelRollCall = false;
    private int callMode;

    private Map<String, String> sessionErrors = new HashMap<>();
    private CbTangUser mySelf;
    private String callNumber;
    private boolean check = false;
    private ScreenListener screenListener;
    public RecordManager recordManager;
    private boolean needPushMainSpeakerVideo = false;
    private boolean isStartingVoip = false;

    @Override
    public void onCbDesktopShareStarted(Long shareUserId) {
        LogUtil.i("MeetingPresenter", "---> desktop share start : " + shareUserId);
        if (!TangSdkApp.getQsConfig().desktopEnable()) {
            LogUtil.i("MeetingPresenter", "---> desktop share disabled");
            return;
        }
        // This only applies when you are the main speaker. The screen listener is registered here
        // and unregistered when your own share stops.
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
                    // Turning the screen off ends the desktop share.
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
        // Id equality compares the unboxed shareUserId with your user id.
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
            // Another user's desktop share turns the watermark on or off from the meeting config,
            // labelled with your own user name.
            MainBusiness.getInstance().setWaterMark(MeetingConfigManager.getInstance().isWaterMarkOn(),
                    new WaterMarkParam(getMyself().getUserName()));
            // Remember that your video was sharing, so it can be restarted in slot 1 when the
            // desktop share stops.
            if (null != (getMyself()) && (getMyself().isVideoShare())) {
                LogUtil.i("MeetingPresenter", "--> my video is sharing when desktop share start");
                shareMyVideo = true;
            }
            viewManager.onDesktopShared(true, shareUserId);
            // In meeting status 1, the orientation is set to -1.
            if (meetingStatus == 1) {
                mMeetingView.changeScreenOrientation(-1);
            }

            // When sync is on, key 71 is re-read and handled as if it had just arrived.
            if (SyncService.get().isSyncOn()) {
                onCbCustomizedDataReceived(new CbCustomizedData(
                        71,
                        MainBusiness.getInstance().getCustomizedData(71L)));
            }
        }
    }

    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        // In meeting status 2, session errors are dropped completely.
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
        // A status code with no mapped text switches each branch below to its generic message.
        if (TextUtils.isEmpty(errMsg)) {
            hasMessageString = false;
        }
        if (pErrorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            CbTangUser mySelf = getMyself();
            if (meetingStatus == 1) {
                // Only a failed call to this user's own mobile or current calling number is
                // handled here, and only while audio is still closed and no VoIP start is in
                // progress. Every other audio error goes to the user list.
                if (!mySelf.isAudioOpen()
                        && (pErrorInfo.getDescription().equals(mySelf.getMobile())
                        || pErrorInfo.getDescription().equals(mMeetingView.getCallingNumber())) && !isStartingVoip) {
                    LogUtil.i("MeetingPresenter", "meeting pErrorInfo.getDescription() ==>" + pErrorInfo.getStatusCode());
                    String statusCode = pErrorInfo.getStatusCode();
                    if (!hasMessageString) {
                        errMsg = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_mobile_call_failed_short);
                    }
                    mMeetingView.hidePstnChanging();
                    // In call mode 1, the failure is shown and the user falls back to VoIP. In
                    // mode 2, the audio chooser is reopened with the reason. A full conference
                    // gets its own dialog or status in both modes.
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
                    // The PSTN-calling flag is cleared in every mode, including modes other than 1
                    // and 2.
                    MeetingContext.context().setPstnCalling(false);
                } else {
                    mUserListPresenter.onSessionErrorHandle(pErrorInfo.getStatusCode(), pErrorInfo.getDescription());
                }
            } else if (meetingStatus == 0) {
                // While joining, a failed call to the number being dialled ends the join with a
                // CallErrorBean of type 2. Failures for other numbers are held in sessionErrors,
                // keyed by description, and replayed once the join animation closes. A repeated
                // description overwrites the earlier status.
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
            // A desktop channelAuthError is only logged.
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
        // Both your own share stopping and a share user id of -1 take this branch. The view
        // teardown runs the same way for either.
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
            long[] videos = viewManager.getVideoListWithDesktop();
            LogUtil.i("MeetingPresenter", "--> videos:" + videos.toString());
            viewManager.onDesktopShared(false, shareUserId);
            // When sync is on, the saved video list is not restored. Key 71 is re-applied instead.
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
                // The main speaker, or else the main speaker's box user, is forced into slot 0.
                // This only happens after a speaker change or a pending push during the desktop
                // share, so that user is viewed first.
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
                    // This is one-shot and is cleared whether or not slot 0 was replaced.
                    needPushMainSpeakerVideo = false;
                }
                // Fill the video area back up to two views from the saved pre-desktop list,
                // reading at most four slots. Slot 1 is used to restart your own video when it was
                // sharing as the desktop share began. The videos array is read up to index 3
                // whenever the count stays below two.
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
                // Doc and whiteboard are only re-checked when the tab type says document and the
                // main speaker is on PC.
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
     * Tab info is '|'-separated and the type is in the second field. For example, "x|1" gives true
     * and "x|0" gives false. Any other number, a single field or an empty value also gives false.
     * A non-numeric second field makes parseInt throw.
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
            // getBoxUserByUmsId is dereferenced without a check, so a box user must exist for the
            // main speaker.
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
     * Accounts match by UMS user id. A missing main speaker or user gives false.
     */
    private boolean isSameAccountWithMainSpeaker(long userId) {
        CbTangUser mainSpeaker = mUserListPresenter.getMainSpeaker();
        CbTangUser user = mUserListPresenter.getUserById(userId);
        if (mainSpeaker != null && user != null && mainSpeaker.getUmsUserId() == user.getUmsUserId()) {
            return true;
        }
        return false;
    }

    public void muteAll() {
        LogUtil.d("", "mute all");
        MainBusiness.getInstance().muteAll();
        // Mute-all also publishes key 75 as "1". unMuteAll leaves that key unchanged.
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
        // Shares that start while minimised are flagged so they can be handled on restore.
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
        // Only whiteboard shares started while minimised set this flag.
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
     * Returns the latest user from MainBusiness and caches it. If MainBusiness has none, the last
     * non-null value is returned, which is null until one has been seen.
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
        // The roll call is checked unless it was cancelled.
        if (!isCancelRollCall) {
            checkRollcallStatus(true);
        }
        // Iterate a copy so videoIds can be cleared first. Any ids that onCbVideoInstanceAdded
        // adds again land in the emptied list and are not looped over here.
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
            // Start on the main thread after a 200 ms delay rather than inline.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("MeetingPresenter", "auto start share my video");
                    mMeetingView.startShareMyVideo(true);
                }
            }, 200);
        }
        // Keys 0 and 3 are re-applied for a doc share already running, so the doc view matches the
        // current state.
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
        // init must run before the isMonitorOn and isSyncOn checks below, which read its state.
        SyncService.get().init();
        if (SyncService.get().isMonitorOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(
                    31,
                    "start"));
        }

        // When sync is on, keys 72 and 71 are fed through the normal custom-data path, as if they
        // had been received.
        if (SyncService.get().isSyncOn()) {
            onCbCustomizedDataReceived(new CbCustomizedData(
                    72,
                    "1"));
            onCbCustomizedDataReceived(new CbCustomizedData(
                    71,
                    MainBusiness.getInstance().getCustomizedData(71L)));
        }

        // Replay the audio errors collected while joining, now that the user list can show them,
        // then drop them so they are not shown twice.
        if (!sessionErrors.isEmpty()) {
            Iterator<String> keys = sessionErrors.keySet().iterator();
            while (keys.hasNext()){
                String key = keys.next();
                mUserListPresenter.onSessionErrorHandle(sessionErrors.get(key), key);
            }
            sessionErrors.clear();
        }
        MeetingConfig meetingConfig = new MeetingConfig();
        meetingConfig.setWatermark(TangSdkApp.getmCmdLine().isWaterMark() ? 1 : 0);
        meetingConfig.setVideoControl(TangSdkApp.getmCmdLine().getVideoControl());
        meetingConfig.setVideoStandardSet(TangSdkApp.getmCmdLine().getVideoStandardSet());
        Gson gson = new Gson();
        String config = gson.toJson(meetingConfig);
        // The master publishes the config to everyone as key 74. Other roles apply it locally
        // only.
        if (getMyself() != null) {
            if (getMyself().isRoleMaster()) {
                MainBusiness.getInstance().setCustomizeData(74L, config);
            } else {
                MeetingConfigManager.getInstance().updateMeetingConfig(config);
            }
            enableLoudSpeaker(true);
            if (!LoginContext.getInstance().isLogin()) {
                // The stored flag defaults to false, so a user not logged in with no record posts
                // the sticky message event.
                boolean hasApplied = (boolean) SharedUtils.get(TangSdkApp.getAppContext(), "hasAppliedAccount", false);
                if (!hasApplied) {
                    EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
                }
                MeetingContext.context().setAccountApplied(hasApplied);
            }

            // From Android O, a background start needs startForegroundService, and the service
            // must then go foreground.
            if (TangInterface.config().isEnableMeetingServiceNotification() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                LogUtil.i("MeetingPresenter", "start foreground service");
                Intent intent = new Intent(TangSdkApp.getAppContext(), MeetingService.class);
                TangSdkApp.getAppContext().startForegroundService(intent);
            }
        }
    }
}
