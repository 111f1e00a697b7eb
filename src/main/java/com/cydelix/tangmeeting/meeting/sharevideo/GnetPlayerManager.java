/*
 * A lazily created, synchronized singleton that tracks at most one shared-media player.
 * Registering a different player first releases the previous one.
 */
package com.cydelix.tangmeeting.meeting.sharevideo;

import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;

/**
 * Holds the shared-media player that plays now, so that leaving the meeting screen releases it.
 */
public class GnetPlayerManager {
    private static GnetPlayerManager sInstance;
    private GnetVideoPlayer mVideoPlayer;

    private GnetPlayerManager() {
    }

    public static synchronized GnetPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new GnetPlayerManager();
        }
        return sInstance;
    }

    public void setCurrentNiceVideoPlayer(GnetVideoPlayer videoPlayer) {
        // Registering the same instance again does nothing, so a playing player is never released
        // under itself.
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    /**
     * This is the only method that clears the held reference; releaseNiceVideoPlayer releases the
     * player but keeps it set.
     */
    public void releaseAudioManager() {
        if (mVideoPlayer != null) {
            mVideoPlayer.releaseAudioManager();
            mVideoPlayer = null;
        }
    }
}
