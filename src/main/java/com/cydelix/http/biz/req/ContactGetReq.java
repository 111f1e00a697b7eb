/*
 * Holds the paging and filter values for one address-book fetch. Every field has only a setter, so
 * callers fill the object and then hand it on whole.
 */
package com.cydelix.http.biz.req;

import java.math.BigInteger;

/**
 * Fetches one page of the user's address book kept on the server.
 */
public class ContactGetReq {
    private int user_id;
    private int count;
    private int page;
    private int valid_contact;
    /**
     * A BigInteger rather than a long, so values beyond the long range fit; it stays null until
     * setLast_request_time runs.
     */
    private BigInteger last_request_time;
    private String conferenceId;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setValid_contact(int valid_contact) {
        this.valid_contact = valid_contact;
    }

    public void setLast_request_time(BigInteger last_request_time) {
        this.last_request_time = last_request_time;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }
}
