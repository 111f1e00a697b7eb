/*
 * Request body for stopping a conference, naming the user, the temporary conference id and the
 * pcode, all set by the only constructor.
 */
package com.cydelix.http.biz.req;

public class StopConferenceRequest {

    /**
     * Held as a long, wider than the int user ids of the other request bodies here.
     */
    private long userId;
    private String tempConferenceId;
    private String pcode;

    public StopConferenceRequest(long userId, String tempConferenceId, String pcode) {
        this.userId = userId;
        this.tempConferenceId = tempConferenceId;
        this.pcode = pcode;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTempConferenceId() {
        return tempConferenceId;
    }

    public void setTempConferenceId(String tempConferenceId) {
        this.tempConferenceId = tempConferenceId;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
