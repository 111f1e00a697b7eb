/*
 * Forms a tree of platform nodes. Each node holds a link up to its father and a list of its
 * children, plus an id, a platform id, a name, a url, a count and a leaf flag. Because the class
 * is Serializable and nodes refer to one another, serializing any node also writes every node
 * reachable from it.
 */
package com.gardevik.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单个企业的树形结构
 */

public class TrustPlatsBean implements Serializable {
    /**
     * Null for a root node. addChild does not set this, so the caller must also call setFather on
     * the child to link it in both directions.
     */
    private TrustPlatsBean father;
    private int id;
    private String platformid;
    private String name;
    private String internetUrl;
    /**
     * 0：部门，1：第三方
     */
    private int leaf;

    //人数
    private int count;

    /**
     * Starts empty and grows only through addChild, which appends without checking for duplicates.
     */
    private ArrayList<TrustPlatsBean> children = new ArrayList<>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPlatformid() {
        return platformid;
    }

    public void setPlatformid(String platformid) {
        this.platformid = platformid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternetUrl() {
        return internetUrl;
    }

    /**
     * Reads the leaf field; getDepOrAgent and setDepOrAgent are the only accessors for it.
     */
    public int getDepOrAgent() {
        return leaf;
    }

    public void setDepOrAgent(int flag) {
        this.leaf = flag;
    }

    public void setInternetUrl(String internetUrl) {
        this.internetUrl = internetUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TrustPlatsBean getFather() {
        return father;
    }

    public void setFather(TrustPlatsBean father) {
        this.father = father;
    }

    /**
     * 添加子节点
     */
    public void addChild(TrustPlatsBean bean){
        this.children.add(bean);
    }

    public void removeChild(){

    }
}
