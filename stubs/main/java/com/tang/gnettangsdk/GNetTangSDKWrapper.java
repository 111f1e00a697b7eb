/*
 * Stand-in for the GNet Tang SDK's Java entry point, which loads the native library. Here there is
 * no library to load: the service is the plain Java stand-in behind gnettangsdkJNI.
 */
package com.tang.gnettangsdk;

import android.content.Context;

public class GNetTangSDKWrapper {
    private static GNetTangSDKWrapper instance;
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        getInstance();
    }

    public static synchronized GNetTangSDKWrapper getInstance() {
        if (instance == null) {
            instance = new GNetTangSDKWrapper();
        }
        return instance;
    }

    public static IGNetTangService getGNetTangService() {
        return gnettangsdk.getGNetTangService();
    }

    static Context getContext() {
        return context;
    }
}
