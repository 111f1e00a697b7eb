/*
 * Records one group event with its platform, group, subtype and operation codes, content, reason,
 * sender and category. The eleven-argument constructor with sendName builds a new event and stamps
 * approveDate with the current time through formatDate. The eleven-argument constructor that
 * starts with id rebuilds a stored event from given values and leaves userid at 0 and sendName
 * null. The id, userid and subType fields each have two accessor pairs that differ only in case,
 * and both pairs read and write the same field.
 */
package com.gardevik.im.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupEvent {
	private int id;
	private int platid;
	private int groupid;
	private int subType;
	private int subGroupOp;
	private String appid;
	private String groupname;
	private String content;
	private String reason;
	private String approveDate;
	private String sendName;
	/**
	 * Reads grpCate, which is declared below these accessors; both full constructors set it.
	 */
	public int getGrpCate() {
		return grpCate;
	}

	public void setGrpCate(int grpCate) {
		this.grpCate = grpCate;
	}

	private int grpCate;

	/**
	 * Reads the same id field as getId, so the two getters always agree.
	 */
	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * Shares the userid field with getUserId and setUserId; only the constructor that takes fromId
	 * fills it.
	 */
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	private int userid;

	public GroupEvent() {
		super();
	}

	/**
	 * fromId is stored as userid and xmlContent as content, and approveDate is not a parameter
	 * because it comes from the clock.
	 */
	public GroupEvent(int platid, int groupid, String groupname, int subModelType,
			int subModelOp, String appId, String sendName, int fromId, String xmlContent, String reason, int grpCate) {
		super();
		this.platid = platid;
		this.groupid = groupid;
		this.groupname = groupname;
		this.subType = subModelType;
		this.subGroupOp = subModelOp;
		this.appid = appId;
		this.content = xmlContent;
		approveDate=formatDate();
		this.userid = fromId;
		this.sendName = sendName;
		this.reason = reason;
		this.grpCate = grpCate;
	}

	/**
	 * Takes approveDate from the caller instead of the clock, so a rebuilt event keeps its
	 * recorded time.
	 */
	public GroupEvent(int id, int platid, int groupid, int subModelType, int subModelOp, String appId,String groupname,
			String xmlContent, String reason, String approveDate, int grpCate) {
		super();
		this.id = id;
		this.platid = platid;
		this.groupid = groupid;
		this.appid = appId;
		this.subType = subModelType;
		this.subGroupOp = subModelOp;
		this.groupname = groupname;
		this.content = xmlContent;
		this.reason = reason;
		this.approveDate = approveDate;
		this.grpCate=grpCate;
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

	/**
	 * A second accessor pair over subType, alongside getSubType and setSubType.
	 */
	public int getSubtype() {
		return subType;
	}

	public void setSubtype(int subModelType) {
		this.subType = subModelType;
	}

	public int getSubGroupOp() {
		return subGroupOp;
	}

	public void setSubGroupOp(int subModelOp) {
		this.subGroupOp = subModelOp;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appId) {
		this.appid = appId;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String xmlContent) {
		this.content = xmlContent;
	}

	/**
	 * Formats the current time as "yyyy-MM-dd HH:mm:ss" in the device's default time zone; HH is
	 * the 24-hour clock, so 2 p.m. prints as 14. A new SimpleDateFormat on each call means no
	 * instance of that non-thread-safe class is shared.
	 */
	private String formatDate(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d=new Date();
		String s=sdf.format(d);
		return s;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(String approveDate) {
		this.approveDate = approveDate;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
}
