/*
 * Maps one row of the search_history table through ORMLite annotations: a database-generated key,
 * the search time as text, the searched text and an integer type code, each read and written by
 * the mapper through plain getters and setters.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_history")
public class BeanSearchHistory {

    /**
     * 数据库的主键id
     */
    @DatabaseField(canBeNull = false, columnName = "id", generatedId = true)
    private int id;
    /**
     * 搜索的时间
     */
    @DatabaseField(canBeNull = false, columnName = "last_time")
    private String lastTime;
    /**
     * 搜索的数据
     */
    @DatabaseField(canBeNull = false, columnName = "search_data")
    private String searchData;
    /**
     * 搜索的类型
     */
    @DatabaseField(canBeNull = false, columnName = "type")
    private int type;

    /**
     * 空间
     */
    public static final int TYPE_SPACE = 0;

    public int getId() {
        return id;
    }

    /**
     * ORMLite fills the id on insert because it is a generated key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getSearchData() {
        return searchData;
    }

    public void setSearchData(String searchData) {
        this.searchData = searchData;
    }

    public int getType() {
        return type;
    }

    /**
     * TYPE_SPACE (0) is the only type code declared here.
     */
    public void setType(int type) {
        this.type = type;
    }
}
