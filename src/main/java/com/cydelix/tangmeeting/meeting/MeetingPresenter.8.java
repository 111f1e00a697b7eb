package com.cydelix.tangmeeting.meeting;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.HandupEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {

    private MeetingContract.View mMeetingView;
    private int meetingStatus = -1;
    private boolean isHardwareOffline;
    //当前所有在会人数
    private int currentUserNumber;
    private boolean isCancelRollCall;
    /**
     * 用户列表管理类
     */
    private UserListPresenter mUserListPresenter;
    /**
     * 0 -- id l
     * 1 -- id r
     */
    private long[] videoUserIds = {-1, -1};
    private long[] restoreVideos = {-1, -1};
    /**
     * viewmanager桌面状态下的视频列表
     */
    private long[] desktopVideoList = {-1, -1, -1, -1};
    private IViewManager viewManager;
    public RecordManager recordManager;

    //之前音频模式
    private boolean isSpeakerOn = false;

    /**
     * 是否已提示蜂窝网络，false表示未提示还没弹窗，true表示有提示
     */
    private boolean hasShowCellularTip = false;
    // 发送端数据是否弱网
    private boolean degradedMySelf = false;
    /**
     * 手动打开视频的用户Id列表
     */
    private List<Long> manualOpenVideos = new ArrayList<>();

    private HandupEvent handupItemEvent;
    private BottomMenuItem.STATE handupItemState;
    private boolean hasAllMessage;
    private long pushSpeakerId = -1;
    private boolean minized = false;
    private int preCamera = 1;
    private int showLoseRoleAlert = 0;
    private boolean hasDocSharing = false;
    private boolean hasWBSharing = false;
    private List<Long> senderId = new ArrayList<>();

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
            // Each non -1 id is either my own video, re-shared with the camera saved in preCamera,
            // or someone else's shared video, which is subscribed again.
            for (long id : restoreVideos) {
                if (id != -1) {
                    user = MainBusiness.getInstance().getUserByID(id);
                    // The self check runs before any null test on user, so it relies on
                    // getUserByID returning the local user for my own id.
                    if (id == MainBusiness.getInstance().getconfMyUserId() && user.hasShareVideoRole()) {

                        viewManager.setCurrentCamera(preCamera);
                        viewManager.shareMyVideo(false);

                    } else if (user != null && user.isVideoShare()) {
                        //恢复他人共享的视频
                        startViewVideo(id);
                    }
                }
            }
            // Reset to {-1, -1} so a second restore does not re-open the same videos; -1 marks an
            // empty slot in both arrays.
            restoreVideos = new long[]{-1, -1};

            // A speaker pushed while minimized is only subscribed if still sharing video; the id
            // is cleared either way so it is handled once.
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
                // The deferred hand-up event is posted once and then dropped, so later restores do
                // not post it again.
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
            // The meeting-wide mute hint only fires at exactly 15 or 50 users and only for the
            // master; getMyself() is not null-checked here, unlike below.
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
            // The document prompt needs both a share seen while minimized and a document still
            // being shared now.
            if (hasDocSharing && MainBusiness.getInstance().hasDocSharing()) {
                checkDocAndWhiteBoard(true);
            }
            if (hasWBSharing) {
                mMeetingView.showTimerAlert(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_share_whiteboard_message));
            }
            // Both share flags are cleared after restore so the prompts show at most once per
            // minimize.
            hasDocSharing = false;
            hasWBSharing = false;

            if (hasAllMessage) {
                hasAllMessage = false;
                EventBus.getDefault().postSticky(new NewAllMessageEvent(true));
            }
            // Sticky posts let subscribers that are created after the restore still receive the
            // unread markers; the list is cleared so each sender is posted once.
            if (senderId.size() > 0) {
                for (long sender : senderId) {
                    EventBus.getDefault().postSticky(new NewMessageEvent(sender, true));
                }
                senderId.clear();
            }
        }
        // Runs even when meetingStatus is not 1, so the audio button is refreshed on every
        // restore.
        mMeetingView.updateAudioBtnAndMenu(null);
    }

    /*
     *
     * 检查会议状态
     **/
    public void checkMeetingStatus() {
        // Status 4: the video ids saved for restore become the current pair, with slot 0 as l and
        // slot 1 as r.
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
        // Example: a 10-character name becomes its first 7 characters plus "...", 10 characters in
        // all; null or empty comes back as given.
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
        // The caller's array is stored as is, not copied, so later changes made by the caller show
        // up here at restore.
        restoreVideos = mVideoIds;
    }

    public IViewManager getViewManager() {
        return viewManager;
    }

    //方便恢复时获取
    public void setDesktopVideoList(long[] videoList) {
        desktopVideoList = videoList;
    }

    @Override
    public void addManualVideo(long userId) {
        // The contains check keeps each user id in the list at most once.
        if (!manualOpenVideos.contains(userId)) {
            manualOpenVideos.add(userId);
        }
    }

    @Override
    public void removeManualVideo(long userId) {
        // The call is remove(Object) on the boxed Long, so it removes the user id and not an
        // index.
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

    private boolean notShowAddRemoveTips(CbTangUser user) {
        boolean containMaster = false;
        boolean hasJoined = false;
        CbTangUser confMyUser = MainBusiness.getInstance().getconfMyUser();
        if (confMyUser != null) {
            String roles = confMyUser.getUserCustomizedRoles();
            // Plain substring tests on the roles string: "30" also matches any role text
            // containing it, and "8" matches "18" or "28".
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
        // With more than one user in the meeting it continues without asking; when alone, the user
        // must confirm in the dialog.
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

    public static interface CallBack{
        public void positive();
        public void negative();
    }
}
