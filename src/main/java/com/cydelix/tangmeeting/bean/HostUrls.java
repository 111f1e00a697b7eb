/*
 * Mutable set of five host URLs with plain getters and setters; only the four-argument constructor
 * supplies a value the caller did not pass.
 */
package com.cydelix.tangmeeting.bean;

public class HostUrls {

    private String uniformHostUrl;
    private String meetServiceHostUrl;
    private String qsHostUrl;
    private String meetnowHostUrl;
    private String statisticHostUrl;

    /**
     * Leaves every URL null until the matching setter runs.
     */
    public HostUrls() {

    }

    /**
     * Takes four URLs and fills statisticHostUrl with a fixed default, so getStatisticHostUrl is
     * non-null even though the caller never passed it.
     */
    public HostUrls(String uniformHostUrl, String  meetServiceHostUrl, String qsHostUrl, String meetnowHostUrl) {
        this.uniformHostUrl = uniformHostUrl;
        this.meetServiceHostUrl= meetServiceHostUrl;
        this.qsHostUrl = qsHostUrl;
        this.meetnowHostUrl = meetnowHostUrl;
        statisticHostUrl = "https://stats.meeting.example";
    }

    /**
     * Sets all five URLs exactly as given, including any null, with no default for the statistics
     * URL.
     */
    public HostUrls(String uniformHostUrl, String  meetServiceHostUrl, String qsHostUrl, String meetnowHostUrl, String statisticHostUrl) {
        this.uniformHostUrl = uniformHostUrl;
        this.meetServiceHostUrl= meetServiceHostUrl;
        this.qsHostUrl = qsHostUrl;
        this.meetnowHostUrl = meetnowHostUrl;
        this.statisticHostUrl = statisticHostUrl;
    }

    public String getUniformHostUrl() {
        return uniformHostUrl;
    }

    public void setUniformHostUrl(String uniformHostUrl) {
        this.uniformHostUrl = uniformHostUrl;
    }

    public String getMeetServiceHostUrl() {
        return meetServiceHostUrl;
    }

    public void setMeetServiceHostUrl(String meetServiceHostUrl) {
        this.meetServiceHostUrl = meetServiceHostUrl;
    }

    public String getQsHostUrl() {
        return qsHostUrl;
    }

    public void setQsHostUrl(String qsHostUrl) {
        this.qsHostUrl = qsHostUrl;
    }

    public String getMeetnowHostUrl() {
        return meetnowHostUrl;
    }

    public void setMeetnowHostUrl(String meetnowHostUrl) {
        this.meetnowHostUrl = meetnowHostUrl;
    }

    public String getStatisticHostUrl() {
        return statisticHostUrl;
    }

    /**
     * Replaces whichever statistics URL a constructor chose, including the fixed default.
     */
    public void setStatisticHostUrl(String statisticHostUrl) {
        this.statisticHostUrl = statisticHostUrl;
    }
}
