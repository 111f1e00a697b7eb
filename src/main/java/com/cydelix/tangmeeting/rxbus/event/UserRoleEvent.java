/*
 * Immutable event carrying one boolean, returned by isAllowChat exactly as it was given at
 * construction.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserRoleEvent {
    private boolean allowChat;

    public UserRoleEvent(boolean allowChat) {
        this.allowChat = allowChat;
    }

    public boolean isAllowChat() {
        return allowChat;
    }
}
