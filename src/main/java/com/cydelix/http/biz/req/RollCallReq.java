/*
 * A roll-call query filled through setters. setAttendeeSign builds the private nested AttendeeSign
 * from three strings, so callers never handle that type.
 */
package com.cydelix.http.biz.req;

/**
 * Asks whether an attendee has signed in to a roll call.
 */
public class RollCallReq {
    private String openRollcallTime;
    private String tempConferenceId;
    private String userId;
    private String conferenceId;

    public void setOpenRollcallTime(String openRollcallTime) {
        this.openRollcallTime = openRollcallTime;
    }

    public void setTempConferenceId(String tempConferenceId) {
        this.tempConferenceId = tempConferenceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    private AttendeeSign attendeeSign;

    /**
     * Each call replaces any earlier AttendeeSign with a new object; attendeeSign is null until
     * the first call.
     */
    public void setAttendeeSign(String userId, String email, String mobile) {
        attendeeSign = new AttendeeSign();
        attendeeSign.userId = userId;
        attendeeSign.email = email;
        attendeeSign.mobile = mobile;
    }

    /**
     * Static and private, with package-private fields, so only this class creates or fills it.
     */
    private static class AttendeeSign {
        String userId;
        String email;
        String mobile;
    }
}
