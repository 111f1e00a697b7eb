package com.cydelix.http.biz.resp;

/**
 * Login-status answer. Callers only name the type; its payload is not read.
 */
public class LoginStatusResp {
}
