package com.cydelix.tangmeeting.meeting;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.SDKConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.StatUtil;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for an active meeting screen: reacts to conference-left and conference-ended
 * callbacks, video property changes, headset plug and proximity sensor events, and drives
 * loudspeaker state and alert dialogs.
 */
public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    public static TangCallback<TangInterface.MeetingStatus> mMeetingStatusCallBack;
    private MeetingContract.View mMeetingView;
    private boolean isConfDataReady = false;//是否成功加入会议
    private boolean isUserDataReady = false;//是否成功同步用户信息
    private IViewManager viewManager;
    private Gson gson = new Gson();
    private IPlayerViewManager playerManager;
    private int meetingStatus = -1;//会议状态
    private boolean isHandled = false;
    private RollCallDialog currentRollCallDialog;   //点名dialog
    private List<Long> tempVideoIds = new ArrayList<>();
    private long[] videoUserIds = new long[]{-1, -1};
    private boolean needShowMeetingEndAlert = true;
    private long pushSpeakerId = -1;
    private boolean minized = false;

    private int showLoseRoleAlert = 0;
    private boolean showingAsk = false;
    private UserListPresenter mUserListPresenter;

    @Override
    public void onHeadsetStateChanged(boolean headsetOn) {
        LogUtil.i("MeetingPresenter", "---> headset state changed: " + headsetOn);
        if (headsetOn) {
            if (MainBusiness.getInstance().isLoudSpeakerOn()) {
                // Remembers that the speaker was forced off by the headset, so that unplugging can
                // restore it.
                MeetingContext.context().setNeedRecoveryLoudspeaker(true);
                MainBusiness.getInstance().disableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
        } else {
            CbTangUser myself = mUserListPresenter.getMySelf();
            // On unplug the loudspeaker is turned back on only for VoIP audio, and only when the
            // user never toggled it, when it was turned off by plugging in the headset, or when
            // the user's stored choice is on.
            if (!MainBusiness.getInstance().isLoudSpeakerOn() && myself != null && myself.isAudioVoip() &&
                    (!MeetingContext.context().isLoudspeakerHandled() || MeetingContext.context().isNeedRecoveryLoudspeaker() || MeetingContext.context().getLoudspeakerStatus())) {
                MainBusiness.getInstance().enableLoudSpeaker();
                mUserListPresenter.updateMenu();
            }
            // The restore flag is cleared on every unplug, whether or not the speaker was
            // re-enabled.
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

        // Proximity switching is skipped with a headset, after a manual speaker choice, and for
        // non-VoIP audio. Near the ear the speaker is turned off; away from the ear it is turned
        // on again.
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
     * If the user never chose a speaker state, allowed turns it on (for VoIP without a headset) or
     * off. Once the user has chosen, the speaker is on only if allowed, the stored choice is on,
     * and the same VoIP and headset conditions hold; otherwise it is turned off.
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

    /**
     * While minimized, only the latest user id is kept in pushSpeakerId and no dialog is shown.
     * While a dialog is open, further ids are queued in tempVideoIds. On "yes", the first queued
     * user who is still sharing video is shown; on either answer the queue is cleared.
     */
    private void showMobileAlert(final long userId, final CallBack callBack) {
        if (minized) {
            pushSpeakerId = userId;
            return;
        }
        synchronized (this) {
            if (showingAsk) {
                tempVideoIds.add(userId);
                return;
            }
            // No dialog is shown once the user has answered before, or when network tips are
            // disabled.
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
                        // Declining for the main speaker sets isHandled.
                        isHandled = true;
                    }
                    callBack.negative();
                }
            });
            // The dialog cannot be cancelled, so showingAsk is reset only by one of the two
            // buttons.
            dialogConfig.setCancelable(false);
            dialogConfig.setShowInQueue(false);
            mMeetingView.showQsAlertDialog(dialogConfig);
        }
    }

    private void showCelluarTip() {
        synchronized (this) {
            if (!canShowNetworkTip() || !canShowCellularTip()) return;
            mMeetingView.showAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_use_cellular_tip_msg));
            setHasShowCellularTip(true);
        }
    }

    /**
     * The speaker flag is recorded as 1 and the host flag as 2 while minimized, yet the dialog is
     * still attempted. With no current activity no dialog is shown.
     */
    private void showRolesLostDialog(boolean speaker) {//false--host  true--speaker
        LogUtil.i("MeetingPresenter", "---> showRolesLostDialog, speaker:" + speaker);
        if (minized) {
            showLoseRoleAlert = speaker ? 1 : 2;
        }
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (null == activity) {
            LogUtil.i("MeetingPresenter", "---> activity is null than no dialog");
            return;
        }
        QsAlertDialog.Builder builder;
        // A finishing activity cannot host the dialog, so its parent is used instead.
        if (activity.isFinishing()) {//如果当前界面被finish，这传递父界面
            LogUtil.i("MeetingPresenter", "---> activity is isFinishing than no dialog");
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
                        // Confirming from a screen other than the meeting screen pops back to
                        // MeetingActivity and finishes everything above it.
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
        String what = param.getPropName();
        // Property names are matched by substring. A value of 1 means the video frame is ready or
        // the channel auth failed.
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
                        // Reconnect removes the view first, then recreates it, so the user's video
                        // channel is rebuilt.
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
        // Status 2 must be set before leaveConf is called, so that a network-disconnect callback
        // during the leave is ignored.
        setMeetingStatus(2);
        if (getMyself() != null && getMyself().isVideoShare()) {
            stopShareMyVideo();
        } else {
            if (TangInterface.isJoinHardware()) {
                MainBusiness.getInstance().stopExternalShare();
            }
        }
        stopShareDesktop();
        // Customized data of type 21 is fed to this presenter's own handler before leaving, so the
        // local state it drives is reset while the sinks are still registered.
        onCbCustomizedDataReceived(new CbCustomizedData(21, "1|0|0"));
        MainBusiness.getInstance().leaveConf();
        // Sinks are removed last so that the leave and end calls above can still deliver callbacks
        // to this presenter.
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
        // Skipped while disconnected (status 4), when the desktop presumably can no longer be
        // stopped on the server.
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
            // The host-end alert can be turned off through setNeedShowMeetingEndAlert, in which
            // case the page simply closes.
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
            StatUtil.setDisconnect(true);
            // The reconnect is tracked only on the first disconnect; while status is already 4 a
            // repeated callback only logs.
            if (meetingStatus == 4) {
                LogUtil.i("MeetingPresenter", "--> net is disconnect, current status is disconnect");
            } else {
                StatUtil.trackMeetingReconnect(0);
            }
            // Status 2 is set by leaveConf and endConf before the SDK is told to leave, so a
            // disconnect that arrives during a deliberate leave ends here without reporting
            // OFFLINE or changing the view.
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

            // Video is stopped only on the first disconnect and only while not minimized; a
            // repeated disconnect while status is already 4 keeps the user ids saved the first
            // time instead of overwriting them.
            if (meetingStatus != 4 && !minized) {
                // With hardware join, or with neither sync nor monitor on, all video is stopped;
                // otherwise only the synced video is stopped, and the returned ids are kept for
                // later use.
                if (TangInterface.isJoinHardware() || (!SyncService.get().isSyncOn() && !SyncService.get().isMonitorOn())) {
                    videoUserIds = viewManager.stopAllVideo();
                } else {
                    videoUserIds = viewManager.stopVideoSync();
                }
            }
            viewManager.onNetworkDisconnect();
            mMeetingView.onMeetingStateChanged(4);
            // Status 4 marks the disconnected state; stopShareDesktop and the video stop above
            // both skip their work while it holds.
            setMeetingStatus(4);
            if (currentRollCallDialog != null) {//断网取消点名结果对话框
                currentRollCallDialog.hide();
                currentRollCallDialog = null;
            }
            // Both ready flags are cleared so that the conference and user data must be reported
            // ready again after a reconnect.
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
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING || reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_SERVERSTOPPED) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_already_end)));
        } else if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTKICKOUT) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_exit_by_host)));
        }
        // For the replacement view the float window is dismissed and the presenter unregisters
        // itself from MainBusiness, because no page close follows.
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
        // The cellular tip is shown only while status is 1, and at most once per the tip flags.
        if (meetingStatus == 1) {
            showCelluarTip();
        }
    }

    public interface CallBack {
        void negative();

        void positive();
    }

}
