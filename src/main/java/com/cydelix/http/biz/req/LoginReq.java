package com.cydelix.http.biz.req;

/**
 * Body of the account login request. No caller builds one yet; the API only names the type.
 */
public class LoginReq {
}
