/*
 * Immutable event carrying one long user id, set once in the constructor.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserRemovedEvent {
    private long userId;

    public UserRemovedEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
