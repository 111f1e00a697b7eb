/*
 * Reports network connectivity by delegating to NetUtils.isNetConnected.
 */
package com.gardevik.im.util;

import android.content.Context;

/**
 * 手机相关判断
 */
public class PhoneUtils {

	public static boolean isNetworkConnected(Context context) {
		return NetUtils.isNetConnected(context);
	}
}
