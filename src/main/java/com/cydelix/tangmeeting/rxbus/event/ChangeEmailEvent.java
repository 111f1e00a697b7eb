/*
 * Immutable event carrying one email string, stored as passed without any checking or trimming.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class ChangeEmailEvent {
    private String inVailEmail;

    public ChangeEmailEvent(String email) {
        inVailEmail = email;
    }

    public String getInVailEmail() {
        return inVailEmail;
    }

}
