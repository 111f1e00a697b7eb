/*
 * Holds one person's presence: id, state as a string, platform id and mobile type. Nothing limits
 * state to known values, so readers must handle any string or null.
 */
package com.gardevik.im.bean;

/**
 * 人员在线状态：人员号、状态（Online/Disturb/Leave/Hide/Offline）、平台和手机类型
 */
public class StaffState {

	private String id;
	private String state;
	private int platid;
	private int mobileType;

	public StaffState() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getMobileType() {
		return mobileType;
	}

	public void setMobileType(int mobileType) {
		this.mobileType = mobileType;
	}
}
