package com.cydelix.http.biz.req;

/**
 * Body of the phone verification-code request. No caller builds one yet; the API only names the type.
 */
public class SendPhoneCodeReq {
}
