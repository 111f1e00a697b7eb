/*
 * Mutable holder for an id, title, url and meet-service url, all filled by the single constructor.
 */
package com.cydelix.tangmeeting.bean;

public class EnvBean {

    public String title;

    public String url;

    public String meetServiceUrl;

    public String id;

    public EnvBean(String id, String title, String url, String meetServiceUrl) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.meetServiceUrl = meetServiceUrl;
    }
}
