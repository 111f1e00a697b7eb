/*
 * Holds one app entry: platform id, id, head image number, module sign, display name, target URL,
 * icon URL and a count URL, plus a type and a count. The five-argument constructor leaves platid,
 * id, headimg and type at 0. Neither constructor sets count, so it stays 0 until setCount is
 * called.
 */
package com.gardevik.im.bean;

/**
 * 协同办公应用
 */
public class CollAppInfo {

	private int platid;
	private int id;
	private int headimg;
	private String appModuleSign;
	private String appName;
	private String url;
	private String iconUrl;
	private String countUrl;
	private int type;
	/**
	 * Not set by either constructor; it is 0 until setCount is called.
	 */
	private int count;

	/**
	 * The short form: platid, id, headimg and type keep their default value 0.
	 */
	public CollAppInfo(String appModuleSign, String appName, String url, String iconUrl, String countUrl) {
		this.appModuleSign = appModuleSign;
		this.appName = appName;
		this.url = url;
		this.iconUrl = iconUrl;
		this.countUrl = countUrl;
	}

	public CollAppInfo(int platid, int id, int headimg, String appModuleSign, String appName, String url, String iconUrl, String countUrl, int type) {
		this.platid = platid;
		this.id = id;
		this.headimg = headimg;
		this.appModuleSign = appModuleSign;
		this.appName = appName;
		this.url = url;
		this.iconUrl = iconUrl;
		this.countUrl = countUrl;
		this.type = type;
	}

	public int getPlatid() {
		return platid;
	}

	public void setPlatid(int platid) {
		this.platid = platid;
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

	public String getAppModuleSign() {
		return appModuleSign;
	}

	public void setAppModuleSign(String appModuleSign) {
		this.appModuleSign = appModuleSign;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getCountUrl() {
		return countUrl;
	}

	public void setCountUrl(String countUrl) {
		this.countUrl = countUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
