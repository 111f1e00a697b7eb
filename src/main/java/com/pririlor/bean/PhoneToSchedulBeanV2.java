/*
 * Setter-only record with the same fields as PhoneToSchedulBean. Its all-day setter is named
 * setIsAllDay instead of setAllDay.
 */
package com.pririlor.bean;

/**
 * 手机日历事件的上行同步（第2版接口）
 */
public class PhoneToSchedulBeanV2 {
    /**
     * Id of the server schedule that this phone event is linked to.
     */
    private int ScheduleId;
    private String Title;
    /**
     * Date and time are kept as separate strings for both the start and the end.
     */
    private String StartDate;
    private String EndDate;
    private String StartTime;
    private String EndTime;
    private boolean IsAllDay;
    private String Address;
    private String Content;

    public void setScheduleId(int value) {
        ScheduleId = value;
    }

    public void setTitle(String value) {
        Title = value;
    }

    public void setStartDate(String value) {
        StartDate = value;
    }

    public void setEndDate(String value) {
        EndDate = value;
    }

    public void setStartTime(String value) {
        StartTime = value;
    }

    public void setEndTime(String value) {
        EndTime = value;
    }

    public void setIsAllDay(boolean value) {
        IsAllDay = value;
    }

    public void setAddress(String value) {
        Address = value;
    }

    public void setContent(String value) {
        Content = value;
    }
}
