/*
 * Holds the sender details fixed at construction, plus a zip file, a product version and
 * MeetingData that are set afterwards. Every field has a getter, so the code that uploads reads
 * the values back one by one.
 */
package com.cydelix.http.biz.req;

import com.cydelix.sdk.MeetingData;

import java.io.File;

/**
 * Uploads the zipped SDK logs with who sends them.
 */
public class LogSubmitReq {
    private String userId;
    private String name;
    private String email;
    private String phone;
    private String deviceType;
    private String productVersion;
    /**
     * zipFile and data stay null until their setters run, so readers must either set them first or
     * check for null.
     */
    private File zipFile;
    private MeetingData data;

    public LogSubmitReq(String userId, String name, String email, String phone) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        // The constructor fixes deviceType to "2" for every request, and there is no setter to
        // change it.
        this.deviceType = "2";
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public File getZipFile() {
        return zipFile;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }

    public MeetingData getData() {
        return data;
    }

    public void setData(MeetingData data) {
        this.data = data;
    }
}
