package com.cydelix.tangmeeting.meeting;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.BigConfEvent;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRoleEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.StatUtil;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    public static TangCallback<TangInterface.MeetingStatus> mMeetingStatusCallBack;
    public RecordManager recordManager;
    private MeetingContract.View mMeetingView;
    private UserListPresenter mUserListPresenter;
    private IViewManager viewManager;
    private IPlayerViewManager playerManager;

    private boolean isUserDataReady = false;
    private Gson gson = new Gson();
    private int meetingStatus = -1;
    private CbTangUser mySelf;
    private long[] videoUserIds = new long[]{-1L, -1L};
    private boolean isReconnected = false;
    private HandupEvent handupItemEvent;
    /**
     * 取消举手时是否弹窗提示
     */
    private boolean showHandupCancelAlert = false;
    private boolean degradedMySelf = false;
    private boolean audioTypeChanged = false;
    private int muteState = 0;
    private boolean speakerChangedWithDesktop = false;
    private boolean minized = false;
    private List<Long> manualOpenVideos = new ArrayList<>();
    private boolean startDocViewAfterSpeakerChanged = false;
    private boolean isConfMute = false;
    /*标记用户手动点击开启VOIP的过程*/
    private boolean isStartingVoip = false;

    private void showBigConfAlert() {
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

        // Self-only step: a corridor change for the local user is rewritten as an audio-status
        // change, so the audio branch below handles it in the same pass. When the user is in the
        // corridor, the status is forced to 6 first. Events about other users skip this block.
        if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
            //老师分班和分班结束通知
            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgCorridor) {
                user.setPropertyChangeType(CbTangUser.PropertyChangeType.chgAudioStatus);
                if (user.isCorridor()) {
                    user.setAudioStatus(6L);
                }
            }
        }

        // This is the local user's audio-status branch. listUser is the copy held by the user list
        // before this event is merged. mUserListPresenter.onUserPropertyChanged is only called at
        // the very end, so every comparison here is old list state against new event state.
        if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId() &&
                user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus) {
            boolean isConfMute = MainBusiness.getInstance().isConferMute();
            CbTangUser listUser = mUserListPresenter.getUserById(user.getUserId());
            // This fires only on the first transition to audio open, where the list copy is
            // missing or had audio closed. Repeated open events do not restart the tracking or the
            // animation.
            if ((listUser == null || !listUser.isAudioOpen()) && user.isAudioOpen()) {
                StatUtil.trackEnterMeetingEventEnd(true, 0);
                mMeetingView.closeAudioAnim();
                mMeetingView.updateAudioBtnAndMenu(CbTangUser.PropertyChangeType.chgAudioStatus);
                CbTangUser mySelf = getMyself();
                // A main speaker should not stay muted by a conference-wide mute. The unmute is
                // only sent when the conference is muted and the local user is muted too.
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

            // An audio status of 0 is treated as no audio. Volume for shared video playback is
            // only reopened when some audio status is present.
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
            // The VoIP-start marker is cleared only once a VoIP audio status arrives. Until then,
            // it suppresses the PSTN exit rule above.
            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus && user.isAudioVoip() && isStartingVoip) {
                isStartingVoip = false;
            }
            mMeetingView.updateAudioBtnAndMenu(user.getPropertyChangeType());

            if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus) {
                if (user.isVideoShare()) {
                    // videoUserIds holds two pending slots, with -1 meaning empty. If the user who
                    // started sharing matches a slot, local preview starts and that slot is freed,
                    // so it triggers only once.
                    if (videoUserIds[0] == user.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[0] = -1L;
                    } else if (videoUserIds[1] == user.getUserId()) {
                        startShareMyViedo();
                        videoUserIds[1] = -1L;
                    }
                } else {
                    // When sharing stops, the view is removed only if the user occupies one of the
                    // two shown video positions.
                    long[] videos = viewManager.getShowingVideoIds();
                    if(videos[0] == user.getUserId() || videos[1] == user.getUserId()) {
                        LogUtil.i("MeetingPresenter", "video share off, stop preview");
                        viewManager.removeVideoView(user.getUserId());
                    }
                }
            }
        }

        // For role changes, speaker gain and loss are found by comparing the list copy, which
        // holds the old roles, with the event, which holds the new roles.
        if (user.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserRoles) {
            CbTangUser listUser = mUserListPresenter.getUserById(user.getUserId());
            if (listUser != null) {
                boolean listUserSpeaker = listUser.isRoleMainSpeaker();
                boolean userSpeaker = user.isRoleMainSpeaker();
                boolean isMySelf;
                // getMyself() is dereferenced without a null check here and in several branches
                // below. That assumes the local user is known whenever a role event arrives.
                if (listUser.getUserId() == getMyself().getUserId()) {
                    isMySelf = true;
                } else {
                    isMySelf = false;
                }
                // On becoming main speaker, a non-PC user with an active document share stops the
                // document view. Otherwise a flag is set so the document view can start after the
                // change.
                if (!listUserSpeaker && userSpeaker) {
                    if (!user.isPC() && MainBusiness.getInstance().hasDocSharing()) {
                        viewManager.onDocShareStopped();
                    } else {
                        startDocViewAfterSpeakerChanged = true;
                    }
                }
                // Outside sync mode, video follows the speaker role. A user who loses the role
                // loses the video the system opened for them, but videos opened by hand, kept in
                // manualOpenVideos, stay open.
                if (!SyncService.get().isSyncOn()) {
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
                if (listUser.getRoles() == 6L && user.getRoles() == 1L) {
                    showRolesLostDialog(true);
                    onLoseHostOrSpeakerRole();
                } else if (listUser.getRoles() == 4L && user.getRoles() == 1L) {
                    // degradedMySelf suppresses the dialog once after the user demotes themselves,
                    // and is then reset.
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
            // When visibility of the user list flips, the list is rebuilt and the method returns
            // early. The handup and share logic and the final list update are skipped for this
            // event.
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
                        // The cancel message depends on the previous role. Losing handup reads as
                        // cancelled by the user, and losing speak reads as closed by the host,
                        // which always shows an alert.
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
                boolean before = listUser.hasShareVideoRole();
                boolean current = user.hasShareVideoRole();
                if (!before && current) {
                    // Share-permission toasts appear only while meetingStatus is 1. Revoking the
                    // permission also stops the user's own video share.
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
                // Chat-role changes are broadcast as UserRoleEvent with the new permission.
                if (!chatBefore && chatCurrent) {
                    EventBus.getDefault().post(new UserRoleEvent(true));
                } else if (chatBefore && !chatCurrent) {
                    EventBus.getDefault().post(new UserRoleEvent(false));
                }
            }
        }
        // The list is updated last so the old-state comparisons above see the values from before
        // this event.
        mUserListPresenter.onUserPropertyChanged(user);
    }

}
