/*
 * Pairs an md5 string and an xml string with a platform id, a group id and two int codes for group
 * type and request type. All values are passed in or set as given, with no checking or conversion.
 */
package com.gardevik.im.bean;

public class GroupXml {

	private int platid;
	private int groupid;
	private String md5;
	private String xml;
	private int grouptype;
	private int requesttype;

	/**
	 * Leaves both strings null and all four ints at 0 until the setters fill them.
	 */
	public GroupXml() {
		super();
	}

	public GroupXml(int platid, int groupid, String md5, String xml,
			int grouptype, int requesttype) {
		super();
		this.platid = platid;
		this.groupid = groupid;
		this.md5 = md5;
		this.xml = xml;
		this.grouptype = grouptype;
		this.requesttype = requesttype;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public int getRequesttype() {
		return requesttype;
	}

	public void setRequesttype(int requesttype) {
		this.requesttype = requesttype;
	}

}
