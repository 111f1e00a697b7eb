/*
 * Immutable event carrying a name string, returned by getSelfName exactly as passed in.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserNameChangeEvent{

    private String selfName;

    public UserNameChangeEvent(String name) {
        this.selfName = name;
    }

    public String getSelfName() {
        return selfName;
    }

}
