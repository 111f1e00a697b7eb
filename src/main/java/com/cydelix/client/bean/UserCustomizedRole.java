/*
 * Defines the string codes that can appear in a user's semicolon-separated customized roles list.
 * CbTangUser splits that list and compares each element by exact string equality, so a stored role
 * must match the code exactly, for example "7" for chat.
 */
package com.cydelix.client.bean;

public class UserCustomizedRole {
    public static final String ROLE_ATTENDEE = "6"; /*参会者*/
    public static final String ROLE_SPEAKER = "5"; /*主讲人*/
    public static final String ROLE_HOST = "4"; /*主持人*/
    public static final String ROLE_ENABLE_CHAT = "7"; /*聊天*/
    public static final String ROLE_ENABLE_VIEW_USER_LIST = "8"; /*查看参会者列表*/
    public static final String ROLE_ENABLE_DOWNLOAD = "9"; /*下载 白板服务*/
    public static final String ROLE_ENABLE_DOC_OPERATION = "10"; /*演示文档操作*/
    public static final String ROLE_ENABLE_COMMENT = "11"; /*批注*/
    public static final String ROLE_ENABLE_TURN_PAGE = "12"; /*翻页*/
    public static final String ROLE_ENABLE_PRINT = "13"; /*打印*/
    public static final String ROLE_ENABLE_SHARE_VIDEO = "14"; /*桌面\屏幕共享*/
    public static final String ROLE_ENABLE_RECORD = "15"; /*录制*/
    public static final String ROLE_ENABLE_SELF_UNMUTE = "16"; /*自主解除静音*/
    public static final String ROLE_HANDUP = "20"; /*主动举手*/
    public static final String ROLE_HANDUP_SPEAK = "21"; /*举手主讲*/
    /**
     * Checked by CbTangUser.isManualMonitor, and ROLE_SHOW_TIPS by hasShowTips.
     */
    public static final String ROLE_MANUAL_MONITOR = "99";
    public static final String ROLE_SHOW_TIPS = "30";

}
