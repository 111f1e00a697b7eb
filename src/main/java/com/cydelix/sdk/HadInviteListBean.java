/*
 * Serializable holder for a conference's invited-attendee list, with total and invited counts, the
 * attendee entries, and the conference's pcode, id and temporary id. It only stores values and
 * checks nothing, so the counts need not match the list size.
 */
package com.cydelix.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * 已邀请列表
 *
 */
public class HadInviteListBean implements Serializable {

    private int totalCount;
    private int invitedCount;
    /**
     * Java serialization of this bean also writes this list, so its entries must be serializable
     * when the list is set.
     */
    private List<InvitePhoneBean> attendeeList;
    private String pcode;
    private String conferenceId;
    private String tempConferenceId;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public void setInvitedCount(int invitedCount) {
        this.invitedCount = invitedCount;
    }

    public List<InvitePhoneBean> getAttendeeList() {
        return attendeeList;
    }

    /**
     * Stores the given list reference; null is allowed, and the field starts as null.
     */
    public void setAttendeeList(List<InvitePhoneBean> attendeeList) {
        this.attendeeList = attendeeList;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getTempConferenceId() {
        return tempConferenceId;
    }

    public void setTempConferenceId(String tempConferenceId) {
        this.tempConferenceId = tempConferenceId;
    }
}
