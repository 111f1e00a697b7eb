/*
 * Immutable event holding one boolean flag, set once in the constructor and only read afterwards.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class BackstageEvent {

    private boolean backstage;

    public BackstageEvent(boolean backstage) {
        this.backstage = backstage;
    }

    public boolean isBackstage() {
        return backstage;
    }

}
