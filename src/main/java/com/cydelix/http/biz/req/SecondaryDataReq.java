/*
 * Request body naming a user and a conference, the latter by both its id and its temporary id, for
 * fetching secondary data; the constructor sets all three fields without checks.
 */
package com.cydelix.http.biz.req;

public class SecondaryDataReq {
	/**
	 * The two String ids are adjacent parameters, so swapping them still compiles.
	 */
	public SecondaryDataReq(int userId, String conferenceId,
			String tempConferenceId) {
		super();
		this.userId = userId;
		this.conferenceId = conferenceId;
		this.tempConferenceId = tempConferenceId;
	}

	private int userId;
	private String conferenceId;
	private String tempConferenceId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getTempConferenceId() {
		return tempConferenceId;
	}

	public void setTempConferenceId(String tempConferenceId) {
		this.tempConferenceId = tempConferenceId;
	}
}
