package com.cydelix.http.biz.resp;

/**
 * Secondary join data: whether the company contacts are shown and the registration address.
 */
public class SecondaryDataResp {
    /**
     * The flag is an int, not a boolean.
     */
    private int showCompanyContactsUI;
    private String registUrl;

    public int getShowCompanyContactsUI() {
        return showCompanyContactsUI;
    }

    public String getRegistUrl() {
        return registUrl;
    }

    @Override
    public String toString() {
        // A missing URL prints as 'null', e.g. SecondaryDataResp{showCompanyContactsUI=1,
        // registUrl='null'}.
        return "SecondaryDataResp{showCompanyContactsUI=" + showCompanyContactsUI + ", registUrl='" + registUrl + "'}";
    }
}
