package com.tang.addressbook;

import java.util.HashMap;
import java.util.Map;

/**
 * One contact read from the phone's address book: name, its pinyin key, phones and emails by kind,
 * and company.
 */
public class Contactor {
    /**
     * Keyed by kind with one value each, so a second phone or email of the same kind replaces the
     * first.
     */
    public Map<String, String> phones = new HashMap<>();
    public Map<String, String> emails = new HashMap<>();
    public String companyName;
    public String contactsName;
    private String pinyinKey;

    public String getContactsName() {
        return contactsName;
    }

    public void setContactsName(String contactsName) {
        this.contactsName = contactsName;
    }

    public String getPinyinKey() {
        return pinyinKey;
    }

    public void setPinyinKey(String pinyinKey) {
        this.pinyinKey = pinyinKey;
    }
}
