package com.sellelor.network.interceptor;

import com.sellelor.network.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request and answer to the configured Logger, in as much detail as the level says
 * (handed on to OkHttp's logging interceptor).
 */
public class LoggingInterceptor implements Interceptor {
    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private final HttpLoggingInterceptor delegate;

    public LoggingInterceptor(final Logger logger) {
        // A null logger is allowed: messages are still built at the set level, then dropped here.
        delegate = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (logger != null) {
                    logger.log(message);
                }
            }
        });
    }

    public void setLevel(Level level) {
        // Maps by constant name, so this enum must keep the same names as
        // HttpLoggingInterceptor.Level; a null level throws.
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
