/*
 * A read-only answer holding one array of host URLs per service. Each getter returns the array
 * itself, which is null when the answer omits that service.
 */
package com.cydelix.http.biz.resp;

/**
 * Interface-domain answer: the host URLs to use for each service.
 */
public class GetInterfaceDomainResp {
    private String[] meetserviceDomain;
    private String[] officialWebSiteDomain;
    private String[] meetnowDomain;
    private String[] statisDomain;

    public String[] getMeetserviceDomain() {
        return meetserviceDomain;
    }

    public String[] getOfficialWebSiteDomain() {
        return officialWebSiteDomain;
    }

    public String[] getMeetnowDomain() {
        return meetnowDomain;
    }

    public String[] getStatisDomain() {
        return statisDomain;
    }
}
