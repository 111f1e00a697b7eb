/*
 * Groups runtime permission names; Group.CALENDAR holds the read and write calendar permissions
 * together.
 */
package com.gardevik.im.util;

import android.Manifest;

/**
 * 运行时权限分组
 */
public final class Permission {

	public static final class Group {
		/** 日历 */
		public static final String[] CALENDAR = { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
	}
}
