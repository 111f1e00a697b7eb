/*
 * Formats epoch milliseconds with a new SimpleDateFormat per call, in the default time zone; in a
 * UTC+8 zone, 0 gives "1970-01-01" and "08:00".
 */
package com.zenbetro.filepicker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class AppDateMgr {

    /** 毫秒时间显示为 yyyy-MM-dd */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** 毫秒时间显示为 HH:mm */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
