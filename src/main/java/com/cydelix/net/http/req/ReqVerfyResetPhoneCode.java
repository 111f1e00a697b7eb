package com.cydelix.net.http.req;

/**
 * Checks a phone verification code. No caller builds one yet; the API only names the type.
 */
public class ReqVerfyResetPhoneCode extends ReqBase {
}
