/*
 * Presenter that registers itself with its view when constructed, leaves startVoip empty, and
 * after the base class handles a reconnect tells the view the meeting state is 5.
 */
package com.cydelix.tangmeeting.meeting;

import com.cydelix.core.base.MeetingBasePresenter;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;

public class MeetingManager extends MeetingBasePresenter implements MeetingManagerContract.Presenter{
    private MeetingManagerContract.View mMeetingView;
    public MeetingManager(MeetingManagerContract.View meetingView){
        mMeetingView=meetingView;
        // The view must be non-null, and it receives this presenter before any callback can reach
        // it.
        mMeetingView.setPresenter(this);
    }
    @Override
    public void startVoip() {

    }


    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS status) {
        super.onCbConfReconnected(status);
        // The base handling runs first, then the view is given the fixed state value 5.
        mMeetingView.onMeetingStateChanged(5);
    }
}
