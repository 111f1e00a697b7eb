package com.cydelix.net.http.req;

/**
 * Sets a new password. No caller builds one yet; the API only names the type.
 */
public class ReqResetPwd extends ReqBase {
}
