/*
 * A mutable holder of join parameters that are set one by one and read back through getters. Four
 * values have getters but no setters: clientType, countryCode, clientOsFrom and
 * clientCurrentVersion. These keep the values they get when the object is made.
 */
package com.cydelix.sdk;

import com.cydelix.tangmeeting.util.SystemUtils;

import java.util.HashMap;

/**
 * What ConferenceControl gathers for the join request (JoinConferenceReq copies it). The name the
 * user types in the name prompt replaces the name given by the host.
 */
public class SDKJoinConferenceReq {
    private String pcode;
    private String userId;
    private String email;
    private String name;
    /**
     * Kept apart from name, and getName prefers it.
     */
    private String inputName;
    private String iconUrl;
    private String tempUserId;
    private String from;
    private String conferenceId;
    private String ucDomain;
    /**
     * Unset ints such as joinConfType, appId and loginStatus read as 0.
     */
    private int joinConfType;
    private int appId;
    /**
     * clientType is 6 and the OS tag is "android". The app version is read from SystemUtils when
     * the object is created, not when it is sent.
     */
    private int clientType = 6;
    private HashMap<String, String> extPrama;
    private String reqFrom;
    private int loginStatus;
    /**
     * Has no setter here, so it stays null.
     */
    private String countryCode;
    private String clientOsFrom = "android";
    private String clientCurrentVersion = SystemUtils.getAppVersion();

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        // Only null falls back to name. After setName("Ann") this gives "Ann", and after
        // setInputName("Bo") it gives "Bo". setInputName("") yields an empty name, not the host's.
        return inputName != null ? inputName : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTempUserId() {
        return tempUserId;
    }

    public void setTempUserId(String tempUserId) {
        this.tempUserId = tempUserId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getUcDomain() {
        return ucDomain;
    }

    public void setUcDomain(String ucDomain) {
        this.ucDomain = ucDomain;
    }

    public int getJoinConfType() {
        return joinConfType;
    }

    public void setJoinConfType(int joinConfType) {
        this.joinConfType = joinConfType;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getClientType() {
        return clientType;
    }

    public HashMap<String, String> getExtPrama() {
        return extPrama;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it show up in this request.
     */
    public void setExtPrama(HashMap<String, String> extPrama) {
        this.extPrama = extPrama;
    }

    public String getReqFrom() {
        return reqFrom;
    }

    public void setReqFrom(String reqFrom) {
        this.reqFrom = reqFrom;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getClientOsFrom() {
        return clientOsFrom;
    }

    public String getClientCurrentVersion() {
        return clientCurrentVersion;
    }
}
