package com.cydelix.http.biz.req;

/**
 * Deletes the user's address book kept on the server.
 */
public class ContactDeleteReq {
    private int user_id;

    /**
     * With this constructor user_id stays 0 until setUser_id is called.
     */
    public ContactDeleteReq() {
    }

    public ContactDeleteReq(int userId) {
        this.user_id = userId;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
