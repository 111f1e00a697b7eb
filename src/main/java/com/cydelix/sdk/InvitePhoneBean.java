package com.cydelix.sdk;

/**
 * A phone number the host asks the meeting to call out to.
 */
public class InvitePhoneBean {
    /**
     * Plain holder; each field stays null until its setter is called.
     */
    private String name;
    private String phoneNumber;
    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
