/*
 * Starts the meeting's internet voice and then, through dealVOIPSqueak, may mute the local user
 * when another client belonging to them already has audio. The counter muteByVoipSqueak gates that
 * check. Only enterMeetingWithVoip sets it to 1, and only when the local user has a positive UMS
 * id, so any dealVOIPSqueak call made before then only logs. Every check that follows can end
 * early: a muted conference, a missing local user or a missing user list presenter each lead to a
 * return without muting.
 */
package com.cydelix.tangmeeting.meeting.audio;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;

public class AudioService {

    private static final String TAG = "tangphone";

    /**
     * Starts at 0, is set to 1 in enterMeetingWithVoip, and is never set back to 0 in this class.
     */
    private int muteByVoipSqueak = 0;


    public void enterMeetingWithVoip() {
        MainBusiness.getInstance().getMeetingPresenter().startVoip();
        final CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
        // Voice is started before this check, so a user without a positive UMS id still gets voice
        // but is never checked for other clients.
        if (mySelf != null && mySelf.getUmsUserId() > 0) {
            muteByVoipSqueak = 1;
            LogUtil.i(TAG, "enterMeetingWithVoip muteByVoipSqueak:1");
            dealVOIPSqueak();
        }
    }

    public void dealVOIPSqueak() {
        LogUtil.i(TAG, "dealVOIPSqueak muteByVoipSqueak:" + muteByVoipSqueak);
        if (muteByVoipSqueak == 1) {
            boolean isConfernceMute = MainBusiness.getInstance().isConferMute();
            if (isConfernceMute) {//会议是否被闭音了
                LogUtil.i(TAG, "dealVOIPSqueak isConfernceMute");
                return;
            }
            final CbTangUser mySelf = MainBusiness.getInstance().getconfMyUser();
            if (mySelf == null) {
                LogUtil.i(TAG, "dealVOIPSqueak mySelf is null");
                return;
            }
            UserListPresenter userListPresenter = MainBusiness.getInstance().getUserListPresenter();
            if (userListPresenter == null) {
                LogUtil.i(TAG, "dealVOIPSqueak userListPresenter is null");
                return;
            }
            CbTangUser[] users = userListPresenter.getOtherClient(mySelf.getUserId(), mySelf.getUmsUserId());

            boolean hadBoxChooseVoice = false;
            boolean hadPCChooseVoice = false;
            // Each box or PC entry overwrites its flag, so only the last box and the last PC in
            // the array decide. For example, boxes with audio status 3 and then 0 leave
            // hadBoxChooseVoice false. Phone entries change nothing.
            for (CbTangUser user : users) {
                if (user != null) {
                    if (user.isBox()) {//箱子
                        if (user.getAudioStatus() == 0L) {
                            hadBoxChooseVoice = false;
                        } else {
                            hadBoxChooseVoice = true;
                        }
                    } else if (user.isPC()) {//PC
                        if (user.getAudioStatus() == 0L) {
                            hadPCChooseVoice = false;
                        } else {
                            hadPCChooseVoice = true;
                        }
                    } else if (user.isPhone()) {//手机
                    }
                }
            }

            // Only logs; this branch unmutes no one, so a user who is already muted stays muted.
            if (!hadBoxChooseVoice && !hadPCChooseVoice) {//没有一个终端有choose  speaker
                LogUtil.i(TAG, "dealVOIPSqueak unMuteUser");
            } else {
                LogUtil.i(TAG, "dealVOIPSqueak muteUser");
                //这种情况，就是只闭音voip
                MainBusiness.getInstance().muteUser(mySelf.getUserId());
            }
        }
    }
}
