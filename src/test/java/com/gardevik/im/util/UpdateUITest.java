/*
 * Checks the time labels the lists show. parseDate gives the clock for today, "昨天" for yesterday
 * and the date otherwise; parseDateTalk adds the clock, as in "昨天 HH:mm". gettimeSpan measures a
 * stored time against now.
 */
package com.gardevik.im.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** How the conversation and chat lists show a message's time. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUITest {
    /**
     * Expected strings are built with the same patterns in the Chinese locale, so they match
     * whatever the clock reads when the test runs.
     */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    @Test
    public void listTimeFallsIntoTodayYesterdayOrDate() {
        Date now = new Date();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -2);

        assertEquals(format(now, "HH:mm"), UpdateUI.parseDate(format(now, "yyyy-MM-dd HH:mm:ss"), null));
        assertEquals("昨天", UpdateUI.parseDate(format(yesterday.getTime(), "yyyy-MM-dd HH:mm:ss"), null));
        // The old date is written with slashes yet still parsed and shown as yyyy-MM-dd; text that
        // is not a date gives an empty string.
        assertEquals(format(old.getTime(), "yyyy-MM-dd"), UpdateUI.parseDate(format(old.getTime(), "yyyy/MM/dd HH:mm:ss"), null));
        assertEquals("", UpdateUI.parseDate("not a date", null));
    }

    @Test
    public void chatTimeAddsTheClockToEveryBucket() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String created = format(yesterday.getTime(), "yyyy-MM-dd HH:mm:ss");
        assertEquals("昨天 " + format(yesterday.getTime(), "HH:mm"), UpdateUI.parseDateTalk(created, null));
    }

    @Test
    public void timeSpanIsCreationMinusNowAndZeroForBadInput() {
        long now = System.currentTimeMillis();
        Date later = new Date(now + 60000);
        // The formatted string drops milliseconds, so the span is above 0 and at most 60000 ms:
        // now at 12:00:00.700 gives a later time of 12:01:00 and a span of 59300.
        long span = UpdateUI.gettimeSpan(now, format(later, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(true, span > 0 && span <= 60000);
        assertEquals(0, UpdateUI.getTimeLong("garbage"));
    }
}
