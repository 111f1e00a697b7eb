/*
 * Base for request bodies, serialized to JSON by Gson from the subclass's fields.
 */
package com.cydelix.net.http.req;

import com.google.gson.Gson;

/**
 * 请求包装定义
 *
 */
public abstract class ReqBase {
    public String toJsonString() {
        Gson gson = new Gson();
        String str = gson.toJson(this);
        return str;
    }
}
