/*
 * Request body for fetching a user's info: only userId needs setting, while the other fields start
 * with fixed client defaults.
 */
package com.cydelix.http.biz.req;

import com.cydelix.tangmeeting.util.SystemUtils;

public class GetUserInfoReq {

	private int userId;
	private String port = "phone";
	private String clientOsFrom = "android";
	/**
	 * Read from SystemUtils each time an instance is created; this field and clientOsFrom have no
	 * accessors.
	 */
	private String clientCurrentVersion = SystemUtils.getAppVersion();
	private String ccvf = "3.3";

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getCcvf() {
		return ccvf;
	}

	public void setCcvf(String ccvf) {
		this.ccvf = ccvf;
	}
}
