package com.cydelix.http.biz.resp;

/**
 * WeChat login answer. Callers only name the type; its payload is not read.
 */
public class WxLoginResp {
}
