package com.cydelix.tangmeeting.meeting.sharevideo.type;

/**
 * @description 视频窗口布局类型
 */

public class LayoutType {

    /**
     * 小窗模式
     */
    public static final int MODE_SMALL_WINDOW = 1;

    /**
     * 平均模式
     */
    public static final int MODE_AVERAGE = 2;

    /**
     * 全屏模式
     */
    public static final int MODE_FULL_SCREEN = 3;

}
