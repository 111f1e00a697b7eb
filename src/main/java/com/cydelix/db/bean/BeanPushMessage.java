package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push message already received, found again by its message id.
 */
@DatabaseTable(tableName = "PushMessageTable111")
public class BeanPushMessage {
    /**
     * The database assigns this id when the row is created; before that it reads 0.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * The field has no accessors, so only ORMLite's reflection fills it from the "MsgID" column.
     */
    @DatabaseField(columnName = "MsgID")
    private String msgId;

    public int getId() {
        return id;
    }
}
