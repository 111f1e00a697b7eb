/*
 * Contract to register, remove and broadcast a named one-argument call to listeners.
 */
package com.cydelix.net.broadcast;

public interface IBroadcastManager<T> {

    void addSink(T instance);

    void broadcast(String methodName, Object param);

    void removeSink(T instance);
}
