package com.cydelix.http.biz.resp;

/**
 * Site login answer: the site id and the login address.
 */
public class CompanyLoginResp {
    /**
     * Only setters exist; this class gives no way to read the values back.
     */
    private String siteId;
    private String loginUrl;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }
}
