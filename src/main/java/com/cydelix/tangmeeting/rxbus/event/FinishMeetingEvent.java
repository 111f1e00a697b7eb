/*
 * Carries no data; the class type is the only information it holds.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class FinishMeetingEvent {
    public FinishMeetingEvent() {}
}
