/*
 * Appends the query parameter appKey with the constructor's value to every outgoing request URL. A
 * request that already carries appKey ends up with it twice, because addQueryParameter appends.
 */
package com.sellelor.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the app key to every request's URL (query parameter appKey).
 */
public class URLParaInterceptor implements Interceptor {
    private final String appKey;

    public URLParaInterceptor(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // HttpUrl is immutable, so a new URL and a new request are built rather than the existing
        // one being changed.
        HttpUrl url = chain.request().url().newBuilder().addQueryParameter("appKey", appKey).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
