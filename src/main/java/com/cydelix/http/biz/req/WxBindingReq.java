package com.cydelix.http.biz.req;

/**
 * Body of the WeChat binding request. No caller builds one yet; the API only names the type.
 */
public class WxBindingReq {
}
