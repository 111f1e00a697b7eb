/*
 * Holds one row of the invitation list: the constructor fixes the row type and whichever of the
 * node or contact data the row carries, and afterwards only the checked flag changes, through
 * setChecked.
 */
package com.cydelix.tangmeeting.bean;

import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.NodeData;

/**
 * 邀请列表的一行：type 1 是组织节点(mNode)，2 是联系人(mContact)
 */
public class BeanInvitation {

    public static final int TYPE_NODE = 1;
    public static final int TYPE_CONTACT = 2;

    private int type;
    private NodeData mNode;
    private ContactData mContact;
    /**
     * Selection state of the row; the constructor does not set it, so every row starts unchecked.
     */
    private boolean checked;

    public BeanInvitation(int type, NodeData node, ContactData contact) {
        this.type = type;
        this.mNode = node;
        this.mContact = contact;
    }

    public int getType() {
        return type;
    }

    public NodeData getmNode() {
        return mNode;
    }

    public ContactData getmContact() {
        return mContact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
