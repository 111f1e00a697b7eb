/*
 * Models a meeting's details as read by Gson from JSON in parseJsonString, followed by the empty
 * decodeUnicode. Beyond plain accessors, it resolves the meeting start and end into epoch
 * milliseconds, preferring the seconds fields startTimeUnix and endTimeUnix and falling back to
 * parsing the startTime and endTime strings with the pattern yyyy-MM-dd HH:mm:ss in the device's
 * default time zone. getMeetingStartTime and getMeetingEndTime format that result back through the
 * same pattern, giving an empty string when no time is known. The class and both nested beans are
 * Serializable so the whole object can pass through Java serialization.
 */
package com.cydelix.net.http.resp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeetingInfoResp implements Serializable {

    private String conferenceId;
    private String pwdType;
    private String pcode1;
    private String pcode2;
    private String conferenceJoinUrl;
    private String phoneAccessNumberURL;
    private String countryCodeURL;
    private String startTime;
    private String endTime;
    private String conferenceTitle;
    private String confHostName;
    private RoleListBean roleList;
    private String fileServer;
    private String shareRTMPPath;
    private String viewRTMPPath;
    private String billingCode;
    private List<AccessNumListBean> accessNumList;

    /**
     * The capitalised IsMember is the JSON key Gson reads; its setter can assign it without this
     * because the parameter isMember differs only in case.
     */
    private String IsMember;
    private int businessModel;

    /**
     * Seconds since the epoch; 0 or any negative value counts as unset and makes the millisecond
     * getters fall back to the startTime and endTime strings.
     */
    private long startTimeUnix;
    private long endTimeUnix;
    private boolean autoReduceVideo;

    public long getStartTimeUnix() {
        return startTimeUnix;
    }

    public void setStartTimeUnix(long startTimeUnix) {
        this.startTimeUnix = startTimeUnix;
    }

    public long getEndTimeUnix() {
        return endTimeUnix;
    }

    public void setEndTimeUnix(long endTimeUnix) {
        this.endTimeUnix = endTimeUnix;
    }

    // Start in milliseconds: from the seconds timestamp if set, else parsed from startTime
    public long getMeetingStartTimeUnix() {
        // Stays 0 when neither source yields a time, including after a failed parse, and callers
        // treat 0 as no start known.
        long start = 0;
        if (startTimeUnix > 0) {
            // Converts seconds to milliseconds in long arithmetic: 1500 becomes 1500000.
            start = startTimeUnix * 1000;
        } else if (!TextUtils.isEmpty(startTime)) {
            try {
                // A new formatter per call because SimpleDateFormat keeps mutable state; it uses
                // the default time zone, so the same text yields different instants on devices set
                // to different zones.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date mDate = sdf.parse(startTime);
                start = mDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return start;
    }

    // End in milliseconds: from the seconds timestamp if set, else parsed from endTime
    public long getMeetingEndTimeUnix() {
        long end = 0;
        if (endTimeUnix > 0) {
            // Same conversion as for the start: an endTimeUnix of 3600 gives 3600000 milliseconds.
            end = endTimeUnix * 1000;
        } else if (!TextUtils.isEmpty(endTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date mDate = sdf.parse(endTime);
                end = mDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return end;
    }

    public String getMeetingStartTime() {
        String start = "";
        // Goes through getMeetingStartTimeUnix, so the seconds field wins over startTime whenever
        // both are set.
        long timeUnix = getMeetingStartTimeUnix();
        if (timeUnix > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = new Date(timeUnix);
            // Formatting in the default zone mirrors the parse, so a parsed startTime is rendered
            // again in the same pattern, while a seconds value is shown as local time.
            start = sdf.format(mDate);
        }
        // An empty string, not null, when no start is known, so the result can be displayed
        // without a null check.
        return start;
    }

    public String getMeetingEndTime() {
        String end = "";
        // This local endTimeUnix shadows the field of the same name and holds milliseconds, not
        // seconds; code added below must use this.endTimeUnix to reach the field.
        long endTimeUnix = getMeetingEndTimeUnix();
        if (endTimeUnix > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mDate = new Date(endTimeUnix);
            end = sdf.format(mDate);
        }
        return end;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getConferenceTitle() {
        return conferenceTitle;
    }

    public void setConferenceTitle(String conferenceTitle) {
        this.conferenceTitle = conferenceTitle;
    }

    public String getPcode1() {
        return pcode1;
    }

    public void setPcode1(String pcode1) {
        this.pcode1 = pcode1;
    }

    public String getPcode2() {
        return pcode2;
    }

    public void setPcode2(String pcode2) {
        this.pcode2 = pcode2;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getPwdType() {
        return pwdType;
    }

    public void setPwdType(String pwdType) {
        this.pwdType = pwdType;
    }

    public String getConferenceJoinUrl() {
        return conferenceJoinUrl;
    }

    public void setConferenceJoinUrl(String conferenceJoinUrl) {
        this.conferenceJoinUrl = conferenceJoinUrl;
    }

    public String getPhoneAccessNumberURL() {
        return phoneAccessNumberURL;
    }

    public void setPhoneAccessNumberURL(String phoneAccessNumberURL) {
        this.phoneAccessNumberURL = phoneAccessNumberURL;
    }

    public String getCountryCodeURL() {
        return countryCodeURL;
    }

    public void setCountryCodeURL(String countryCodeURL) {
        this.countryCodeURL = countryCodeURL;
    }

    public RoleListBean getRoleList() {
        return roleList;
    }

    public void setRoleList(RoleListBean roleList) {
        this.roleList = roleList;
    }

    public String getFileServer() {
        return fileServer;
    }

    public void setFileServer(String fileServer) {
        this.fileServer = fileServer;
    }

    public String getIsMember() {
        return IsMember;
    }

    public void setIsMember(String isMember) {
        IsMember = isMember;
    }

    public String getShareRTMPPath() {
        return shareRTMPPath;
    }

    public void setShareRTMPPath(String shareRTMPPath) {
        this.shareRTMPPath = shareRTMPPath;
    }

    public String getViewRTMPPath() {
        return viewRTMPPath;
    }

    public void setViewRTMPPath(String viewRTMPPath) {
        this.viewRTMPPath = viewRTMPPath;
    }

    public boolean isAutoReduceVideo() {
        return autoReduceVideo;
    }

    public void setAutoReduceVideo(boolean autoReduceVideo) {
        this.autoReduceVideo = autoReduceVideo;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public void setConfHostName(String confHostName) {
        this.confHostName = confHostName;
    }

    public List<AccessNumListBean> getAccessNumList() {
        return accessNumList;
    }

    public void setAccessNumList(List<AccessNumListBean> accessNumList) {
        this.accessNumList = accessNumList;
    }

    public int getBusinessModel() {
        return businessModel;
    }

    public void setBusinessModel(int businessModel) {
        this.businessModel = businessModel;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getBillingCode() {
        return billingCode;
    }

    /**
     * Nested under the key roleList; each flag is false when its key is missing, and the whole
     * bean is null when roleList itself is absent.
     */
    public static class RoleListBean implements Serializable {
        private boolean enableChat;

        private boolean enableSaveDoc;

        private boolean enableComment;

        public boolean isEnableChat() {
            return enableChat;
        }

        public void setEnableChat(boolean enableChat) {
            this.enableChat = enableChat;
        }

        public boolean isEnableSaveDoc() {
            return enableSaveDoc;
        }

        public void setEnableSaveDoc(boolean enableSaveDoc) {
            this.enableSaveDoc = enableSaveDoc;
        }

        public boolean isEnableComment() {
            return enableComment;
        }

        public void setEnableComment(boolean enableComment) {
            this.enableComment = enableComment;
        }
    }

    /**
     * One entry of accessNumList, with area and number read from keys of the same names; the list
     * itself is null when the key is absent.
     */
    public static class AccessNumListBean implements Serializable {
        private String area;
        private String number;

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * Malformed JSON throws JsonSyntaxException; null or empty input makes Gson return null, and
     * the decodeUnicode call then throws NullPointerException.
     */
    public static MeetingInfoResp parseJsonString(String jsonString) {
        Gson gson = new Gson();
        MeetingInfoResp data = gson.fromJson(jsonString, MeetingInfoResp.class);
        data.decodeUnicode();
        return data;
    }

    /**
     * Empty body: parseJsonString returns the fields as Gson set them, and the millisecond and
     * string times are computed on each getter call rather than stored here.
     */
    public void decodeUnicode() {

    }
}
