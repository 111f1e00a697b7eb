/*
 * A read-only answer shape: its fields are private and have no setters or constructor, so only
 * reflective means such as a JSON deserialiser can fill them. After that, code reads them through
 * the getters.
 */
package com.cydelix.http.biz.resp;

import java.util.List;

/**
 * The user's address book kept on the server, and its name.
 */
public class ContactListResp {
    /**
     * getData returns the list itself, and it is null when the answer carried none, so callers
     * should check before iterating.
     */
    private List<DataBean> data;
    private String address_book_name;

    public List<DataBean> getData() {
        return data;
    }

    public String getAddress_book_name() {
        return address_book_name;
    }

    /**
     * One address-book entry.
     */
    public static class DataBean {
        /**
         * Each entry field is a string that stays null when the answer leaves it out.
         */
        private String contact_id;
        private String user_id;
        private String display_name;
        private String mobile;
        private String email;
        private String company_name;
        private String org_name;
        private String position;

        public String getContact_id() {
            return contact_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getOrg_name() {
            return org_name;
        }

        public String getPosition() {
            return position;
        }
    }
}
