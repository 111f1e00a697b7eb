package com.cydelix.net.http.resp.bean;

import android.os.Bundle;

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

    /** The node as intent extras (name, count, node_id). */
    public Bundle toBundle() {
        // The keys must match the ones fromBundle reads.
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("count", count);
        bundle.putInt("node_id", node_id);
        return bundle;
    }

    /** The node that toBundle wrote; with no extras, a node without a name (the top level). */
    public static NodeData fromBundle(Bundle bundle) {
        if (bundle == null) {
            // With no extras: name null, count 0, node_id 0.
            return new NodeData(null, 0, 0);
        }
        // Missing keys give null for the name and 0 for the ints, e.g. a bundle holding only
        // "name" yields count 0 and node_id 0.
        return new NodeData(bundle.getString("name"), bundle.getInt("count"), bundle.getInt("node_id"));
    }
}
