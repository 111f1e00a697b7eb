/*
 * Carries the ukey and request type of a short-link request; implementing Serializable lets an
 * instance go through Java object serialization, since both fields are Strings.
 */
package com.cydelix.http.biz.req;

import java.io.Serializable;

public class ShortLinkReq implements Serializable{
    public ShortLinkReq(String ukey,String reqType) {
        this.ukey = ukey;
        this.reqType = reqType;
    }

    private String ukey;

    private String reqType;

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }
}
