/*
 * Static shortcuts to the SkinManager singleton. Each lookup answers from the loaded skin or,
 * where the skin lacks the resource, from the app. SkinManager.init must have run first.
 */
package com.cydelix.reference.skin.manager.utils;

import android.graphics.drawable.Drawable;

import com.cydelix.reference.skin.manager.loader.SkinManager;

/**
 * Resources as the current skin gives them.
 */
public class SkinResourcesUtils {
    public static int getColor(int resId) {
        return SkinManager.getInstance().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }

    public static boolean getBoolean(int resId) {
        return SkinManager.getInstance().getBoolean(resId);
    }
}
