/*
 * Event pairing a sender id with a new-message flag, both set only by the constructor.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * 未读 消息数 事件
 */

public class NewMessageEvent {
    /**
     * Public and writable, unlike the flag, so its value may differ from what the constructor
     * received.
     */
    public long senderId;
    private boolean newMessage;

    public NewMessageEvent(long senderId, boolean hasNewMessage) {
        this.senderId = senderId;
        this.newMessage = hasNewMessage;
    }

    public long getSenderId() {
        return senderId;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

}
