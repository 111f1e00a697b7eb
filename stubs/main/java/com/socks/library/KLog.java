// Stand-in for the KLog logging library (com.socks.library.KLog), which no registry serves:
// the members the app calls, handed on to android.util.Log.
package com.socks.library;

import android.util.Log;

public class KLog {
    private static final String TAG = "KLog";

    /** Logs where it was called from. */
    public static void e() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        Log.e(TAG, trace.length > 1 ? trace[1].toString() : "");
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) {
            sb.append(m).append(' ');
        }
        Log.e(tag == null ? TAG : tag, sb.toString().trim());
    }

    /**
     * Logged as is here; KLog pretty-prints the JSON.
     */
    public static void json(String json) {
        Log.d(TAG, String.valueOf(json));
    }

    public static void json(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }

    public static void xml(String xml) {
        Log.d(TAG, String.valueOf(xml));
    }

    public static void xml(String tag, String xml) {
        Log.d(tag, String.valueOf(xml));
    }
}
