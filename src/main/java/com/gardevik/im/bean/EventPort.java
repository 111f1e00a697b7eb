package com.gardevik.im.bean;

/**
 * 服务器地址和端口
 */
public class EventPort {

	private String serverAdress;
	private String serverPort;

	public EventPort(String serverAdress, String serverPort) {
		this.serverAdress = serverAdress;
		this.serverPort = serverPort;
	}

	public String getServerAdress() {
		return serverAdress;
	}

	public void setServerAdress(String serverAdress) {
		this.serverAdress = serverAdress;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
}
