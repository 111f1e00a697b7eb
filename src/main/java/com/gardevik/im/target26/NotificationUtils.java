/*
 * Posts one notification under the id given at construction. On Android 8 and later it first
 * creates a channel matching the chosen sound, vibration and light options; on older versions it
 * uses the builder's defaults bits instead.
 */
package com.gardevik.im.target26;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * 通知栏消息（Android 8 起经由通知渠道），编号为会话号，NotifyUtil.clear 按编号清除
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "im_message";
	private static final String CHANNEL_NAME = "消息通知";
	private final Context mContext;
	private final int mNotifyId;
	private final NotificationManager mManager;

	public NotificationUtils(Context context, int notifyId) {
		this.mContext = context;
		this.mNotifyId = notifyId;
		this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * @功能 发送通知，点击时执行 pendingIntent；sound、vibrate、lights 为是否响铃、振动、闪灯
	 */
	public void sendNotification(PendingIntent pendingIntent, int icon, String ticker, String title, String msg,
			boolean sound, boolean vibrate, boolean lights) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The app cannot change a channel's sound and vibration once the channel exists, so
			// each flag combination gets its own id; sound on, vibration off and lights on gives
			// im_message_101.
			String channelId = CHANNEL_ID + "_" + (sound ? 1 : 0) + (vibrate ? 1 : 0) + (lights ? 1 : 0);
			NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(vibrate);
			channel.enableLights(lights);
			if (!sound) {
				channel.setSound(null, null);
			}
			mManager.createNotificationChannel(channel);
			builder = new Notification.Builder(mContext, channelId);
		} else {
			builder = new Notification.Builder(mContext);
		}
		// These defaults bits take effect only below Android 8; from Android 8 on, the channel
		// settings decide.
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (lights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(msg)
				.setContentIntent(pendingIntent).setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setDefaults(defaults);
		// A later call with the same id replaces the shown notification instead of adding a new
		// one.
		mManager.notify(mNotifyId, builder.build());
	}
}
