/*
 * Response holding a list of entries, each linking a server schedule id to a phone calendar event
 * id. Only getters are defined, and nothing in the class sets the fields.
 */
package com.pririlor.bean;

import java.util.List;

/**
 * 服务器日程与手机日历事件的对应关系
 */
public class GetScheduleMapBean {
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public static class DataBean {
        private int ScheduleId;
        /**
         * The phone side id is text, while the schedule id is an int.
         */
        private String MobileCalendarId;

        public int getScheduleId() {
            return ScheduleId;
        }

        public String getMobileCalendarId() {
            return MobileCalendarId;
        }
    }
}
