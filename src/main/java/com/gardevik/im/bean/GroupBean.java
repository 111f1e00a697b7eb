/*
 * Holds one group's details: id, name, platform id, type fields, member count, founder, intro,
 * announcement and member ids. It is Serializable so it can be placed in an Intent. Every field is
 * a primitive or a String, so the whole object serializes without extra work.
 */
package com.gardevik.im.bean;

import java.io.Serializable;

/**
 * 群组或讨论组（可放入Intent传递）
 */
public class GroupBean implements Serializable {

	/**
	 * A fixed version id. Changing it, or changing fields in incompatible ways, makes copies
	 * serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int platid;
	private int mapGrpType;
	private int receiveType;
	private int memberType;
	private int userCount;
	private String typeName;
	private String validateType;
	private String founderId;
	private String founderName;
	private String intro;
	private String announcement;
	/**
	 * All member ids held as one string; nothing here splits or checks it.
	 */
	private String userIds;

	public GroupBean() {
	}

	/**
	 * Sets only memberType; every other field keeps its default of 0 or null.
	 */
	public GroupBean(int memberType) {
		this.memberType = memberType;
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

	public int getMapGrpType() {
		return mapGrpType;
	}

	public void setMapGrpType(int mapGrpType) {
		this.mapGrpType = mapGrpType;
	}

	public int getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(int receiveType) {
		this.receiveType = receiveType;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	/** 成员人数 */
	public int getCount() {
		return userCount;
	}

	/**
	 * Reads the same field as getCount.
	 */
	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getValidateType() {
		return validateType;
	}

	public void setValidateType(String validateType) {
		this.validateType = validateType;
	}

	public String getFounderId() {
		return founderId;
	}

	public void setFounderId(String founderId) {
		this.founderId = founderId;
	}

	public String getFounderName() {
		return founderName;
	}

	public void setFounderName(String founderName) {
		this.founderName = founderName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
}
