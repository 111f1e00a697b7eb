package com.cydelix.net.http.req;

/**
 * Asks for a password reset. No caller builds one yet; the API only names the type.
 */
public class ReqReset extends ReqBase {
}
