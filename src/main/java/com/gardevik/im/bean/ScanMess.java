/*
 * Holds a server address, port, account and password as plain strings, all null until set. The
 * port stays a string, so nothing here parses it or checks its range.
 */
package com.gardevik.im.bean;

/**
 * 扫码得到的服务器地址、端口和账号
 */
public class ScanMess {

	private String serveAddress;
	private String servePort;
	private String account;
	private String password;

	public ScanMess() {
	}

	public String getServeAddress() {
		return serveAddress;
	}

	public void setServeAddress(String serveAddress) {
		this.serveAddress = serveAddress;
	}

	public String getServePort() {
		return servePort;
	}

	public void setServePort(String servePort) {
		this.servePort = servePort;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
