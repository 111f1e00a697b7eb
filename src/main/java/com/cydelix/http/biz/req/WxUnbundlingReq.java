package com.cydelix.http.biz.req;

/**
 * Body of the WeChat unbinding request. No caller builds one yet; the API only names the type.
 */
public class WxUnbundlingReq {
}
