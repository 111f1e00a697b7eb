/*
 * Holds one presenter push as a plain mutable bean: the layout value, the list of shared items,
 * the current item and a sender map. SyncService builds it and turns it into JSON with Gson, so
 * these field names become the keys that onSyncChanged later reads back.
 */
package com.cydelix.tangmeeting.meeting.sync;

import java.util.List;
import java.util.Map;

/**
 * decription：会议数据同步数据
 */
public class SyncMedia {
    /**
     * 主讲推送过来的布局
     */
    private int layout;
    /**
     * Serialized by Gson under the key list, which onSyncChanged reads as the array of pushed
     * items.
     */
    private List<SyncMediaData> list;

    /**
     * 主讲推送过来的当前共享
     */
    private SyncMediaData current;

    /**
     * 主讲的信息
     */
    private Map sender;

    public SyncMedia(int layout, List<SyncMediaData> list, SyncMediaData current, Map sender) {
        this.layout = layout;
        this.list = list;
        this.current = current;
        this.sender = sender;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public List<SyncMediaData> getList() {
        return list;
    }

    public void setList(List<SyncMediaData> list) {
        this.list = list;
    }

    public SyncMediaData getCurrent() {
        return current;
    }

    public void setCurrent(SyncMediaData current) {
        this.current = current;
    }

    public Map getSender() {
        return sender;
    }

    public void setSender(Map sender) {
        this.sender = sender;
    }
}
