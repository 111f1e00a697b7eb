/*
 * Holds the two request fields, the application id and its current version string, as plain
 * get/set pairs; both stay null until their setters are called.
 */
package com.cydelix.http.biz.req;

/**
 * Asks the update server for the newest version of an application.
 */
public class GetUpdateVersionRequest {
    private String appId;
    private String currentVersion;

    public String getAppId() {
        return appId;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
