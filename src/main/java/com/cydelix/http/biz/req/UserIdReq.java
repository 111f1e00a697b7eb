package com.cydelix.http.biz.req;

/**
 * Body of the requests that only name the user. No caller builds one yet; the API only names the type.
 */
public class UserIdReq {
}
