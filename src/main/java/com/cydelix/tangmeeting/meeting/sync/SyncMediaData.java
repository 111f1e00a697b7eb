package com.cydelix.tangmeeting.meeting.sync;

import android.text.TextUtils;

/**
 * One media item of the presenter's sync message (customized data 71): its type ("desktop", "doc",
 * "media", "whiteboard" or "video"), the user who shares it and the instance id. Gson writes and
 * reads it under the field names type/userid/id.
 */
public class SyncMediaData {
    /**
     * These field names are the JSON keys, so renaming any of them changes the message format.
     */
    private String type;
    private long userid;
    private long id;

    public SyncMediaData(String type, long userid, long id) {
        this.type = type;
        this.userid = userid;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public long getUserid() {
        return userid;
    }

    public long getId() {
        return id;
    }

    public boolean isDesktop() {
        // The match is exact and case-sensitive. A null type matches none of the kinds.
        return TextUtils.equals("desktop", type);
    }

    public boolean isDocument() {
        return TextUtils.equals("doc", type);
    }

    public boolean isMedia() {
        return TextUtils.equals("media", type);
    }

    public boolean isVideo() {
        return TextUtils.equals("video", type);
    }

    public boolean isWhiteboard() {
        return TextUtils.equals("whiteboard", type);
    }
}
