/*
 * Event with no fields; only its class type identifies it when handled.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UpdateMeetingCodeEvent {
    public UpdateMeetingCodeEvent() {}
}
