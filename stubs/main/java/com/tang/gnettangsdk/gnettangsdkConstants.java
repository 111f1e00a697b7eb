/*
 * Stand-in for the GNet Tang SDK's SWIG constants: configuration and chat-message property names.
 */
package com.tang.gnettangsdk;

public interface gnettangsdkConstants {
    String GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM = "GNetTangConfig_GetRunningConferenceSum";
    String PROP_CHAT_MESSAGE_CONTENT = "content";
    String PROP_CHAT_MESSAGE_SENDER_NAME = "senderName";
    String PROP_CHAT_MESSAGE_RECEIVER_NAME = "receiverName";
    String PROP_CHAT_MESSAGE_TIMESTAMP = "timestamp";
    String PROP_CHAT_MESSAGE_SENDER_ID = "senderID";
    String PROP_CHAT_MESSAGE_RECEIVER_ID = "receiverID";
    String PROP_CHAT_MESSAGE_TYPE = "type";
}
