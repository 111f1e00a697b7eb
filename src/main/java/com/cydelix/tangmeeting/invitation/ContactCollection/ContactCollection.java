package com.cydelix.tangmeeting.invitation.ContactCollection;

import android.text.TextUtils;

import com.cydelix.http.biz.resp.GetAllContactsResp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The invitees picked so far, shared by the invitation screens and the meeting (which clears it
 * when the meeting is left). A number is picked once: adding a contact whose phone is already in
 * the list replaces nothing.
 */
public class ContactCollection {
    private static ContactCollection sInstance;
    private final List<BeanCollection> contacts = new ArrayList<>();

    public static synchronized ContactCollection getInstance() {
        if (sInstance == null) {
            sInstance = new ContactCollection();
        }
        return sInstance;
    }

    public List<BeanCollection> getContacts() {
        return contacts;
    }

    public void addContact(BeanCollection contact) {
        if (contact != null && !haveContact(contact)) {
            contacts.add(contact);
        }
    }

    public boolean haveContact(BeanCollection contact) {
        for (BeanCollection bean : contacts) {
            if (TextUtils.equals(bean.getPhone(), contact.getPhone())
                    && TextUtils.equals(bean.getName(), contact.getName())) {
                return true;
            }
        }
        return false;
    }

    public void clearContracts() {
        contacts.clear();
    }

    /**
     * The picked invitees as contacts of the directory, in the order picked.
     */
    public Set<GetAllContactsResp.Contacts> getInvitationContractSet() {
        Set<GetAllContactsResp.Contacts> set = new LinkedHashSet<>();
        for (BeanCollection bean : contacts) {
            GetAllContactsResp.Contacts contact = new GetAllContactsResp.Contacts();
            contact.setId(bean.getUid());
            contact.setName(bean.getName());
            contact.setPhone(bean.getPhone());
            contact.setEmail(bean.getEmail());
            contact.setAvatar(bean.getAvatar());
            set.add(contact);
        }
        return set;
    }
}
