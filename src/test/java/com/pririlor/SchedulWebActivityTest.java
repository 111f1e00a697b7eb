package com.pririlor;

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
import com.gardevik.im.host.PanStandIn;
import com.gardevik.im.view.R;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The schedule: a phone-calendar event goes up to the schedule server, a server schedule comes down to the phone. */
@RunWith(RobolectricTestRunner.class)
public class SchedulWebActivityTest {
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        PanStandIn.clear();
        PanStandIn.install("http://127.0.0.1:" + http.getAddress().getPort(), (path, handler) -> http.createContext(path, handler));
        http.start();
        Constants.service_address_config = "127.0.0.1";
        Constants.service_port_config = String.valueOf(http.getAddress().getPort());
        Constants.currentUserid = "7";
        Constants.currentUsername = "张三";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    @Test
    public void phoneEventGoesUpAndServerScheduleComesDown() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "手机");
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "手机");
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, "项目评审");
        event.put(CalendarContract.Events.DESCRIPTION, "三楼会议室");
        event.put(CalendarContract.Events.EVENT_LOCATION, "三楼");
        event.put(CalendarContract.Events.DTSTART, 1765760400000L);
        event.put(CalendarContract.Events.DTEND, 1765764000000L);
        event.put(CalendarContract.Events.ALL_DAY, 0);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.DELETED, 0);
        long eventId = Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, event).getLastPathSegment());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchedulWebActivity.class);
        intent.putExtra("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/pan/richeng/index.html#/Week");
        intent.putExtra("title", "日程");
        ActivityController<SchedulWebActivity> controller = Robolectric.buildActivity(SchedulWebActivity.class, intent).setup();

        // Opening the schedule sends the phone's event up once and maps it to the new schedule.
        waitFor(() -> PanStandIn.MAPS.size() == 1);
        Map.Entry<String, Integer> map = PanStandIn.MAPS.entrySet().iterator().next();
        assertTrue(map.getKey().endsWith("/" + eventId));
        JsonObject up = PanStandIn.SCHEDULES.get(map.getValue());
        assertEquals("项目评审", up.get("Title").getAsString());
        assertEquals(Constants.currentUsername, up.getAsJsonObject("CreatedUser").get("Name").getAsString());

        // A schedule made on the server comes down through the menu's schedule-to-phone item.
        PanStandIn.addSchedule("周会", "2026-12-15", "09:00", "2026-12-15", "10:00");
        controller.get().findViewById(R.id.iv_more).performClick();
        PopupWindow pop = ShadowApplication.getInstance().getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ll_stop).performClick();
        waitFor(() -> titles(resolver).contains("周会"));
        waitFor(() -> PanStandIn.MAPS.size() == 2);
        assertTrue(titles(resolver).contains("项目评审"));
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

    /** Runs the main looper until the condition holds (the stand-in answers on OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
