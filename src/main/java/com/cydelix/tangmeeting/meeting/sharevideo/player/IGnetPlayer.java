/*
 * Contract for a share player that is given a source, started, paused, resumed and seeked, asked
 * about its playback state, position and video size, and released.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

public interface IGnetPlayer {
	
    public void start();

    void start(int position);

    public void restart();

    void restart(int position);

    public void pause();

    /**
     * needPlay asks for playback to resume once the seek completes.
     */
    public void seekTo(int pos, boolean needPlay);

    public boolean isIdle();

    public boolean isPreparing();

    public boolean isPrepared();

    public boolean isBufferingPlaying();

    public boolean isBufferingPaused();

    public boolean isPlaying();

    public boolean isPaused();

    public boolean isError();

    public boolean isCompleted();

    public boolean emptyUrl();

    public long getDuration();

    public long getCurrentPosition();

    public int getBufferPercentage();

    public int getVideoWidth();

    public int getVideoHeight();

    public void releasePlayer();

    public void release();

    public void updateLayout(int type, int orientation);

    public int getLayoutType();

    public void closeVolume();

    public void openVolume();
    
    /**
     * Stores the share id, URL and source type that a later start uses.
     */
    void setUp(int id, String url, String sourceType);
}
