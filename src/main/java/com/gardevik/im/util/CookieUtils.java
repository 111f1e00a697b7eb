/*
 * Moves cookies between the WebView's CookieManager and saved preferences under one fixed key.
 * getCookit reads a URL's cookies and stores them, and setCookies writes a saved cookie string
 * back for a URL.
 */
package com.gardevik.im.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * 网页单点登录的 Cookie：从 WebView 取出保存到配置，或写回 WebView
 */
public class CookieUtils {

	private static final String KEY = "worktable_cookie";

	/**
	 * @功能 取得 url 的 Cookie 并保存；refresh 为 true 时总是覆盖已保存的值
	 * @return 是否取到了 Cookie
	 */
	public static boolean getCookit(Context context, String url, boolean refresh) {
		if (url == null) {
			return false;
		}
		String cookies = CookieManager.getInstance().getCookie(url);
		if (cookies == null || cookies.length() == 0) {
			return false;
		}
		String saved = (String) SharePreferenceUtils.get(context, KEY, "");
		// Without refresh, an existing saved value is kept, yet the method still returns true
		// because cookies were found.
		if (refresh || saved == null || saved.length() == 0) {
			SharePreferenceUtils.put(context, KEY, cookies);
		}
		return true;
	}

	/**
	 * @功能 把保存的 Cookie 写入 url
	 */
	public static void setCookies(Context context, String url, String cookies) {
		if (url == null || cookies == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// setCookie takes one name=value pair at a time, so the string is split on ';' and blank
		// pieces are skipped.
		for (String cookie : cookies.split(";")) {
			if (cookie.trim().length() > 0) {
				cookieManager.setCookie(url, cookie.trim());
			}
		}
		// flush writes the cookies to persistent storage at once.
		cookieManager.flush();
	}
}
