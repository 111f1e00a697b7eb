/*
 * Event object with no state; only its type distinguishes it from others.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class ExitMeetingEvent {

    public ExitMeetingEvent() {
    }
}
