/*
 * Process-wide singleton list of invitation picks, people and whole departments held as
 * BeanCollection, that the screens add to and remove from with duplicates rejected through
 * BeanCollection.equals. getInvitationContractSet expands the picks into the actual invitees.
 * People become Contacts directly, directory nodes are filled from DaoInvitationDepartment, and
 * address-book organisations from DaoContactLocal, all into one insertion-ordered set. Only
 * getInstance is synchronised; the list itself is not.
 */
package com.cydelix.tangmeeting.invitation.ContactCollection;

import android.text.TextUtils;

import com.cydelix.db.bean.BeanContactLocal;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.db.dao.DaoInvitationDepartment;
import com.cydelix.http.biz.resp.GetAllContactsResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The picks of the invitation screens, shared by them and the meeting (which clears it when the
 * meeting is left): people and whole departments (see BeanCollection). A person is picked once
 * (same name and phone), a department once (same node id, or same organisation name).
 */
public class ContactCollection {
    /**
     * Created on first getInstance under the class lock, then kept for the life of the process.
     */
    private static ContactCollection sInstance;
    private final List<BeanCollection> contacts = new ArrayList<>();

    public static synchronized ContactCollection getInstance() {
        if (sInstance == null) {
            sInstance = new ContactCollection();
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy, so anything added through it skips the duplicate check.
     */
    public List<BeanCollection> getContacts() {
        return contacts;
    }

    public void addContact(BeanCollection contact) {
        // null is ignored, and so is a duplicate by BeanCollection.equals, so picking twice keeps
        // the first instance.
        if (contact != null && !haveContact(contact)) {
            contacts.add(contact);
        }
    }

    /**
     * A null list throws NullPointerException; null entries are skipped by addContact.
     */
    public void addContacts(List<BeanCollection> list) {
        for (BeanCollection contact : list) {
            addContact(contact);
        }
    }

    /**
     * Picks a whole department: a directory node (node_id) or an address-book organisation.
     */
    public void addNode(BeanCollection node) {
        // Sets type 1 on the given object before the duplicate check, so equals compares it as a
        // department (node id, or name) rather than by name and phone.
        node.setType(1);
        addContact(node);
    }

    /**
     * Linear scan. equals is called on the stored bean, and type 1 on either side makes it compare
     * as a department.
     */
    public boolean haveContact(BeanCollection contact) {
        for (BeanCollection bean : contacts) {
            if (bean.equals(contact)) {
                return true;
            }
        }
        return false;
    }

    public void removeContact(BeanCollection contact) {
        // Removes every matching entry through the iterator, which avoids the
        // ConcurrentModificationException that removing inside a for-each would throw.
        Iterator<BeanCollection> it = contacts.iterator();
        while (it.hasNext()) {
            if (it.next().equals(contact)) {
                it.remove();
            }
        }
    }

    /**
     * Unpicks an address-book organisation, by its name.
     */
    public void removeOrg(BeanCollection org) {
        Iterator<BeanCollection> it = contacts.iterator();
        while (it.hasNext()) {
            BeanCollection bean = it.next();
            // An organisation is a type-1 pick with an empty node id, keyed by its name.
            if (bean.getType() == 1 && TextUtils.isEmpty(bean.getNode_id())
                    && TextUtils.equals(bean.getName(), org.getName())) {
                it.remove();
            }
        }
    }

    public boolean hasNode(String nodeId) {
        for (BeanCollection bean : contacts) {
            // TextUtils.equals treats two nulls as equal, so hasNode(null) matches any department
            // pick whose node id is null.
            if (bean.getType() == 1 && TextUtils.equals(bean.getNode_id(), nodeId)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasOrg(String orgName) {
        for (BeanCollection bean : contacts) {
            // Same test as removeOrg.
            if (bean.getType() == 1 && TextUtils.isEmpty(bean.getNode_id())
                    && TextUtils.equals(bean.getName(), orgName)) {
                return true;
            }
        }
        return false;
    }

    public void clearContracts() {
        // Drops every pick, people and departments alike.
        contacts.clear();
    }

    /**
     * Everyone picked, in the order picked: the people, and the members of each picked department
     * (a directory node's members as cached by DaoInvitationDepartment, an organisation's from the
     * phone's address book).
     */
    public Set<GetAllContactsResp.Contacts> getInvitationContractSet() {
        // LinkedHashSet keeps pick order and drops whatever the Contacts type's equals treats as
        // the same person.
        Set<GetAllContactsResp.Contacts> set = new LinkedHashSet<>();
        for (BeanCollection bean : contacts) {
            // Any type other than 1 is treated as a person.
            if (bean.getType() != 1) {
                set.add(toContact(bean.getUid(), bean.getName(), bean.getPhone(), bean.getEmail(), bean.getAvatar(), bean.getFrom()));
            } else if (!TextUtils.isEmpty(bean.getNode_id())) {
                List<GetAllContactsResp.Contacts> members = DaoInvitationDepartment.getInstance().getContactByDepartment(bean.getNode_id());
                // A null member list adds nothing.
                if (members != null) {
                    for (GetAllContactsResp.Contacts member : members) {
                        // from is set on the returned member objects themselves.
                        member.setFrom(bean.getFrom());
                        set.add(member);
                    }
                }
            } else {
                List<BeanContactLocal> members = DaoContactLocal.getInstance().getContactsByOrgName(bean.getName());
                if (members != null) {
                    for (BeanContactLocal member : members) {
                        // Address-book members are copied into new Contacts and carry the
                        // organisation pick's from value.
                        set.add(toContact(member.getId(), member.getName(), member.getPhone(), member.getEmail(), member.getAvatar(), bean.getFrom()));
                    }
                }
            }
        }
        return set;
    }

    /**
     * Only these six fields are set on the new Contacts.
     */
    private static GetAllContactsResp.Contacts toContact(String id, String name, String phone, String email, String avatar, int from) {
        GetAllContactsResp.Contacts contact = new GetAllContactsResp.Contacts();
        contact.setId(id);
        contact.setName(name);
        contact.setPhone(phone);
        contact.setEmail(email);
        contact.setAvatar(avatar);
        contact.setFrom(from);
        return contact;
    }
}
