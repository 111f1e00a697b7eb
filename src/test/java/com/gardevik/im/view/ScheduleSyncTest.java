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
import com.gardevik.im.util.SharePreferenceUtils;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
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
        long eventId = addPhoneEvent(resolver, "三楼会议室");
        Intent intent = scheduleLink();
        ActivityController<SchedulWebActivity> controller = Robolectric.buildActivity(SchedulWebActivity.class, intent).setup();

        // Opening the schedule sends the phone's event up once and maps it to the new schedule.
        waitFor(() -> PanStandIn.MAPS.size() == 1);
        Map.Entry<String, Integer> map = PanStandIn.MAPS.entrySet().iterator().next();
        assertTrue(map.getKey().endsWith("/" + eventId));
        JsonObject up = PanStandIn.SCHEDULES.get(map.getValue());
        assertEquals("项目评审", up.get("Title").getAsString());
        assertEquals(Constants.currentUsername, up.getAsJsonObject("CreatedUser").get("Name").getAsString());

        // Opened again within five minutes, the schedule does not send the phone's events again.
        int asked = PanStandIn.CALLS.size();
        Robolectric.buildActivity(SchedulWebActivity.class, intent).setup();
        Thread.sleep(300);
        assertTrue(PanStandIn.CALLS.subList(asked, PanStandIn.CALLS.size()).stream().noneMatch(p -> p.endsWith("/GetScheduleMap")));

        // A schedule made on the server comes down through the menu's schedule-to-phone item.
        PanStandIn.addSchedule("周会", "2026-12-15", "09:00", "2026-12-15", "10:00");
        controller.get().findViewById(R.id.iv_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_stop).performClick();
        waitFor(() -> titles(resolver).contains("周会"));
        waitFor(() -> PanStandIn.MAPS.size() == 2);
        assertTrue(titles(resolver).contains("项目评审"));
    }

    /** A phone event without notes goes up with the space the schedule service takes for no content, new or mapped. */
    @Test
    public void phoneEventWithoutNotesGoesUpWithASpaceForContent() throws Exception {
        addPhoneEvent(RuntimeEnvironment.getApplication().getContentResolver(), null);
        Robolectric.buildActivity(SchedulWebActivity.class, scheduleLink()).setup();
        waitFor(() -> PanStandIn.MAPS.size() == 1);
        JsonObject up = PanStandIn.SCHEDULES.get(PanStandIn.MAPS.values().iterator().next());
        assertEquals(" ", up.get("Content").getAsString());

        // the notes were cleared on the phone after the event went up: opened after five minutes, the space goes up again
        up.addProperty("Content", "三楼会议室");
        SharePreferenceUtils.put(RuntimeEnvironment.getApplication(), "schedul_phonetoschedul", 0L);
        Robolectric.buildActivity(SchedulWebActivity.class, scheduleLink()).setup();
        waitFor(() -> " ".equals(up.get("Content").getAsString()));
    }

    /** A phone event in the phone's calendar, with these notes; returns its id. */
    private static long addPhoneEvent(ContentResolver resolver, String notes) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "手机");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "手机");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, "项目评审");
        event.put(CalendarContract.Events.DESCRIPTION, notes);
        event.put(CalendarContract.Events.EVENT_LOCATION, "三楼");
        event.put(CalendarContract.Events.DTSTART, 1765760400000L);
        event.put(CalendarContract.Events.DTEND, 1765764000000L);
        event.put(CalendarContract.Events.ALL_DAY, 0);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.DELETED, 0);
        return Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());
    }

    /** The work desk's link to the schedule page. */
    private Intent scheduleLink() {
        String page = "http://127.0.0.1:" + http.port() + "/pan/richeng/index.html#/Week";
        return FileJobsSupport.deskLink(SchedulWebActivity.class, page, "日程");
    }

    private static String titles(ContentResolver resolver) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.TITLE}, null, null, null)) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('|');
            }
        }
        return sb.toString();
    }
}
