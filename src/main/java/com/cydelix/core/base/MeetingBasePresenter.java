/*
 * Adds audio and media sinks on top of ConfBasePresenter's conference and user sinks. start()
 * registers audio and media first, then runs the parent's start(), which registers the conference
 * and user sinks and calls onStart(). stop() undoes this in reverse. onStart() and every callback
 * are empty: video instances, video service readiness, documents and their pages, whiteboards,
 * annotations, desktop sharing, speakers and audio properties. So the class works as a do-nothing
 * presenter or as a base that overrides only what it needs.
 */
package com.cydelix.core.base;

import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.ISdkAudioListener;
import com.cydelix.client.tangsdkwapper.ISdkMediaListener;
import com.cydelix.client.tangsdkwapper.MainBusiness;

/**
 * Presenter of the meeting screens: while started it listens to the conference, its users, the
 * audio and the media sessions. Subclasses override the callbacks they handle.
 */
public class MeetingBasePresenter extends ConfBasePresenter implements ISdkAudioListener, ISdkMediaListener {

    @Override
    public void start() {
        // Audio and media sinks go in before super.start(), so they are registered by the time
        // onStart() runs.
        MainBusiness.getInstance().addSinkAudio(this);
        MainBusiness.getInstance().addSinkMedia(this);
        super.start();
    }

    @Override
    public void stop() {
        // Conference and user sinks leave first, then audio and media: the reverse of start().
        super.stop();
        MainBusiness.getInstance().removeSinkAudio(this);
        MainBusiness.getInstance().removeSinkMedia(this);
    }

    @Override
    public void onStart() {
    }

    /**
     * Video instances are named by a Long id in the added and removed callbacks; property changes
     * come as CbVideoPropertyChanged.
     */
    @Override
    public void onCbVideoInstanceAdded(Long videoInstID) {
    }

    @Override
    public void onCbVideoInstanceRemoved(Long videoInstID) {
    }

    @Override
    public void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged param) {
    }

    @Override
    public void onCbVideoServiceReadyChanged(Boolean ready) {
    }

    /**
     * Here the document id is a String, while the share, focus and view callbacks below use an
     * Integer.
     */
    @Override
    public void onCbDocNameChanged(String dwDocID) {
    }

    @Override
    public void onCbDocShareStarted(Integer docid) {
    }

    @Override
    public void onCbDocShareStopped(Integer docid) {
    }

    /**
     * A page of a shared document is ready; its details arrive as DocPageInfo.
     */
    @Override
    public void onCbDocPageReady(DocPageInfo pageInfo) {
    }

    @Override
    public void onCbDocFocusChanged(Integer docid) {
    }

    @Override
    public void onCbDocStartViewBefore(Integer docid) {
    }

    @Override
    public void onCbWhiteboardStarted(Integer wbid) {
    }

    @Override
    public void onCbWhiteboardStopped(Integer wbid) {
    }

    @Override
    public void onCbAnnotationStarted(Integer whiteboardId) {
    }

    @Override
    public void onCbAnnotationStopped(Integer whiteboardId) {
    }

    /**
     * Desktop share start and stop give a user id; viewing start gives a CbDesktopViewStarted
     * object and viewing stop a Long id.
     */
    @Override
    public void onCbDesktopShareStarted(Long nUserIdM) {
    }

    @Override
    public void onCbDesktopShareStopped(Long nUserIdM) {
    }

    @Override
    public void onCbDesktopViewStarted(CbDesktopViewStarted param) {
    }

    @Override
    public void onCBDesktopViewStopped(Long lID) {
    }

    /**
     * Speakers arrive as one String of ids and one of names, not as lists.
     */
    @Override
    public void onCbSpeakingIdsChanged(String ids) {
    }

    @Override
    public void onCbSpeakingNamesChanged(String names) {
    }

    @Override
    public void onCbAudioPropertyChanged(CbAudioProperty propertyChanged) {
    }
}
