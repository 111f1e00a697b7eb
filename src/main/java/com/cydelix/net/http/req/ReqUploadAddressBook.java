/*
 * A request body extending ReqBase whose contact list is built bottom-up. Each AddressBookPhone
 * and AddressBookEmail is filled through its setters and collected into lists on a Contact, and
 * the Contacts are then set on the request. All three nested classes are static and have only
 * setters, so they can be built without an enclosing request and nothing here reads them back.
 * Lists are kept as given, so adding to one after setting it changes the request.
 */
package com.cydelix.net.http.req;

import java.util.List;

/**
 * Uploads the phone's address book.
 */
public class ReqUploadAddressBook extends ReqBase {
    /**
     * Null until setContacts runs.
     */
    private List<Contact> contacts;

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * One uploaded contact with its phones and emails.
     */
    public static class Contact {
        private String id;
        private String name;
        private String nameAbb;
        private String company;
        private String avatar;
        private String letters;
        private String szm;
        /**
         * A contact may hold several phones, each with its own kind; the list stays null until
         * setPhone runs, just as email does until setEmail.
         */
        private List<AddressBookPhone> phone;
        private List<AddressBookEmail> email;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNameAbb(String nameAbb) {
            this.nameAbb = nameAbb;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLetters(String letters) {
            this.letters = letters;
        }

        public void setSzm(String szm) {
            this.szm = szm;
        }

        public void setPhone(List<AddressBookPhone> phone) {
            this.phone = phone;
        }

        public void setEmail(List<AddressBookEmail> email) {
            this.email = email;
        }
    }

    /**
     * A phone number and its kind.
     */
    public static class AddressBookPhone {
        /**
         * phoneType is free text, and nothing here limits its values.
         */
        private String phoneType;
        private String phoneNumber;

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * An email address and its kind.
     */
    public static class AddressBookEmail {
        /**
         * emailType is free text as well, so each address carries its own kind.
         */
        private String emailType;
        private String emailAddress;

        public void setEmailType(String emailType) {
            this.emailType = emailType;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }
    }
}
