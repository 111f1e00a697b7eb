/*
 * A second contract for the same user-list screen: its View drops the adapter and tip levels and
 * adds closePage and addAllGroupList for ConventionBean groups, and its Presenter adds
 * meetingStatusChange. The property-change and video-click methods are named onUserPorpertyChanged
 * and vedioBtnClicked here, unlike UserListContract, so a class implementing both presenters needs
 * both names.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.bean.ConventionBean;

import java.util.ArrayList;

public interface UserListContractV2 {


    interface View extends IView<Presenter> {

        void onUserNumChanged(int num);

        void showMeetingInfoPage(MeetingInfoResp meetingInfo);


        void showErrorTip(String message);

        void hideErrorTip();

        void closePage();

        void updateMenu();

        void showCount(int count, int mode);

         /**
          * Receives the whole group list in one call as an ArrayList of ConventionBean.
          */
         void addAllGroupList(ArrayList<ConventionBean> list);

        void setKickOut(boolean kickOut);

        /**
         * Reads the flag written by setKickOut.
         */
        boolean kickOut();

    }

    interface Presenter extends IPresenter {

        void initUserList();

        void addUser(CbTangUser tangUser);

        void removeUser(CbTangUser tangUser);

        void onUserPorpertyChanged(CbTangUser tangUser);

        /**
         * @param userId
         * @param isNewMsg
         */
        void hasNewMessage(long userId, boolean isNewMsg);

        CbTangUser getUserById(long userId);

        void onSessionErrorHandle(String err, String errDesc);

        /**
         * 会议状态改变的回调
         * @param meetingStatus
         */
        void meetingStatusChange(String meetingStatus);

        void onMeetingInfoAccessed(MeetingInfoResp meetingInfoResp);

        void transferMasterRole();

        void updateMenu();

        /**
         * 语音按钮点击
         *
         * @param position
         */
        void voiceBtnClicked(int position);

        /**
         * 视频按钮点击
         *
         * @param position
         */
        void vedioBtnClicked(int position);

    }

}
