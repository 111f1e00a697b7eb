/*
 * Wraps the ContentResolver given to the constructor and keeps it in a final field.
 */
package com.pririlor.utils;

import android.content.ContentResolver;

/**
 * 手机日历数据的访问入口
 */
public class CalendarsResolver {
    private final ContentResolver mResolver;

    public CalendarsResolver(ContentResolver resolver) {
        this.mResolver = resolver;
    }
}
