/*
 * A plain record of the meeting's state, identifiers, host and device details, filled only through
 * setters. Nothing in the class reads the fields back.
 */
package com.cydelix.sdk;

/**
 * The meeting a log upload is about, sent with the logs (LogSubmitControlV2).
 */
public class MeetingData {
    /**
     * Until set, the ints are 0 and the strings null. If Gson serializes this object, it reads the
     * private fields directly, writes each one under its own name and by default leaves null
     * strings out.
     */
    private int meetStatus;
    private String conferenceId;
    private String tempConferenceId;
    private String pcode1;
    private String pcode2;
    private String confTitle;
    private String hostUserId;
    private String osVersion;
    private String osLanguage;
    /**
     * The fields keep these spellings; if the object is serialized by field, renaming one changes
     * its key.
     */
    private int formSDK;
    private String platFromVersion;
    private String netWorkConnetType;

    public void setMeetStatus(int meetStatus) {
        this.meetStatus = meetStatus;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setTempConferenceId(String tempConferenceId) {
        this.tempConferenceId = tempConferenceId;
    }

    public void setPcode1(String pcode1) {
        this.pcode1 = pcode1;
    }

    public void setPcode2(String pcode2) {
        this.pcode2 = pcode2;
    }

    public void setConfTitle(String confTitle) {
        this.confTitle = confTitle;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsLanguage(String osLanguage) {
        this.osLanguage = osLanguage;
    }

    public void setFormSDK(int formSDK) {
        this.formSDK = formSDK;
    }

    public void setPlatFromVersion(String platFromVersion) {
        this.platFromVersion = platFromVersion;
    }

    public void setNetWorkConnetType(String netWorkConnetType) {
        this.netWorkConnetType = netWorkConnetType;
    }
}
