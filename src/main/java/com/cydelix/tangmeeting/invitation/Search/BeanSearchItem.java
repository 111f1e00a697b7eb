/*
 * Holds one search-result row: a local contact for TYPE_LOCAL or a server contact for TYPE_SERVER,
 * with the other reference left null as the presenter builds them; the adapter also uses the type
 * as its section key.
 */
package com.cydelix.tangmeeting.invitation.Search;

import com.cydelix.db.bean.BeanContact;
import com.cydelix.net.http.resp.bean.ContactData;

public class BeanSearchItem {
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_SERVER = 2;
    private BeanContact mContact = null;
    private ContactData mContactData = null;
    /**
     * Starts at 0, which matches neither constant, so an item of this default type gets an empty
     * section header.
     */
    private int mType = 0;

    public BeanSearchItem(int mType, BeanContact mContact, ContactData mContactData) {
        this.mType = mType;
        this.mContact = mContact;
        this.mContactData = mContactData;
    }

    public BeanContact getContact() {
        return mContact;
    }

    public void setContact(BeanContact mContact) {
        this.mContact = mContact;
    }

    public ContactData getContactData() {
        return mContactData;
    }

    public void setContactData(ContactData mContactData) {
        this.mContactData = mContactData;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }


}
