/*
 * Maps one row of the conf_list table through ORMLite annotations. Each row has a generated
 * integer key, an integer user id and four text columns. Every field has a plain getter and setter
 * with no checks.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "conf_list")
public class BeanConfList {

    /**
     * ORMLite fills id from the database when the row is created, so the key is known only after
     * creation. From then on it identifies the row for updates and deletes.
     */
    @DatabaseField(canBeNull = false, columnName = "id", generatedId = true)
    private int id;
    /**
     * userId is a primitive int, so an unset value reads as 0 even though the column allows null.
     */
    @DatabaseField(canBeNull = true, columnName = "userId")
    private int userId;
    @DatabaseField(canBeNull = true, columnName = "hostName")
    private String hostName;
    @DatabaseField(canBeNull = true, columnName = "pcode")
    private String pcode;
    @DatabaseField(canBeNull = true, columnName = "selfName")
    private String selfName;
    @DatabaseField(canBeNull = true, columnName = "email")
    private String email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getSelfName() {
        return selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
