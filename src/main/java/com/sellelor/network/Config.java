package com.sellelor.network;

import android.content.Context;

/**
 * What HttpRequestHelper builds its client from: where logging goes, the app key and version sent
 * with each request, and the context the cookies are kept in.
 */
public class Config {
    private final Logger logger;
    private final String appKey;
    private final String appVersion;
    private final Context context;

    /**
     * Each value is stored exactly as given, and none is checked for null.
     */
    public Config(Logger logger, String appKey, String appVersion, Context context) {
        this.logger = logger;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.context = context;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Context getContext() {
        return context;
    }
}
