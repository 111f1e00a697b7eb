/*
 * Holds six private boolean show flags, each starting as false.
 */
package com.cydelix.tangmeeting.bean;

public class UserAuthBean {

    private boolean showSetSpeaker;
    private boolean showExitMenu;
    private boolean showSendMessage;
    private boolean showVoiceSelect;
    private boolean showKickOut;
    private boolean showPrivateChat;
}
