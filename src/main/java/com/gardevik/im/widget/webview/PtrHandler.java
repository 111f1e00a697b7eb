package com.gardevik.im.widget.webview;

import android.view.View;

/**
 * Decides whether a pull may start a refresh and receives the start of the refresh.
 */
public interface PtrHandler {

    /**
     * Check can do refresh or not. For example the content is empty or the first child is in view. 
     * JUST CHECK THE CONTENT WILL NOT INCLUDE HEADER.
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
