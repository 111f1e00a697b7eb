/*
 * Keeps one process-wide map from names to activities, services or any other object, so screens
 * can find each other by name. putObject adds or replaces an entry and remove drops it. clearData
 * empties the map, while clearDataAll first finishes every registered Activity and then empties
 * it. setTopApp brings this app's task to the front or, failing that, launches the app.
 */
package com.gardevik.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称保存界面和服务对象的登记表，各界面通过名称互相查找
 */
public class ActivityManagerUtil {

	/**
	 * ConcurrentHashMap rejects null keys and values. That is why each method screens out a null
	 * name, and why putObject turns a null object into a removal.
	 */
	private static final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

	/**
	 * @功能 按名称取得登记的对象，没有时返回null
	 */
	public static Object getObject(String name) {
		if (name == null) {
			return null;
		}
		return objects.get(name);
	}

	/**
	 * @功能 按名称登记对象，同名的旧对象被替换
	 */
	public static void putObject(String name, Object object) {
		if (name == null) {
			return;
		}
		if (object == null) {
			objects.remove(name);
		} else {
			objects.put(name, object);
		}
	}

	/**
	 * @功能 移除登记的对象
	 */
	public static void remove(String name) {
		if (name != null) {
			objects.remove(name);
		}
	}

	/**
	 * @功能 清除全部登记的对象（注销时清除缓存数据）
	 */
	public static void clearData() {
		objects.clear();
	}

	/**
	 * @功能 关闭全部登记的界面并清除全部登记的对象（退出程序）
	 */
	public static void clearDataAll() {
		finishActivity();
		objects.clear();
	}

	/**
	 * @功能 关闭全部登记的界面，并把它们从登记表中移除
	 */
	public static void finishActivity() {
		// Names are collected first and removed in a second pass, so the map is not changed while
		// its entries are being walked.
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : objects.entrySet()) {
			if (entry.getValue() instanceof Activity) {
				names.add(entry.getKey());
			}
		}
		for (String name : names) {
			Object object = objects.remove(name);
			if (object != null && !((Activity) object).isFinishing()) {
				((Activity) object).finish();
			}
		}
	}

	/**
	 * @功能 把本程序的任务栈移到前台，显示上一个界面
	 */
	public static void setTopApp(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return;
		}
		// On newer Android releases this list holds only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if (task.topActivity != null && context.getPackageName().equals(task.topActivity.getPackageName())) {
					activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
					return;
				}
			}
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// NEW_TASK is required when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
	}
}
