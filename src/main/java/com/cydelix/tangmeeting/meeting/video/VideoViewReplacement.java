package com.cydelix.tangmeeting.meeting.video;

/**
 * The video view kept by {@link ViewManagerReplacement} while the meeting screen is minimised:
 * it only remembers which user it shows.
 */
public class VideoViewReplacement {
    /**
     * -1 means no user, as in VideoView.
     */
    private long userId = -1;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
