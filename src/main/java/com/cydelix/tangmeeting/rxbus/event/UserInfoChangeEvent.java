/*
 * Fieldless event object; its class alone tells it apart from other events.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserInfoChangeEvent {

    public UserInfoChangeEvent() {
    }
}
