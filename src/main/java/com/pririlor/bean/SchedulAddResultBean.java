/*
 * Reply to creating a schedule; Data holds the new schedule's id.
 */
package com.pririlor.bean;

/**
 * 新建日程的应答：日程号
 */
public class SchedulAddResultBean {
    private int Data;

    public int getData() {
        return Data;
    }
}
