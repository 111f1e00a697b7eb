/*
 * Holds a server address and port as strings; the port is neither parsed nor range-checked here.
 */
package com.gardevik.im.bean;

/**
 * 服务器地址和端口（端口设置界面发出）
 */
public class EventPort {

	private String address;
	private String port;

	public EventPort(String address, String port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
