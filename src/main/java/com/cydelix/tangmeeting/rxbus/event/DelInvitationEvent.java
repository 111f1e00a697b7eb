/*
 * Event with no fields; its class alone identifies it when received.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class DelInvitationEvent {

    public DelInvitationEvent(){
    }
}
