/*
 * Sets a fixed User-Agent on every request. The value is built once from the given version and the
 * device's Android release.
 */
package com.sellelor.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Names the client and its version in every request's User-Agent.
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String version) {
        // For version 1.2 the header reads the prefix, then /1.2, then the Android release in
        // parentheses.
        userAgent = "TangSdk/" + version + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent set earlier in the chain instead of adding a second
        // one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
