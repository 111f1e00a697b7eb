/*
 * Every value is fixed by the constructor, and only setAvatar can change one afterwards.
 * Implementing Serializable lets the whole contact be stored in a Bundle or Intent. The field
 * named user_id is exposed as getUserId.
 */
package com.cydelix.net.http.resp.bean;

import java.io.Serializable;

/**
 * A contact of the enterprise address book (or a local one converted for the invitation).
 */
public class ContactData implements Serializable {
    private String user_id;
    private String name;
    private String phone;
    private String email;
    private String avatar;
    private String position;
    private String organization;

    /**
     * Stores each argument as given and checks none of them for null.
     */
    public ContactData(String userId, String name, String phone, String email, String avatar, String position, String organization) {
        this.user_id = userId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
        this.position = position;
        this.organization = organization;
    }

    public String getUserId() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The only setter, so the avatar is the one value that can be filled in or replaced after the
     * contact is built.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPosition() {
        return position;
    }

    public String getOrganization() {
        return organization;
    }
}
