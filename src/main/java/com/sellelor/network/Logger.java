/*
 * Sink for log text; used to build the request logging interceptor.
 */
package com.sellelor.network;

public interface Logger {
    void log(String message);
}
