package com.cydelix.net.http.resp.bean;

/**
 * Answer to a registration code check. Callers only name the type; its payload is not read.
 */
public class RegisterVerifyResp {
}
