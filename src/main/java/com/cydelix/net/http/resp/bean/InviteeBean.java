/*
 * A serializable invitee record. id, name, mobile and online have setters, while email and phone
 * have only getters, so they stay null unless filled by means other than the setters.
 */
package com.cydelix.net.http.resp.bean;

import java.io.Serializable;

/**
 * Someone invited to the meeting, and whether he is in it.
 */
public class InviteeBean implements Serializable {
    private long id;
    private String name;
    private String mobile;
    private String email;
    private String phone;
    /**
     * Defaults to false, so an invitee counts as absent until setOnline(true) runs.
     */
    private boolean online;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
