package com.cydelix.http.biz.req;

/**
 * Body of the WeChat registration code request. No caller builds one yet; the API only names the type.
 */
public class WxSendRegistActiveCodeReq {
}
