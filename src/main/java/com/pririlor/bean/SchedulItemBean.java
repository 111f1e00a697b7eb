/*
 * List of server schedules, read only through getters. Each entry carries its schedule id, the
 * linked phone calendar id, text fields, and start and end as separate date and time strings.
 */
package com.pririlor.bean;

import java.util.List;

/**
 * 服务器日程列表（下行同步到手机日历）
 */
public class SchedulItemBean {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private int ScheduleId;
        /**
         * The phone calendar id is text, unlike the int schedule id.
         */
        private String MobileCalendarId;
        private String Title;
        private String Content;
        private String Address;
        /**
         * The start and end are each split into a date string and a time string; the class does
         * not parse them.
         */
        private String StartDate;
        private String StartTime;
        private String EndDate;
        private String EndTime;
        /**
         * The getter for this flag is named isIsAllDay.
         */
        private boolean IsAllDay;

        public int getScheduleId() {
            return ScheduleId;
        }

        public String getMobileCalendarId() {
            return MobileCalendarId;
        }

        public String getTitle() {
            return Title;
        }

        public String getContent() {
            return Content;
        }

        public String getAddress() {
            return Address;
        }

        public String getStartDate() {
            return StartDate;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getEndDate() {
            return EndDate;
        }

        public String getEndTime() {
            return EndTime;
        }

        public boolean isIsAllDay() {
            return IsAllDay;
        }
    }
}
