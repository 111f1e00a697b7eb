/*
 * Event holding one boolean that is set in the constructor and may be overwritten later through
 * setApplyed.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class TrailUserStateEvent {

    private boolean applyed;

    public TrailUserStateEvent(boolean applyed) {
        this.applyed = applyed;
    }

    public boolean isApplyed() {
        return applyed;
    }

    public void setApplyed(boolean applyed) {
        this.applyed = applyed;
    }
}
