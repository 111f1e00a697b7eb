/*
 * Stand-in for the GNet Tang SDK's chat session: a message sent goes through the stand-in
 * conference and comes back through the chat sink, as the server delivers it.
 */
package com.tang.gnettangsdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGNetTangChatSession extends IGNetTangBaseSession {
    private IGNetTangChatSessionSink sink;

    IGNetTangChatSession(IGNetTangConference conference, int sessionId) {
        super(conference, GNetTangSessionType.TMC_SESSIONTYPE_CHAT, sessionId);
    }

    public void setSessionCallback(IGNetTangChatSessionSink sink) {
        this.sink = sink;
    }

    /** strDestUsers: receiver user ids separated by ',' ("" or "0" for everybody). */
    public int SendMessage(String strDestUsers, String strMessage) {
        IGNetTangUser me = conference.myself();
        if (me == null || strMessage == null) {
            return -1;
        }
        long receiverId = 0;
        String receiverName = "";
        if (strDestUsers != null && strDestUsers.length() > 0 && !"0".equals(strDestUsers)) {
            try {
                receiverId = Long.parseLong(strDestUsers.split(",")[0].trim());
            } catch (NumberFormatException e) {
                return -1;
            }
            IGNetTangUser receiver = conference.getUserByID(receiverId);
            if (receiver == null) {
                return -1;
            }
            receiverName = receiver.getUserName();
        }
        deliver(me, receiverId, receiverName, strMessage);
        return 0;
    }

    /** The server delivers a message from sender to receiverId (0: everybody) through the chat sink. */
    void deliver(IGNetTangUser sender, long receiverId, String receiverName, String text) {
        final IGNetTangChatMessage msg = new IGNetTangChatMessage();
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_CONTENT, new CGNetTangVariant(text));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_NAME, new CGNetTangVariant(sender.getUserName()));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_NAME, new CGNetTangVariant(receiverName));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_TIMESTAMP,
                new CGNetTangVariant(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date())));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_ID, new CGNetTangVariant(sender.getUserID()));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_ID, new CGNetTangVariant(receiverId));
        msg.properties.put(gnettangsdkConstants.PROP_CHAT_MESSAGE_TYPE, new CGNetTangVariant(receiverId == 0 ? 0L : 1L));
        conference.post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onChatMessageReceived(msg);
                }
            }
        });
    }
}
