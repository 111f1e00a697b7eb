/*
 * Describes one department node: platform id, department id, name, leaf marker, parent id and a
 * count, all held as mutable fields set by a constructor or by setters.
 */
package com.gardevik.im.bean;

public class Department {
    private String platformid;
    private String depid;
    private String depname;
    /**
     * leaf is held as a String, not a boolean, so callers test it by comparing text.
     */
    private String leaf;

    private String parentId;

    public String getLeaf() {
        return leaf;
    }

    private int count;


    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPlatformid(String platformid) {
        this.platformid = platformid;
    }

    public void setDepid(String depid) {
        this.depid = depid;
    }

    public void setDepname(String depname) {
        this.depname = depname;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Department(String platformid, String depid, String depname, String leaf, int count) {
        super();
        this.platformid = platformid;
        this.depid = depid;
        this.depname = depname;
        this.leaf = leaf;

        this.count = count;
    }
    /**
     * This constructor leaves platformid null and, like the other one, never sets parentId, so
     * both read null until their setters run.
     */
    public Department(String depid, String depname, String leaf, int count) {
        super();
        this.depid = depid;
        this.depname = depname;
        this.leaf = leaf;

        this.count = count;
    }

    public String getPlatformid() {
        return platformid;
    }

    public String getDepid() {
        return depid;
    }

    public String getDepname() {
        return depname;
    }

    public int getCount() {
        return count;
    }

}
