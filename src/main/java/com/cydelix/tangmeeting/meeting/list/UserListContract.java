/*
 * Pairs the meeting user-list screen with its presenter in MVP form. View, typed as IView of this
 * Presenter, covers what the screen shows, such as the user count, the UserListAdapter, tips, QS
 * dialogs and the kick-out flag. Presenter receives user add, remove and property-change events
 * and handles roles, invites, messages and voice or video button clicks given by position.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.meeting.MeetingContract;

import java.util.List;

/**
 * mvp-userListContract
 */

public interface UserListContract {

    interface View extends IView<Presenter>{

        void onUserNumChanged(int num);

        /**
         * Exposes the adapter itself, so callers can reach its user list and click listener
         * directly.
         */
        UserListAdapter getUserListAdapter();

        void onCallFailed(long callType, long reason);

        /**
         * 置KickOut为true标记被踢
         * @param kickOut
         */
        void setKickOut(boolean kickOut);
        /**
         * Reads the flag written by setKickOut.
         */
        boolean kickOut();

        List<CbTangUser> getUserList();

        void updateLoudSpeakerStatus(boolean open);

        void updateMenu();

        void onConferMuteStatusChanged(boolean status);

        void setUsers(List<CbTangUser> users);

        void onConfLockChanged(boolean isLock);

        /**
         * @param isSyncOpen
         * @param isUserMonitor 用户是否打开了监看
         */
        void onSyncOrMonitorChanged(final boolean isSyncOpen, final boolean isUserMonitor);

        /**
         * 当申请添加的PC或者盒子已经满盟了
         */
        void showNoVacancyMessage();


        void showMeetingInfoPage(MeetingInfoResp meetingInfo);

        void showQsDialog();
        void cancelQsDialog();
        void showQsToast(String msg);



        /**
         * Normal tips carry a level on both show and hide; error tips have a show and hide pair
         * without one.
         */
        void showNormalTip(String message, int level);
        void hideNormalTip(int level);

        void showErrorTip(String message);
        void hideErrorTip();

        void releaseResource();

        /**
         * Links the list screen to the meeting screen's presenter from MeetingContract.
         */
        MeetingContract.Presenter getMeetingPresenter();

        void showCount(int count, int mode);

        void dismissUserActionMenu();
    }

    interface Presenter extends IPresenter {

         void initUserList();

         /**
          * Roster changes arrive one user at a time through these three methods.
          */
         void addUser(CbTangUser tangUser);

         void removeUser(CbTangUser tangUser);

         void onUserPropertyChanged(CbTangUser tangUser);

        /**
         * 此用户设置有新消息
         * @param userId
         * @param isNewMsg
         */
         void hasNewMessage(long userId, boolean isNewMsg);

        /**
         * Looks a user up by long id, the same id type that hasNewMessage and isSameAccountUser
         * take.
         */
        CbTangUser getUserById(long userId);

        void onSessionErrorHandle(String err, String errDesc);

        void onMeetingInfoAccessed(MeetingInfoResp meetingInfoResp);

        void transferMasterRole();

        void updateMenu();

        /**
         * 返回所有usr中是否包含有PC或者盒子设备
         */

        boolean hasBoxOrPC();

        long getMainSpeakerUserId();

        /**
         * 发送邀请到qq
         */
        void sendQQMeetingInvite(final Context context);

        /**
         * 发送会议邀请到wechat
         */
        void sendWechatMeetingInvite(final Context context);


        /**
         * 语音按钮点击
         * @param position
         */
        void voiceBtnClicked(int position);

        /**
         * 视频按钮点击
         * @param position
         */
        void videoBtnClicked(int position);

        CbTangUser getMySelf();

        /**
         * 是否正好是同一个帐号的多次登录
         * @param userId1
         * @param userId2
         * @return
         */
        boolean isSameAccountUser(long userId1, long userId2);

        long getMainSpeakerBoxUserId();

        void notifyDataChanged(long who);

        /**
         * Presenter-side counterparts of the View's showErrorTip and hideErrorTip.
         */
        void showErrorTip(String s);

        void hideErrorTip();

        /**
         * 设置后不再显示错误提示
         * @param tipHasClosed
         */
        void setTipHasClosed(boolean tipHasClosed);

    }
}
