package com.cydelix.tangmeeting.meeting;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsAlert;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.config.MeetingConfigManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncCallback;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.MeetingStatusEvent;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {
    private Gson gson = new Gson();
    private UserListPresenter mUserListPresenter;
    private IViewManager viewManager;
    private IPlayerViewManager playerManager;
    private List<Long> videoIds = new ArrayList<>();

    private boolean minized = false;
    private MeetingContract.View mMeetingView;
    private RollCallDialog currentRollCallDialog;
    private boolean isCancelRollCall = false;
    private long rollCallStartTime;

    private boolean firstJoinPlay;
    private boolean afterEnterMeeting = false;
    private boolean reconnectPlay;
    private long afterMeetingCount;
    private boolean check = false;
    /**
     * 是否已显示过大会提示
     */
    private boolean hasShowBigConfDialog = false;
    /**
     * 主讲人切换后，文档共享开始时是否需要重新开始文档渲染
     */
    private boolean startDocViewAfterSpeakerChanged = false;

    private void sendSpeakerSyncMessage() {
        if (SyncService.get().isSyncOn() && getMyself() != null && getMyself().isRoleMainSpeaker()) {
            if (!getMyself().isVideoShare()) {
                pushSpeakerVideo(getMyself().getUserId(), getMyself().getUmsUserId());
            }
            viewManager.sendSyncMessage();
        }
    }

    private void showVideoAfterReconnect(long userId) {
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
                    data = customizedData.getData();
                    if (!TextUtils.isEmpty(data)) {
                        // Key 0 is "<session>|<type>". Type 0 stops document sharing and type 1
                        // starts it. Fewer than two fields means nothing is done. A non-numeric
                        // type throws NumberFormatException out of this callback.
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
                                    // Without sync, a document started by a non-PC main speaker is
                                    // not shown. The break also skips the
                                    // startDocViewAfterSpeakerChanged handling below, so that flag
                                    // stays set for a later key-0 message.
                                    CbTangUser speaker = mUserListPresenter.getMainSpeaker();
                                    if (speaker != null && !speaker.isPC()) {
                                        LogUtil.i("MeetingPresenter", "speaker is not PC, do not show document");
                                        break;
                                    }
                                    onCbDocShareStarted(0);
                                    MainBusiness.getInstance().startViewDoc();
                                }

                                // One-shot flag. The doc view is restarted once after a speaker
                                // change and then cleared.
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
                    data = customizedData.getData();
                    if (!TextUtils.isEmpty(data)) {
                        String[] infos = data.split("\\|");
                        // Key 3 is "<instanceId>|<page>". The page must parse as an int, otherwise
                        // the callback throws.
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
                    if (!TangSdkApp.getQsConfig().movieEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> movie share disabled");
                        break;
                    }
                    Log.i("Video", "key10-->" + customizedData.getData());
                    data = customizedData.getData();
                    // The URL is always stored, even when empty. Only a non-empty URL initialises
                    // the player and shows the cellular tip.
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
                    if (!TangSdkApp.getQsConfig().movieEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> movie share disabled");
                        break;
                    }
                    data = customizedData.getData();
                    // reconnectPlay and firstJoinPlay are one-shot flags set by reconnected and
                    // checkAndSaveShareVideo. Each is consumed by the first key-23 message that
                    // follows.
                    if (reconnectPlay) {
                        reconnectPlay = false;
                        playerManager.reconnected(data);
                    }
                    if (firstJoinPlay) {
                        firstJoinPlay = false;
                        playerManager.afterMeetingPlay(data);
                    }
                    // afterEnterMeeting works as a gate. It is cleared here and re-armed by
                    // checkVideoSync 10000 ms later, so playVideo(…, 23) runs at most once per 10
                    // s even if key-23 messages arrive more often.
                    if (afterEnterMeeting) {
                        afterEnterMeeting = false;
                        checkVideoSync();
                        Log.i("Video", "key23-->" + customizedData.getData());
                        playerManager.playVideo(customizedData.getData(), 23);
                    }
                    // Every key-23 message bumps this counter. checkMainSpeakerNetworkDisconnect
                    // compares it against a snapshot to detect that the messages have stopped.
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
                    isCancelRollCall = false;
                    rollCall(customizedData.getData(), -1);
                    break;
                case 31:
                    if (!TangSdkApp.getQsConfig().monitorEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> monitor disabled");
                        break;
                    }
                    // While minimised, monitor changes are dropped entirely, including the
                    // user-list sync refresh at the end of this case.
                    if (minized) {
                        LogUtil.i("MeetingPresenter", "--> minized, monitor changed");
                        break;
                    }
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

                        // When monitoring ends, a local video that was force-opened by the monitor
                        // is stopped, unless the user is on the white list. The force-open flag is
                        // then reset in either branch.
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
                    if (!TangSdkApp.getQsConfig().handupEnabled()) {
                        LogUtil.i("MeetingPresenter", "--> handup disabled");
                        break;
                    }
                    // Only common-role attendees react to hand-up changes. Data "1" turns hand-up
                    // on and any other value turns it off.
                    if (getMyself() != null && getMyself().isRoleCommon()) {
                        if (TextUtils.equals("1", customizedData.getData())) {
                            // Inside the meeting screen a timed alert is used. On any other screen
                            // a standalone dialog is shown for 5000 ms.
                            if (ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity) {
                                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open), R.drawable.gnet_ic_handup);
                            } else {
                                QsAlert dialog = new QsAlert.Builder(ActivityManager.getInstance().getCurrentActivity())
                                        .setMessage(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_handup_open))
                                        .setIcon(R.drawable.gnet_ic_handup).create();
                                AlertManager.getInstance().showDialog(dialog, 5000L);
                            }
                            EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.ON));
                            // The hand-up control is enabled and then immediately disabled when
                            // the user's audio is not open.
                            if (!getMyself().isAudioOpen()) {
                                EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.DISABLE));
                            }
                        } else {
                            EventBus.getDefault().post(new HandupEvent(HandupEvent.TYPE.OFF));
                        }
                    }
                    break;
                case 66:
                    data = customizedData.getData();
                    LogUtil.i("MeetingPresenter", "STATUS==>" + data);
                    EventBus.getDefault().post(new MeetingStatusEvent(data));
                    // Status "1" or "2" triggers large-conference mode. onBigConfStart runs its
                    // body only once per presenter.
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
                    SyncService.get().onSyncChanged(customizedData.getData(), new SyncCallback() {
                        @Override
                        public void callBack(boolean handle, List<Long> videoIds) {
                            if (handle) {
                                // At most two sync video IDs that are currently sharing are
                                // collected, in list order. Unknown or non-sharing users are
                                // skipped.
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
                                // The cellular tip appears only if it has not been asked before,
                                // is allowed, and at least one sync video is visible.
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
                    if (minized) {
                        LogUtil.i("MeetingPresenter", "--> minized, sync changed");
                        break;
                    }
                    if (TextUtils.equals("1", customizedData.getData())) {
                        SyncService.get().onSyncStart();
                        // getMyself() is dereferenced without a null check in this case, unlike in
                        // the other cases.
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
                        // When sync ends, if desktop sharing is showing, my video is kept only
                        // while the main speaker's video is hidden. Otherwise my video is shared
                        // again.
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
                    // An empty meeting-config payload is ignored, so the current config is kept.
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
     * The input is a ";"-separated role list. Any entry equal to "16" grants self-unmute. Empty or
     * null input results in "0".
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
        // Set before posting so that key-23 messages arriving during the 4000 ms window do not
        // stack extra checks. Only one delayed check is pending at a time.
        check = true;

        // Captures the key-23 counter at scheduling time. If no key-23 message arrives within 4000
        // ms, the counter is unchanged and playback is paused. Otherwise the check reschedules
        // itself, so it keeps running as long as key-23 messages keep arriving.
        final long count = afterMeetingCount;
        Log.i("AAAA", "first count->" + count);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before comparing lets the next key-23 message start a new
                // check if this one ends with a pause.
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
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterEnterMeeting = true;
            }
        }, 10000);
    }

    private void checkAndSaveShareVideo() {
        // On joining, an existing key-10 movie URL is restored. Actual playback waits for the
        // first key-23 message through firstJoinPlay.
        String data = MainBusiness.getInstance().getCustomizedData(10L);
        Log.i("Video", "checkAndSaveShareVideo key10-->" + data);
        if (!TextUtils.isEmpty(data)) {
            showCelluarTip();
            playerManager.setUrl(data);
            firstJoinPlay = true;
            // Opens the key-23 playback gate 3000 ms after joining. Later openings come from
            // checkVideoSync at 10000 ms intervals.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    afterEnterMeeting = true;
                }
            }, 3000);
        }
    }

    private void reconnected() {
        String data = MainBusiness.getInstance().getCustomizedData(10L);
        Log.i("Video", "reconnected key10-->" + data);
        // No movie after reconnect clears the URL. Otherwise the player is rebuilt and the next
        // key-23 message resumes playback.
        if (TextUtils.isEmpty(data)) {
            playerManager.setUrl("");
        } else {
            playerManager.reconnectedMediaPlayer();
            reconnectPlay = true;
        }
    }

    /**
     * This mirrors key-0 handling for joining or reconnecting. Unlike the callback, it returns
     * early when the speaker is null, which also skips the beforeDocStartView call at the end.
     */
    private void checkDocAndWhiteBoard(boolean sync) {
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
                    // The payload must be exactly three "|"-separated fields: start time, duration
                    // and status. Any other count is dropped silently. A non-numeric field throws
                    // and is caught below.
                    if (arr.length == 3) {
                        int status = Integer.parseInt(arr[2]);
                        final long startTime = Long.parseLong(arr[0]);
                        int time = Integer.parseInt(arr[1]);
                        // A roll call is processed only when a dialog is showing or the start time
                        // differs from the last one seen. A repeated message for an already
                        // dismissed or cancelled roll call with the same start time is logged as a
                        // repeat and ignored.
                        if ((currentRollCallDialog != null && currentRollCallDialog.isShowing()) || startTime != rollCallStartTime) {
                            rollCallStartTime = startTime;
                            synchronized (MeetingPresenter.this) {
                                // Status 1 updates the open dialog or creates a new one. Status 2
                                // hides and forgets it. Other status values only record the start
                                // time.
                                if (status == 1) {
                                    if (currentRollCallDialog != null && currentRollCallDialog.isShowing()) {
                                        currentRollCallDialog.updateRollCallInfo(startTime, time);
                                    } else {
                                        currentRollCallDialog = new RollCallDialog(ActivityManager.getInstance().getCurrentActivity());
                                        // A positive currentTime is passed through as the
                                        // reference time. Callers passing -1, as the key-30
                                        // handler does, fall back to the roll call's own start
                                        // time.
                                        currentRollCallDialog.setRollCallInfo(startTime, time, currentTime > 0 ? currentTime : startTime);
                                        currentRollCallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Both dismissing and cancelling null the reference,
                                                // so the next status-1 message builds a fresh dialog
                                                // instead of updating a closed one.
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
            // Messages with a comma are split into "<command>,<arg>". An index greater than 0
            // means a leading comma is treated as a bare message. "onConfModeChanged" reads
            // arr[1], so a trailing-comma message such as "onConfModeChanged," yields a single
            // element and throws.
            if (msg.indexOf(",") > 0) {
                String[] arr = msg.split(",");
                if (TextUtils.equals("openVideoForMonitor", arr[0]) && TangSdkApp.getQsConfig().monitorEnabled()) {
                    mMeetingView.previewVideoBeforeShare(TangSdkApp.getAppContext().getString(R.string.gnet_monitor_start_preview_seegle), false, true);
                } else if (TextUtils.equals("onConfModeChanged", arr[0])) {
                    LogUtil.i("MeetingPresenter", "onConfModeChanged:" + arr[1]);
                } else if (TextUtils.equals("openVideoForShare", arr[0])) {
                    // The meeting screen is brought to the front by clearing activities above it
                    // before the video preview is shown.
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
        // Guards against repeated status messages. The flag is never reset here, so
        // large-conference setup happens at most once.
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
}
