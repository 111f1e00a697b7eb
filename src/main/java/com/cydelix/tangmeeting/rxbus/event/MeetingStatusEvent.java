/*
 * Immutable event whose status string is the constructor argument, returned unchanged by
 * getStatus.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class MeetingStatusEvent {

    private String status;

    public MeetingStatusEvent(String event) {
        status = event;
    }

    public String getStatus() {
        return status;
    }

}
