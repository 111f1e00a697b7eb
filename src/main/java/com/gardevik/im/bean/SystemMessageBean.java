/*
 * Holds one system message: platform, id, sender name, title, content, link, an unread marker and
 * a date string. The constructor fills every field except appCode, which stays null until
 * setAppCode is called.
 */
package com.gardevik.im.bean;

/**
 * 系统消息
 */
public class SystemMessageBean {

	private int platid;
	private int id;
	private String sendName;
	private String msgContent;
	private String msgTitle;
	private String msgUrl;
	/**
	 * An int rather than a boolean; nothing here restricts its values.
	 */
	private int notRead;
	/**
	 * Kept as an unparsed string; no date format is checked here.
	 */
	private String talkdate;
	private String appCode;

	public SystemMessageBean(int platid, int id, String sendName, String msgContent, String msgTitle, String msgUrl, int notRead, String talkdate) {
		this.platid = platid;
		this.id = id;
		this.sendName = sendName;
		this.msgContent = msgContent;
		this.msgTitle = msgTitle;
		this.msgUrl = msgUrl;
		this.notRead = notRead;
		this.talkdate = talkdate;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public int getNotRead() {
		return notRead;
	}

	public void setNotRead(int notRead) {
		this.notRead = notRead;
	}

	public String getTalkdate() {
		return talkdate;
	}

	public void setTalkdate(String talkdate) {
		this.talkdate = talkdate;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
}
