package com.cydelix.http.biz.resp;

/**
 * Conference cluster state (0 = normal) and the password type.
 */
public class ClusterStatusResp {
    /**
     * An instance that was never filled in reads clusterStatus 0, the normal state.
     */
    private int clusterStatus;
    private int pwdType;

    public int getClusterStatus() {
        return clusterStatus;
    }

    public int getPwdType() {
        return pwdType;
    }
}
