package com.cydelix.http.biz.req;

/**
 * Body of the account application request. No caller builds one yet; the API only names the type.
 */
public class ApplyAccountReq {
}
