package com.cydelix.net.http.resp.bean;

import java.util.List;

/**
 * The content of one address-book node: its sub-departments and its contacts.
 */
public class NodesData {
    /**
     * Neither list has a default, so each stays null unless the response fills it.
     */
    private List<NodeData> nodes;
    private List<ContactData> contacts;

    public List<NodeData> getNodes() {
        return nodes;
    }

    public List<ContactData> getContacts() {
        return contacts;
    }
}
