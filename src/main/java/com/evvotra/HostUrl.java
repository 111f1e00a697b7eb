package com.evvotra;

import com.cydelix.tangmeeting.bean.HostUrls;

/**
 * The meeting host URLs the host app's settings keep (SettingContext), under the settings' names;
 * being HostUrls, they go to TangSdkApp.setHostUrls as they are.
 */
public class HostUrl extends HostUrls {

    /**
     * Each pair only renames the inherited HostUrls accessors. A value set under either name reads
     * back under both.
     */
    public String getUniformUrl() {
        return getUniformHostUrl();
    }

    public void setUniformUrl(String url) {
        setUniformHostUrl(url);
    }

    public String getMeetServiceUrl() {
        return getMeetServiceHostUrl();
    }

    public void setMeetServiceUrl(String url) {
        setMeetServiceHostUrl(url);
    }

    public String getQsUrl() {
        return getQsHostUrl();
    }

    public void setQsUrl(String url) {
        setQsHostUrl(url);
    }

    public String getMeetnowUrl() {
        return getMeetnowHostUrl();
    }

    public void setMeetnowUrl(String url) {
        setMeetnowHostUrl(url);
    }
}
