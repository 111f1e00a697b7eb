/*
 * Describes one serializable shortcut entry with its platform, id, int headimg, name, link, image
 * link and int type. The constructor fills every field, so no getter returns a default value on an
 * object built that way. Each setter replaces one field as given.
 */
package com.gardevik.im.bean;

import java.io.Serializable;

public class ShortcutBean implements Serializable{

    private int platid;
    /**
     * sn
     */
    private int id;
    /**
     * An int, kept separate from img_url, which holds the image link as a string.
     */
    private int headimg;
    private String name;
    private String url;
    private String img_url;
    private int type;


    /**
     * Assigns each argument straight to its field in parameter order, with no null or range
     * checks.
     */
    public ShortcutBean(int plat,int id,int headimg,String name,String url,String img_url,int type){
        this.platid=plat;
        this.id=id;
        this.headimg=headimg;
        this.name=name;
        this.url=url;
        this.img_url=img_url;
        this.type=type;
    }

    public int getId() {
        return id;
    }

    public int getHeadimg() {
        return headimg;
    }

    public int getPlatid() {
        return platid;
    }

    public void setPlatid(int platid) {
        this.platid = platid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImg_url(){
        return img_url;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHeadimg(int headimg) {
        this.headimg = headimg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setType(int type) {
        this.type = type;
    }
}
