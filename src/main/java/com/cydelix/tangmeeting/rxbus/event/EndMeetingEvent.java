/*
 * Immutable event carrying a message string, stored exactly as passed to the constructor.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class EndMeetingEvent {

    private String message;

    public EndMeetingEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
