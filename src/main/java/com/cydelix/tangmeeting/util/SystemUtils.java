/*
 * Static helpers for app and device facts (version, package, build, language, ROM, ABI) and for
 * opening system screens: browser, app settings, phone call, and clipboard. The getters that take
 * no Context use TangSdkApp's application context.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import java.util.Locale;

public class SystemUtils {

    private SystemUtils() {
    }

    public static String getAppVersion() {
        Context context = TangSdkApp.getAppContext();
        try {
            // Reads versionName from the package info; "" if the lookup of this package fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppPackname() {
        return TangSdkApp.getAppContext().getPackageName();
    }

    /**
     * 例："Android 15, Google Pixel"
     */
    public static String getPhoneInfo() {
        return "Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getGNetTangVersion() {
        // Delegates to the SDK service returned by GNetTangSDKWrapper.
        return GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion();
    }

    public static void goBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is always added because the context may not be an Activity, and starting an
        // activity from a non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开本应用的系统设置页，让用户去开权限
     */
    public static void gotoPermissionEditPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean isZh(Context context) {
        // Matches every Chinese variant, such as zh, zh-CN or zh-TW.
        return getLocale(context).getLanguage().startsWith("zh");
    }

    /**
     * 例："zh-CN"
     */
    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    private static Locale getLocale(Context context) {
        // From API 24 the first entry of the locale list is the user's top choice; older releases
        // only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * 拨打电话，number 不带 "tel:" 时补上
     */
    public static void call(Context context, String number) {
        // The tel: scheme is added only when missing: 123 becomes tel:123, and tel:123 stays as it
        // is. ACTION_CALL places the call directly and needs the CALL_PHONE permission.
        String uri = number.startsWith("tel:") ? number : "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        // Only a non-Activity context needs NEW_TASK to start the dialer.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clip with unlabeled plain text.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean checkIsMiuiRom() {
        // The ROM is recognised when its version-name property is non-empty; a null from a failed
        // read counts as absent.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the first, preferred ABI is checked, so a device that lists x86 later returns
        // false.
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Reflectively calls the static get(String); any failure returns null.
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
