/*
 * Carries three strings for a web page: device type, server address and user id. Each stays null
 * until its setter runs.
 */
package com.gardevik.im.bean;

/**
 * 传给网页的参数
 */
public class WebParam {

	private String deviceType;
	private String serverAddress;
	private String userId;

	public WebParam() {
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
