package com.sellelor.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request again when it fails on the network, up to MAX_TRIES times in all.
 */
public class RetryInterceptor implements Interceptor {
    private static final int MAX_TRIES = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        IOException last = null;
        // Only IOExceptions are retried; any response, error status included, is returned at once.
        for (int i = 0; i < MAX_TRIES; i++) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                last = e;
            }
        }
        // Non-null here only while MAX_TRIES is at least 1.
        throw last;
    }
}
