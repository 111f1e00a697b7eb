/*
 * Keeps a static screen-on flag: SCREEN_ON sets it, SCREEN_OFF clears it, and other actions leave
 * it alone. It starts true, so it reads true until the first SCREEN_OFF arrives.
 */
package com.gardevik.im.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕亮/灭的广播：记录屏幕状态
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

	/** 屏幕是否点亮 */
	public static boolean isScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			isScreenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			isScreenOn = false;
		}
	}
}
