/*
 * Converts objects to JSON and back through one static Gson instance with default settings. The
 * list and map methods are the same toJson call under other names.
 */
package com.gardevik.im.util;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Json 与对象互转
 */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String gsonString, Class<T> cls) {
		return gson.fromJson(gsonString, cls);
	}

	public static String list2json(List<?> list) {
		return gson.toJson(list);
	}

	public static String mapToJson(Map<?, ?> map) {
		return gson.toJson(map);
	}
}
