/*
 * Holds one outgoing message to a user: platform, recipient id, text and send time, plus optional
 * file fields and task and package ids. The short constructor leaves every file field at null or
 * 0. Neither constructor sets taskId or packageId, so only their setters fill them.
 */
package com.gardevik.im.bean;

/**
 * 已发出而服务器尚未确认的消息（未确认时重发）
 */
public class Message {

	private int platid;
	private int toUserId;
	private String msg;
	private long sendTime;
	private String fileId;
	private String viewGuid;
	private String editGuid;
	private int fileType;
	/**
	 * An int, so a size above Integer.MAX_VALUE in whatever unit callers use cannot be stored.
	 */
	private int fileSize;
	private int fileDuration;
	private String taskId;
	private String packageId;

	/**
	 * Text-only form: fileId, viewGuid and editGuid stay null, and fileType, fileSize and
	 * fileDuration stay 0.
	 */
	public Message(int platid, int toUserId, String msg, long sendTime) {
		this.platid = platid;
		this.toUserId = toUserId;
		this.msg = msg;
		this.sendTime = sendTime;
	}

	/**
	 * File form; taskId and packageId still need their setters.
	 */
	public Message(int platid, int toUserId, String msg, long sendTime, String fileId, String viewGuid, String editGuid, int fileType, int fileSize, int fileDuration) {
		this.platid = platid;
		this.toUserId = toUserId;
		this.msg = msg;
		this.sendTime = sendTime;
		this.fileId = fileId;
		this.viewGuid = viewGuid;
		this.editGuid = editGuid;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.fileDuration = fileDuration;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getViewGuid() {
		return viewGuid;
	}

	public void setViewGuid(String viewGuid) {
		this.viewGuid = viewGuid;
	}

	public String getEditGuid() {
		return editGuid;
	}

	public void setEditGuid(String editGuid) {
		this.editGuid = editGuid;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileDuration() {
		return fileDuration;
	}

	public void setFileDuration(int fileDuration) {
		this.fileDuration = fileDuration;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
