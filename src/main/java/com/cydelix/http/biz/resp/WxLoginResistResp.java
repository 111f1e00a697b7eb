package com.cydelix.http.biz.resp;

/**
 * WeChat registration answer. Callers only name the type; its payload is not read.
 */
public class WxLoginResistResp {
}
