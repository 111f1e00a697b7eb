package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the participant list: rows are added, removed and moved with the default
 * animations, but a row whose content changes (audio, video, name) is redrawn in place, so the
 * frequent status updates don't make it flicker.
 */
public class TangItemAnimator extends DefaultItemAnimator {
    public TangItemAnimator() {
        // Without this, every status update cross-fades the row, which shows as flicker.
        setSupportsChangeAnimations(false);
    }
}
