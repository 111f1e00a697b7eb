/*
 * Application subclass that publishes itself in a static field on creation, records the installed
 * version code and tracks activities through lifecycle callbacks. currentActivity follows the most
 * recently created or resumed activity. finalCount rises on each start and falls on each stop, so
 * zero means no activity is visible. Both change only inside the callbacks registered in onCreate.
 */
package com.gardevik.im.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cydelix.TangSdkApp;

/**
 * 应用入口：记录当前显示的Activity和前台Activity的数量；会议模块（TangSdkApp）随应用一起初始化
 */
public class CustomApplication extends TangSdkApp {
	public static CustomApplication myApplication;
	/** 安装包的版本号 */
	public static int versionCode;
	/** 已启动（onStart）而未停止的Activity个数，0表示全部在后台 */
	private static int finalCount;
	public Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version code stays 0.
			versionCode = 0;
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				currentActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
				finalCount++;
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				finalCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// The field is cleared only when the destroyed activity is the current one, so
				// destroying a background activity keeps the pointer.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
		});
	}

	public static int getFinalCount() {
		return finalCount;
	}
}
