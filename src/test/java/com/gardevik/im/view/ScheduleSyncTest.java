package com.gardevik.im.view;

import static com.gardevik.im.view.ImTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.PopupWindow;


import com.gardevik.im.bean.Constants;
import com.gardevik.im.host.ImHttpServer;
import com.gardevik.im.host.PanStandIn;
import com.google.gson.JsonObject;
import com.pririlor.PhoneContentProvider;
import com.pririlor.SchedulWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The schedule: a phone-calendar event goes up to the schedule server, a server schedule comes down to the phone. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSyncTest {
    private ImHttpServer http;

    @Before
    public void logIn() throws Exception {
        // Calendar permissions are granted before any screen reads or writes the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // Registered under the calendar authority, so resolver calls to CalendarContract URIs
        // reach this provider.
        Robolectric.setupContentProvider(PhoneContentProvider.class, CalendarContract.AUTHORITY);
        http = FileJobsSupport.logIn();
    }

    @After
    public void tearDown() {
        ImTestSupport.stopServers();
    }

    @Test
    public void phoneEventGoesUpAndServerScheduleComesDown() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "手机");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "手机");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        // Relies on the calendar inserted above getting id 1 in the fresh provider.
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, "项目评审");
        event.put(CalendarContract.Events.DESCRIPTION, "三楼会议室");
        event.put(CalendarContract.Events.EVENT_LOCATION, "三楼");
        event.put(CalendarContract.Events.DTSTART, 1765760400000L);
        // One hour after the start: 1765764000000 − 1765760400000 = 3,600,000 ms.
        event.put(CalendarContract.Events.DTEND, 1765764000000L);
        event.put(CalendarContract.Events.ALL_DAY, 0);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.DELETED, 0);
        // The new event's id is the last path segment of the returned URI.
        long eventId = Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());

        String page = "http://127.0.0.1:" + http.port() + "/pan/richeng/index.html#/Week";
        Intent intent = FileJobsSupport.deskLink(SchedulWebActivity.class, page, "日程");
        ActivityController<SchedulWebActivity> controller = Robolectric.buildActivity(SchedulWebActivity.class, intent).setup();

        // Opening the schedule sends the phone's event up once and maps it to the new schedule.
        waitFor(() -> PanStandIn.MAPS.size() == 1);
        Map.Entry<String, Integer> map = PanStandIn.MAPS.entrySet().iterator().next();
        // The map key ends with the phone event's id, which ties the uploaded schedule to that
        // event.
        assertTrue(map.getKey().endsWith("/" + eventId));
        JsonObject up = PanStandIn.SCHEDULES.get(map.getValue());
        assertEquals("项目评审", up.get("Title").getAsString());
        assertEquals(Constants.currentUsername, up.getAsJsonObject("CreatedUser").get("Name").getAsString());

        // Opened again within five minutes, the schedule does not send the phone's events again.
        int asked = PanStandIn.CALLS.size();
        Robolectric.buildActivity(SchedulWebActivity.class, intent).setup();
        // A fixed pause, since the absence of a call cannot be awaited. Only calls made after the
        // second opening are checked.
        Thread.sleep(300);
        assertTrue(PanStandIn.CALLS.subList(asked, PanStandIn.CALLS.size()).stream().noneMatch(p -> p.endsWith("/GetScheduleMap")));

        // A schedule made on the server comes down through the menu's schedule-to-phone item.
        PanStandIn.addSchedule("周会", "2026-12-15", "09:00", "2026-12-15", "10:00");
        controller.get().findViewById(R.id.iv_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_stop).performClick();
        waitFor(() -> titles(resolver).contains("周会"));
        // The downloaded schedule gets its own mapping, giving two in all.
        waitFor(() -> PanStandIn.MAPS.size() == 2);
        // Pulling schedules down leaves the existing phone event in place.
        assertTrue(titles(resolver).contains("项目评审"));
    }

    /**
     * Titles are joined with '|', and callers test them with contains. A title that merely
     * contains the searched text also counts.
     */
    private static String titles(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('|');
            }
        }
        return sb.toString();
    }
}
