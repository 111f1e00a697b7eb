package com.cydelix.tangmeeting.bean;

import java.io.Serializable;

/**
 * 会议号更新事件(UpdateMeetingEvent)携带的会议号信息
 */
public class MeetingCodeBean implements Serializable {
}
