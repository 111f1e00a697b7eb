/*
 * Immutable event whose count is the constructor's size argument, stored without any range checks.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserListChangeEvent {

    private int joinUserCount;

    public UserListChangeEvent(int size) {
        this.joinUserCount = size;
    }

    public int getJoinUserCount() {
        return joinUserCount;
    }

}
