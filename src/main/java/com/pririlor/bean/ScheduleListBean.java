/*
 * Setter-only query for the schedule list. It holds a device id, Index and Size for paging, a
 * keyword, and the Dt1 and Dt2 strings.
 */
package com.pririlor.bean;

/**
 * 日程列表的查询条件
 */
public class ScheduleListBean {
    private String MobileDeviceId;
    /**
     * Index and Size are plain ints and are not checked here.
     */
    private int Index;
    private int Size;
    private String KeyWord;
    private String Dt1;
    private String Dt2;

    public void setMobileDeviceId(String value) {
        MobileDeviceId = value;
    }

    public void setIndex(int value) {
        Index = value;
    }

    public void setSize(int value) {
        Size = value;
    }

    public void setKeyWord(String value) {
        KeyWord = value;
    }

    public void setDt1(String value) {
        Dt1 = value;
    }

    public void setDt2(String value) {
        Dt2 = value;
    }
}
