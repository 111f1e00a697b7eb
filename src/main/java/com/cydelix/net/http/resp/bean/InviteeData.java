/*
 * Carries two lists of InviteeBean entries, filled by Gson from the keys "inviteeList" and
 * "attendeeList" in parseJsonString, which then calls the empty decodeUnicode. Because the class
 * is Serializable, Java serialization of it also requires the lists and InviteeBean to be
 * serializable.
 */
package com.cydelix.net.http.resp.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class InviteeData implements Serializable {
    private List<InviteeBean> inviteeList;
    private List<InviteeBean> attendeeList;

    public List<InviteeBean> getInviteeList() {
        return inviteeList;
    }

    public void setInviteeList(List<InviteeBean> inviteeList) {
        this.inviteeList = inviteeList;
    }

    public List<InviteeBean> getAttendeeList() {
        return attendeeList;
    }

    public void setAttendeeList(List<InviteeBean> attendeeList) {
        this.attendeeList = attendeeList;
    }

    public static InviteeData parseJsonString(String jsonString) {
        Gson gson = new Gson();
        InviteeData data = gson.fromJson(jsonString, InviteeData.class);
        data.decodeUnicode();
        return data;
    }

    public void decodeUnicode() {

    }
}
