package com.cydelix.tangmeeting.meeting.config;

/**
 * the data model of MeetingConfig info
 * add how many fields pull from server here.
 *
 * @see MeetingConfigManager a wrapper class to operate MeetingConfig info
 */
public class MeetingConfig {
    /**
     * These keys double as the param names passed to notifyObservers, so they must stay equal to
     * the strings compared there.
     */
    public static final String PARAM_VIDEO_STANDARD_SET = "videoStandardSet";
    public static final String PARAM_VIDEO_CONTROL = "videoControl";
    public static final String PARAM_WATER_MARK = "waterMark";

    //是否開启水印
    private int watermark = -1;
    //分辨率设置
    private int videoStandardSet = 1;
    //视频显示控制
    private int videoControl = 2;

    public void setVideoControl(int videoControl) {
        this.videoControl = videoControl;
    }

    public void setVideoStandardSet(int videoStandardSet) {
        this.videoStandardSet = videoStandardSet;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public int getVideoControl() {
        return videoControl;
    }

    public int getVideoStandardSet() {
        return videoStandardSet;
    }

    public int getWatermark() {
        return watermark;
    }

    @Override
    public String toString() {
        return "MeetingConfig{" +
                "videoStandardSet=" + videoStandardSet +
                ", videoControl=" + videoControl +
                ", watermark=" + watermark + '}';
    }
}
