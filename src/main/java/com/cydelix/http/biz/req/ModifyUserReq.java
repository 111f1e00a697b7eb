package com.cydelix.http.biz.req;

/**
 * Body of the user-information update. No caller builds one yet; the API only names the type.
 */
public class ModifyUserReq {
}
