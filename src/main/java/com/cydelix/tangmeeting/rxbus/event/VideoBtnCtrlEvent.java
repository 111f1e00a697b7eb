/*
 * Mutable event bundling a button state, a user id and a side tag; every field has a setter.
 */
package com.cydelix.tangmeeting.rxbus.event;

public class VideoBtnCtrlEvent {

    public static final int TAG_LEFT = 1;
    public static final int TAG_RIGHT = 2;

    private long userId;
    private int btnState;
    private int tag;

    /**
     * Defaults tag to TAG_RIGHT, so new VideoBtnCtrlEvent(s, id) is the same as the three-argument
     * form with tag 2.
     */
    public VideoBtnCtrlEvent(int btnState, long userId) {
        this(btnState, userId, TAG_RIGHT);
    }

    public VideoBtnCtrlEvent(int btnState, long userId, int tag) {
        this.btnState = btnState;
        this.userId = userId;
        this.tag = tag;
    }

    public int getBtnState() { return btnState; }

    public void setBtnState(int state) {
        this.btnState = state;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long id) {
        this.userId = id;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Accepts any int; nothing restricts it to TAG_LEFT or TAG_RIGHT.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }
}
