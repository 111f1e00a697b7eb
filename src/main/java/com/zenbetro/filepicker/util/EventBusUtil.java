/*
 * Thin wrappers over the default EventBus; the isRegistered checks turn repeated register or
 * unregister calls into no-ops, since EventBus rejects registering the same subscriber twice.
 */
package com.zenbetro.filepicker.util;

import com.zenbetro.filepicker.bean.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 的注册与发送
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(Event event) {
        EventBus.getDefault().post(event);
    }

    /**
     * A sticky event is kept by EventBus and is also delivered to subscribers that register later.
     */
    public static void sendStickyEvent(Event event) {
        EventBus.getDefault().postSticky(event);
    }
}
