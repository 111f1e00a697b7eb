/*
 * Model-view-presenter contract for the meeting screen. View lists the UI actions a presenter can
 * ask of the screen, and Presenter lists the meeting actions the screen can ask of its presenter.
 * View is bound to this contract's Presenter through IView's type parameter, and
 * MeetingViewReplacement is an implementation of View in which every call does nothing.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.core.base.IPresenter;
import com.cydelix.core.base.IView;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;

import java.util.List;

public interface MeetingContract{
    /**
     * Implementers also provide setPresenter from IView, as MeetingViewReplacement's override
     * shows.
     */
    interface View extends IView<Presenter>{
        void exitMeetingWithCallError(CallErrorBean callErrorBean);
        void minimize(Context context);
        void closePage();
        void onUserRemoved(long confUserId);
        void showAudioChoose(boolean show, String errorMsg);
        void onMeetingStateChanged(int state);
        void onJoinConfFailed(int errorId, String errorMsg);
        void setVideoHandled();
        void changeToPstn();
        void updateLoudspeakerStatus(boolean isLocalLoudspeaker);
        /**
         * Returns a boolean to the caller; the no-op view returns false.
         */
        boolean showAlert(String message);
        void showUserList();
        void closeUserList(boolean closeImm);
        void onConfMuteStatusChanged(boolean isConfMute);
        void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType reason);
        void closeAudioAnim();
        void reconnect();
        void showNotification();
        void initAudioMenu();
        void onDesktopShareStopped();
        void stopShareMyVideo();
        void hideSharePointer();
        void hidePstnChanging();
        void changeScreenOrientation(int orientation);
        /**
         * One of two overloads; this one also takes an autoCloseTime, the other only the message.
         */
        void showTimerAlert(String message, int autoCloseTime);
        void showTimerAlert(String message);
        void showPstnChanging(String number);
        void showPermissionAlert(String message);
        void startShareMyVideo(boolean isNotifyClient);
        void showVideoTip(boolean isCountDown);
        void hideVideoTip();
        /**
         * A view-to-presenter query; the no-op view returns null here and from getCallingNumber,
         * so callers must allow null.
         */
        BottomMenuItem.STATE getHandupItemState();
        void setHandupItemState(BottomMenuItem.STATE state);
        void showSelfMuteAlert();
        void showTip(int type, String tip);
        void previewVideoBeforeShare(String message, boolean alert, boolean isAutoStartVideo);
        String getCallingNumber();
        void showConfFullDialog();
        void showQsAlertDialog(DialogConfig dialogConfig);
    }

    /**
     * Implemented by the meeting presenter; the view drives it through these calls.
     */
    interface Presenter extends IPresenter{
        void setDegradedMySelf(boolean isDegradedMySelf);
        void setAudioTypeChanged(boolean isChanged, int audioType);

        void setChangingVoip();
        void setHandled(boolean audioChooseIsShown);
        /**
         * A startVoip with the same signature is also declared in
         * MeetingManagerContract.Presenter, a separate interface.
         */
        void startVoip();
        void setMeetingStatus(int status);
        int getMeetingStatus();
        void saveMediaContent();
        void onReconnecteFailed();
        void onNetworkDisconnect();
        void endConf();
        void exitMeeting();
        void endMeeting();
        void setHardwareOffline(boolean offLine);
        void onPhoneStateChanged(int phoneState,String incomingNumber);
        void callin();
        void leaveConf();
        void onUserNumberChanged(int userNumber);
        void onSyncVideoBtnClick(CbTangUser user);
        void openUserList();
        void closeUserList();
        void setCallNumber(String callNumber);
        void setCallMode(int mode);
        void startPstn();
        void reconnect();
        void setNeedShowMeetingEndAlert(boolean isNeed);
        void onAudioAnimClosed();
        void startShareMyViedo();
        void stopShareMyVideo();
        void setShowHandupCancelAlert(boolean isShow);
        void stopShareDesktop();
        void onVideoBtnClickWithVideoMonitor();
        void multiCall(List<BeanCollection> collections);
        void startViewVideo(long confUserId);
        void stopViewVideo(long confUserId);
        void addManualVideo(long confUserId);
        /**
         * Takes an array of conference user ids in one call, unlike the single-id video methods
         * around it.
         */
        void setShowingVideo(long[] confUserIds);
        void removeManualVideo(long confUserId);
    }
}
