package com.cydelix.net.http.resp.bean;

import java.io.Serializable;

/**
 * A department (node) of the enterprise address book and how many people it holds.
 */
public class NodeData implements Serializable {
    private String name;
    private int count;
    private int node_id;

    public NodeData(String name, int count, int nodeId) {
        this.name = name;
        this.count = count;
        this.node_id = nodeId;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getNode_id() {
        return node_id;
    }
}
