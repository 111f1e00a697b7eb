/*
 * Stores a chosen language code under the key "language" in the app's default SharedPreferences
 * and applies it to the application's Resources configuration. getLanguage falls back to the
 * default language captured when the instance was built. refreshLanguage compares the stored code
 * with the language of the current resources locale and only updates the configuration when they
 * differ. The getLocale step it passes through also replaces the process-wide default Locale.
 * saveLanguage only persists the code, so refreshLanguage has to be called afterwards for the
 * change to take effect.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 切换语言是SharedPreferences保存语言字符串 get/setDefaultLocale：对于当前默认值的修改，不会永久更改，更改后记得重启activity刷新所有用String的地方
 */
public class LanguageSettingUtil {
	public static final String CHINESE = "zh";
	public static final String ENGLISH = "en";
	public static final String JAPANESE = "ja";

	/**
	 * Captured once, when the singleton is constructed; later Locale.setDefault calls made by
	 * getLocale do not change this fallback.
	 */
	private Locale defaultLocale = Locale.getDefault();
	private String defaultLanguage = defaultLocale.getLanguage();
	private Context mContext;

	private static LanguageSettingUtil singleton;

	private LanguageSettingUtil(Context context) {
		// Holds the application context, so the long-lived singleton keeps no Activity alive.
		mContext = context.getApplicationContext();
	}

	public static LanguageSettingUtil getInstance(Context context) {
		// The instance is built on the first call; later calls return it and ignore their context
		// argument.
		if (singleton == null)
			synchronized (LanguageSettingUtil.class) {
				singleton = new LanguageSettingUtil(context);
			}
		return singleton;
	}

	private Configuration getUpdatedLocaleConfig(String language) {
		Configuration config = mContext.getResources().getConfiguration();
		config.locale = getLocale(language);
		return config;
	}

	public String getLanguage() {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sPreferences.getString("language", defaultLanguage);
	}

	public boolean isChinese() {
		return Locale.getDefault().toString().contains("zh_CN");
	}

	/**
	 * 语言+国家字符串，zh-CN等等
	 */
	public String getLanguageString() {
		String language = getLanguage();
		// Any stored value other than the three codes, such as a device default of "fr", gives
		// "en-US".
		switch (language) {
		case CHINESE:
			language = "zh-CN";
			break;
		case ENGLISH:
			language = "en-US";
			break;
		case JAPANESE:
			language = "ja-JP";
			break;
		default:
			language = "en-US";
		}
		return language;
	}

	public Locale getLocale(String language) {
		Locale mLocale = new Locale(language);
		// Side effect: the process default Locale becomes a language-only locale, e.g. "ja" with
		// toString "ja" and no country part.
		Locale.setDefault(mLocale);
		return mLocale;
	}

	public void refreshLanguage() {
		String language = getLanguage();
		Resources resources = mContext.getResources();
		String currentLanguage = resources.getConfiguration().locale.getLanguage();
		// Example: stored "ja" with resources currently in "en" triggers an update, while stored
		// "en" leaves the configuration untouched.
		if (!currentLanguage.equals(language)) {
			Configuration config = getUpdatedLocaleConfig(language);
			DisplayMetrics dm = resources.getDisplayMetrics();
			resources.updateConfiguration(config, dm);
		}
	}

	public void saveLanguage(String language) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// commit() writes synchronously and returns whether it succeeded; that result is discarded
		// here.
		sPreferences.edit().putString("language", language).commit();
	}

}
