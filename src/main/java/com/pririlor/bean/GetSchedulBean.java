/*
 * Pairs a device id with a list of calendar ids; both stay null until their setters are called.
 */
package com.pririlor.bean;

import java.util.List;

public class GetSchedulBean {


    private String MobileDeviceId;
    private List<String> MobileCalendarIds;

    public String getMobileDeviceId() {
        return MobileDeviceId;
    }

    public void setMobileDeviceId(String MobileDeviceId) {
        this.MobileDeviceId = MobileDeviceId;
    }

    public List<String> getMobileCalendarIds() {
        return MobileCalendarIds;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through the getter.
     */
    public void setMobileCalendarIds(List<String> MobileCalendarIds) {
        this.MobileCalendarIds = MobileCalendarIds;
    }
}
