package com.cydelix.tangmeeting.meeting.config;

/**
 * meeting config observer to handle affairs as config changed
 * <p/>
 *
 * @see MeetingConfigManager observe delegator class
 */
public abstract class MeetingConfigObserver {

    /**
     * invoke when water mark config attribute changed
     *
     * @param oldVal old value of watermark
     * @param newVal new value of watermark
     */
    public void onWaterMarkChanged(int oldVal, int newVal) {

    }

    /**
     * invoke when videoControl config attribute changed
     *
     * @param oldVal old videoControl value
     * @param newVal new videoControl value
     */
    public void onVideoControlChanged(int oldVal, int newVal) {

    }

    /**
     * invoke when videoStandardSet changed
     *
     * @param oldVal old value of videoStandardSet
     * @param newVal new value of videoStandardSet
     */
    public void onVideoStandardSetChanged(int oldVal, int newVal) {

    }

}
