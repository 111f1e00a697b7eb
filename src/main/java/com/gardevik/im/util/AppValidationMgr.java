/*
 * Checks strings against fixed patterns. Every check returns false for null, while isEmpty returns
 * true for null and for text made only of whitespace.
 */
package com.gardevik.im.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class AppValidationMgr {

	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Digits and hyphens in any order, so a lone hyphen also passes.
	 */
	private static final Pattern NUMBER = Pattern.compile("^[0-9-]+$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号 */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 座机号：数字和"-" */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
