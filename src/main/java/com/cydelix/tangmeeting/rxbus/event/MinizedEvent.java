/*
 * Stateless event object; only its type distinguishes it from other events.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class MinizedEvent {

    public MinizedEvent() {
    }
}
