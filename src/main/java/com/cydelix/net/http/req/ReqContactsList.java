/*
 * Holds the four string parameters of a contact-list request. toJsonString from ReqBase writes
 * them as JSON keyed by the field names, so renaming a field changes the key that is sent. A field
 * left null is omitted from the output, because a default Gson does not serialize nulls.
 */
package com.cydelix.net.http.req;

/**
 * 获取联系人列表数据
 */
public class ReqContactsList extends ReqBase {

    private String userId;

    private String contactsVersion;

    private String countryCode;

    private String groupVersion;

    /**
     * Values are stored as given, with no checks, so any of them may be null.
     */
    public ReqContactsList(String userId, String contactsVersion, String countryCode, String groupVersion) {
        this.userId = userId;
        this.contactsVersion = contactsVersion;
        this.countryCode = countryCode;
        this.groupVersion = groupVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }
}
