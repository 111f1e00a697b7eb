/*
 * Event object with no fields; only its type distinguishes it from others.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class AccountApplyTipCloseEvent {
    public AccountApplyTipCloseEvent() {
    }
}
