package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The avatar of a chat message's sender, kept so the chat can show it after he left.
 */
@DatabaseTable(tableName = "chat_user")
public class BeanChatUser {
    /**
     * Generated row id, one per stored avatar.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * Must not be null; it holds the sender's user id, as in a chat message's senderId.
     */
    @DatabaseField(canBeNull = false, columnName = "sender_id")
    private long senderId;
    /**
     * May be null.
     */
    @DatabaseField(columnName = "image_path")
    private String imagePath;

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
