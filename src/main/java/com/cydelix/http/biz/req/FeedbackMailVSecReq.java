package com.cydelix.http.biz.req;

/**
 * Body of the feedback mail request. No caller builds one yet; the API only names the type.
 */
public class FeedbackMailVSecReq {
}
