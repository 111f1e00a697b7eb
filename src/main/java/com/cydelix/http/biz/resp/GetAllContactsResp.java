/*
 * The answer for one organisation node is a list of Contacts read through getContacts. Most
 * Contacts fields can also be rewritten through setters, so callers can adjust an entry, such as
 * its name or avatar, before storing or showing it. userId and company have getters only, so they
 * keep what deserialisation put there.
 */
package com.cydelix.http.biz.resp;

import java.util.List;

/**
 * The contacts of one organisation node.
 */
public class GetAllContactsResp {
    /**
     * Null when the answer has no list; the getter returns the list itself, not a copy.
     */
    private List<Contacts> contacts;

    public List<Contacts> getContacts() {
        return contacts;
    }

    /**
     * One contact of the organisation; also kept in the invitation_department table.
     */
    public static class Contacts {
        /**
         * A String here, while the id column of invitation_department is an int, so copying a
         * contact into that table needs a string-to-int conversion.
         */
        private String id;
        private String userId;
        private String name;
        private String phone;
        private String email;
        private String avatar;
        private String organization;
        private String company;
        private String position;
        /**
         * An int that defaults to 0 when the answer omits it; setFrom lets a caller mark the entry
         * afterwards.
         */
        private int from;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getOrganization() {
            return organization;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public String getCompany() {
            return company;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }
    }
}
