/*
 * Holds the contacts-list payload that Gson builds from a JSON string: two integer version
 * counters plus a list of contact entries, each a flat set of string fields. parseJsonString is
 * the entry point; Gson fills the private fields by reflection, matching JSON keys to field names
 * exactly, then decodeUnicode is called on the result before it is returned. The accessors only
 * read and write those fields, so an absent key leaves an int at 0 and a String or the list at
 * null.
 */
package com.cydelix.net.http.resp.bean;

import com.google.gson.Gson;

import java.util.List;

public class ContactsListData {
    /**
     * Read from the key "contactsVersion"; a missing key leaves 0, so 0 cannot be told apart from
     * an absent value.
     */
    private int contactsVersion;
    private int groupVersion;
    /**
     * Null, not an empty list, when the JSON has no contactsList key, so code that iterates it
     * must check first.
     */
    private List<ContactsListBean> contactsList;

    public int getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(int contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public List<ContactsListBean> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<ContactsListBean> contactsList) {
        this.contactsList = contactsList;
    }

    /**
     * Malformed JSON throws Gson's JsonSyntaxException; for null or empty input Gson returns null,
     * and the decodeUnicode call on the next line then throws NullPointerException.
     */
    public static ContactsListData parseJsonString(String jsonString) {
        Gson gson = new Gson();
        ContactsListData data = gson.fromJson(jsonString, ContactsListData.class);
        data.decodeUnicode();
        return data;
    }

    /**
     * Empty body, so parseJsonString returns the object exactly as Gson filled it.
     */
    public void decodeUnicode() {

    }

    public static class ContactsListBean {
        /**
         * Field names are the JSON keys, so renaming cId or szm changes which key Gson reads.
         */
        private String cId;
        private String userId;
        private String name;
        private String nameAbb;
        private String letters;
        private String company;
        private String phoneDefault;
        private String emailDefault;
        private String avatar;
        private String szm;

        public String getCId() {
            return cId;
        }

        public void setCId(String cId) {
            this.cId = cId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNameAbb() {
            return nameAbb;
        }

        public void setNameAbb(String nameAbb) {
            this.nameAbb = nameAbb;
        }

        public String getLetters() {
            return letters;
        }

        public void setLetters(String letters) {
            this.letters = letters;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getPhoneDefault() {
            return phoneDefault;
        }

        public void setPhoneDefault(String phoneDefault) {
            this.phoneDefault = phoneDefault;
        }

        public String getEmailDefault() {
            return emailDefault;
        }

        public void setEmailDefault(String emailDefault) {
            this.emailDefault = emailDefault;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSzm() {
            return szm;
        }

        public void setSzm(String szm) {
            this.szm = szm;
        }
    }
}
