/*
 * Holds the start and end of a period as unparsed strings; nothing here checks that from comes
 * before to.
 */
package com.gardevik.im.bean;

/**
 * 隐身时段
 */
public class HideDate {

	private String from;
	private String to;

	public HideDate(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
