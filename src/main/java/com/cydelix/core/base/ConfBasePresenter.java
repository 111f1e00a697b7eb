/*
 * start() registers this presenter with MainBusiness as a conference sink and a user sink, then
 * calls the subclass's onStart(). stop() removes both registrations and has no matching hook.
 * Between the two calls, MainBusiness can deliver session, conference, chat, customized-data,
 * timeout and user callbacks to the methods below. Every one of them is empty here, so a subclass
 * overrides only those it handles. The base screens pair start() and stop() through
 * PresenterLifecycle, so each start is followed by one stop.
 */
package com.cydelix.core.base;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.ISdkUserListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

/**
 * Presenter that listens to the conference and its users while started. Subclasses override the
 * callbacks they handle; the rest do nothing.
 */
public abstract class ConfBasePresenter implements IPresenter, ISdkConfListener, ISdkUserListener {

    @Override
    public void start() {
        // Sinks are added before onStart(), so anything onStart() sets off can already reach this
        // presenter's callbacks.
        MainBusiness.getInstance().addSinkConf(this);
        MainBusiness.getInstance().addSinkUser(this);
        onStart();
    }

    @Override
    public void stop() {
        // A subclass that needs cleanup overrides stop() and calls super, because there is no
        // onStop() hook.
        MainBusiness.getInstance().removeSinkConf(this);
        MainBusiness.getInstance().removeSinkUser(this);
    }

    /** Runs at the end of start(), once the listeners are registered. */
    public abstract void onStart();

    @Override
    public void onCbSessionCreated(CbSessionCreated param) {
    }

    @Override
    public void onCbSessionClosed(CbSessionClosed param) {
    }

    /**
     * Errors arrive as the SDK's own error object, unwrapped.
     */
    @Override
    public void onCbSessionErrorHandle(CGNetTangSessionErrorInfo param) {
    }

    @Override
    public void onCbConfPropertyChanged(CbConfProperty param) {
    }

    /**
     * Joining and reconnecting report a TANG_JOINCONF_STATUS; ending and leaving report a
     * TANG_LEFTCONF_REASON.
     */
    @Override
    public void onCbConfJoined(TANG_JOINCONF_STATUS dwReason) {
    }

    @Override
    public void onCbConfReconnected(TANG_JOINCONF_STATUS dwReason) {
    }

    @Override
    public void onCbConfEnded(TANG_LEFTCONF_REASON dwReason) {
    }

    @Override
    public void onCbConfLeft(TANG_LEFTCONF_REASON dwReason) {
    }

    @Override
    public void onCbCustomizedDataReceived(CbCustomizedData param) {
    }

    @Override
    public void onCbCustomizedMessageReceived(String text) {
    }

    /**
     * A message's getSessionId(myUserId) sorts it into the everybody conversation "0" or the other
     * party's private one.
     */
    @Override
    public void onCbChatMessageReceived(CbChatMessage param) {
    }

    @Override
    public void onCbTimeout(String name) {
    }

    @Override
    public void onQueryConferenceContinued(String text) {
    }

    /**
     * Added, removed, changed and audio-selected users all arrive as CbTangUser.
     */
    @Override
    public void onCbUserAdded(CbTangUser user) {
    }

    @Override
    public void onCbUserRemoved(CbTangUser user) {
    }

    @Override
    public void onCbUserPropertyChanged(CbTangUser user) {
    }

    @Override
    public void onCbUserAudioSelected(CbTangUser user) {
    }
}
