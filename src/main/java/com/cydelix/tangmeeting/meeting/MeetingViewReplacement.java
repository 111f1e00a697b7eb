/*
 * Implements every MeetingContract.View method with no effect, so a presenter can be given a view
 * that ignores all UI requests. The three methods that return values give false from showAlert and
 * null from getCallingNumber and getHandupItemState, so callers using those results must handle
 * them.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;

public class MeetingViewReplacement implements MeetingContract.View {

    /**
     * The presenter is not stored, so this view never calls back into it.
     */
    @Override
    public void setPresenter(MeetingContract.Presenter presenter) {

    }

    @Override
    public void closePage() {

    }

    @Override
    public void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType reason) {

    }

    @Override
    public void showTip(int type, String tipMessage) {

    }

    @Override
    public void onUserRemoved(long confUserId) {

    }

    @Override
    public void showAudioChoose(boolean isMuteOn, String voipNumber) {

    }

    @Override
    public void showPstnChanging(String currentConfUserId) {

    }

    @Override
    public void hidePstnChanging() {

    }

    @Override
    public void onMeetingStateChanged(int meetingState) {

    }

    @Override
    public void onJoinConfFailed(int message,String erroMessage) {

    }

    @Override
    public void initAudioMenu() {

    }

    @Override
    public void showPermissionAlert(String message) {

    }

    @Override
    public void changeScreenOrientation(int changeScreenOrientation) {

    }

    @Override
    public void showTimerAlert(String tipMessage) {

    }

    @Override
    public void showTimerAlert(String tipMessage,int autoCloseTime) {

    }

    @Override
    public boolean showAlert(String tipMessage){
        // Always false; nothing is shown.
        return false;
    }

    @Override
    public void setVideoHandled() {

    }

    @Override
    public void changeToPstn() {

    }

    @Override
    public String getCallingNumber(){return null;};


    @Override
    public void updateLoudspeakerStatus(boolean isLocalLoudspeaker) {

    }

    @Override
    public void showVideoTip(boolean isCountDown) {

    }

    @Override
    public void hideVideoTip() {

    }

    @Override
    public void exitMeetingWithCallError(CallErrorBean errorBean) {

    }

    @Override
    public void showSelfMuteAlert() {

    }

    @Override
    public void showNotification() {

    }

    @Override
    public void stopShareMyVideo() {

    }

    @Override
    public void onConfMuteStatusChanged(boolean isConfMute){

    }

    @Override
    public void showUserList() {

    }

    @Override
    public void closeUserList(boolean closeImm) {

    }

    @Override
    public void closeAudioAnim(){

    }

    @Override
    public void showQsAlertDialog(DialogConfig dialogConfig) {

    }

    @Override
    public BottomMenuItem.STATE getHandupItemState() {
        // Always null, so a caller must not dereference the state.
        return null;
    }

    @Override
    public void setHandupItemState(BottomMenuItem.STATE state) {

    }

    @Override
    public void previewVideoBeforeShare(String message, boolean finishSelf, boolean isAutoStartVideo) {

    }

    @Override
    public void hideSharePointer() {

    }

    @Override
    public void onDesktopShareStopped() {

    }

    @Override
    public void reconnect() {

    }

    @Override
    public void minimize(Context context) {

    }

    @Override
    public void startShareMyVideo(boolean isNotifyClient) {

    }

    @Override
    public void showConfFullDialog() {

    }

}
