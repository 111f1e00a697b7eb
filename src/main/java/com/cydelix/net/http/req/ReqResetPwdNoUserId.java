package com.cydelix.net.http.req;

/**
 * Sets a new password for an account named by its phone. No caller builds one yet; the API only names the type.
 */
public class ReqResetPwdNoUserId extends ReqBase {
}
