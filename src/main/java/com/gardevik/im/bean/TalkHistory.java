/*
 * Holds one chat record or conversation row, text or file, as a mutable bean filled by one of
 * three constructors and then by setters. Beyond what the caller passes, only talkdate gets a
 * value at construction. The no-argument and file constructors stamp it with the current time, and
 * the six-argument constructor does so only when given null. Unset numbers stay 0, strings stay
 * null and isoneself stays false, so a reader cannot tell an unset value from a real 0.
 */
package com.gardevik.im.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条聊天记录或会话（文本或文件消息）
 */
public class TalkHistory {

	private int id;
	private int headimg;
	private String name;
	private String content;
	/** A message created without a date (an own message) is dated at its creation, as UpdateUI parses it. */
	private String talkdate;
	private int employee_id;
	private int sex;
	private int platid;
	private int fromplatid;
	private int groupid;
	private String groupname;
	private int grouptype;
	private int memberType;
	private int msgtype;
	private boolean isoneself;
	private int readreplystatus;
	/**
	 * fileState, fileSize and tempGuid change only through their setters. The file constructor
	 * fills fileId, the two guids, fileType, filePath and packid.
	 */
	private int fileState;
	private String fileType;
	private String filePath;
	private int fileSize;
	private int fileId;
	private String viewGuid;
	private String editGuid;
	private String packid;
	private String tempGuid;
	private int num;
	private int newnum;
	private String subname;

	public TalkHistory() {
		// Without this, a message built empty and then filled by setters would keep a null date
		// until setTalkdate ran.
		talkdate = now();
	}

	/** The time of creation, in the format UpdateUI parses. */
	private static String now() {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and
		// should not be shared between threads. The stamp uses the default time zone and 24-hour
		// hours, and its zero-padded fields make such strings sort in time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Text-message constructor. The file fields and every other field keep their defaults.
	 */
	public TalkHistory(int id, int headimg, String name, String content, String talkdate, int employee_id) {
		this.id = id;
		this.headimg = headimg;
		this.name = name;
		this.content = content;
		// rows read from the database bring their date: only an undated message is dated now
		this.talkdate = talkdate != null ? talkdate : now();
		this.employee_id = employee_id;
	}

	public TalkHistory(int fileId, String viewGuid, String editGuid, String fileType, String filePath, String packid) {
		// Delegating here is what dates a file message; without this call its talkdate would stay
		// null.
		this();
		this.fileId = fileId;
		this.viewGuid = viewGuid;
		this.editGuid = editGuid;
		this.fileType = fileType;
		this.filePath = filePath;
		this.packid = packid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHeadimg() {
		return headimg;
	}

	public void setHeadimg(int headimg) {
		this.headimg = headimg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTalkdate() {
		return talkdate;
	}

	/**
	 * Accepts null, which undoes the dating done at construction.
	 */
	public void setTalkdate(String talkdate) {
		this.talkdate = talkdate;
	}

	public int getEmployee_id() {
		return employee_id;
	}

	public void setEmployee_id(int employee_id) {
		this.employee_id = employee_id;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	public int getFromplatid() {
		return fromplatid;
	}

	public void setFromplatid(int fromplatid) {
		this.fromplatid = fromplatid;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public boolean isIsoneself() {
		return isoneself;
	}

	public void setIsoneself(boolean isoneself) {
		this.isoneself = isoneself;
	}

	public int getReadreplystatus() {
		return readreplystatus;
	}

	public void setReadreplystatus(int readreplystatus) {
		this.readreplystatus = readreplystatus;
	}

	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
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

	public String getPackid() {
		return packid;
	}

	public void setPackid(String packid) {
		this.packid = packid;
	}

	public String getTempGuid() {
		return tempGuid;
	}

	public void setTempGuid(String tempGuid) {
		this.tempGuid = tempGuid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNewnum() {
		return newnum;
	}

	public void setNewnum(int newnum) {
		this.newnum = newnum;
	}

	public String getSubname() {
		return subname;
	}

	public void setSubname(String subname) {
		this.subname = subname;
	}
}
