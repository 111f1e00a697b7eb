/*
 * Immutable event with one boolean, read through hasNewVersion, which shares the field's name.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class NewVersionEvent {

    private boolean hasNewVersion;

    public NewVersionEvent(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }
}
