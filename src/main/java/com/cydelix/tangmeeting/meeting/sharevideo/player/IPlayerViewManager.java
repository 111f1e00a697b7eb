/*
 * Operations for a component that plays, pauses and mutes shared video by URL and handles network
 * loss, reconnection and playback after the meeting.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

public interface IPlayerViewManager {

    void setUrl(String url);

    void playVideo(String url, int position);

    void pauseVideo();

    void initMediaPlayer();

    void closeVolume();

    void openVolume();

    void networkDisconnect();

    void reconnected(String url);

    void afterMeetingPlay(String url);

    void reconnectedMediaPlayer();

    boolean sharingVideo();

}
