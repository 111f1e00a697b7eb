package com.cydelix.http.biz.resp;

/**
 * WeChat binding answer. Callers only name the type; its payload is not read.
 */
public class WxBindingResp {
}
