/*
 * Static helpers for null checks, date text in one fixed pattern, dp-to-pixel conversion, random
 * ids, and bulleted multi-line text.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CommonUtil {

    /**
     * Shared by dateToString and parseDate, so text written by one can be parsed by the other.
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private CommonUtil() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static String dateToString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * 解析 dateToString 写出的时间；为空或格式不对时返回 null
     */
    public static Date parseDate(String dateStr) {
        if (dateStr == null || dateStr.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static int getPixelFromDp(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is
        // 15.0, giving 15; 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 每段文字一行，行首加圆点
     */
    public static SpannableStringBuilder addBulletSpan(int bulletColor, String... lines) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            int start = builder.length();
            builder.append(lines[i]);
            // No newline follows the last line, so the text does not end with an empty bulleted
            // line.
            if (i < lines.length - 1) {
                builder.append("\n");
            }
            // The span covers the line together with its newline; 20 is the gap in pixels between
            // the bullet and the text.
            builder.setSpan(new BulletSpan(20, bulletColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
