package com.cydelix.tangmeeting.meeting;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.core.base.MeetingBasePresenter;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.dialog.RollCallDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.audio.HeadsetManager;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.record.RecordManager;
import com.cydelix.tangmeeting.meeting.sensor.ProximityListener;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.IViewManager;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingPresenter extends MeetingBasePresenter implements MeetingContract.Presenter, HeadsetManager.OnHeadsetStateChangedListener, ProximityListener {
    public static TangCallback<String> mAudioWhoisActiveCallBack;
    private MeetingContract.View mMeetingView;
    private CbTangUser mySelf;
    private boolean isUserDataReady = false;
    private UserListPresenter mUserListPresenter; //管理所有用户数据,包括创建用户列表和视频显示
    private Gson gson = new Gson();
    private IViewManager viewManager;
    private int meetingStatus = -1;

    private boolean isHandled = false;  // 视频角色切换，判断是否已经处理了
    private List<Long> videoIds = new ArrayList<>();  //当前发言人改变时，若切频动画未播完，则需要等动画播完再根据该字段切成视频
    //断网重连被移除的视频，重连以后再判断是否显示视频
    private long[] videoUserIds = {-1, -1};

    private boolean isReconnected = false;
    private String callNumber;
    private boolean showHandupCancelAlert = false;  //点击屏幕是否显示举手取消的对话框

    private RollCallDialog currentRollCallDialog;
    private boolean shareMyVideo = false;
    private boolean isSpeakerOn = false;
    private List<Long> manualOpenVideos = new ArrayList<>();  //手动打开的视频

    private boolean isHardwareOffline = false;

    public RecordManager recordManager;
    private boolean isConfMute = false;

    private boolean hasShowVideoTip = false;   //我是否显示过提示
    private boolean needPushMainSpeakerVideo = false; // 当前发言人是否需要被推送

    private int currentPhoneState = -1;

    public interface CallBack {
        void negative();

        void positive();
    }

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
        // Pushes only the first other client that is sharing video but not yet shown. In sync mode
        // that client must also be in sync, and otherwise nothing is started, but the loop still
        // returns after the first match.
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

    private void stopOtherClientVideo(CbTangUser user) {
        CbTangUser[] users = mUserListPresenter.getOtherClient(user.getUserId(), user.getUmsUserId());
        for(CbTangUser otherUser : users){
            // Videos the user opened by hand are left running. Only the first matching automatic
            // video is stopped.
            if(otherUser != null && otherUser.isShowVideo() && !manualOpenVideos.contains(otherUser.getUserId())){
                stopViewVideo(otherUser.getUserId());
                return;
            }
        }
    }

    private void onLoseHostOrSpeakerRole() {
        // Slots set to -1 are empty. Every real id is saved before initUserList rebuilds the list,
        // so videos that were showing can be kept.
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
        // Additions before user data is ready are only logged and not queued. The full list is
        // expected to be built when the data becomes ready.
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
        long myUserId = MainBusiness.getInstance().getconfMyUserId();
        // An id of 0 means my own id is not known yet; in that case, as when the removed user is
        // me, nothing is touched.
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

        // The host check and the UserRemovedEvent post both come after the tip. When
        // notShowAddRemoveTips returns early, neither one runs.
        if(user.isRoleMaster()){
            onConfHostLeft();
        }
        EventBus.getDefault().post(new UserRemovedEvent(user.getUserId()));
    }

    private void onConfHostLeft() {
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
        // In a conference at its maximum, only the main speaker may share again after a reconnect.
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
                // Spaces are stripped, so " 138 0000 " becomes "1380000". getPhone() must not be
                // null here.
                String phone = photoListData.getPhone().trim().replaceAll(" ", "");
                pstnListArray.add(phone);
                LogUtil.i("MeetingPresenter", "pstn call : " + phone);
                LogUtil.i("TAG", "Name: " + photoListData.getName());
            }
            MainBusiness.getInstance().pstnCall(pstnListArray);
        }
    }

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
            // XOR is true only when the stored flag and the new status differ, so the view is told
            // only about a real change. The sort and menu refresh around it still run every time.
            if(isConfMute ^ newPropValue.getConferMuteStatus()){
                isConfMute = newPropValue.getConferMuteStatus();
                mMeetingView.onConfMuteStatusChanged(isConfMute);
            }

            mUserListPresenter.updateMenu();
            mMeetingView.updateAudioBtnAndMenu(null);

        }else if(newPropValue.getChangeType() == CbAudioProperty.AudioPropertyChangeType.devicePermission){
            boolean devicePermission = newPropValue.getDevicePermission();
            LogUtil.i("MeetingPresenter", "device permission : " + devicePermission);
            if(!devicePermission){
                //进入会议还未开麦 则退出会议
                if (meetingStatus == 0) {
                    CallErrorBean callErrorBean = new CallErrorBean(1,
                            TangSdkApp.getAppContext().getString(R.string.gnet_meeting_audio_micro_error),
                            "");
                    mMeetingView.exitMeetingWithCallError(callErrorBean);
                } else {
                    MainBusiness.getInstance().stopVoip();
                    // The permission alert is shown only when the phone state is unknown (-1) or
                    // 0.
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
        if (!TextUtils.isEmpty(ids)) {
            String[] idArr = ids.split(",");
            StringBuffer sb = new StringBuffer();
            for (String idStr : idArr) {
                if (!TextUtils.isEmpty(idStr)) {
                    // Long.parseLong throws NumberFormatException on any piece that is not a
                    // number. Empty pieces, such as the one left by "1,,2", are skipped above.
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
            if(sb.length() > 0){
                // Drops the trailing separator, so "A、B、" becomes "A、B". When nothing was
                // appended, the text stays empty and is still sent to the view.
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
        // My own instance never goes through the speaker push logic below. It only records my
        // share and, as main speaker outside sync and monitor modes, stops one of my other
        // clients' videos.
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
            // When both saved slots are back to -1, every video saved across the reconnect has
            // been restored, so the flag is cleared and this call goes on to the normal handling
            // below.
            if(videoUserIds[0] == -1 && videoUserIds[1] == -1){
                isReconnected = false;
            }else{
                // Each saved id is restored once and its slot reset to -1. Any other user's
                // instance is ignored for as long as a slot is still pending.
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
        if(user.isRoleMainSpeaker()){  // 主讲人加入频道，查看该主讲人的视频
            // isHandled is set by stopViewVideo once a main speaker's video has been stopped.
            // While it stays true, a main speaker's new instance is not pushed again here.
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
                // getOtherClient is read here as a three-slot array whose slots may be null.
                // myIndex stays -1 if the user is not among them.
                for(i = 0;i < 3; i++){
                    if(users[i] != null && user.getUserId() == users[i].getUserId()){
                        myIndex = i;
                        break;
                    }
                }
                // Stops at most one video: the first one showing at or after this user's slot,
                // skipping my own client. If myIndex is still -1, users[-1] throws
                // ArrayIndexOutOfBoundsException.
                for(int j = myIndex;j < 3;j++){
                    CbTangUser nextUser = users[j];
                    if(nextUser != null && nextUser.isShowVideo() && nextUser.getUserId() != getMyself().getUserId()){
                        stopViewVideo(nextUser.getUserId());
                        break;
                    }
                }

                // Walks back from this client's slot toward slot 0; if it finishes without a
                // break, i ends at -1, which means no client at or before this one is showing
                // video.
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
        // The id is removed from the manual list even when the user is unknown, so a stale id
        // cannot protect a later video.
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
            // Data channel 71 is read again and fed back through the normal handler, so the sync
            // layout is rebuilt without the removed video.
            onCbCustomizedDataReceived(new CbCustomizedData(71, MainBusiness.getInstance().getCustomizedData(71L)));
        }
    }

    private void showSpeakerVideo(long userId) {
        CbTangUser user = mUserListPresenter.getUserById(userId);
        if(user != null){
            if(SyncService.get().isHostControl()){
                viewManager.showSyncVideoView(userId);
            }else{
                viewManager.showVideoView(userId);
            }
            // This looks the user up a second time. The lookup above has already checked that the
            // user is not null.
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
            // When the user is not known yet, the id is recorded as showing, so it can be picked
            // up when the list is built.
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
                            // The answer may come after sharing has stopped, so sharing is checked
                            // again before the video is shown.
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
}
