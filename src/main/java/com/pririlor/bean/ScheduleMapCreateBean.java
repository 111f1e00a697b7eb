/*
 * Holds the same device, schedule and calendar id triple as ScheduleMapBean, but with no
 * newMobileCalendarId field.
 */
package com.pririlor.bean;

public class ScheduleMapCreateBean {

    private String mobileDeviceId;
    /**
     * An int, so it reads 0 when never set rather than null.
     */
    private int scheduleId;
    private String mobileCalendarId;

    public String getMobileDeviceId() {
        return mobileDeviceId;
    }

    public void setMobileDeviceId(String mobileDeviceId) {
        this.mobileDeviceId = mobileDeviceId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getMobileCalendarId() {
        return mobileCalendarId;
    }

    public void setMobileCalendarId(String mobileCalendarId) {
        this.mobileCalendarId = mobileCalendarId;
    }
}
