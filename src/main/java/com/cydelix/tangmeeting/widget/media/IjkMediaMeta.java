package com.cydelix.tangmeeting.widget.media;

/**
 * 媒体的元数据(MediaInfo.mMeta)。Android 自带播放器(AndroidMediaPlayer)不提供，始终为空
 */
public class IjkMediaMeta {
}
