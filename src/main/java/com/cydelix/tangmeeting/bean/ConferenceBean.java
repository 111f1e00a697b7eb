/*
 * Serializable record of one conference and its display state; every String field starts as "" and
 * attendeeList starts as an empty ArrayList, so unset fields read as empty rather than null.
 */
package com.cydelix.tangmeeting.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConferenceBean implements Serializable {

    public String userId = "";

    public String conferenceId = "";

    public String conferenceTitle = "";

    public String startTime = "";

    public String endTime = "";

    public String week = "";

    public String pcode1 = "";

    public String pcode2 = "";

    public String status = "";

    public String location = "";

    public int length = 0;

    public String from = "";

    public String creatorAccount = "";

    public String userName = "";

    public boolean isHost = false;

    public List<AttendeeBean> attendeeList = new ArrayList<AttendeeBean>();

    public String date = "";

    public String time = "";

    public String title = "";

    /**
     * Unlike the other boolean flag, showDateBottom starts as true.
     */
    public boolean showDateBottom = true;

    public boolean showGap = false;
}
