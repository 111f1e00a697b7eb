package com.cydelix.http.biz.req;

/**
 * Body of the login-status request. No caller builds one yet; the API only names the type.
 */
public class LoginStatusReq {
}
