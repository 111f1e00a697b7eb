/*
 * Reads this app's version name from the package manager. It returns an empty string instead of
 * null when the name is unset or the package lookup fails.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 安装包信息
 */
public class AppUtils {

	/**
	 * @功能 本程序的版本名，取不到时返回空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
