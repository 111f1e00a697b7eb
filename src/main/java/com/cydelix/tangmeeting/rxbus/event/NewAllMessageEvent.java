/*
 * Event carrying one boolean; the field is public, so holders can change it without the getter.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * 未读 消息数 事件
 */
public class NewAllMessageEvent {
    public boolean hasMessage;
    public NewAllMessageEvent(boolean b) {
        hasMessage = b;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }
}
