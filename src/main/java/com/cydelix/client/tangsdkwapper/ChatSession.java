/*
 * Wraps the SDK chat session and receives its callbacks. The constructor registers this object as
 * the session's sink. Outgoing messages go straight to the SDK, incoming messages are copied into
 * a CbChatMessage and broadcast through MainBusiness, errors are forwarded the same way, and
 * property changes are only printed. delete releases the wrapped session.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.util.Util;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangChatMessage;
import com.tang.gnettangsdk.IGNetTangChatSession;
import com.tang.gnettangsdk.IGNetTangChatSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;

public class ChatSession extends IGNetTangChatSessionSink {
    public static final String tag = "ChatSession";
    private IGNetTangChatSession m_chatService;

    public ChatSession(IGNetTangChatSession chatService) {
        this.m_chatService = null;
        // The session must not be null, because it is registered as the callback target right away
        // without a check.
        this.m_chatService = chatService;
        this.m_chatService.setSessionCallback(this);
    }

    public int SendMessage(String strDestUsers, String strMessage) {
        LogUtil.d(tag, "SendMessage() toUserName=" + strDestUsers + ",msg=" + strMessage);
        // Returns the SDK's result code unchanged after logging the recipients and the text.
        return this.m_chatService.SendMessage(strDestUsers, strMessage);
    }

    @Override
    public void onChatPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
        // The new value's variant type picks the getter used for both values, so the old value is
        // read as that same type; any type other than these four prints nothing.
        if (TANG_VARENUM.TANG_VT_UINT == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
            System.out.println("ChatService::onChatPropertyChanged, name: " + strPropName + " old: " + oldPropValue.getUintVal() + " new: " + newPropValue.getUintVal());
        } else if (TANG_VARENUM.TANG_VT_I4 == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
            System.out.println("ChatService::onChatPropertyChanged, name: " + strPropName + " old: " + oldPropValue.getIntVal() + " new: " + newPropValue.getIntVal());
        } else if (TANG_VARENUM.TANG_VT_I8 == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
            System.out.println("ChatService::onChatPropertyChanged, name: " + strPropName + " old: " + oldPropValue.getLVal() + " new: " + newPropValue.getLVal());
        } else if (TANG_VARENUM.TANG_VT_BSTR == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
            System.out.println("ChatService::onChatPropertyChanged, name: " + strPropName + " old: " + oldPropValue.getPUtf8Val() + " new: " + newPropValue.getPUtf8Val());
        }
    }

    @Override
    public void onChatMessageReceived(IGNetTangChatMessage pMessage) {
        System.out.println("ChatService::onChatMessageReceived, got new chat message.");
        if (pMessage != null) {
            // Each message gets a fresh id from Util.getUniqueId before its properties are copied
            // in.
            CbChatMessage data = new CbChatMessage(Util.getUniqueId());
            // Text fields (content, names, timestamp) are read as UTF-8 strings, while the ids and
            // the chat type are read as unsigned values returned as long.
            String strMsgContent = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_CONTENT).getPUtf8Val();
            data.setMsgContent(strMsgContent);
            String strMsgSender = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_NAME).getPUtf8Val();
            data.setSenderName(strMsgSender);
            String strMsgReceiver = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_NAME).getPUtf8Val();
            data.setReceiverName(strMsgReceiver);
            String strMsgTime = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_TIMESTAMP).getPUtf8Val();
            data.setMsgTime(strMsgTime);
            long lSenderID = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_ID).getUintVal();
            data.setSenderId(lSenderID);
            long lReceiverID = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_ID).getUintVal();
            data.setReceiverId(lReceiverID);
            long lChatType = pMessage.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_TYPE).getUintVal();
            data.setChatType(lChatType);
            LogUtil.d(tag, "onChatMessageReceived() content=" + data.getMsgContent() + ",senderName=" + data.getSenderName() + ",recvName=" + data.getReceiverName() + ",time=" + data.getMsgTime());
            // Listeners receive the message under the name onCbChatMessageReceived; returning here
            // keeps the error log below for the null case only.
            MainBusiness.getInstance().broadcastConf("onCbChatMessageReceived", data);
            return;
        }
        LogUtil.e(tag, "onChatMessageReceived() null==pMessage");
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        // Session errors are passed on unchanged to conference listeners through broadcastConf.
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", pErrorInfo);
    }

    @Override
    public void delete() {
        // Releases the wrapped chat session if one is held.
        if (this.m_chatService != null) {
            this.m_chatService.delete();
        }
    }
}
