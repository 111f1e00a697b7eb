/*
 * Describes one role node by platform, id, name, leaf flag and count, with an optional parent id
 * that the constructor does not set.
 */
package com.gardevik.im.bean;

public class Role{
	// Leaf：是否是叶子结点（1：是，其他：不是)
	private String parentId;
	private int platid;
	private String roleid;
	private String rolename;
	/**
	 * Kept as text, so a caller checking for a leaf must compare the string with equals rather
	 * than as a number.
	 */
	private String leaf;
	private int count;
	
	public Role(int platid,String roleid,String rolename,String leaf,int count){
		this.platid=platid;
		this.roleid=roleid;
		this.rolename=rolename;
		this.leaf=leaf;
		this.count=count;
	}
	
	public String getLeaf() {
		return leaf;
	}
	/**
	 * Returns null until setParentId has been called, because the constructor never assigns it.
	 */
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getRoleid() {
		return roleid;
	}
	public String getRolename() {
		return rolename;
	}
	public int getCount() {
		return count;
	}
	public int getPlatid() {
		return platid;
	}
	public void setPlatid(int platid) {
		this.platid = platid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
}
