package com.cydelix.tangmeeting.invitation.ContactCollection;

import com.cydelix.net.http.resp.bean.ContactData;

import java.io.Serializable;

/**
 * One pick of the invitation screens, kept in ContactCollection: a person (type 0: a contact with
 * a phone number, or a dialled number) or a whole department (type 1: a node of the enterprise
 * directory, node_id, when from is 1; an organisation of the phone's address book, by name, when
 * from is 2). MeetingActivity receives the people as extra "contracts" to dial out to.
 */
public class BeanCollection implements Serializable {
    private String uid;
    private String id;
    private String name;
    private String phone;
    private String email;
    private String mobile;
    private String avatar;
    private String node_id;
    private int type;
    private int from;

    public BeanCollection() {
    }

    public BeanCollection(ContactData contact) {
        // Leaves type and from at 0, so the result is a person; id, mobile and node_id stay null.
        this(contact.getUserId(), contact.getName(), contact.getPhone(), contact.getEmail(), contact.getAvatar());
    }

    public BeanCollection(String uid, String name, String phone, String email, String avatar) {
        this.uid = uid;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * The same pick: for a person the same name and phone, for a department the same node id (or,
     * for an address-book organisation, the same name).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BeanCollection)) {
            return false;
        }
        BeanCollection other = (BeanCollection) o;
        // A department only equals a department. If either has a node id, the node ids alone
        // decide and names are ignored.
        if (type == 1 || other.type == 1) {
            if (type != other.type) {
                return false;
            }
            if (node_id != null || other.node_id != null) {
                return equal(node_id, other.node_id);
            }
        } else if (!equal(phone, other.phone)) {
            return false;
        }
        // Reached for people and for two organisations without node ids.
        return equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes the fields equals uses: the node id for a directory node, the name for an
        // organisation, and the name and phone for a person.
        int h = type;
        if (type == 1 && node_id != null) {
            return h * 31 + node_id.hashCode();
        }
        h = h * 31 + (name == null ? 0 : name.hashCode());
        return type == 1 ? h : h * 31 + (phone == null ? 0 : phone.hashCode());
    }

    /**
     * Null-safe: two nulls are equal.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
