package com.cydelix.config;

import com.cydelix.tangmeeting.bean.CmdlineBean;

/**
 * Which meeting features are on: what the conference's command line allows (update), narrowed by
 * what the host app turned off (feedback, QQ and WeChat invitation). Before the first update every
 * feature is off.
 */
public class QsDefaultConfiguration {
    /**
     * Replaced whole by update(). Passing null turns every feature off again.
     */
    private CmdlineBean cmd;
    /**
     * These host switches start on, so the command line alone decides until the host turns one
     * off. They can only narrow what cmd allows.
     */
    private boolean feedbackEnabled = true;
    private boolean qqInviteEnabled = true;
    private boolean wechatInviteEnabled = true;

    public void update(CmdlineBean cmdlineBean) {
        cmd = cmdlineBean;
    }

    public void setFeedbackEnabled(boolean enabled) {
        feedbackEnabled = enabled;
    }

    public void setQQWechatInviteEnabled(boolean qqEnabled, boolean wechatEnabled) {
        qqInviteEnabled = qqEnabled;
        wechatInviteEnabled = wechatEnabled;
    }

    /**
     * Checked before cmd in every test, so a null cmd short-circuits before any cmd call.
     */
    private boolean known() {
        return cmd != null;
    }

    public boolean audioRecEnabled() {
        return known() && cmd.isAudioRec();
    }

    public boolean chatEnabled() {
        // Chat must be both on and shown.
        return known() && cmd.isChat() && cmd.isShowChat();
    }

    /** Inviting from address books: the host may call out. */
    public boolean contactsInviteEnabled() {
        return known() && cmd.isAllowHostCall();
    }

    /** The company address book is shown in the meeting. */
    public boolean meetingContactsEnabled() {
        return known() && cmd.isShowContactsInConf();
    }

    /** Inviting by dialling a number: the host may call out by phone. */
    public boolean dialInviteEnabled() {
        // Needs host call-out plus phone lines. So dial invite implies contacts invite, but not
        // the reverse.
        return known() && cmd.isAllowHostCall() && cmd.isAllowPstn();
    }

    public boolean desktopEnable() {
        return known() && cmd.isShareDesktop();
    }

    public boolean phoneDesktopEnabled() {
        return known() && cmd.isSharePhoneDesktop();
    }

    public boolean docEnabled() {
        // Can go off while sharing stays allowed, when the document service is down.
        return known() && cmd.isShareDoc() && cmd.isDocServiceAvailable();
    }

    public boolean whiteBoardEnabled() {
        return known() && cmd.isSharedWhiteboard();
    }

    public boolean feedbackEnabled() {
        return feedbackEnabled && known() && cmd.isFeedback();
    }

    public boolean handupEnabled() {
        return known() && cmd.isRaiseHand();
    }

    /** The user list fills the meeting screen instead of the video panel. */
    public boolean listLayoutEnabled() {
        // Inverted: a panel-style command line gives false.
        return known() && !cmd.isPanelStyle();
    }

    public boolean lockEnabled() {
        return known() && cmd.isLock();
    }

    public boolean monitorEnabled() {
        return known() && cmd.isMonitor();
    }

    public boolean movieEnabled() {
        return known() && cmd.isMovie();
    }

    public boolean qqInviteEnabled() {
        return qqInviteEnabled && known() && cmd.isQQInvite();
    }

    public boolean meetingWechatInviteEnabled() {
        return wechatInviteEnabled && known() && cmd.isWechatInvite();
    }

    public boolean rollcallEnabled() {
        return known() && cmd.isRollCall();
    }

    public boolean speakerEnabled() {
        return known() && cmd.isShowSpeaker();
    }

    public boolean syncEnabled() {
        return known() && cmd.isSync();
    }

    public boolean videoEnabled() {
        return known() && cmd.isVideo();
    }
}
