package com.cydelix.http.biz.resp;

/**
 * Conference base-information answer. Callers only name the type; its payload is not read.
 */
public class ConferenceBaseInfoResp {
}
