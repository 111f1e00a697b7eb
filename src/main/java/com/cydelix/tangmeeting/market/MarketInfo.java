/*
 * Groups user values (name, mobile, email, title, company, userId), meeting values (billingCode,
 * conferenceId), the appId and two addresses (marketUrl, registUrl). It is a plain mutable holder
 * with no checks or defaults. Each field stays null until something sets it, so whoever reads it
 * must allow for null.
 */
package com.cydelix.tangmeeting.market;

/**
 * What the after-meeting market page is opened with: the user, the meeting and the page's URL
 * (MeetingPresenter.gatherMarketInfo fills it, MarketActivity builds the page address from it).
 */
public class MarketInfo {
    private String name;
    private String mobile;
    private String email;
    private String title;
    private String company;
    private String billingCode;
    private String userId;
    private String conferenceId;
    private String appId;
    /**
     * Stored as given; nothing here checks or completes the address.
     */
    private String marketUrl;
    private String registUrl;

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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getRegistUrl() {
        return registUrl;
    }

    public void setRegistUrl(String registUrl) {
        this.registUrl = registUrl;
    }
}
