/*
 * Shows a toast, short from shortToast and long from show. Call it from a thread with a Looper,
 * normally the main one.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class AppToastMgr {

	public static void shortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
