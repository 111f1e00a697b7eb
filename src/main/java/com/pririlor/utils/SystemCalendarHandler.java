/*
 * Reads the phone's calendar events through the calendar content provider and turns each row into
 * a CalendarEventPojo.
 */
package com.pririlor.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.pririlor.bean.CalendarEventPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机日历中的事件
 */
public class SystemCalendarHandler {

    /**
     * 未删除的全部事件；没有日历权限或读取失败时返回空表
     */
    public static List<CalendarEventPojo> queryCalendarEvent(Context context) {
        List<CalendarEventPojo> events = new ArrayList<>();
        // The projection order fixes the column indexes 0 to 6 that are read below.
        String[] projection = {CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.ALL_DAY};
        Cursor cursor = null;
        try {
            // Only rows not marked deleted are returned, sorted by start time from earliest to
            // latest.
            cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection,
                    CalendarContract.Events.DELETED + "=0", null, CalendarContract.Events.DTSTART + " ASC");
            // A null cursor gives no rows, so the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                CalendarEventPojo pojo = new CalendarEventPojo();
                pojo.setEvent_id(String.valueOf(cursor.getLong(0)));
                pojo.setTitle(cursor.getString(1));
                pojo.setNotes(cursor.getString(2));
                pojo.setLocation(cursor.getString(3));
                // Milliseconds are turned into seconds by truncating: 1500 ms becomes 1.
                pojo.setStart_time(cursor.getLong(4) / 1000);
                pojo.setEnd_time(cursor.getLong(5) / 1000);
                pojo.setAll_day(cursor.getInt(6));
                events.add(pojo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }
}
