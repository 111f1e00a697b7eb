package com.cydelix.http.biz.resp;

/**
 * WeChat user-information answer. Callers only name the type; its payload is not read.
 */
public class GetWxUserInfoResp {
}
