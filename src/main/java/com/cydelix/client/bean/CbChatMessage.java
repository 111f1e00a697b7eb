package com.cydelix.client.bean;

/**
 * A chat message the SDK delivered, with a client-made id (cid). Chat type 0 is a message to
 * everybody; any other type is a private message between sender and receiver.
 */
public class CbChatMessage {
    public static final long CHAT_TYPE_ALL = 0;

    /**
     * Set only here, since it has no setter. It is the one field that identifies this message
     * object.
     */
    private final String cid;
    private String msgContent;
    private String senderName;
    private String receiverName;
    private String msgTime;
    private long senderId;
    private long receiverId;
    private long chatType;

    public CbChatMessage(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public boolean isAllType() {
        return chatType == CHAT_TYPE_ALL;
    }

    /** True when someone else sent it, false when it is this user's own message. */
    public boolean isRecvMsg(long myUserId) {
        // An unset senderId (0) counts as received for any myUserId other than 0.
        return senderId != myUserId;
    }

    /** The conversation it belongs to: "0" for everybody, else the other party's id. */
    public String getSessionId(long myUserId) {
        // Every message to everybody shares session "0", whoever sent it.
        if (isAllType()) {
            return "0";
        }
        // With myUserId 7, a message from 5 to 7 and one from 7 to 5 both land in session "5".
        return Long.toString(isRecvMsg(myUserId) ? senderId : receiverId);
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getChatType() {
        return chatType;
    }

    public void setChatType(long chatType) {
        this.chatType = chatType;
    }
}
