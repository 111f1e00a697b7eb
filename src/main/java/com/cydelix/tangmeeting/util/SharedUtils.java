/*
 * Every read and write opens the same private preferences file through the application context;
 * the overloads without a Context take it from TangSdkApp. put chooses the editor method from the
 * runtime type of the value, and get chooses the reader from the type of the default, so a key
 * must be read with a default of the same type it was written with. Writes use apply: the next
 * read in the same process sees them, while the write to disk happens later.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelix.TangSdkApp;

/**
 * 会议模块的偏好存取：值按默认值的类型(String/Integer/Boolean/Float/Long)存取，
 * 全部放在同一个文件里，getSharedPreferences() 与 put/get 读写的是同一份数据。
 */
public class SharedUtils {

    public static final String FILE_NAME = "gnet_share_data";

    private SharedUtils() {
    }

    /**
     * 一次写入多个值，最后统一提交
     */
    public interface Processor {
        /**
         * Receives an open editor and should only put values into it; putValues applies them
         * afterwards.
         */
        void execute(SharedPreferences.Editor editor);
    }

    public static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(TangSdkApp.getAppContext());
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        put(TangSdkApp.getAppContext(), key, object);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            // A null value removes the key instead of storing anything.
            editor.remove(key);
        } else {
            // Any other type is stored as its toString text, so it can only be read back as a
            // String.
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    public static <T> T get(String key, T defaultObject) {
        return get(TangSdkApp.getAppContext(), key, defaultObject);
    }

    /**
     * 取值，类型由默认值决定；默认值为 null 时按字符串读取
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultObject) {
        SharedPreferences sp = getSharedPreferences(context);
        Object value;
        if (defaultObject instanceof Integer) {
            // A key that was written with a different type makes the typed getter throw
            // ClassCastException.
            value = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            value = sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            value = sp.getLong(key, (Long) defaultObject);
        } else {
            // Strings, null, and any other default type read the key as a String; with a null
            // default, a missing key returns null.
            value = sp.getString(key, defaultObject == null ? null : defaultObject.toString());
        }
        return (T) value;
    }

    public static void putValues(Processor processor) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // All puts made in execute are applied in one apply; if execute throws, none of them is
        // applied.
        processor.execute(editor);
        editor.apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }
}
