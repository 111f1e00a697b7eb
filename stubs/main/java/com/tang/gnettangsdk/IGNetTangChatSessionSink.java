/*
 * Stand-in for the GNet Tang SDK's chat-session callback base class (a SWIG director).
 */
package com.tang.gnettangsdk;

public class IGNetTangChatSessionSink {
    public void onChatPropertyChanged(String propName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onChatMessageReceived(IGNetTangChatMessage pMessage) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
    }

    public void delete() {
    }
}
