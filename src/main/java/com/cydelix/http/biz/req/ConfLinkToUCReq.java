package com.cydelix.http.biz.req;

/**
 * Asks for the conference link to share: who shares, the meeting code and the conference.
 */
public class ConfLinkToUCReq {
    private String userName;
    private String pcode;
    private String conferenceId;
    private String tempUserId;

    /**
     * The values are fixed at construction; the class has no setters or getters to change or read
     * them.
     */
    public ConfLinkToUCReq(String userName, String pcode, String conferenceId, String tempUserId) {
        this.userName = userName;
        this.pcode = pcode;
        this.conferenceId = conferenceId;
        this.tempUserId = tempUserId;
    }
}
