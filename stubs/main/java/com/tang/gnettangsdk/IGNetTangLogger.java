/*
 * Stand-in for the GNet Tang SDK's logger: hands each line on to android.util.Log.
 */
package com.tang.gnettangsdk;

import android.util.Log;

public class IGNetTangLogger {
    private static final String TAG = "GNetTangSDK";

    public void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public void warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
