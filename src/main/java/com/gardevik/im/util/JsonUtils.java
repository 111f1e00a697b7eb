/*
 * Passes toJson straight to GsonUtils.GsonString, so its output matches that method exactly.
 */
package com.gardevik.im.util;

/**
 * 对象转 Json
 */
public class JsonUtils {

	public static String toJson(Object object) {
		return GsonUtils.GsonString(object);
	}
}
