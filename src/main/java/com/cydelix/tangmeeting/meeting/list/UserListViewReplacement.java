/*
 * Implements the user-list view contract with no screen behind it. Nearly every callback is an
 * empty method, so presenter calls that would update a display have no effect. The only state is a
 * user list, set through the constructor or setUserList and read back through getUserList. It also
 * supplies a fresh adapter on each request and the meeting presenter held by the MainBusiness
 * singleton.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.meeting.MeetingContract;

import java.util.ArrayList;
import java.util.List;

public class UserListViewReplacement implements UserListContract.View {
    private List<CbTangUser> userList;

    /**
     * This replaces the stored reference; getUserList returns this same list object.
     */
    public void setUserList(ArrayList<CbTangUser> userList) {
        this.userList = userList;
    }

    public UserListViewReplacement(List<CbTangUser> userList) {
        this.userList = userList;
    }

    @Override
    public void onConfLockChanged(boolean isLocked) {

    }

    @Override
    public void setKickOut(boolean kickOut) {

    }

    @Override
    public void onConferMuteStatusChanged(boolean isMute) {

    }

    /**
     * The argument is ignored, so the list seen by getUserList changes only through the
     * constructor or setUserList.
     */
    @Override
    public void setUsers(List<CbTangUser> userList) {

    }

    @Override
    public void onCallFailed(long userId, long time) {

    }

    @Override
    public void onSyncOrMonitorChanged(boolean isSync, boolean isMonitor) {

    }

    @Override
    public void updateLoudSpeakerStatus(boolean on) {

    }

    @Override
    public boolean kickOut() {
        // Always reports false, whatever was passed to setKickOut.
        return false;
    }

    @Override
    public UserListAdapter getUserListAdapter() {
        // Each call builds a new adapter, so two calls never return the same instance.
        return new UserListAdapter();
    }

    @Override
    public MeetingContract.Presenter getMeetingPresenter() {
        // Looked up from the singleton on every call instead of being stored here.
        return MainBusiness.getInstance().getMeetingPresenter();
    }

    @Override
    public void releaseResource() {

    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void dismissUserActionMenu() {

    }

    @Override
    public void showMeetingInfoPage(MeetingInfoResp meetingInfoData) {

    }

    @Override
    public List<CbTangUser> getUserList() {
        return userList;
    }

    @Override
    public void showQsDialog() {

    }

    @Override
    public void cancelQsDialog() {

    }

    @Override
    public void showQsToast(String message) {

    }

    @Override
    public void showNoVacancyMessage() {

    }

    @Override
    public void showErrorTip(String msg) {

    }

    @Override
    public void hideErrorTip() {

    }

    @Override
    public void showNormalTip(String msg, int type) {

    }

    @Override
    public void hideNormalTip(int type) {

    }

    @Override
    public void onUserNumChanged(int size) {

    }

    @Override
    public void setPresenter(UserListContract.Presenter presenter) {

    }

    @Override
    public void showCount(int online, int all) {

    }
}
