package com.cydelix.http.biz.resp;

/**
 * Result of status 52229 (forced upgrade): the update address.
 */
public class ForceVersion {
    /**
     * Null when the result carried no address.
     */
    private String us;

    public String getUs() {
        return us;
    }
}
