/*
 * Holds the display fields of one broadcast message. The constructor fills a missing date with the
 * current time, and every other field is read and written directly.
 */
package com.gardevik.im.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

//标准化平台计数器info 广播信息
public class BroadcaseBean {
	private int platid;//广播对应平台id
	private int id;//广播对应的info id
	private int headimg;//用户头像
	private String sendName;//发送者姓名
	private String content;//广播内容
	private String talkdate;//消息日期
	private String receiver;//不显示【收信】
	private int notRead;//不显示【消息】剩余未读

	public BroadcaseBean(int platid, int id, int headimg, String sendName, String content, String talkdate, String receiver, int notRead) {
		this.platid = platid;
		this.id = id;
		this.headimg = headimg;
		this.sendName = sendName;
		this.content = content;
		// A null talkdate becomes the local time at construction, so getTalkdate returns non-null
		// text unless setTalkdate later stores null.
		this.talkdate = talkdate==null?formatDate():talkdate;
		this.receiver = receiver;
		this.notRead = notRead;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
	}

	/**
	 * Builds a new SimpleDateFormat on each call, which formats in the device's default time zone
	 * to whole seconds.
	 */
	private String formatDate(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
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
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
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
	 * Unlike the constructor, this stores null as given.
	 */
	public void setTalkdate(String talkdate) {
		this.talkdate = talkdate;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public int getNotRead() {
		return notRead;
	}
	public void setNotRead(int notRead) {
		this.notRead = notRead;
	}
	
	
}
