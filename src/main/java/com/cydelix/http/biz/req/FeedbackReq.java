package com.cydelix.http.biz.req;

/**
 * Body of the meeting-service feedback request. No caller builds one yet; the API only names the type.
 */
public class FeedbackReq {
}
