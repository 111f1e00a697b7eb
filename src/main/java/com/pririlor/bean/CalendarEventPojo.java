/*
 * Plain holder for one phone calendar event, filled through setters by
 * SystemCalendarHandler.queryCalendarEvent and read through matching getters.
 */
package com.pririlor.bean;

/**
 * 手机日历中的一个事件（时间为秒）
 */
public class CalendarEventPojo {
    /**
     * The calendar row id, kept as text.
     */
    private String event_id;
    private String title;
    private String notes;
    private String location;
    /**
     * Start and end are in seconds; SystemCalendarHandler divides the calendar's millisecond
     * values by 1000.
     */
    private long start_time;
    private long end_time;
    /**
     * Holds the calendar's ALL_DAY column as an int: 1 for an all-day event, 0 otherwise.
     */
    private int all_day;

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String value) {
        event_id = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        notes = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        location = value;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long value) {
        start_time = value;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long value) {
        end_time = value;
    }

    public int getAll_day() {
        return all_day;
    }

    public void setAll_day(int value) {
        all_day = value;
    }
}
