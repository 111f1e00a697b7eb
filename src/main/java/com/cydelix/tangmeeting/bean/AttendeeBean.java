package com.cydelix.tangmeeting.bean;

import java.io.Serializable;

/**
 * 会议(ConferenceBean.attendeeList)的一个参会人；Serializable 以便随 ConferenceBean 放进 Intent
 */
public class AttendeeBean implements Serializable {
}
