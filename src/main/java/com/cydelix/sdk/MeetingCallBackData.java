package com.cydelix.sdk;

/**
 * Data a join step hands to TangInterface's callback; only data marked as a notification reaches
 * the host's callback.
 */
public class MeetingCallBackData {
    private final Object data;
    private final boolean isNotify;

    /**
     * Defaults to a notification, so the data reaches the host's callback unless marked otherwise.
     */
    public MeetingCallBackData(Object data) {
        this(data, true);
    }

    public MeetingCallBackData(Object data, boolean isNotify) {
        this.data = data;
        this.isNotify = isNotify;
    }

    public boolean getIsNotify() {
        return isNotify;
    }

    public Object getData() {
        return data;
    }
}
