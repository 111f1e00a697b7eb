/*
 * Keeps two kinds of skin setting. Attribute prototypes live in a static map that addSupportAttr
 * fills and getSupportAttr reads. The skin package path lives in a private preferences file, where
 * an empty or absent path means the default skin.
 */
package com.cydelix.reference.skin.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.reference.skin.manager.attr.base.SkinAttr;

import java.util.HashMap;
import java.util.Map;

/**
 * The skin settings: which view attributes follow the skin, and the path of the skin package in
 * use (none: the app's own resources).
 */
public class SkinConfig {
    private static final String PREFS = "gnet_skin";
    private static final String KEY_SKIN_PATH = "skin_path";
    /**
     * The map is static, so registrations last for the whole process. A second addSupportAttr for
     * the same name replaces the first, and getSupportAttr returns null for names never added.
     */
    private static final Map<String, SkinAttr> supportAttrs = new HashMap<>();

    public static void addSupportAttr(String attrName, SkinAttr attr) {
        supportAttrs.put(attrName, attr);
    }

    public static SkinAttr getSupportAttr(String attrName) {
        return supportAttrs.get(attrName);
    }

    public static boolean isDefaultSkin(Context context) {
        return TextUtils.isEmpty(getSkinPath(context));
    }

    public static String getSkinPath(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SKIN_PATH, "");
    }

    public static void saveSkinPath(Context context, String path) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SKIN_PATH, path).apply();
    }
}
