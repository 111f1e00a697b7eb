package com.cydelix.http.biz.resp;

/**
 * Roll-call state of an attendee: whether signed, and the server time.
 */
public class AttendeeSignResp {
    private String status;
    /**
     * isSign is an int, not a boolean.
     */
    private int isSign;
    /**
     * The server time as a long; this class fixes no unit.
     */
    private long currentTime;

    public String getStatus() {
        return status;
    }

    public int getIsSign() {
        return isSign;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
