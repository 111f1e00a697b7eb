/*
 * Immutable event carrying an icon string exactly as passed to the constructor.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class UserIconChangeEvent{

    private String icon;

    public UserIconChangeEvent(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

}
