/*
 * Plain public-field holder for the media player name, the audio and video decoder names and
 * implementations, and an IjkMediaMeta.
 */
package com.cydelix.tangmeeting.widget.media;

public class MediaInfo {

    public String mMediaPlayerName;

    public String mVideoDecoder;
    public String mVideoDecoderImpl;

    public String mAudioDecoder;
    public String mAudioDecoderImpl;

    public IjkMediaMeta mMeta;

}
