package com.cydelix.client.bean;

/**
 * OFF is the default; setSync and setShowVideo change it.
 */
public enum VideoState {
    /**
     * 关闭
     */
    OFF,
    /**
     * 要显示视频
     */
    SHOW,
    /**
     * 隐藏视频
     */
    HIDE,
    /**
     * 同屏
     */
    SYNC,
    /**
     * 监控视频
     */
    MONITOR
}
