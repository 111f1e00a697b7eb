/*
 * Event with no fields; its class alone identifies it to a handler.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class InvitationCountEvent {

    public InvitationCountEvent(){
    }
}
