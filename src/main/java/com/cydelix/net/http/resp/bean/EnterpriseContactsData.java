/*
 * Wraps one NodesData read by Gson from the key "nodes"; parseJsonString builds it and then calls
 * decodeUnicode, whose empty body changes nothing.
 */
package com.cydelix.net.http.resp.bean;

import com.google.gson.Gson;

public class EnterpriseContactsData {
    private NodesData nodes;

    public NodesData getNodes() {
        return nodes;
    }

    public void setNodes(NodesData nodes) {
        this.nodes = nodes;
    }

    public static EnterpriseContactsData parseJsonString(String jsonString) {
        Gson gson = new Gson();
        EnterpriseContactsData data = gson.fromJson(jsonString, EnterpriseContactsData.class);
        data.decodeUnicode();
        return data;
    }

    public void decodeUnicode() {
    }
}
