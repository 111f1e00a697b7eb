/*
 * Pairs a permission name with the text explaining its use and a drawable resource id for its
 * icon. All three are set at construction and can be changed through setters; nothing is checked.
 */
package com.gardevik.im.target26;

/**
 * 权限说明：用途、图标和权限名
 */
public class PermissionBean {

	private String describe;
	private int drawableId;
	private String name;

	public PermissionBean(String describe, int drawableId, String name) {
		this.describe = describe;
		this.drawableId = drawableId;
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
