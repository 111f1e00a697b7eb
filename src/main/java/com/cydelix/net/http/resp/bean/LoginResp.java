/*
 * Models the login response as one flat set of account, site and feature values, filled field by
 * field by Gson in parseJsonString and then passed through decodeUnicode, which has an empty body.
 * Gson matches each JSON key to a private field of the same spelling, so names such as msg_token,
 * icon_url and usedAPP must stay as they are or those values stop arriving. Flags and counts are
 * ints that default to 0 when their key is missing, while identifiers and text are Strings that
 * default to null. The nested ClientVersionBean is Serializable so that a LoginResp can itself go
 * through Java serialization.
 */
package com.cydelix.net.http.resp.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class LoginResp implements Serializable {

    /**
     * Gson reads this and every other field by name through reflection, not through the getters
     * and setters, so an accessor can be renamed without affecting parsing but a field cannot.
     */
    private String attendeeJoinUrl;
    private String billingCode;
    private String msg_token;
    /**
     * These int fields accept a JSON number or a numeric string such as "1", since Gson reads
     * quoted digits as an int; any other text makes parseJsonString throw JsonSyntaxException.
     */
    private int bindMobile;
    private int bindMail;
    private int deployment;
    private int usedAPP;
    private int isSyncBook;
    private int allowHostCall;
    private int confscalePC;
    private int expireday;
    private int pwdType;
    private String customerName;
    private String organizationId;
    /**
     * Unlike ContactsListData, where the same two keys are ints, both are Strings here; Gson turns
     * a JSON number into its text, so 3 arrives as "3" and must be parsed before any numeric
     * comparison.
     */
    private String contactsVersion;
    private String groupVersion;
    private int loginPass;
    private int showContacts;
    /**
     * Nested object under the key clientVersion; null when that key is absent, so callers of
     * getClientVersion must check before reading Version or mv.
     */
    private ClientVersionBean clientVersion;
    private String us;
    private String up;
    /**
     * Kept as the raw String from the JSON and, being non-transient, is written out with the rest
     * of the object whenever a LoginResp is serialized.
     */
    private String password;
    private String isApply;
    private int updatePasswdTip;
    private String updatePasswdUrl;
    private String customerCode;
    private String siteId;
    private String conferencePass;
    /**
     * daysLeft and expireday are separate keys; each stays 0 independently when missing, so one
     * cannot be derived from the other.
     */
    private int daysLeft;
    private int productType;
    private String mailTemplateLanguage;
    private String pcode1;
    private String pcode2;
    private int summit;
    private int identity;
    private String siteUrl;
    private String selfName;
    private String email;
    private String mobile;
    private int listConf;
    private int summary;

    /**
     * Declaration order carries no meaning here; Gson binds by name alone, so fields can be moved
     * or regrouped without changing what is parsed.
     */
    private int balanceEnough;
    private String userName;
    private String icon_url;
    private int userStatus;
    /**
     * An int here, whereas ContactsListBean keeps userId as a String, so values from the two
     * responses need conversion before they can be compared.
     */
    private int userId;
    private String wxUnionid;
    private String wxNickName;
    private int confscalePSTN;
    private int box;
    private int space;
    private int accessNumber;
    private int multiCall;
    private int desktop;
    private int chat;
    private int video;
    private int monitor;
    private int movie;
    private int white;
    private int doc;

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getMailTemplateLanguage() {
        return mailTemplateLanguage;
    }

    public void setMailTemplateLanguage(String mailTemplateLanguage) {
        this.mailTemplateLanguage = mailTemplateLanguage;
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

    public int getSummit() {
        return summit;
    }

    public void setSummit(int summit) {
        this.summit = summit;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getSelfName() {
        return selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getListConf() {
        return listConf;
    }

    public void setListConf(int listConf) {
        this.listConf = listConf;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getMsg_token() {
        return msg_token;
    }

    public void setMsg_token(String msg_token) {
        this.msg_token = msg_token;
    }

    public int getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(int bindMobile) {
        this.bindMobile = bindMobile;
    }

    public int getBindMail() {
        return bindMail;
    }

    public void setBindMail(int bindMail) {
        this.bindMail = bindMail;
    }

    public int getDeployment() {
        return deployment;
    }

    public void setDeployment(int deployment) {
        this.deployment = deployment;
    }

    public int getUsedAPP() {
        return usedAPP;
    }

    public void setUsedAPP(int usedAPP) {
        this.usedAPP = usedAPP;
    }

    public int getIsSyncBook() {
        return isSyncBook;
    }

    public void setIsSyncBook(int isSyncBook) {
        this.isSyncBook = isSyncBook;
    }

    public int getAllowHostCall() {
        return allowHostCall;
    }

    public void setAllowHostCall(int allowHostCall) {
        this.allowHostCall = allowHostCall;
    }

    public int getConfscalePC() {
        return confscalePC;
    }

    public void setConfscalePC(int confscalePC) {
        this.confscalePC = confscalePC;
    }

    public int getExpireday() {
        return expireday;
    }

    public void setExpireday(int expireday) {
        this.expireday = expireday;
    }

    public int getPwdType() {
        return pwdType;
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public int getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(int loginPass) {
        this.loginPass = loginPass;
    }

    public int getShowContacts() {
        return showContacts;
    }

    public void setShowContacts(int showContacts) {
        this.showContacts = showContacts;
    }

    public ClientVersionBean getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(ClientVersionBean clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getUs() {
        return us;
    }

    public void setUs(String us) {
        this.us = us;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsApply() {
        return isApply;
    }

    public void setIsApply(String isApply) {
        this.isApply = isApply;
    }

    public int getUpdatePasswdTip() {
        return updatePasswdTip;
    }

    public void setUpdatePasswdTip(int updatePasswdTip) {
        this.updatePasswdTip = updatePasswdTip;
    }

    public String getUpdatePasswdUrl() {
        return updatePasswdUrl;
    }

    public void setUpdatePasswdUrl(String updatePasswdUrl) {
        this.updatePasswdUrl = updatePasswdUrl;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getConferencePass() {
        return conferencePass;
    }

    public void setConferencePass(String conferencePass) {
        this.conferencePass = conferencePass;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(int daysLeft) {
        this.daysLeft = daysLeft;
    }

    /**
     * A new Gson is created on each call and holds no shared state. Malformed JSON throws
     * JsonSyntaxException, and null or empty input makes Gson return null, so the decodeUnicode
     * call that follows throws NullPointerException.
     */
    public static LoginResp parseJsonString(String jsonString) {
        Gson gson = new Gson();
        LoginResp data = gson.fromJson(jsonString, LoginResp.class);
        data.decodeUnicode();
        return data;
    }

    /**
     * Called by parseJsonString after each parse; its body is empty, so the object keeps exactly
     * the values Gson gave it.
     */
    public void decodeUnicode() {

    }

    public String getWxUnionid() {
        return wxUnionid;
    }

    public void setWxUnionid(String wxUnionid) {
        this.wxUnionid = wxUnionid;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public int getConfscalePSTN() {
        return confscalePSTN;
    }

    public void setConfscalePSTN(int confscalePSTN) {
        this.confscalePSTN = confscalePSTN;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
    }

    public int getBalanceEnough() {
        return balanceEnough;
    }

    public void setBalanceEnough(int balanceEnough) {
        this.balanceEnough = balanceEnough;
    }

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getAccessNumber() {
        return accessNumber;
    }

    public void setAccessNumber(int accessNumber) {
        this.accessNumber = accessNumber;
    }

    public int getMultiCall() {
        return multiCall;
    }

    public void setMultiCall(int multiCall) {
        this.multiCall = multiCall;
    }

    /**
     * Must stay Serializable because LoginResp holds one in clientVersion; otherwise serializing a
     * LoginResp with a non-null clientVersion would throw NotSerializableException.
     */
    public static class ClientVersionBean implements Serializable {
        /**
         * The capital V is part of the mapping: Gson reads only the key "Version", so a lowercase
         * "version" in the JSON would leave this null.
         */
        private String Version;
        private String mv;

        public String getVersion() {
            return Version;
        }

        public void setVersion(String Version) {
            this.Version = Version;
        }

        public String getMv() {
            return mv;
        }

        public void setMv(String mv) {
            this.mv = mv;
        }
    }

    /**
     * Holds four String values that Gson would map from keys of the same names; unlike
     * ClientVersionBean it does not implement Serializable, so it cannot be written out by Java
     * serialization as it stands.
     */
    public static class ConfListBean {
        private String hostName;
        private String pcode2;
        private String email;
        private String selfName;

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        public String getPcode2() {
            return pcode2;
        }

        public void setPcode2(String pcode2) {
            this.pcode2 = pcode2;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSelfName() {
            return selfName;
        }

        public void setSelfName(String selfName) {
            this.selfName = selfName;
        }
    }

    /**
     * Read from the key "attendeeJoinUrl" and null when that key is absent; the getter returns it
     * unchanged with no fallback.
     */
    public String getAttendeeJoinUrl() {
        return attendeeJoinUrl;
    }

    public void setAttendeeJoinUrl(String attendeeJoinUrl) {
        this.attendeeJoinUrl = attendeeJoinUrl;
    }
}
