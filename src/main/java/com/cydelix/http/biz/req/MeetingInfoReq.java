/*
 * Request body for fetching meeting info, built either all at once or empty and then filled
 * through setters.
 */
package com.cydelix.http.biz.req;

public class MeetingInfoReq {

	/**
	 * Each field is set from its parameter without checks; conferenceId, tempConferenceId,
	 * tempUserId, pcode and language are all Strings, so arguments passed in the wrong order still
	 * compile.
	 */
	public MeetingInfoReq(int appId, String conferenceId,
			String tempConferenceId, int userId, String tempUserId,
			int memberState, String pcode, String language, int version) {
		super();
		this.appId = appId;
		this.conferenceId = conferenceId;
		this.tempConferenceId = tempConferenceId;
		this.tempUserId = tempUserId;
		this.memberState = memberState;
		this.pcode = pcode;
		this.userId = userId;
		this.language = language;
		this.version = version;
	}

	/**
	 * Only appId gets a value, 6; every other field stays null or zero until set, so version and
	 * memberState read 0 and the ids read null.
	 */
	public MeetingInfoReq() {
		this.appId = Integer.parseInt("6");
	}

	private String conferenceId;
	private String tempUserId;
	private String tempConferenceId;
	private int appId;
	private int memberState;
	private String pcode;
	/**
	 * Unlike tempUserId, which is a String, the user id is an int.
	 */
	private int userId;
	private String language;
	private int version;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getTempUserId() {
		return tempUserId;
	}

	public void setTempUserId(String tempUserId) {
		this.tempUserId = tempUserId;
	}

	public String getTempConferenceId() {
		return tempConferenceId;
	}

	public void setTempConferenceId(String tempConferenceId) {
		this.tempConferenceId = tempConferenceId;
	}

	public int getMemberState() {
		return memberState;
	}

	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
