/*
 * Holds a group category's id, name and platform id; the empty constructor leaves them 0 or null
 * for the setters to fill.
 */
package com.gardevik.im.bean;

/**
 * 群组分类
 */
public class GroupType {

	private int id;
	private String name;
	private int platid;

	public GroupType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}
}
