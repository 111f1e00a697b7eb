/*
 * Each check compares the running SDK level with one version code, and is true on that release and
 * every later one.
 */
package com.cydelix.tangmeeting.util;

import android.os.Build;

public class AndroidVersion {

    private AndroidVersion() {
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
