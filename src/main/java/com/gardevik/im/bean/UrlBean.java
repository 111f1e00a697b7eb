/*
 * Holds a download entry as four strings: a name, a link, an image link and a type. All four are
 * given together at construction and can be replaced one by one; nothing is checked, so any may be
 * null.
 */
package com.gardevik.im.bean;

/**
 * 软件下载地址
 */
public class UrlBean {

	private String name;
	private String url;
	private String img_url;
	private String type;

	public UrlBean(String name, String url, String img_url, String type) {
		this.name = name;
		this.url = url;
		this.img_url = img_url;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
