/*
 * Fieldless event; only the class type carries meaning for whoever handles it.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class DelInvitationRecordEvent {

    public DelInvitationRecordEvent(){}
}
