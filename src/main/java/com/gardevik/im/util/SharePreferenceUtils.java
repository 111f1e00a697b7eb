/*
 * Stores and reads single values in the private preferences file named by FILE_NAME, choosing the
 * typed setter or getter from the runtime class of the value. put looks at the value and get looks
 * at the default. A key must therefore be read back with a default of the same type it was written
 * with. Any other type is saved through toString and read back as a String.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写配置文件"im"（与 getSharedPreferences("im") 读写的是同一份数据）
 */
public class SharePreferenceUtils {

	public static final String FILE_NAME = "im";

	/**
	 * @功能 保存数据，按值的类型写入
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object == null) {
			// A null value deletes the key, so a later get returns the caller's default.
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * @功能 读取数据，按默认值的类型读出
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else {
			// A null default falls into this branch, so an absent key reads back as a null String.
			return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
		}
	}
}
