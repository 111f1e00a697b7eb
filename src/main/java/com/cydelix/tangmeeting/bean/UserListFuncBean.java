/*
 * Plain mutable holder for one function entry on the attendee page; every field starts at zero or
 * false and is filled through its setter.
 */
package com.cydelix.tangmeeting.bean;

/**
 * 参会人页面的功能入口：图标、名称、类型(功能位置)、状态(0 常态，1 开，2 不可用)、是否有新消息红点
 */
public class UserListFuncBean {

    /**
     * Drawable resource id of the entry's icon.
     */
    private int resId;
    private int nameId;
    private int type;
    /**
     * Uses the status codes from the class comment; 0 is also the value before setStatus is
     * called.
     */
    private int status;
    private boolean hasMessage;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Drives the red new-message dot; false until set.
     */
    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }
}
