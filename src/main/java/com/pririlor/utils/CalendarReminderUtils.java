/*
 * Copies schedule items into the phone calendar. addCalendarEvent finds the app's local calendar
 * by account name, or creates it, then builds event values from the bean, inserts them and returns
 * the new event id. updateCalendarEvent rewrites an existing event by the id kept in the bean's
 * mobileCalendarId. Errors are caught and printed; an add reports them as -1, and an update
 * ignores them.
 */
package com.pririlor.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.pririlor.bean.SchedulItemBean;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 把服务器日程写入手机日历（本程序的本地日历账户）
 */
public class CalendarReminderUtils {

    private static final String ACCOUNT_NAME = "GardevikIM";
    private static final String CALENDAR_NAME = "工作日程";

    /** 本程序的日历，没有时新建；失败时返回 -1 */
    private static long checkAndAddCalendarAccount(Context context) {
        // Looks the calendar up by account name only and takes the id of the first row.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?",
                new String[]{ACCOUNT_NAME}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider accepts new calendars only from a sync adapter, so the URI marks the caller
        // as one and names the account the calendar belongs to.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /** 日期 yyyy-MM-dd 与时间 HH:mm 的毫秒值 */
    private static long toMillis(String date, String time, boolean allDay) {
        try {
            // All-day items, and items without a time, are parsed from the date alone. All-day
            // ones are parsed at UTC midnight, as the calendar provider expects for all-day
            // events, and the rest at local midnight.
            if (allDay || time == null || time.length() == 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                if (allDay) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return format.parse(date.trim()).getTime();
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date.trim() + " " + time.trim())
                    .getTime();
        } catch (Exception e) {
            // A null or malformed date falls back to the current time instead of failing the whole
            // event.
            return System.currentTimeMillis();
        }
    }

    private static ContentValues eventValues(SchedulItemBean.DataBean bean) {
        ContentValues values = new ContentValues();
        long start = toMillis(bean.getStartDate(), bean.getStartTime(), bean.isIsAllDay());
        long end = toMillis(bean.getEndDate(), bean.getEndTime(), bean.isIsAllDay());
        values.put(CalendarContract.Events.TITLE, bean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, bean.getContent());
        values.put(CalendarContract.Events.EVENT_LOCATION, bean.getAddress());
        values.put(CalendarContract.Events.DTSTART, start);
        // An end before the start is raised to the start, so the event never has a negative
        // length.
        values.put(CalendarContract.Events.DTEND, Math.max(end, start));
        values.put(CalendarContract.Events.ALL_DAY, bean.isIsAllDay() ? 1 : 0);
        // All-day events are stored in UTC to match the UTC midnights produced by toMillis.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, bean.isIsAllDay() ? "UTC" : TimeZone.getDefault().getID());
        return values;
    }

    /**
     * 新建日历事件，返回事件号；失败时返回 -1
     */
    public static long addCalendarEvent(Context context, SchedulItemBean.DataBean bean) {
        try {
            // The calendar is looked up, or created, on every call.
            long calendarId = checkAndAddCalendarAccount(context);
            if (calendarId < 0) {
                return -1;
            }
            ContentValues values = eventValues(bean);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 按对应的事件号更新日历事件
     */
    public static void updateCalendarEvent(Context context, SchedulItemBean.DataBean bean) {
        try {
            // mobileCalendarId must hold the decimal id returned by addCalendarEvent; a null or
            // non-numeric value throws here and is only printed.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    Long.parseLong(bean.getMobileCalendarId()));
            // CALENDAR_ID is not among these values, so the event stays in its current calendar.
            context.getContentResolver().update(uri, eventValues(bean), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
