/*
 * On device boot, starts PushService with the device id, push server address and port, and current
 * user id stored in the "im" preferences.
 */
package com.gardevik.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The intent is null-checked, and every action other than boot completed is ignored.
		if (intent != null
				&& Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startPushService(context);
		}
	}

	private void startPushService(final Context context) {
		// The preferences are read and startService is called on a new background thread rather
		// than in onReceive itself.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Intent intent = new Intent(context, PushService.class);
				// A missing string key is passed as "0" and a missing port as 0, so the service
				// gets these defaults when nothing was saved.
				intent.putExtra("device_id", getStringState(context, "device_id"));
				intent.putExtra("pushserver_ip",getStringState(context, "pushserver_ip"));
				intent.putExtra("pushserver_port", getIntState(context, "pushserver_port"));
				intent.putExtra("currentuserid",getStringState(context, "currentuserid"));
				context.startService(intent);
			}
		}.start();
	}

	//读取string型的用户设置参数
	private String getStringState(Context cts, String key) {

		SharedPreferences sp = cts.getSharedPreferences(
				"im", Context.MODE_PRIVATE);
		return sp.getString(key, "0");
	}
	//读取int型的用户设置参数
	private int getIntState(Context cts, String key) {

		SharedPreferences sp = cts.getSharedPreferences(
				"im", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

}
