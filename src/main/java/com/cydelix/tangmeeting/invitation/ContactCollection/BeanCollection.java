package com.cydelix.tangmeeting.invitation.ContactCollection;

import java.io.Serializable;

/**
 * One invitee picked for the meeting (a contact with a phone number, or a dialled number): what
 * the invitation screens collect in ContactCollection and what MeetingActivity receives as extra
 * "contracts" to dial out to.
 */
public class BeanCollection implements Serializable {
    private String uid;
    private String id;
    private String name;
    private String phone;
    private String email;
    private String mobile;
    private String avatar;

    public BeanCollection() {
    }

    public BeanCollection(String uid, String name, String phone, String email, String avatar) {
        this.uid = uid;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }
}
