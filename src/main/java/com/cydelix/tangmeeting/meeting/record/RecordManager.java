package com.cydelix.tangmeeting.meeting.record;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.utils.LogUtil;

/**
 * Follows what the meeting's main view shows (the speaker, a shared video, a shared desktop or a
 * video shown large), so that a recording of the meeting knows which medium to follow.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    public static final String FOCUS_SPEAKER = "speaker";
    public static final String FOCUS_VIDEO = "video";
    public static final String FOCUS_DESKTOP = "desktop";

    /**
     * This stays null until the first focus change.
     */
    private String focusType;
    /**
     * -1 means no user or no instance. Only the desktop focus ever stores a real instance id.
     */
    private long focusUserId = -1;
    private long focusInstanceId = -1;

    public void onSpeakerChanged(long userId) {
        setFocus(FOCUS_SPEAKER, userId, -1);
    }

    /**
     * A null user leaves the previous focus untouched.
     */
    public void onShareVideo(CbTangUser user) {
        if (user != null) {
            setFocus(FOCUS_VIDEO, user.getUserId(), -1);
        }
    }

    public void onShareDesktop(Long shareUserId, long instanceId) {
        // A null sharer is stored as -1, while the instance id is kept.
        setFocus(FOCUS_DESKTOP, shareUserId == null ? -1 : shareUserId, instanceId);
    }

    /**
     * A video shown large is recorded as FOCUS_VIDEO, the same as a shared video.
     */
    public void onShowMaxVideo(long userId) {
        setFocus(FOCUS_VIDEO, userId, -1);
    }

    private void setFocus(String type, long userId, long instanceId) {
        focusType = type;
        focusUserId = userId;
        focusInstanceId = instanceId;
        LogUtil.i(TAG, "record focus: " + type + ", user " + userId + ", instance " + instanceId);
    }
}
