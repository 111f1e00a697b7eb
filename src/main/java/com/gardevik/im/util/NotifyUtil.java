/*
 * Cancels a notification by id through NotificationManager. The static clear uses its own
 * arguments, not the context and id that a constructed instance stores.
 */
package com.gardevik.im.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏消息：按会话号清除
 */
public class NotifyUtil {

	private final Context mContext;
	private final int mNotifyId;

	public NotifyUtil(Context context, int notifyId) {
		this.mContext = context;
		this.mNotifyId = notifyId;
	}

	/**
	 * @功能 清除编号为 notifyId 的通知
	 */
	public static void clear(Context context, int notifyId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(notifyId);
		}
	}
}
