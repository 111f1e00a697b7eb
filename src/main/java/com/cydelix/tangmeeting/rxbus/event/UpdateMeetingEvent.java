/*
 * Event wrapping one MeetingCodeBean reference; the getter returns that same reference, so changes
 * to the bean are shared.
 */
package com.cydelix.tangmeeting.rxbus.event;

import com.cydelix.tangmeeting.bean.MeetingCodeBean;

public class UpdateMeetingEvent {

    MeetingCodeBean meetingCodes;

    public UpdateMeetingEvent(MeetingCodeBean meetingCodes) {
        this.meetingCodes = meetingCodes;
    }

    public MeetingCodeBean getMeetingCodes() {
        return meetingCodes;
    }

}
