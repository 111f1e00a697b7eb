/*
 * Callers fill the outer fields (survey kind, action, event, client version, network type, system
 * info, language and billing code) through setters and attach one SurveyInfo that holds the
 * answers and the meeting. Only surveyInfo and lang have getters. Code can therefore fetch the
 * attached SurveyInfo and keep filling it in place after setSurveyInfo. Both classes store each
 * value exactly as given and check none of them.
 */
package com.cydelix.http.biz.req;

/**
 * A survey or account-application answer sent to the statistics host: what the user chose and the
 * meeting it is about.
 */
public class FeedbackRequest {
    /**
     * An int left unset keeps Java's default of 0, so a request built without setSurveyType
     * carries 0.
     */
    private int surveyType;
    private String action;
    private SurveyInfo surveyInfo;
    private String eventId;
    private String version;
    /**
     * networkType likewise defaults to 0 when setNetworkType is never called.
     */
    private int networkType;
    private String systemInfo;
    private String lang;
    private String billingCode;

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the stored object itself, not a copy, so setters called on the result change this
     * request; it is null until setSurveyInfo runs.
     */
    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    public void setSurveyInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    /**
     * The answers and the meeting they are about.
     */
    public static class SurveyInfo {
        private int manualService;
        /**
         * Holds several choices at once; the setter keeps the caller's array itself, so writing to
         * that array afterwards changes what the request carries.
         */
        private int[] evaluateType;
        /**
         * surveyTimes and manualService are plain ints with no range check and default to 0.
         */
        private int surveyTimes;
        /**
         * The apply fields are independent strings that stay null unless their setters run.
         */
        private String applyUserName;
        private String applyPhone;
        private String applyCompany;
        private String applyEmail;
        private String appId;
        private String conferenceTitle;
        private String conferenceStartTime;
        private String conferenceEndTime;
        private String hostUserId;
        private String userId;
        private String nikeName;
        private String conferenceUserId;
        private int host;
        private String conferenceId;
        /**
         * Kept beside conferenceId as a separate string; nothing here checks that the two refer to
         * the same meeting.
         */
        private String tempConferenceId;

        public void setManualService(int manualService) {
            this.manualService = manualService;
        }

        public void setEvaluateType(int[] evaluateType) {
            this.evaluateType = evaluateType;
        }

        public void setSurveyTimes(int surveyTimes) {
            this.surveyTimes = surveyTimes;
        }

        public void setApplyUserName(String applyUserName) {
            this.applyUserName = applyUserName;
        }

        public void setApplyPhone(String applyPhone) {
            this.applyPhone = applyPhone;
        }

        public void setApplyCompany(String applyCompany) {
            this.applyCompany = applyCompany;
        }

        public void setApplyEmail(String applyEmail) {
            this.applyEmail = applyEmail;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setConferenceTitle(String conferenceTitle) {
            this.conferenceTitle = conferenceTitle;
        }

        public void setConferenceStartTime(String conferenceStartTime) {
            this.conferenceStartTime = conferenceStartTime;
        }

        public void setConferenceEndTime(String conferenceEndTime) {
            this.conferenceEndTime = conferenceEndTime;
        }

        public void setHostUserId(String hostUserId) {
            this.hostUserId = hostUserId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setNikeName(String nikeName) {
            this.nikeName = nikeName;
        }

        public void setConferenceUserId(String conferenceUserId) {
            this.conferenceUserId = conferenceUserId;
        }

        public void setHost(int host) {
            this.host = host;
        }

        public void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        public void setTempConferenceId(String tempConferenceId) {
            this.tempConferenceId = tempConferenceId;
        }
    }
}
